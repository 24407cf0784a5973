// Stand-in for the Facebook SDK's AccessTokenTracker: Facebook sign-in can't be had here; the
// stand-in AccessToken reports its changes to the trackers that are started.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> tracking = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (tracking) {
            if (!tracking.contains(this)) tracking.add(this);
        }
    }

    public void stopTracking() {
        synchronized (tracking) {
            tracking.remove(this);
        }
    }

    boolean isTracking() {
        synchronized (tracking) {
            return tracking.contains(this);
        }
    }

    // Delivered on the main looper to the trackers started by then.
    static void Post(final AccessToken oldToken, final AccessToken newToken) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<AccessTokenTracker> trackers;
                synchronized (tracking) {
                    trackers = new ArrayList<>(tracking);
                }
                for (AccessTokenTracker tracker : trackers) {
                    if (tracker.isTracking()) tracker.onCurrentAccessTokenChanged(oldToken, newToken);
                }
            }
        });
    }
}
