// Stand-in for the Facebook SDK's Profile: Facebook sign-in can't be had here; the profile is the
// stub server's user that the stand-in login signed in.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    // Started ProfileTrackers hear of a change of user from the main looper.
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        String oldId = old == null ? null : old.id;
        String newId = profile == null ? null : profile.id;
        if (oldId == null ? newId != null : !oldId.equals(newId)) {
            ProfileTracker.Post(old, profile);
        }
    }
}
