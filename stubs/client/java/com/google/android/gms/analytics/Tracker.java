// Stand-in for Google Analytics' Tracker (play-services-analytics): Google Analytics can't be had
// here. Hits are written to the log instead of going to Google.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<>();

    /**
     * Later hits carry this screen name (parameter "&cd").
     */
    public void setScreenName(String screenName) {
        synchronized (mParams) {
            mParams.put("&cd", screenName);
        }
    }

    /**
     * Logs the hit's parameters together with the tracker's own (screen name).
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (mParams) {
            hit = new HashMap<>(mParams);
        }
        hit.putAll(params);
        Log.d("Analytics", hit.toString());
    }
}
