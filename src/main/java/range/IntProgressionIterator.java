/*
 * Walks an int sequence from start toward end by step, stopping after it returns end.
 */
package range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator
{
    private final int end, step;

    private boolean hasNext;
    private int next;

    public IntProgressionIterator(int start, int end, int step)
    {
        this.end = end;
        this.step = step;
        // Step sign picks the direction test; start 5, end 1, step -1 is nonempty.
        this.hasNext = step > 0 ? start <= end : start >= end;
        this.next = hasNext ? start : end;
    }

    @Override
    public boolean hasNext()
    {
        return hasNext;
    }

    @Override
    public int nextInt()
    {
        int value = next;
        // Equality stops the walk, so end must be reached exactly.
        if (value == end)
        {
            if (!hasNext)
            {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else
        {
            next = value + step;
        }
        return value;
    }
}
