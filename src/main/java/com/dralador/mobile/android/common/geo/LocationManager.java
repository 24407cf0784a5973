/*
 * Callback through which a location source hands over each new location fix.
 */
package com.dralador.mobile.android.common.geo;

import android.location.Location;

public interface LocationManager {

    public void onLocationUpdated(Location Location);
}
