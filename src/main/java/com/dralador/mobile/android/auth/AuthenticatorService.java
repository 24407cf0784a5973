/*
 * Binds Android's account framework to an authenticator whose every operation returns null. That
 * is enough for the app to add and remove accounts of its own type directly through
 * AccountManager.
 */
package com.dralador.mobile.android.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Owns the "com.dralador.mobile.android" account type, so the app may add its device account
 * (AppIntroActivity.finishLogin) and remove it. The token is set by the app itself; nothing is
 * asked through the authenticator.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is built on each bind. It keeps no state, so nothing is shared
        // between binds.
        return new Authenticator(this).getIBinder();
    }

    /**
     * Because every override returns null, requests made through the account framework, such as
     * adding an account or fetching a token, produce no result. The login screens create the
     * account and set its token themselves.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            // peekAuthToken in MainActivity and Util reads the stored token without calling this
            // method.
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
