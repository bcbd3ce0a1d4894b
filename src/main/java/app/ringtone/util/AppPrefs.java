/*
 * Reads and writes the private "app_prefs" file as typed strings and ints. Each getInstance call
 * builds a new wrapper, but every wrapper goes through the application context to the same
 * SharedPreferences file, so they all see the same values.
 */
package app.ringtone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences: flags of the first run, the chosen language, update details and
 * counters.
 */
public class AppPrefs {
    public static final String KEY_MERGE_COUNT = "pref_key_merge_count";

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    /**
     * commit writes to disk synchronously and blocks the caller, unlike the asynchronous apply in
     * putString. Use it when the value must be stored before the next step runs.
     */
    public void setStringAndCommit(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
