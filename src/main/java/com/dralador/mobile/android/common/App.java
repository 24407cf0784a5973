package com.dralador.mobile.android.common;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dralador.mobile.android.sqldb.DbHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The application: holds the settings, the chat database helper and the analytics tracker, and
 * sets up the image loader.
 */
public class App extends Application {

    /**
     * Server addresses and session values. The addresses point at the stub server on this machine;
     * tests overwrite them.
     */
    public static class AppSettings {
        public static String ApiUrl = "http://127.0.0.1:8085";
        public static String PhotosBaseUrl = "http://127.0.0.1:8085/photos/";
        public static String SignalRUrl = "http://127.0.0.1:8086/";
        public static String SignalRChatHub = "ChatHub";
        public static String FacebookGraphUrl = "http://127.0.0.1:8085/graph";
        public static String PlacesUrl = "http://127.0.0.1:8085/places";

        public static String BearerToken;
        public static long Me;
        public static Long ActiveChatUser;
        public static int ChatNotificationId = 1;
        public static List<String> RequiredFBPermissions =
                Arrays.asList("public_profile", "user_birthday", "user_photos", "user_relationships");
    }

    // Set in onCreate, not in the constructor: SettingsFragment calls new App() before
    // getInstance() and must still get the running application.
    private static App mInstance;
    private static DbHelper mDbHelper;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mDbHelper = new DbHelper(this);

        // A new Application (e.g. a new test) re-inits the loader so its caches use this context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static App getInstance() {
        return mInstance;
    }

    public static DbHelper getDbHelper() {
        return mDbHelper;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    /**
     * Deletes the app's files and cache folders (used after the account is deleted).
     */
    public void clearApplicationData() {
        DeleteDir(getCacheDir());
        DeleteDir(getFilesDir());
    }

    private static boolean DeleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteDir(child);
            }
        }
        return dir.delete();
    }
}
