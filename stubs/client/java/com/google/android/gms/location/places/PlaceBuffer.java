/*
 * Stand-in for com.google.android.gms.location.places.PlaceBuffer (play-services-places, not
 * served): the result of GeoDataApi.getPlaceById, a status and the places found. After release()
 * the places are gone.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result, Releasable {

    private final Status mStatus;
    private List<Place> mPlaces;

    PlaceBuffer(Status status, List<Place> places) {
        mStatus = status;
        mPlaces = places == null ? new ArrayList<Place>() : places;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Place get(int position) {
        return mPlaces.get(position);
    }

    @Override
    public void release() {
        mPlaces = new ArrayList<>();
    }
}
