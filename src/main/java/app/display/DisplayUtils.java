/*
 * Converts dp to pixels with the system display density, and moves a value part way toward a
 * target while the two differ by more than a given ratio.
 */
package app.display;

import android.content.res.Resources;

import range.MathUtils;

public final class DisplayUtils {

    public final static float dpToPx(int dp) {
        final Resources system = Resources.getSystem();

        return ((float)dp) * system.getDisplayMetrics().density;
    }

    /**
     * Returns value unchanged when speed is 0 or the larger-to-smaller ratio does not exceed
     * ratio; otherwise steps toward target by the maxOf minus minOf spread divided by speed. For
     * value 10, target 40 and ratio 2, 40 / 10 = 4 exceeds 2, so the value moves.
     */
    public final static float nudgeTowardRatio(float value, float target, float ratio, float speed) {
        if (speed == (0.0f))
            return value;

        if (target > value) {
            if ((target / value) > ratio)
                value+=((MathUtils.maxOf(value, target) - MathUtils.minOf(value, target)) / speed);
        } else if (value > target) {
            if ((value / target) > ratio) value-=((MathUtils.maxOf(value, target) - MathUtils.minOf(value, target)) / speed);
        }

        return value;
    }

}
