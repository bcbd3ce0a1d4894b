// Stand-in for AutoImageSlider's page transformations (not served); this slider slides plainly.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
