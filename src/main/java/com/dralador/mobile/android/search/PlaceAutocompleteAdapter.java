/*
 * Feeds an AutoCompleteTextView with place suggestions. The Filter made by getFilter runs
 * performFiltering on a worker thread, where getAutocomplete blocks on the Places request.
 * publishResults then runs on the UI thread and swaps in the new mResultList. getCount and getItem
 * read only mResultList, and ArrayAdapter's default row view shows each item's toString, which is
 * its description.
 */
package com.dralador.mobile.android.search;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * Suggestions for an AutoCompleteTextView from the Places autocomplete API. The filter asks for
 * predictions of the typed text on the filter's own thread and shows each as its full text.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete>
        implements Filterable {

    /**
     * Stays null until the first non-empty result arrives, and getCount reports 0 until then.
     */
    private ArrayList<PlaceAutocomplete> mResultList;
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call; it keeps no state of its own.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves count at 0, so publishResults takes the invalidate
                // branch.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty or failed lookup keeps the previous mResultList and only marks the data
                // invalid, so the dropdown hides instead of showing an empty list.
                if (results != null && results.count > 0) {
                    // The cast holds because performFiltering stores only ArrayLists of
                    // PlaceAutocomplete in values.
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Blocks until the predictions arrive, so it must run off the main thread (the filter thread).
     * Returns null when the client is not connected or the request failed.
     */
    private ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        // Without a connected client there is nothing to ask, and the null result counts as no
        // suggestions.
        if (!mGoogleApiClient.isConnected())
            return null;

        // The bounds and filter given to the constructor bias and narrow the predictions; await
        // blocks the calling thread until the reply comes.
        AutocompletePredictionBuffer autocompletePredictions = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await();

        if (!autocompletePredictions.getStatus().isSuccess()) {
            // The buffer is released on the failure path as well as after the loop.
            autocompletePredictions.release();
            return null;
        }

        ArrayList<PlaceAutocomplete> resultList = new ArrayList<>();
        for (AutocompletePrediction prediction : autocompletePredictions) {
            // Passing null as the style returns the full text without styling spans, which keeps
            // the description plain.
            resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
        }
        autocompletePredictions.release();
        return resultList;
    }

    /** One suggestion: the place id and the text shown in the list. */
    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // The default Filter.convertResultToString uses this too, so picking a suggestion puts
            // the description in the text box.
            return description.toString();
        }
    }
}
