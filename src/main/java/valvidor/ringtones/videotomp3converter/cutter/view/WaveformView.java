package valvidor.ringtones.videotomp3converter.cutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.ringtone.util.AppStorage;

/**
 * The waveform of a loaded sound file: one column per pixel, the peak gain of its frame scaled to
 * the view's height, at one of five zoom levels. Positions are waveform pixels at the current zoom
 * (0 to getMaxPos()); the view shows them from the scroll offset on, highlights the selection
 * [start, end] and draws the playback position as a line. Touch, drag, fling, pinch and each draw
 * are reported to the listener, which moves the selection and the offset.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformScroll(float x);

        void onWaveformTouchEnd();

        void onWaveformFling(float velocityX);

        /** Called after each draw. */
        void onWaveformDraw();

        void onZoomIn();

        void onZoomOut();
    }

    /** Pixels per frame at each zoom level; level 0 is the closest. */
    private static final double[] ZOOM_FACTORS = {2, 1, 0.5, 0.25, 0.125};

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint selectionBackgroundPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private WaveformListener listener;
    private AppStorage soundFile;
    private int[] gains;
    private int maxGain;
    private int sampleRate;
    private int samplesPerFrame;
    private int zoomLevel;
    private int start;
    private int end;
    private int offset;
    private int playback = -1;
    private float scaleSpan;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xFF3F51B5);
        unselectedPaint.setColor(0xFF9E9E9E);
        selectionBackgroundPaint.setColor(0xFFE8EAF6);
        playbackPaint.setColor(0xFFFF4081);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                listener.onWaveformFling(velocityX);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleSpan = detector.getCurrentSpanX();
                return true;
            }

            // Every 40 px the fingers spread or close is one zoom level.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = detector.getCurrentSpanX();
                // scaleSpan resets after each step, so spreading the fingers 100 px gives two
                // zoom-ins.
                if (span - scaleSpan > 40) {
                    listener.onZoomIn();
                    scaleSpan = span;
                } else if (scaleSpan - span > 40) {
                    listener.onZoomOut();
                    scaleSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /** Takes the file's frame gains and picks the zoom level by its length. */
    public void setSoundFile(AppStorage soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        gains = soundFile.getFrameGains();
        // maxGain starts at 1 so a silent file never divides by zero in onDraw.
        maxGain = 1;
        for (int gain : gains) {
            maxGain = Math.max(maxGain, gain);
        }
        // The initial zoom comes from the frame count: 2000 frames give level 2, or 1000 px; 10000
        // frames give level 3, or 2500 px. Level 4 is never chosen here.
        zoomLevel = gains.length > 5000 ? 3 : gains.length > 1000 ? 2 : gains.length > 300 ? 1 : 0;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public boolean isInitialized() {
        return gains != null;
    }

    /** Line widths follow the screen density. */
    public void setDensity(float density) {
        playbackPaint.setStrokeWidth(2 * density);
        invalidate();
    }

    /** The waveform's length in pixels at the current zoom. */
    public int getMaxPos() {
        return gains == null ? 0 : (int) (gains.length * ZOOM_FACTORS[zoomLevel]);
    }

    private double pixelsPerSecond() {
        // This is the zoom factor times frames per second. At 44100 Hz with 1152 samples per
        // frame, level 1 gives about 38.3 px/s.
        return ZOOM_FACTORS[zoomLevel] * sampleRate / samplesPerFrame;
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / pixelsPerSecond();
    }

    public int secondsToPixels(double seconds) {
        // Adding 0.5 before the cast rounds non-negative values to the nearest whole.
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    public int secondsToFrames(double seconds) {
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    public int pixelToMs(int pixels) {
        return (int) (pixels * 1000.0 / pixelsPerSecond() + 0.5);
    }

    public int msToPixel(int ms) {
        return (int) (ms * pixelsPerSecond() / 1000.0 + 0.5);
    }

    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    /** The playback position in pixels; -1 draws none. */
    public void setPlayback(int pixel) {
        playback = pixel;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int level) {
        // The level changes one step at a time, so positions are rescaled at each step. The target
        // is clamped to 0 to 4, and nothing happens before gains are loaded.
        while (gains != null && zoomLevel > Math.max(level, 0)) {
            zoomIn();
        }
        while (gains != null && zoomLevel < Math.min(level, ZOOM_FACTORS.length - 1)) {
            zoomOut();
        }
    }

    public void zoomIn() {
        if (gains != null && zoomLevel > 0) {
            zoomLevel--;
            rescale(2);
        }
    }

    public void zoomOut() {
        if (gains != null && zoomLevel < ZOOM_FACTORS.length - 1) {
            zoomLevel++;
            rescale(0.5);
        }
    }

    /** Scales the positions to the new zoom, keeping the moment at the view's centre there. */
    private void rescale(double factor) {
        start = (int) (start * factor);
        end = (int) (end * factor);
        // The view centre keeps its moment: width 400 and offset 100 put the centre at 300, and
        // zooming in makes it 600 with offset 400.
        int centre = (int) ((offset + getMeasuredWidth() / 2) * factor);
        // The offset is floored at 0 but not capped at getMaxPos().
        offset = Math.max(0, centre - getMeasuredWidth() / 2);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. When a fling is detected the up is consumed, so
        // onWaveformTouchEnd is not called for that gesture.
        scaleDetector.onTouchEvent(event);
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gains != null) {
            int height = getMeasuredHeight();
            int centre = height / 2;
            double factor = ZOOM_FACTORS[zoomLevel];
            // The selection is drawn in view coordinates by subtracting the offset; parts outside
            // the view fall off the canvas.
            canvas.drawRect(start - offset, 0, end - offset, height, selectionBackgroundPaint);
            // Columns stop at the end of the waveform, and none are drawn once the offset is past
            // it.
            int width = Math.min(getMeasuredWidth(), getMaxPos() - offset);
            for (int x = 0; x < width; x++) {
                int pos = offset + x;
                // pos / factor maps a pixel back to its frame. Gains are scaled so maxGain reaches
                // centre - 1: a height of 201 gives centre 100 and a line from 1 to 200.
                int half = gains[(int) (pos / factor)] * (centre - 1) / maxGain;
                // The selection is half-open, [start, end).
                canvas.drawLine(x, centre - half, x, centre + half + 1, pos >= start && pos < end ? selectedPaint : unselectedPaint);
            }
            // A playback of -1, or one scrolled off to the left, draws no line.
            if (playback >= offset) {
                canvas.drawLine(playback - offset, 0, playback - offset, height, playbackPaint);
            }
        }
        if (listener != null) {
            listener.onWaveformDraw();
        }
    }
}
