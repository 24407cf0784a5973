// Stand-in for the Facebook SDK's ProfileTracker: Facebook sign-in can't be had here; the
// stand-in Profile reports its changes to the trackers that are started.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> tracking = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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
    static void Post(final Profile oldProfile, final Profile newProfile) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ProfileTracker> trackers;
                synchronized (tracking) {
                    trackers = new ArrayList<>(tracking);
                }
                for (ProfileTracker tracker : trackers) {
                    if (tracker.isTracking()) tracker.onCurrentProfileChanged(oldProfile, newProfile);
                }
            }
        });
    }
}
