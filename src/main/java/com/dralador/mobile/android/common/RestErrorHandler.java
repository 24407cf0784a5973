package com.dralador.mobile.android.common;

import android.content.Context;
import android.widget.Toast;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a failed REST call to the user as a toast.
 */
public class RestErrorHandler {

    /**
     * Does nothing without a context (the screen may already be gone).
     */
    public static void HandleError(RetrofitError Error, Context Ctx) {
        if (Ctx == null) {
            return;
        }
        String message;
        Response response = Error.getResponse();
        if (Error.getKind() == RetrofitError.Kind.NETWORK) {
            message = "Network error, please check your connection and try again.";
        } else if (Error.getKind() == RetrofitError.Kind.HTTP && response != null) {
            if (response.getStatus() == 401) {
                message = "Your session is not valid, please log in again.";
            } else {
                message = "Server error " + response.getStatus() + ", please try again later.";
            }
        } else {
            message = "Something went wrong, please try again later.";
        }
        Toast.makeText(Ctx, message, Toast.LENGTH_LONG).show();
    }
}
