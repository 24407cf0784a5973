/*
 * Runs a Facebook login for the read permissions in App.AppSettings.RequiredFBPermissions and
 * passes the outcome back to the activity that started it. onCreate registers the callback on a
 * new CallbackManager before it starts the login. onActivityResult hands the login's result to
 * that manager, which calls exactly one of the three callbacks, and each of them sets the result
 * and finishes.
 */
package com.dralador.mobile.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Asks Facebook for App.AppSettings.RequiredFBPermissions. On success the result is RESULT_OK with
 * the new token in the extra "FBAccessToken"; otherwise RESULT_CANCELED.
 */
public class FBPermissionsActivity extends Activity {

    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager must exist and be registered before the login starts, because the login's
        // result comes back to it through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Intent data = new Intent();
                        data.putExtra("FBAccessToken", AccessToken.getCurrentAccessToken().getToken());
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A failed login gives the same RESULT_CANCELED as a cancelled one, so the
                        // caller cannot tell the two apart.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions(this, App.AppSettings.RequiredFBPermissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding none of the callbacks runs and the activity never finishes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
