/*
 * Reads claims from a bearer token. GetJwtClaims base64url-decodes the middle segment and parses
 * it as JSON into scope and sub. GetUserId finds a token, either the session one or else the
 * device account's, and turns its sub into a Long. Both return null instead of throwing.
 */
package com.dralador.mobile.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.dralador.mobile.android.common.App;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Util {

    /**
     * Decodes the payload of a JWT-shaped token (header.payload.signature). Null when it can't be
     * decoded. The signature is not checked; the server does that.
     */
    public static Models.jwt GetJwtClaims(String Token) {
        try {
            // The dot is escaped because split takes a regex. A token with no second segment
            // throws here, and a null token throws too. Both end in the catch and return null.
            String[] Parts = Token.split("\\.");
            // URL_SAFE matches the '-' and '_' alphabet of token segments, and NO_PADDING accepts
            // segments without '='.
            String Payload = new String(Base64.decode(Parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
            JsonObject Claims = new Gson().fromJson(Payload, JsonObject.class);

            Models.jwt Jwt = new Models.jwt();
            JsonElement Scope = Claims.get("scope");
            // A missing or null scope becomes an empty array, so callers can pass it to
            // Arrays.asList without a null check.
            if (Scope == null || Scope.isJsonNull()) {
                Jwt.scope = new String[0];
            } else if (Scope.isJsonArray()) {
                JsonArray Scopes = Scope.getAsJsonArray();
                Jwt.scope = new String[Scopes.size()];
                for (int i = 0; i < Scopes.size(); i++) Jwt.scope[i] = Scopes.get(i).getAsString();
            } else {
                // A single string becomes a one-element array. For example, "scope":"a" gives
                // ["a"].
                Jwt.scope = new String[]{Scope.getAsString()};
            }
            // sub stays null when it is absent. A numeric claim such as 42 is read as the string
            // "42".
            if (Claims.has("sub") && !Claims.get("sub").isJsonNull()) Jwt.sub = Claims.get("sub").getAsString();
            return Jwt;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The signed-in user's id from the bearer token (the device account's token when none is set
     * yet); null without a readable token.
     */
    public static Long GetUserId(Context Ctx) {
        String Token = App.AppSettings.BearerToken;
        // With a null Ctx, only the session token is tried.
        if (Token == null && Ctx != null) {
            AccountManager Manager = AccountManager.get(Ctx);
            Account[] Accounts = Manager.getAccountsByType("com.dralador.mobile.android");
            if (Accounts.length > 0) Token = Manager.peekAuthToken(Accounts[0], "Bearer Token");
        }
        if (Token == null) return null;
        Models.jwt Jwt = GetJwtClaims(Token);
        if (Jwt == null || Jwt.sub == null) return null;
        try {
            // For example, sub "42" gives 42L, while "abc" throws and the catch returns null.
            return Long.valueOf(Jwt.sub);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
