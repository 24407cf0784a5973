/*
 * Stand-in for com.google.android.gms.location.places.Place (play-services-places, not served):
 * one place's details as the stub server returns them (see GeoDataApi).
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A plain class here, where the library's Place is an interface implemented inside Play services.
 */
public class Place {

    private final String mId;
    private final String mName;
    private final String mAddress;
    private final LatLng mLatLng;
    private final List<Integer> mPlaceTypes;

    Place(String id, String name, String address, LatLng latLng, List<Integer> placeTypes) {
        mId = id;
        mName = name;
        mAddress = address;
        mLatLng = latLng;
        mPlaceTypes = placeTypes;
    }

    public String getId() {
        return mId;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public List<Integer> getPlaceTypes() {
        return mPlaceTypes;
    }
}
