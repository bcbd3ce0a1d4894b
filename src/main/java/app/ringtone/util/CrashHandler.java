package app.ringtone.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's uncaught-exception handler, installed by its screens: it logs the crash under the
 * app's package name and hands it on to the handler that was installed before the app's own.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        // The application context, so a handler that lives as long as the process holds no screen.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Every screen installs a new one: keep the first foreign handler, not a chain of ours.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(context.getPackageName(), "Uncaught exception in thread " + thread.getName(), throwable);
        // With no earlier handler, the crash is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
