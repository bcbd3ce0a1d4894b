// Stand-in for Google Mobile Ads' InterstitialAd (obfuscated h5.a): a() load,
// b() setFullScreenContentCallback, d() show. Showing reports shown, then dismissed.
package h5;

import android.app.Activity;
import android.content.Context;

import adstub.AdFill;
import y4.f_2;
import y4.l_2;
import y4.m_2;

public class a_2 {
    private l_2 callback;

    public static void a(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
        AdFill.post(() -> {
            if (AdFill.fill) {
                loadCallback.b(new a_2());
            } else {
                loadCallback.a(new m_2("No fill."));
            }
        });
    }

    public void b(l_2 callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        AdFill.post(() -> {
            if (callback != null) {
                callback.d();
                callback.a();
            }
        });
    }
}
