/*
 * Forwards touches outside a dialog's content area to the dialog. The content bounds are the
 * content view's position shifted by the left and top of the rectangle given at construction.
 * Touches inside are left unconsumed; others are copied, relabeled by action and API level, and
 * passed to Dialog.onTouchEvent, whose result is returned.
 */
package dialog2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that passes touches outside the inner content area on to the dialog as outside events.
 */
public class OutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect originalRect) {
        this.dialog = dialog;
        left = originalRect.left;
        top = originalRect.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View inner = v.findViewById(android.R.id.content);

        // Example: rect left 40, content left 0 and width 1000 give an inner span of 40 to 1040 in
        // v's touch coordinates.
        int innerLeft = left + inner.getLeft();
        int innerRight = innerLeft + inner.getWidth();
        int innerTop = top + inner.getTop();
        int innerBottom = innerTop + inner.getHeight();

        RectF realViewRect = new RectF(
                innerLeft,
                innerTop,
                innerRight,
                innerBottom);
        // Returning false lets normal view handling process touches inside the content.
        if (realViewRect.contains(event.getX(), event.getY())) {
            return false;
        }

        // Works on a copy, so the action and location of the original event are not changed.
        MotionEvent newEvent = MotionEvent.obtain(event);
        // On API 28 and above only ACTION_UP becomes ACTION_OUTSIDE; other actions are forwarded
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            newEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // below API 28 report a down event placed just outside the window
            newEvent.setAction(MotionEvent.ACTION_DOWN);
            // One pixel beyond the scaled window touch slop on both axes, so the point lies
            // outside the slop margin.
            newEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        // trigger accessibility "click" and VIEW_CLICKED events
        v.performClick();

        return dialog.onTouchEvent(newEvent);
    }
}
