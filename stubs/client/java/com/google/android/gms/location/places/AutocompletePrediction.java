/*
 * Stand-in for com.google.android.gms.location.places.AutocompletePrediction
 * (play-services-places, not served): one suggestion of the stub server (see GeoDataApi).
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String mPlaceId;
    private final String mPrimaryText;
    private final String mSecondaryText;

    AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        mPlaceId = placeId;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /**
     * "primary, secondary", for example "Springfield, Oregon, USA". The server reports no matched
     * ranges, so matchStyle is not applied.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (mSecondaryText.isEmpty())
            return mPrimaryText;
        return mPrimaryText + ", " + mSecondaryText;
    }
}
