// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (obfuscated h5.b).
package h5;

import y4.d_2;

public abstract class b_2 extends d_2<a_2> {
}
