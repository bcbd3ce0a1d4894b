// Stand-in for Google Mobile Ads' AdSize (obfuscated y4.g): i BANNER, o SMART_BANNER,
// a() getCurrentOrientationAnchoredAdaptiveBannerAdSize, c() getHeightInPixels.
package y4;

import android.content.Context;

public class g_2 {
    public static final g_2 i = new g_2(50);
    public static final g_2 o = new g_2(-2);
    private final int heightDp;

    private g_2(int heightDp) {
        this.heightDp = heightDp;
    }

    public static g_2 a(Context context, int widthDp) {
        return new g_2(Math.max(50, Math.min(90, widthDp * 15 / 100)));
    }

    public int c(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
