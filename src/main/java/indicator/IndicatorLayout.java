/*
 * Computes pixel positions of indicator items along the indicator's axis and maps touch points
 * back to item indices, both by walking the items from the start and adding each item's size and
 * spacing from the Indicator config. For vertical indicators the axes swap: findItemAt swaps x and
 * y, and getPaddedStart and getPaddedTop trade which gets the item offset and which the fixed item
 * length. computeSelection turns a pager position and scroll fraction into the item to draw and a
 * fraction clamped to 0..1, updating the config's selected position when it moves.
 */
package indicator;

import android.util.Pair;

import com.rd.animation.type.AnimationType;

import com.rd.draw.data.Indicator;
import com.rd.draw.data.Orientation;

/**
 * Layout util class, used to calculate indicator item coordinates
 */
public class IndicatorLayout {

  /**
   * Null config gives 0; orientation picks the padded coordinate that runs along the item axis.
   */
  public static int getItemOffset(Indicator config, int position) {
    if (config == null) {
      return 0;
    }
    return config.getOrientation() == Orientation.HORIZONTAL
        ? getPaddedStart(config, position) : getPaddedTop(config, position);
  }

  /**
   * Find out the user clicked item in the view.
   */
  private static int findItemIndex(Indicator config, float posX, float posY) {
    int count = config.getCount();
    int radius = config.getRadius();
    int stroke = config.getStroke();
    int padding = config.getPadding();
    // The cross-axis bound is the height for horizontal and the width for vertical, matching the
    // swap in findItemAt.
    int height = config.getOrientation() == Orientation.HORIZONTAL ? config.getHeight() : config.getWidth();

    int left = 0;
    int right;

    for (int i = 0; i < count; i++) {
      // Only the first item gets half the spacing. With radius 6, stroke 4 and padding 10, item 0
      // spans 0..19 and item 1 spans 19..43.
      int edge = i > 0 ? padding : padding / 2;
      right = left + radius * 2 + stroke / 2 + edge;

      boolean containX = posX >= left && posX <= right;
      boolean containY = posY >= 0 && posY <= height;
      if (containX && containY) {
        return i;
      }
      // new left for calculation.
      left = right;
    }
    // Returned when the point lies past the last item or outside the cross-axis bound.
    return -1;

  }


  /**
   * Compute the offset of the item at the given position.
   */
  private static int computeItemOffset(Indicator config, int position) {
    int count = config.getCount();
    int radius = config.getRadius();
    int stroke = config.getStroke();
    int padding = config.getPadding();

    int offset = 0;

    for (int i = 0; i < count; i++) {
      // The offset lands on the item centre. With radius 6, stroke 4 and padding 10, item 0 is at
      // 8 and item 1 at 8 + 18 + 8 = 34.
      offset += radius + stroke / 2;

      if (position == i) {
        return offset;
      }

      offset += radius + padding + stroke / 2;
    }

    // Reached only when position is outside 0..count-1; with count 2, radius 6, stroke 4 and
    // padding 10 the loop sums 8+18+8+18 = 52, and DROP adds 12 for 64.
    if (config.getAnimationType() == AnimationType.DROP) {
      offset += radius * 2;
    }

    return offset;

  }


  /**
   * find position of indicator based in
   * orientation
   */
  public static int findItemAt(Indicator config, float x, float y) {
    if (config == null) {
      return -1;
    }
    float posX = x;
    float posY = y;
    if (config.getOrientation() != Orientation.HORIZONTAL) {
      posX = y;
      posY = x;
    }

    return findItemIndex(config, posX, posY);
  }

  /**
   * compute current position based in
   * reverse and offset
   */
  public static Pair<Integer, Float> computeSelection(
      Indicator config, int position, float offset, boolean reverse) {
    int count = config.getCount();
    int selectedPosition = config.getSelectedPosition();
    if (reverse) {
      // In reverse the pager index counts from the end: count 5 and position 1 become 3.
      position = count - 1 - position;
    }

    if (position < 0) {
      position = 0;
    } else if (position > count - 1) {
      position = count - 1;
    }

    // The selection moves when the position passes the selected item, or falls more than one
    // behind it (in reverse, not at all behind it).
    boolean forwardDragging = position > selectedPosition;
    boolean backwardDragging =
        reverse ? position - 1 < selectedPosition : position + 1 < selectedPosition;
    boolean selectionChanged = forwardDragging || backwardDragging;
    if (selectionChanged) {
      config.setSelectedPosition(position);
      selectedPosition = position;
    }

    // With the selection on the position and a nonzero offset, the neighbour in the scroll
    // direction is returned with the offset: position 2, selected 2, offset 0.3 gives (3, 0.3).
    // Otherwise the fraction is 1 - offset.
    boolean offsetEffective = selectedPosition == position && offset != 0;
    float radioOffset;
    if (offsetEffective) {
      if (reverse) {
        position--;
      } else {
        position++;
      }
      radioOffset = offset;
    } else {
      radioOffset = 1 - offset;
    }

    if (radioOffset > 1) {
      radioOffset = 1;
    } else if (radioOffset < 0) {
      radioOffset = 0;
    }

    return new Pair<>(position, radioOffset);
  }

  /**
   * Compute layout radius.
   */
  private static int getItemLength(Indicator config) {
    int radius = config.getRadius();
    // DROP reserves three radii across the axis, room for the drop to move.
    return config.getAnimationType() == AnimationType.DROP ? radius * 3 : radius;
  }

  public static int getPaddedStart(Indicator config, int position) {
    if (config == null) {
      return 0;
    }

    // For horizontal this is the offset of the item's centre along the row; for vertical it is the
    // fixed item length.
    int selectedItemWidth =
        config.getOrientation() == Orientation.HORIZONTAL
            ? computeItemOffset(config, position) : getItemLength(config);

    return config.getPaddingLeft() + selectedItemWidth;
  }

  public static int getPaddedTop(Indicator config, int position) {
    if (config == null) {
      return 0;
    }
    int selectedItemHeight =
        config.getOrientation() == Orientation.HORIZONTAL
            ? getItemLength(config) : computeItemOffset(config, position);

    return config.getPaddingTop() + selectedItemHeight;
  }
}
