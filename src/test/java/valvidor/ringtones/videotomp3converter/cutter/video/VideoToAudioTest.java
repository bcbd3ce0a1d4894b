/*
 * Robolectric tests of turning a video's sound into an audio file, walking the real screens from
 * NewMainActivity through the video list and converter to the preview. setUp writes two .mp4-named
 * files with WavFile into Movies on external storage, one 4 s and one silent 3 s, and makes
 * AsyncTask work run at once. openConverterOnClip picks the 4 s row by its duration text and opens
 * the converter. The tests then either set bitrate, sample rate and the timeline range and save,
 * or delete the video first to reach the failure path.
 */
package valvidor.ringtones.videotomp3converter.cutter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.PowerSpinnerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import app.ringtone.util.AppStorage;
import app.ringtone.util.AudioUtils;
import device.Device;
import device.WavFile;
import fragments.VideoListFragment;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.NewMainActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.SongPreviewActivity;
import valvidor.ringtones.videotomp3converter.cutter.video.trim.CustomVideoTimelinePlayView;
import valvidor.ringtones.videotomp3converter.cutter.video.videoeditor.VideoToAudioActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoToAudioTest {
    private File movies;
    private short[] clip;

    @Before
    public void setUp() throws IOException {
        Device.install();
        // AsyncTask work runs inline on the thread that calls execute, so conversion results are
        // ready without waiting on background threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // 4 s at 8 kHz mono, every sample telling its place
        clip = new short[4 * 8000];
        for (int i = 0; i < clip.length; i++) {
            // Sample i holds i / 2, so values run 0, 0, 1, 1, ... up to 15999, and any sample read
            // back shows where in the clip it came from.
            clip[i] = (short) (i / 2);
        }
        WavFile.write(new File(movies, "clip.mp4"), 8000, 1, clip);
        // 3 s of zeros: a second video, so the list has two rows and the right one has to be
        // chosen.
        WavFile.write(new File(movies, "other.mp4"), 8000, 1, new short[3 * 8000]);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the main screen to the video list, then a tap on the 4 s video. */
    private VideoToAudioActivity openConverterOnClip() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.btnVideoToMp3).performClick();
        GetVideoActivity videos = Robolectric.buildActivity(GetVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        VideoListFragment folder = (VideoListFragment) videos.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = (RecyclerView) folder.getView();
        assertEquals(2, list.getAdapter().getItemCount());
        // The row is found by its duration text, so the test does not depend on the list's order;
        // clip.mp4 shows 00:04.
        int clipRow = -1;
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_duration)).getText().toString().equals("00:04")) {
                clipRow = i;
            }
        }
        list.findViewHolderForAdapterPosition(clipRow).itemView.performClick();
        Intent intent = shadowOf(videos).getNextStartedActivity();
        VideoToAudioActivity converter = Robolectric.buildActivity(VideoToAudioActivity.class, intent).setup().get();
        idle();
        return converter;
    }

    private static void drag(View view, float fromX, float toX) {
        // Touches at half the view's height so the points fall inside it; the three events share
        // down time 0 and are stamped 0, 10 and 20 ms.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Opens the spinner's popup, then measures and lays out its list by hand so its rows have view
     * holders that can be clicked.
     */
    private static void pick(PowerSpinnerView spinner, int position) {
        spinner.performClick();
        idle();
        RecyclerView choices = spinner.getSpinnerRecyclerView();
        choices.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 480, choices.getMeasuredHeight());
        choices.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_extension1).performClick();
    }

    @Test
    public void bothVideosAreListedAndTheChosenRangeOpensInThePreview() throws IOException {
        VideoToAudioActivity converter = openConverterOnClip();

        PowerSpinnerView bitrates = converter.findViewById(R.id.ps_qulity);
        // Position 2 of the bitrate list is expected to read 128.
        pick(bitrates, 2);
        assertEquals("128", bitrates.getText().toString());
        // a rate other than the video's 8 kHz
        PowerSpinnerView rates = converter.findViewById(R.id.ps_frequency);
        pick(rates, 1);
        assertEquals("16000Hz", rates.getText().toString());

        CustomVideoTimelinePlayView timeline = converter.findViewById(R.id.timelineView);
        int width = timeline.getWidth();
        assertTrue(width > 0);
        // With timeline width w, dragging the left end from 0 to w/4 and the right end from w to
        // 3w/4 keeps the middle half of the 4 s clip, 1 s to 3 s, so the shown time is 2000 ms.
        drag(timeline, 0, width / 4f);
        drag(timeline, width, width * 3 / 4f);
        assertEquals(AudioUtils.formatDuration(2000), ((TextView) converter.findViewById(R.id.tv_currunt_time)).getText().toString());

        converter.findViewById(R.id.appBtnsave).performClick();
        // past the final-result ad's 1.5 s wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent preview = shadowOf(converter).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File audio = new File(AppStorage.getOutputDir(), "clip.mp3");
        assertEquals(audio.getPath(), preview.getStringExtra("F_PATH"));
        assertEquals("4", preview.getStringExtra("TITLE"));
        // Opened only to read the header's sample rate, then closed at once.
        WavFile wav = WavFile.open(audio.getPath());
        wav.close();
        assertEquals(16000, wav.sampleRate);
        // 2 s at 16 kHz, every other sample the video's own
        short[] samples = WavFile.read(audio);
        // 2 s at 16000 Hz is 32000 samples; even index 2i is expected to hold clip[8000 + i], so
        // output sample 0 equals clip[8000], which is 4000.
        assertEquals(2 * 16000, samples.length);
        for (int i = 0; i < 16000; i++) {
            assertEquals(clip[8000 + i], samples[2 * i]);
        }
        // After starting the preview the converter is expected to finish itself.
        assertTrue(converter.isFinishing());
    }

    @Test
    public void aVideoGoneBeforeSavingEndsInTheFailureToast() {
        VideoToAudioActivity converter = openConverterOnClip();
        // The file disappears after the converter has opened on it, so the failure can only come
        // from the save reading it again.
        new File(movies, "clip.mp4").delete();

        converter.findViewById(R.id.appBtnsave).performClick();
        idle();

        // On failure the screen is expected to show a toast, start nothing, write no clip.mp3 and
        // stay open.
        assertEquals("Video file not supported !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(converter).getNextStartedActivity());
        assertFalse(new File(AppStorage.getOutputDir(), "clip.mp3").exists());
        assertFalse(converter.isFinishing());
        // the user may try again
        assertTrue(converter.findViewById(R.id.appBtnsave).isEnabled());
    }
}
