/*
 * Lazily built singleton that wraps a Retrofit RestAdapter around DaDataService, pointed at
 * Tools.DADATA_URL. Each request carries JSON content headers and an Authorization header built
 * from Tools.token_dadata. Responses are parsed by a Gson configured to skip fields declared on
 * RealmObject. suggestAsync hands the result to a Callback, while suggestSync3 blocks and returns
 * it.
 */
package tortetro.taxi_order.rest;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tortetro.taxi_order.Tools;
import tortetro.taxi_order.realm.models.dadata.RealmDaDataSuggestion;

import io.realm.RealmObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class DaDataRestClient3 {

    private static final String BASE_URL = Tools.DADATA_URL;

    private DaDataService apiService;

    /**
     * volatile so the double-checked locking below publishes a fully constructed instance to other
     * threads.
     */
    private static volatile DaDataRestClient3 instance = null;
    public static DaDataRestClient3 getInstance() {

        if (instance == null) {
            synchronized (DaDataRestClient.class) {
                if (instance == null) {
                    instance = new DaDataRestClient3();
                }
            }
        }

        return instance;
    }

    private DaDataRestClient3() {

        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Skips fields declared on RealmObject itself, so Gson maps only the
                        // subclass fields of models such as RealmDaDataSuggestion.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(BASE_URL)

                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Content-Type", "application/json");
                        request.addHeader("Accept", "application/json");
                        // The token is read on every request, so a later change in Tools takes
                        // effect, and a null token makes concat throw.
                        request.addHeader("Authorization", "Token ".concat(Tools.token_dadata));
                    }
                })
                .setConverter(new GsonConverter(gson))
                .build();

        apiService = restAdapter.create(DaDataService.class);

    }

    public void suggestAsync(DaDataBody body, Callback<RealmDaDataSuggestion> dadataCallback) {
        // Retrofit runs the request off the calling thread and then reports success or failure to
        // dadataCallback.
        apiService.getSuggestionAsync(body, dadataCallback);
    }

    public RealmDaDataSuggestion suggestSync3(DaDataBody3 body) {
        // Blocks the calling thread until the response arrives; Retrofit throws RetrofitError on
        // network or HTTP failure.
        return apiService.getSuggestionSync3(body);
    }

}
