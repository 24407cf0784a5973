// Stand-in for Google Analytics' Tracker (play-services-analytics): Google Analytics can't be had
// here. Hits are kept in memory, in the order sent, instead of going to Google.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<>();
    private final List<Map<String, String>> mHits = new ArrayList<>();

    /**
     * Later hits carry this screen name (parameter "&cd").
     */
    public void setScreenName(String screenName) {
        synchronized (mHits) {
            mParams.put("&cd", screenName);
        }
    }

    /**
     * Records the hit's parameters together with the tracker's own (screen name).
     */
    public void send(Map<String, String> params) {
        synchronized (mHits) {
            Map<String, String> hit = new HashMap<>(mParams);
            hit.putAll(params);
            mHits.add(hit);
        }
    }
}
