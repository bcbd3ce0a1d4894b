// Stand-in for Google Mobile Ads' LoadAdError (obfuscated y4.m).
package y4;

public class m_2 extends a_2 {
    public m_2(String message) {
        super(message);
    }
}
