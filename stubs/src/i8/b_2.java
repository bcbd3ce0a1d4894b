// Stand-in for Crashlytics' internal Logger (obfuscated i8.b): f() getLogger, b() d, k() w, i() v,
// written to the Android log.
package i8;

import android.util.Log;

public class b_2 {
    private static final b_2 LOGGER = new b_2();

    public static b_2 f() {
        return LOGGER;
    }

    public void b(String text) {
        Log.d("FirebaseCrashlytics", text);
    }

    public void k(String text) {
        Log.w("FirebaseCrashlytics", text);
    }

    public void i(String text) {
        Log.v("FirebaseCrashlytics", text);
    }
}
