// Stand-in for the Facebook SDK's LoginResult: Facebook sign-in can't be had here; the outcome of
// the stand-in login (see LoginManager).
package com.facebook.login;

import java.util.Set;

public class LoginResult {

    private final Set<String> recentlyGrantedPermissions;
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }
}
