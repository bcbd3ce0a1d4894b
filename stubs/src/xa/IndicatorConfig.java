// Stand-in for PageIndicatorView's Indicator settings (obfuscated xa): the values the indicator
// copy reads, and the selected position it sets.
package xa;

import ua.IndicatorStyle;

public class IndicatorConfig {
    private int count;
    private int radius;
    private int itemPadding;
    private int spacing;
    private int height;
    private int width;
    private int paddingLeft;
    private int paddingTop;
    private int selectedPosition;
    private Orientation orientation = Orientation.HORIZONTAL;
    private IndicatorStyle style;

    public Orientation getOrientation() {
        return orientation;
    }

    public int getCount() {
        return count;
    }

    public int getRadius() {
        return radius;
    }

    public int getItemPadding() {
        return itemPadding;
    }

    public int getSpacing() {
        return spacing;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public IndicatorStyle getStyle() {
        return style;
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
