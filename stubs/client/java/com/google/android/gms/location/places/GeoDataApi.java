/*
 * Stand-in for com.google.android.gms.location.places.GeoDataApi (play-services-places, not
 * served). Place details and autocomplete predictions come from the stub server at
 * App.AppSettings.PlacesUrl over HttpURLConnection:
 *   GET /autocomplete?input=<text> -> {"predictions":[{"placeId","primaryText","secondaryText"}]}
 *   GET /details?placeId=<id>      -> {"id","name","address","lat","lng","types":[..]}
 * A failed request gives a result whose Status is not a success.
 */
package com.google.android.gms.location.places;

import com.dralador.mobile.android.common.App;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class made only inside this package, while the library's GeoDataApi is an interface.
 */
public class GeoDataApi {

    GeoDataApi() {
    }

    /** Details of each id, in the order given. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        // Here and in getAutocompletePredictions the client is never read, so a request runs
        // whether or not connect() was called; the library routes these calls through the client's
        // Google Play services connection.
        return new PendingResult<>(new PendingResult.Work<PlaceBuffer>() {
            @Override
            public PlaceBuffer run() {
                List<Place> places = new ArrayList<>();
                try {
                    for (String placeId : placeIds) {
                        JSONObject json = new JSONObject(Get("/details?placeId=" + URLEncoder.encode(placeId, "UTF-8")));
                        List<Integer> types = new ArrayList<>();
                        JSONArray jsonTypes = json.optJSONArray("types");
                        if (jsonTypes != null)
                            for (int i = 0; i < jsonTypes.length(); i++)
                                types.add(jsonTypes.getInt(i));
                        places.add(new Place(json.getString("id"), json.getString("name"), json.getString("address"),
                                new LatLng(json.getDouble("lat"), json.getDouble("lng")), types));
                    }
                } catch (HttpStatusException e) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.ERROR, e.getMessage()), null);
                } catch (IOException e) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()), null);
                } catch (JSONException e) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString()), null);
                }
                return new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS), places);
            }
        });
    }

    /**
     * Predictions for the typed text. The stub server searches its own small list of cities by
     * name and knows no bounds or filters, so bounds and filter are not sent.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return new PendingResult<>(new PendingResult.Work<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer run() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    JSONArray json = new JSONObject(Get("/autocomplete?input=" + URLEncoder.encode(query, "UTF-8")))
                            .getJSONArray("predictions");
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject prediction = json.getJSONObject(i);
                        predictions.add(new AutocompletePrediction(prediction.getString("placeId"),
                                prediction.getString("primaryText"), prediction.optString("secondaryText", "")));
                    }
                } catch (HttpStatusException e) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.ERROR, e.getMessage()), null);
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()), null);
                } catch (JSONException e) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString()), null);
                }
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), predictions);
            }
        });
    }

    /** The body of a GET below PlacesUrl; an answer other than 200 throws HttpStatusException. */
    private static String Get(String pathAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(App.AppSettings.PlacesUrl + pathAndQuery).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new HttpStatusException("HTTP " + code + " for " + pathAndQuery);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
