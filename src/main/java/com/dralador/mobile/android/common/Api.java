package com.dralador.mobile.android.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds Retrofit services for the REST API at App.AppSettings.ApiUrl.
 */
public class Api {

    /**
     * Date format of the server's JSON (also used for the stored preferences).
     */
    public static final String DateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final Gson mGson = new GsonBuilder().setDateFormat(DateFormat).create();

    /**
     * The endpoint is read on every call, so a changed ApiUrl applies to services made after it.
     * The token is read on every request.
     */
    public static <T> T getService(Class<T> ServiceClass) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(App.AppSettings.ApiUrl)
                .setConverter(new GsonConverter(mGson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = App.AppSettings.BearerToken;
                        if (token != null) {
                            request.addHeader("Authorization", "Bearer " + token);
                        }
                    }
                })
                .build();
        return restAdapter.create(ServiceClass);
    }
}
