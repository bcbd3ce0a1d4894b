// Stand-in for AutoImageSlider's indicator animations (not served); this slider draws no indicator.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
