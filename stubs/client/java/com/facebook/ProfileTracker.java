// Stand-in for the Facebook SDK's ProfileTracker: Facebook sign-in can't be had here; the
// stand-in Profile reports its changes to the trackers that are started.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker extends ChangeTracker<Profile> {

    private static final List<ChangeTracker<Profile>> tracking = new ArrayList<>();

    public ProfileTracker() {
        super(tracking);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    @Override
    void Changed(Profile oldValue, Profile currentValue) {
        onCurrentProfileChanged(oldValue, currentValue);
    }

    static void Post(Profile oldProfile, Profile newProfile) {
        Post(tracking, oldProfile, newProfile);
    }
}
