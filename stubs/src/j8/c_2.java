// Stand-in for Crashlytics' BlockingAnalyticsEventLogger (obfuscated j8.c): logs through the
// Crashlytics-origin logger; the events it receives back are not waited for.
package j8;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public class c_2 implements a_2, b_2 {
    private final e_2 logger;

    public c_2(e_2 logger, int timeout, TimeUnit timeUnit) {
        this.logger = logger;
    }

    @Override
    public void a(String name, Bundle params) {
        logger.a(name, params);
    }

    @Override
    public void F0(String name, Bundle params) {
    }
}
