package valvidor.ringtones.videotomp3converter.cutter.video.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The converter's timeline: a strip of the video's frames with a left and a right handle that
 * select the range, as fractions 0..1 of the video, and a marker of the play position within
 * the range. Dragging a handle reports its new fraction to the delegate.
 */
public class CustomVideoTimelinePlayView extends View {
    private static final int FRAME_COUNT = 10;
    /**
     * Which handle the current gesture drags; NONE between gestures.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    public interface TimelineListener {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);

        void onTouchStarted();

        void onTouchEnded();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> frames = new ArrayList<>();
    /**
     * 12 dp in pixels; also sets the grab distance and the marker width.
     */
    private final float handleWidth;
    private float leftProgress;
    /**
     * The range starts as the whole video.
     */
    private float rightProgress = 1f;
    private float progress;
    private float minProgressDiff;
    private float maxProgressDiff = 1f;
    private int dragging = NONE;
    private TimelineListener delegate;

    public CustomVideoTimelinePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
    }

    public void setDelegate(TimelineListener delegate) {
        this.delegate = delegate;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /**
     * The setters neither clamp nor apply the min and max range; only drags do.
     */
    public void setLeftProgress(float value) {
        leftProgress = value;
        invalidate();
    }

    public void setRightProgress(float value) {
        rightProgress = value;
        invalidate();
    }

    /** The play position as a fraction of the selected range. */
    public void setProgress(float value) {
        progress = value;
        invalidate();
    }

    /** The smallest range a drag leaves, as a fraction of the video. */
    public void setMinProgressDiff(float value) {
        minProgressDiff = value;
    }

    /** The largest range a drag leaves, as a fraction of the video. */
    public void setMaxProgressDiff(float value) {
        maxProgressDiff = value;
    }

    /**
     * The part of the source the strip stands for. The handles' fractions are always of the
     * whole video, so nothing here depends on it.
     */
    public void setRange(long start, long end) {
    }

    /** Fills the strip with frames of the video, read off the main thread. */
    public void setVideoPath(Uri uri) {
        // frames is only touched on the UI thread, since the reader posts each bitmap.
        frames.clear();
        Context context = getContext();
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                // The duration metadata is in ms, and getFrameAtTime takes µs: for 10 s, frames
                // come from 0, 1,000,000 and so on up to 9,000,000 µs.
                long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                for (int i = 0; i < FRAME_COUNT; i++) {
                    Bitmap frame = retriever.getFrameAtTime(durationUs * i / FRAME_COUNT);
                    // A frame that can't be read is skipped, so later frames move one slot left in
                    // the strip.
                    if (frame != null) {
                        post(() -> {
                            frames.add(frame);
                            invalidate();
                        });
                    }
                }
                retriever.release();
            } catch (Exception e) {
                // a video without pictures keeps the plain strip
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float left = leftProgress * width;
        float right = rightProgress * width;
        paint.setColor(0xFF546E7A);
        canvas.drawRect(0, 0, width, height, paint);
        // The strip always has FRAME_COUNT slots, so while frames arrive the right part stays
        // plain.
        float frameWidth = (float) width / FRAME_COUNT;
        for (int i = 0; i < frames.size(); i++) {
            canvas.drawBitmap(frames.get(i), null, new RectF(i * frameWidth, 0, (i + 1) * frameWidth, height), null);
        }
        paint.setColor(0x99000000);
        // Dims what lies outside the selected range.
        canvas.drawRect(0, 0, left, height, paint);
        canvas.drawRect(right, 0, width, height, paint);
        paint.setColor(0xFFFFC107);
        // Both handles are drawn inside the range, the left one right of its edge and the right
        // one left of its edge.
        canvas.drawRect(left, 0, left + handleWidth, height, paint);
        canvas.drawRect(right - handleWidth, 0, right, height, paint);
        paint.setColor(0xFFFFFFFF);
        // progress is a fraction of the range: left 0.2, right 0.6 and progress 0.5 put the marker
        // at 0.4 of the width.
        float x = left + (right - left) * progress;
        canvas.drawRect(x - handleWidth / 6, 0, x + handleWidth / 6, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        int width = getWidth();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float toLeft = Math.abs(x - leftProgress * width);
            float toRight = Math.abs(x - rightProgress * width);
            // A touch more than two handle widths from both handles is declined, so the parent
            // keeps the gesture.
            if (Math.min(toLeft, toRight) > handleWidth * 2) {
                return false;
            }
            // On a tie, which happens when the handles meet, a touch left of them takes the left
            // handle.
            dragging = toLeft < toRight || (toLeft == toRight && x < leftProgress * width) ? LEFT : RIGHT;
            // Stops the parent, such as a scrolling container, from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (delegate != null) {
                delegate.onTouchStarted();
            }
            return true;
        }
        // Events of a gesture that didn't start on a handle are declined.
        if (dragging == NONE) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float value = Math.max(0f, Math.min(1f, x / width));
            if (dragging == LEFT) {
                // left stays between right - max and right - min: with right 0.8, min 0.1 and max
                // 0.5 it is kept in 0.3..0.7, then at or above 0.
                value = Math.min(Math.max(value, rightProgress - maxProgressDiff), rightProgress - minProgressDiff);
                leftProgress = Math.max(0f, value);
                if (delegate != null) {
                    delegate.onLeftProgressChanged(leftProgress);
                }
            } else {
                // The mirror of the left rule: right stays between left + min and left + max, then
                // at or below 1.
                value = Math.max(Math.min(value, leftProgress + maxProgressDiff), leftProgress + minProgressDiff);
                rightProgress = Math.min(1f, value);
                if (delegate != null) {
                    delegate.onRightProgressChanged(rightProgress);
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Later moves are ignored until the next press on a handle.
            dragging = NONE;
            if (delegate != null) {
                delegate.onTouchEnded();
            }
        }
        return true;
    }
}
