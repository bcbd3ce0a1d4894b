package range;

/**
 * Public front for the package-private RangeUtilKt, whose helpers it re-exposes outside this
 * package by delegation.
 */
public final class MathUtils extends RangeUtilKt
{
    public static float maxOf(float a, float b)
    {
        return RangeUtilKt.maxOf(a, b);
    }

    public static int maxOf(int a, int b)
    {
        return RangeUtilKt.maxOf(a, b);
    }

    public static long maxOf(long a, long b)
    {
        return RangeUtilKt.maxOf(a, b);
    }

    public static float minOf(float a, float b)
    {
        return RangeUtilKt.minOf(a, b);
    }

    public static int minOf(int a, int b)
    {
        return RangeUtilKt.minOf(a, b);
    }

    public static long minOf(long a, long b)
    {
        return RangeUtilKt.minOf(a, b);
    }

    /**
     * Clamps value into the closed range, throwing if the minimum exceeds the maximum; (15, 0, 10)
     * gives 10.
     */
    public static int coerceInRange(int value, int minimumValue, int maximumValue)
    {
        return RangeUtilKt.coerceInRange(value, minimumValue, maximumValue);
    }

    /**
     * Builds a step -1 progression counting down from from to to.
     */
    public static IntProgression progressionDownTo(int from, int to)
    {
        return RangeUtilKt.progressionDownTo(from, to);
    }

    /**
     * Half-open range: (2, 5) yields 2..4, and a to of Integer.MIN_VALUE gives the empty range.
     */
    public static IntRange rangeUntil(int from, int to)
    {
        return RangeUtilKt.rangeUntil(from, to);
    }
}
