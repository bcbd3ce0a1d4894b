// Stand-in for the ranges copy's base class (Kotlin's IntProgression, whose final getFirst() the
// copy's IntRange cannot override): start, end and step.
package range;

public class IntProgression {
    public static final Companion Companion = new Companion();

    private final int start;
    private final int endValue;
    private final int step;

    /**
     * A zero step is accepted here; Kotlin throws.
     */
    public IntProgression(int start, int endValue, int step) {
        this.start = start;
        this.endValue = endValue;
        this.step = step;
    }

    public int getStart() {
        return start;
    }

    public int getEndValue() {
        return endValue;
    }

    public boolean isEmpty() {
        return step > 0 ? start > endValue : start < endValue;
    }

    public static final class Companion {
        public IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new IntProgression(rangeStart, rangeEnd, step);
        }
    }
}
