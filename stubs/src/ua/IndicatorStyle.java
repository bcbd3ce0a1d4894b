// Stand-in for PageIndicatorView's AnimationType (obfuscated ua): the style the indicator copy tests.
package ua;

public enum IndicatorStyle {
    DROP
}
