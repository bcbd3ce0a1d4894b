/*
 * Draws and drives a two-thumb range selector. Thumb positions are kept as fractions from 0 to 1.
 * toX maps them to pixels, and toNormalized maps a touch back, leaving one thumb radius at each
 * end so a thumb is not clipped. toValue turns a fraction into a value of the caller's number
 * type. A touch down picks the nearer thumb; each move and the release then move that thumb and
 * report both values to the listener.
 */
package ld;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. The whole
 * range is selected at first; dragging a thumb reports the selected values to the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface RangeChangeListener<T> {
        void onRangeChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean fromUser);
    }

    private final T absoluteMin;
    private final T absoluteMax;
    /** The thumbs as fractions of the bar, 0 to 1. */
    private double normalizedMin = 0;
    private double normalizedMax = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private RangeChangeListener<T> listener;
    private boolean draggingMin;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        // This is 10 dp in pixels. It sets the thumb size and the end insets, and onMeasure uses
        // it to make the view three radii tall.
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever width the parent offers and ignores the height spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (3 * thumbRadius));
    }

    private float toX(double normalized) {
        // Example: a width of 300 px at density 1 gives a radius of 10, so fraction 0.5 maps to 10
        // + 0.5 × 280 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Clamped to 0..1, so a drag past either end pins the thumb at that end. Before layout the
        // width is 0, and every touch then maps to 0.
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        // Integer and Long values are rounded to the nearest whole value: 0.25 of 0..10 is 2.5,
        // which Math.round makes 3. Any other Number type comes back as a Double.
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        return (T) Double.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(1), y, paint);
        paint.setColor(Color.rgb(0x20, 0xA0, 0xC7));
        canvas.drawLine(toX(normalizedMin), y, toX(normalizedMax), y, paint);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double touched = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch moves; the list around the bar must not take the drag.
                draggingMin = Math.abs(touched - normalizedMin) <= Math.abs(touched - normalizedMax);
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMin) {
                    // Each thumb is clamped at the other, so min never passes max; the two thumbs
                    // may meet at the same point.
                    normalizedMin = Math.min(touched, normalizedMax);
                } else {
                    normalizedMax = Math.max(touched, normalizedMin);
                }
                invalidate();
                if (listener != null) {
                    // Called on every move as well as on the release, with fromUser always true.
                    // ACTION_CANCEL falls to the default branch and leaves the thumbs where the
                    // last move put them.
                    listener.onRangeChanged(this, toValue(normalizedMin), toValue(normalizedMax), true);
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
