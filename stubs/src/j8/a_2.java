// Stand-in for Crashlytics' AnalyticsEventLogger (obfuscated j8.a): a() logEvent.
package j8;

import android.os.Bundle;

public interface a_2 {
    void a(String name, Bundle params);
}
