/*
 * Keeps four objects (search preferences, user profile, settings and app-invite settings), each as
 * one JSON string under its own key in a private SharedPreferences file. Getters return a new
 * default object when nothing is stored, except the profile, which returns null. Saves and the
 * clear commit synchronously.
 */
package com.dralador.mobile.android.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dralador.mobile.android.profile.Models.SearchPreferences;
import com.dralador.mobile.android.profile.Models.UserProfile;

/**
 * Stores the app's objects as JSON in shared preferences. Nulls are not written, so a field saved
 * as null comes back with its initializer's value.
 */
public class AppPreferences {

    private static final String PrefsName = "AppPreferences";
    private static final String KeySearchPreferences = "SearchPreferences";
    private static final String KeyUserProfile = "UserProfile";
    private static final String KeySettings = "Settings";
    private static final String KeyAppInvitesSettings = "AppInvitesSettings";

    /**
     * Uses the same date format as Api, so dates received from the server are written and read
     * back in one form.
     */
    private static final Gson mGson = new GsonBuilder().setDateFormat(Api.DateFormat).create();

    private final SharedPreferences mPrefs;

    public AppPreferences(Context Ctx) {
        mPrefs = Ctx.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
    }

    public SearchPreferences getSearchPreferences() {
        SearchPreferences prefs = Load(KeySearchPreferences, SearchPreferences.class);
        // The default is not saved. It only persists once passed to saveSearchPreferences.
        return prefs != null ? prefs : new SearchPreferences();
    }

    public void saveSearchPreferences(SearchPreferences SearchPreferences) {
        Save(KeySearchPreferences, SearchPreferences);
    }

    /**
     * Null when no profile is stored.
     */
    public UserProfile getUserProfile() {
        return Load(KeyUserProfile, UserProfile.class);
    }

    public void saveUserProfile(UserProfile UserProfile) {
        Save(KeyUserProfile, UserProfile);
    }

    public Models.Settings getSettings() {
        Models.Settings settings = Load(KeySettings, Models.Settings.class);
        return settings != null ? settings : new Models.Settings();
    }

    public void saveSettings(Models.Settings Settings) {
        Save(KeySettings, Settings);
    }

    public Models.AppInvitesSettings getAppInvitesSettings() {
        Models.AppInvitesSettings settings = Load(KeyAppInvitesSettings, Models.AppInvitesSettings.class);
        return settings != null ? settings : new Models.AppInvitesSettings();
    }

    public void saveAppInvitesSettings(Models.AppInvitesSettings AppInvitesSettings) {
        Save(KeyAppInvitesSettings, AppInvitesSettings);
    }

    public void DeleteAllPreferenceData() {
        // Removes every key in this file, including any not listed here, and blocks until the
        // change is written.
        mPrefs.edit().clear().commit();
    }

    private <T> T Load(String Key, Class<T> Type) {
        String json = mPrefs.getString(Key, null);
        // Saving null stores the text null, which parses back to null. The getters then return a
        // new default, or null for the profile.
        return json == null ? null : mGson.fromJson(json, Type);
    }

    private void Save(String Key, Object Value) {
        // commit writes on the calling thread before returning.
        mPrefs.edit().putString(Key, mGson.toJson(Value)).commit();
    }
}
