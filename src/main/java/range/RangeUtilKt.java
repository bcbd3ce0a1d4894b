package range;

/**
 * Holds the actual min, max, clamp and range-building logic used by MathUtils.
 */
class RangeUtilKt extends RangeBase{
    public static float maxOf(float a, float b) {
        // When a comparison involves NaN, a < b is false, so a is returned.
        return a < b ? b : a;
    }

    public static int maxOf(int a, int b) {
        return a < b ? b : a;
    }

    public static long maxOf(long a, long b) {
        return a < b ? b : a;
    }

    public static float minOf(float a, float b) {
        return a > b ? b : a;
    }

    public static int minOf(int a, int b) {
        return a > b ? b : a;
    }

    public static long minOf(long a, long b) {
        return a > b ? b : a;
    }

    public static int coerceInRange(int value, int minimumValue, int maximumValue) {
        // Rejects a reversed range before clamping, since no value could satisfy both bounds.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }

    public static IntProgression progressionDownTo(int from, int to) {
        // Step -1 makes the progression count down, so 5 to 2 gives 5, 4, 3, 2.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntRange rangeUntil(int from, int to) {
        // Guards against to - 1 wrapping to Integer.MAX_VALUE, which would turn an empty range
        // into a huge one.
        if (to <= Integer.MIN_VALUE) return IntRange.Companion.getEmpty();
        return new IntRange(from, to - 1);
    }
}
