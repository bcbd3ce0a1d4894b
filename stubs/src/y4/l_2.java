// Stand-in for Google Mobile Ads' FullScreenContentCallback (obfuscated y4.l):
// a() onAdDismissedFullScreenContent, b() onAdFailedToShowFullScreenContent,
// d() onAdShowedFullScreenContent.
package y4;

public abstract class l_2 {
    public void a() {
    }

    public void b(a_2 error) {
    }

    public void d() {
    }
}
