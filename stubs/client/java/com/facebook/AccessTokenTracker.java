// Stand-in for the Facebook SDK's AccessTokenTracker: Facebook sign-in can't be had here; the
// stand-in AccessToken reports its changes to the trackers that are started.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker extends ChangeTracker<AccessToken> {

    private static final List<ChangeTracker<AccessToken>> tracking = new ArrayList<>();

    public AccessTokenTracker() {
        super(tracking);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    @Override
    void Changed(AccessToken oldValue, AccessToken currentValue) {
        onCurrentAccessTokenChanged(oldValue, currentValue);
    }

    static void Post(AccessToken oldToken, AccessToken newToken) {
        Post(tracking, oldToken, newToken);
    }
}
