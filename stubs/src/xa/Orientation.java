// Stand-in for PageIndicatorView's Orientation (obfuscated xa).
package xa;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
