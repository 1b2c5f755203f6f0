package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the crash-report service's client: the real SDK needs its project's configuration
 * and throws without it. This one only writes what the app logs to Logcat.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + collectionEnabled);
    }
}
