// Stand-in for Google Mobile Ads' AdListener (obfuscated y4.c): J() onAdClicked, k() onAdClosed,
// l() onAdFailedToLoad, o() onAdLoaded, q() onAdOpened.
package y4;

public abstract class c_2 {
    public void J() {
    }

    public void k() {
    }

    public void l(m_2 error) {
    }

    public void o() {
    }

    public void q() {
    }
}
