// Stand-in for Google Mobile Ads' AdView (obfuscated y4.i), a plain FrameLayout; b() is loadAd().
package y4;

import android.content.Context;
import android.widget.FrameLayout;

import adstub.AdFill;

public class i_2 extends FrameLayout {
    private c_2 listener;

    public i_2(Context context) {
        super(context);
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(g_2 adSize) {
    }

    public void b(f_2 request) {
        AdFill.post(() -> {
            if (AdFill.fill) {
                listener.o();
            } else {
                listener.l(new m_2("No fill."));
            }
        });
    }
}
