// Stand-in for Google Mobile Ads' AdLoader (obfuscated y4.e; a() is loadAd()) and its Builder:
// c() forNativeAd, e() withAdListener, g() withNativeAdOptions, a() build.
package y4;

import android.content.Context;

import adstub.AdFill;

public class e_2 {
    private final a_2 builder;

    private e_2(a_2 builder) {
        this.builder = builder;
    }

    public void a(f_2 request) {
        AdFill.post(() -> {
            if (AdFill.fill) {
                builder.nativeListener.a(new com.google.android.gms.ads.nativead.a_2());
                builder.listener.o();
            } else {
                builder.listener.l(new m_2("No fill."));
            }
        });
    }

    public static class a_2 {
        private com.google.android.gms.ads.nativead.a_2.c_2 nativeListener;
        private c_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 c(com.google.android.gms.ads.nativead.a_2.c_2 nativeListener) {
            this.nativeListener = nativeListener;
            return this;
        }

        public a_2 e(c_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 g(l5.b_2 options) {
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}
