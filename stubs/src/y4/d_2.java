// Stand-in for Google Mobile Ads' AdLoadCallback (obfuscated y4.d): a() onAdFailedToLoad,
// b() onAdLoaded.
package y4;

public abstract class d_2<T> {
    public void a(m_2 error) {
    }

    public void b(T ad) {
    }
}
