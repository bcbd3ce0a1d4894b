// Stand-in for Google Mobile Ads' NativeAdOptions (obfuscated l5.b) and its Builder:
// g() setVideoOptions, a() build.
package l5;

import y4.w_2;

public class b_2 {
    public static class a_2 {
        public a_2 g(w_2 videoOptions) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
