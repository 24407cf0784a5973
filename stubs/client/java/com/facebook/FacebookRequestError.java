// Stand-in for the Facebook SDK's FacebookRequestError: Facebook sign-in can't be had here; a
// Graph request to the stub server that failed.
package com.facebook;

public class FacebookRequestError {

    private final int requestStatusCode;
    private final String errorMessage;

    public FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError(" + requestStatusCode + "): " + errorMessage;
    }
}
