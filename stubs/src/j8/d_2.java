// Stand-in for Crashlytics' BreadcrumbAnalyticsEventReceiver (obfuscated j8.d): keeps the
// breadcrumb handler registered with a(); received events are dropped.
package j8;

import android.os.Bundle;

public class d_2 implements b_2, k8.b_2 {
    private k8.a_2 handler;

    @Override
    public void a(k8.a_2 handler) {
        this.handler = handler;
    }

    @Override
    public void F0(String name, Bundle params) {
    }
}
