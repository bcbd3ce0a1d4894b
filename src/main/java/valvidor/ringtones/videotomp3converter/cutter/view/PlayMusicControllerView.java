package valvidor.ringtones.videotomp3converter.cutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The loop range of the playing song: a track over its duration with a start and an end handle
 * and the play position. Dragging a handle pauses playback, reports the new start or end time, and
 * on release restarts the loop from its start.
 */
public class PlayMusicControllerView extends View {

    public interface OnMusicPlayControllerListener {
        void onLoopRestart();

        void onEndTimeChanged(long endTime);

        void onStartTimeChanged(long startTime);

        void onPauseRequested();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMusicPlayControllerListener listener;
    private long duration;
    private long startTime;
    private long endTime;
    /**
     * This is volatile because setPlayProgress may run on any thread while onDraw reads it on the
     * UI thread.
     */
    private volatile long playProgress;
    private boolean draggingStart;

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        progressPaint.setColor(Color.DKGRAY);
        progressPaint.setStrokeWidth(4);
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    /** A new song of this duration (ms): the range runs from its start to endTime. */
    public void setTimeRange(long duration, long endTime) {
        this.duration = duration;
        this.startTime = 0;
        // The end is clamped to the duration: a duration of 30000 with an endTime of 45000 gives
        // the range 0 to 30000.
        this.endTime = Math.min(endTime, duration);
        this.playProgress = 0;
    }

    /** Reports the range to the listener and redraws. */
    public void refresh() {
        if (listener != null) {
            listener.onStartTimeChanged(startTime);
            listener.onEndTimeChanged(endTime);
        }
        invalidate();
    }

    /** The play position (ms); may be called from any thread. */
    public void setPlayProgress(long position) {
        playProgress = position;
        // postInvalidate is used because this may be called off the UI thread.
        postInvalidate();
    }

    private float handleRadius() {
        // The track is inset by this radius at both ends, so handles at 0 and at the duration stay
        // inside the view.
        return getHeight() / 4f;
    }

    private float toX(long time) {
        float r = handleRadius();
        // Width 200 and height 40 give r 10 and a 180 px track, so half the duration maps to x
        // 100. A zero duration puts everything at the left end instead of dividing by zero.
        return duration <= 0 ? r : r + (getWidth() - 2 * r) * time / duration;
    }

    private long toTime(float x) {
        float r = handleRadius();
        // The max keeps the divisor positive when the view is narrower than two handles. The clamp
        // maps touches outside the track to 0 or to the duration.
        float fraction = (x - r) / Math.max(1, getWidth() - 2 * r);
        return (long) (Math.max(0, Math.min(1, fraction)) * duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = handleRadius();
        float middle = getHeight() / 2f;
        canvas.drawRect(r, middle - r / 3, getWidth() - r, middle + r / 3, trackPaint);
        canvas.drawRect(toX(startTime), middle - r / 3, toX(endTime), middle + r / 3, rangePaint);
        canvas.drawCircle(toX(startTime), middle, r, rangePaint);
        canvas.drawCircle(toX(endTime), middle, r, rangePaint);
        // The progress is clamped so the line never runs past the end of the track.
        float progressX = toX(Math.min(playProgress, duration));
        canvas.drawLine(progressX, 0, progressX, getHeight(), progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through while there is no song or no listener.
        if (duration <= 0 || listener == null) {
            return false;
        }
        long time = toTime(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The strict less-than sends ties to the end handle, so when both handles sit
                // together a touch moves the end.
                draggingStart = Math.abs(event.getX() - toX(startTime)) < Math.abs(event.getX() - toX(endTime));
                listener.onPauseRequested();
                // fall through: the handle moves to where it is touched
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    // The start never passes the end, and the end never precedes the start.
                    startTime = Math.min(time, endTime);
                    listener.onStartTimeChanged(startTime);
                } else {
                    endTime = Math.max(time, startTime);
                    listener.onEndTimeChanged(endTime);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                listener.onLoopRestart();
                return true;
            default:
                return true;
        }
    }
}
