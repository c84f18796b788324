/*
 * Turns DaData suggestions for typed text into Book_dadata entries and hands them to a listener
 * together with the matching full address strings. query sends the request through the shared
 * DaDataRestClient3 instance and returns at once. The callback builds both lists in the order of
 * the answers, so books and values line up by index; on failure it passes on the error message
 * instead.
 */
package tortetro.taxi_order.utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import tortetro.taxi_order.autocomplete_dadata.Book_dadata;
import tortetro.taxi_order.interfaces.OnSuggestionsListener;
import tortetro.taxi_order.realm.models.dadata.RealmDaDataAnswer;
import tortetro.taxi_order.realm.models.dadata.RealmDaDataSuggestion;
import tortetro.taxi_order.realm.models.dadata.RealmData;
import tortetro.taxi_order.rest.DaDataBody;
import tortetro.taxi_order.rest.DaDataRestClient3;

// Подсказки адресов DaData для строки поиска
public class ServerUtils {

    public static void query(String query, final OnSuggestionsListener listener) {
        DaDataRestClient3.getInstance().suggestAsync(new DaDataBody(query, 10), new Callback<RealmDaDataSuggestion>() {
            @Override
            public void success(RealmDaDataSuggestion suggestion, Response response) {
                List<Book_dadata> books = new ArrayList<>();
                List<String> values = new ArrayList<>();
                for (RealmDaDataAnswer answer : suggestion.getSuggestions()) {
                    RealmData data = answer.getRealmData();
                    String street = text(data.getStreet()), house = text(data.getHouse());
                    String lat = text(data.getGeo_lat()), lon = text(data.getGeo_lon());
                    // The city falls back to the settlement, and to an empty string when both are
                    // missing.
                    String city = data.getCity() != null ? data.getCity() : text(data.getSettlement());
                    // 0 улица, 2 улица с домом, 1 место с координатами, 3 место без координат
                    int type = street.length() > 0 ? (house.length() > 0 ? 2 : 0) : (lat.length() > 0 ? 1 : 3);
                    // у места без улицы вместо улицы его название
                    String place = street.length() > 0 || data.getName() == null ? street : text(data.getName().getFull());
                    books.add(new Book_dadata(type, answer.getValue(), "", place, house, lat, lon, city, text(data.getRegion())));
                    // The unrestricted value, the full address string, is kept at the same index
                    // as its entry.
                    values.add(answer.getUnrestricted_value());
                }
                listener.onSuggestionsReady(books, values);
            }

            @Override
            public void failure(RetrofitError error) {
                listener.onError(error.getMessage());
            }
        });
    }

    /**
     * Turns a missing field into an empty string, so the length checks above never meet null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
