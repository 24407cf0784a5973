package com.dralador.mobile.android.auth;

/**
 * Claims read from the bearer token.
 */
public class Models {

    public static class jwt {
        // Always an array, also when the token holds a single scope string.
        public String[] scope;
        // The user id.
        public String sub;
    }
}
