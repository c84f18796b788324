/*
 * Retrofit interface that maps each method to a POST with its argument sent as the JSON body. The
 * method taking a Callback runs asynchronously; the others block and return the parsed
 * RealmDaDataSuggestion.
 */
package tortetro.taxi_order.rest;

import tortetro.taxi_order.realm.models.dadata.RealmDaDataSuggestion;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface DaDataService {

    @POST ("/api/v2/suggest/address")
    void getSuggestionAsync(@Body DaDataBody requestBody, Callback<RealmDaDataSuggestion> callback);

    @POST ("/api/v2/suggest/address")
    RealmDaDataSuggestion getSuggestionSync(@Body DaDataBody requestBody);

    @POST ("/api/v2/suggest/party")
    RealmDaDataSuggestion getSuggestionSync2(@Body DaDataBody requestBody);

    @POST ("/api/4_1/rs/geolocate/address")
    RealmDaDataSuggestion getSuggestionSync3(@Body DaDataBody3 requestBody);
}
