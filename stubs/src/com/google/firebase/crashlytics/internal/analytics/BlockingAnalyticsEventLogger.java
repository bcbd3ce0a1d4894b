// Stand-in for Crashlytics' BlockingAnalyticsEventLogger: logs through the Crashlytics-origin
// logger; the events it receives back are not waited for.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public class BlockingAnalyticsEventLogger implements AnalyticsEventLogger, AnalyticsEventReceiver {
    private final CrashlyticsOriginAnalyticsEventLogger logger;

    /**
     * The timeout and its unit are ignored.
     */
    public BlockingAnalyticsEventLogger(CrashlyticsOriginAnalyticsEventLogger logger, int timeout, TimeUnit timeUnit) {
        this.logger = logger;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        logger.logEvent(name, params);
    }

    @Override
    public void onEvent(String name, Bundle params) {
    }
}
