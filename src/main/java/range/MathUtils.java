package range;

/**
 * Public entry points that pass every call unchanged to RangeUtilKt.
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

    public static int coerceInRange(int $this$coerceInRange, int minimumValue, int maximumValue)
    {
        return RangeUtilKt.coerceInRange($this$coerceInRange, minimumValue, maximumValue);
    }

    /**
     * Builds a step -1 progression from the receiver towards to.
     */
    public static IntProgression progressionDownTo(int $this$progressionDownTo, int to)
    {
        return RangeUtilKt.progressionDownTo($this$progressionDownTo, to);
    }

    /**
     * The end is exclusive: 0 until 3 gives 0..2, and 3 until 3 gives the empty range 3..2.
     */
    public static IntRange rangeUntil(int $this$rangeUntil, int to)
    {
        return RangeUtilKt.rangeUntil($this$rangeUntil, to);
    }
}
