// Stand-in for PageIndicatorView's Indicator (com.romandanylyk:pageindicatorview, not served):
// the values the indicator copy reads, and the selected position it sets.
package com.rd.draw.data;

import com.rd.animation.type.AnimationType;

/**
 * Every value but the selected position keeps its default here (0, null, horizontal);
 * PageIndicatorView's has a setter for each.
 */
public class Indicator {
    private int count;
    private int radius;
    private int stroke;
    private int padding;
    private int height;
    private int width;
    private int paddingLeft;
    private int paddingTop;
    private int selectedPosition;
    private Orientation orientation = Orientation.HORIZONTAL;
    private AnimationType animationType;

    public Orientation getOrientation() {
        return orientation;
    }

    public int getCount() {
        return count;
    }

    public int getRadius() {
        return radius;
    }

    public int getStroke() {
        return stroke;
    }

    public int getPadding() {
        return padding;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }
}
