// Stand-in for Crashlytics' CrashlyticsOriginAnalyticsEventLogger (obfuscated j8.e): logs the event
// to Firebase Analytics under the "clx" origin.
package j8;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public class e_2 implements a_2 {
    private final AnalyticsConnector connector;

    public e_2(AnalyticsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void a(String name, Bundle params) {
        connector.logEvent("clx", name, params);
    }
}
