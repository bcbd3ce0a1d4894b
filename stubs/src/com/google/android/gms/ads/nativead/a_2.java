// Stand-in for Google Mobile Ads' NativeAd (obfuscated nativead.a) with its Image (b_2; a() is
// getDrawable()) and OnNativeAdLoadedListener (c_2). Getters: a() advertiser, b() body,
// c() call to action, d() headline, e() icon, f() media content, g() price, h() star rating,
// i() store. The stand-in's ad has a headline and a call to action only.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import y4.n_2;

public class a_2 {
    public interface c_2 {
        void a(a_2 nativeAd);
    }

    public abstract static class b_2 {
        public abstract Drawable a();
    }

    public String a() {
        return null;
    }

    public String b() {
        return null;
    }

    public String c() {
        return "Open";
    }

    public String d() {
        return "Test ad";
    }

    public b_2 e() {
        return null;
    }

    public n_2 f() {
        return new n_2();
    }

    public String g() {
        return null;
    }

    public Double h() {
        return null;
    }

    public String i() {
        return null;
    }
}
