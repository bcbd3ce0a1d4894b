// Stand-in for Crashlytics' UnavailableAnalyticsEventLogger: drops the event.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public class UnavailableAnalyticsEventLogger implements AnalyticsEventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
    }
}
