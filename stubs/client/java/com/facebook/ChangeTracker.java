// Stand-in part of the Facebook SDK (sign-in can't be had here): what AccessTokenTracker and
// ProfileTracker share. The stand-in AccessToken and Profile report their changes to the trackers
// that are started.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

abstract class ChangeTracker<T> {

    private final List<ChangeTracker<T>> tracking;

    ChangeTracker(List<ChangeTracker<T>> tracking) {
        this.tracking = tracking;
    }

    abstract void Changed(T oldValue, T currentValue);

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

    private boolean isTracking() {
        synchronized (tracking) {
            return tracking.contains(this);
        }
    }

    // Delivered on the main looper to the trackers started by then.
    static <T> void Post(final List<ChangeTracker<T>> tracking, final T oldValue, final T newValue) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<ChangeTracker<T>> trackers;
                synchronized (tracking) {
                    trackers = new ArrayList<>(tracking);
                }
                for (ChangeTracker<T> tracker : trackers) {
                    if (tracker.isTracking()) tracker.Changed(oldValue, newValue);
                }
            }
        });
    }
}
