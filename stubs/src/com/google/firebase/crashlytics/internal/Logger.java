// Stand-in for Crashlytics' internal Logger, written to the Android log.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Logs at every level, with no loggable check as in Crashlytics.
     */
    public void d(String text) {
        Log.d("FirebaseCrashlytics", text);
    }

    public void w(String text) {
        Log.w("FirebaseCrashlytics", text);
    }

    public void v(String text) {
        Log.v("FirebaseCrashlytics", text);
    }
}
