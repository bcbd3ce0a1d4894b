package valvidor.ringtones.videotomp3converter.cutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A selection marker over the waveform: an image the user drags, or moves with the D-pad once it
 * has focus. It moves only when its listener places it; it reports touch start, drag (the raw x on
 * the screen, as the marker itself moves) and touch end, focus, steps left and right in pixels
 * (longer while a key is held), enter, key up and each draw.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void onMarkerTouchStart(MarkerView marker, float x);

        void onMarkerDragged(MarkerView marker, float x);

        void onMarkerTouchEnd(MarkerView marker);

        void onMarkerFocus(MarkerView marker);

        void onMarkerDraggedLeft(MarkerView marker, int pixels);

        void onMarkerDraggedRight(MarkerView marker, int pixels);

        /** Enter or D-pad centre. */
        void onMarkerEnter(MarkerView marker);

        /** A key is released. */
        void onMarkerKeyUp();

        /** Called after each draw. */
        void onMarkerDraw();
    }

    private MarkerListener listener;
    private int keyRepeats;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The marker must be focusable for the D-pad to reach it and for key events to arrive.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                // The raw screen x is used because the marker moves under the finger, so a
                // view-local x would shift as it is dragged.
                listener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDragged(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerTouchEnd(this);
                break;
        }
        // Every action is consumed so the marker keeps receiving the moves and the up of its
        // gesture.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Focus can change before a listener is set.
        if (gainFocus && listener != null) {
            listener.onMarkerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onMarkerDraw();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Held down, a key steps 1, 1, 1, 2, 2, ... pixels at each repeat.
        keyRepeats++;
        // Integer division comes first: repeats 1 to 5 step 1 pixel, 6 to 15 step 2, and from 16
        // on step 3.
        int pixels = (int) Math.sqrt(1 + keyRepeats / 2);
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onMarkerDraggedLeft(this, pixels);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onMarkerDraggedRight(this, pixels);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    listener.onMarkerEnter(this);
                    return true;
            }
        }
        // Other keys, and every key while there is no listener, get ImageView's default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing any key resets the step back to 1 pixel.
        keyRepeats = 0;
        if (listener != null) {
            listener.onMarkerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }
}
