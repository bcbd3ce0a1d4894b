// Stand-in for Crashlytics' UnavailableAnalyticsEventLogger (obfuscated j8.f): drops the event.
package j8;

import android.os.Bundle;

public class f_2 implements a_2 {
    @Override
    public void a(String name, Bundle params) {
    }
}
