// Stand-in for PageIndicatorView's AnimationType (com.romandanylyk:pageindicatorview, not
// served): the animation the indicator copy tests.
package com.rd.animation.type;

public enum AnimationType {
    DROP
}
