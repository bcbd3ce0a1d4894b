// Stand-in for Crashlytics' AnalyticsEventReceiver (obfuscated j8.b): F0() onEvent.
package j8;

import android.os.Bundle;

public interface b_2 {
    void F0(String name, Bundle params);
}
