/*
 * Closed int range with step 1, where empty ranges compare equal to each other.
 */
package range;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression
{
    public IntRange(int start, int endInclusive)
    {
        super(start, endInclusive, 1);
    }

    public Integer getFirst()
    {
        return getStart();
    }

    public Integer getLast()
        {
            return getEndValue();
        }

    @Override
    public boolean isEmpty()
    {
        // Empty once the start passes the end, as in 1..0.
        return getStart() > getEndValue();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof IntRange)
        {
            // Any two empty ranges are equal whatever their bounds, so 3..1 equals 1..0.
            if (isEmpty() && ((IntRange) o).isEmpty())
                return true;
            return getStart() == ((IntRange) o).getStart() && getEndValue() == ((IntRange) o).getEndValue();
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Every empty range hashes to -1, matching equals treating all empty ranges as one.
        if (isEmpty()) return -1;
        // For 2..5 this gives 31 * 2 + 5 = 67.
        return 31 * getStart() + getEndValue();
    }

    @Override
    public String toString()
    {
        return "" + getStart() + ".." + getEndValue();
    }

    // Start is greater than end, so this range is empty
    private static final IntRange EMPTY = new IntRange(1, 0);

    /**
     * Always returns the one shared instance built from 1..0.
     */
    public static IntRange getEmpty()
    {
        return EMPTY;
    }
    public static final Companion Companion = new Companion(null);

    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }

        /**
         * Delegates to the static getter, so both return the same object.
         */
        public final IntRange getEmpty()
        {
            return IntRange.getEmpty();
        }
    }
}
