/*
 * Stand-in for com.google.android.gms.location.places.Places (play-services-places, not served).
 * GeoDataApi asks the stub server's place search (App.AppSettings.PlacesUrl) instead of Google.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
