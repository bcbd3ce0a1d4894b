// Stand-in for Google Mobile Ads' MediaContent (obfuscated y4.n).
package y4;

public class n_2 {
}
