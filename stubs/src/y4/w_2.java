// Stand-in for Google Mobile Ads' VideoOptions (obfuscated y4.w) and its Builder (a() is build()).
package y4;

public class w_2 {
    public static class a_2 {
        public w_2 a() {
            return new w_2();
        }
    }
}
