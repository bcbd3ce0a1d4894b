/*
 * Drives EditingActivity under Robolectric on a 5-second mono WAV whose samples encode their own
 * position, so saved cuts and played audio can be checked by value. Each test opens the editor
 * through open, which polls the main looper until the waveform loads or an alert appears, then
 * sets the markers with touch drags and asserts on the started preview intent, toasts, dialogs and
 * storage folders. Playback is observed through a ShadowAudioTrack listener that turns the first
 * sample of each written buffer back into seconds and sleeps for that buffer's real play time.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import app.ringtone.util.AppStorage;
import device.Device;
import device.WavFile;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.view.WaveformView;

@RunWith(RobolectricTestRunner.class)
public class EditingActivityTest {
    /**
     * The 5 s ramp WAV in the external Music folder, rewritten before every test.
     */
    private File song;

    @Before
    public void setUp() throws Exception {
        Device.install();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // a ramp: a sample's value tells where in the song it is
        short[] samples = new short[5 * 44100];
        for (int i = 0; i < samples.length; i++) {
            // Dividing by 8 keeps the largest value, 220499 / 8 = 27562, inside the short range; a
            // value v maps back to v * 8 / 44100 seconds, exact to within 8 samples.
            samples[i] = (short) (i / 8);
        }
        song = new File(music, "Song.wav");
        // 44100 Hz mono, so the 220500 samples last 5 s.
        WavFile.write(song, 44100, 1, samples);
    }

    /**
     * The file goes in the uri extra as an absolute path, with the edit action.
     */
    private static Intent editIntent(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), EditingActivity.class)
                .setAction(Intent.ACTION_EDIT).putExtra("uri", file.getAbsolutePath());
    }

    /** Opens the editor on the file as My music does and lets it load for up to 5 s. */
    private static EditingActivity open(File file) throws Exception {
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, editIntent(file)).setup().get();
        WaveformView waveform = editor.findViewById(R.id.waveform);
        // Stops after 500 passes of 10 ms, about 5 s, once the waveform has loaded, or as soon as
        // an alert dialog appears, so a file the editor rejects returns at once without asserting
        // anything.
        for (int i = 0; i < 500 && !waveform.isInitialized() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            // The sleep gives background loading real time; idling runs whatever it posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor;
    }

    private EditingActivity open() throws Exception {
        EditingActivity editor = open(song);
        // Unlike the static overload, this one fails the test if the song did not load in time.
        assertTrue(((WaveformView) editor.findViewById(R.id.waveform)).isInitialized());
        return editor;
    }

    /** Drags the marker by that many pixels with the finger. */
    private static void drag(View marker, int pixels) {
        long time = SystemClock.uptimeMillis();
        // Only the difference between the down and up x positions matters; 100 is just a starting
        // point, and the three events are 50 ms apart.
        marker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 5, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100 + pixels, 5, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100 + pixels, 5, 0));
    }

    private static void setMarkers(EditingActivity editor, double startSeconds, double endSeconds) {
        WaveformView waveform = editor.findViewById(R.id.waveform);
        // the start marker carries the end along; the end marker moves alone
        drag(editor.findViewById(R.id.startmarker), waveform.secondsToPixels(startSeconds) - waveform.getStart());
        drag(editor.findViewById(R.id.endmarker), waveform.secondsToPixels(endSeconds) - waveform.getEnd());
        // Checks both markers landed exactly, so a drag that missed fails here rather than in a
        // later assertion.
        assertEquals(waveform.secondsToPixels(startSeconds), waveform.getStart());
        assertEquals(waveform.secondsToPixels(endSeconds), waveform.getEnd());
    }

    @Test
    public void savingTheMarkedRangeOpensThePreviewOnTheCut() throws Exception {
        EditingActivity editor = open();
        assertEquals("Song", ((TextView) editor.findViewById(R.id.txt_sound_name)).getText().toString());
        setMarkers(editor, 1, 3);

        editor.findViewById(R.id.imgPlayButton).performClick();
        // The play button's description switches to the pause text once playback starts.
        assertEquals(editor.getString(R.string.pause), editor.findViewById(R.id.imgPlayButton).getContentDescription());

        editor.findViewById(R.id.appBtnsave).performClick();
        Intent preview = null;
        // Advances the looper 100 ms per pass, for up to 500 passes, while the save runs; the loop
        // exits as soon as an activity is started.
        for (int i = 0; i < 500 && preview == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            preview = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The expected title, 2, equals the marked range's length, 3 - 1 seconds.
        assertEquals("2", preview.getStringExtra("TITLE"));
        File cut = new File(preview.getStringExtra("F_PATH"));
        assertEquals(AppStorage.getOutputDir(), cut.getParentFile());
        // The cut is named after the song, followed by two digit groups of eight and six.
        assertTrue(cut.getName().matches("Song_\\d{8}_\\d{6}\\.mp3"));
        short[] samples = WavFile.read(cut);
        assertEquals(2.0, samples.length / 44100.0, 0.02);
        // The first sample decodes to the start marker's 1 s: a value of 5512 gives 5512 * 8 /
        // 44100, about 0.9999.
        assertEquals(1.0, samples[0] * 8 / 44100.0, 0.015);
        // Saving also finishes the editor.
        assertTrue(editor.isFinishing());
    }

    /** Waits up to 2 s for the player to write a piece of the song. */
    private static void waitForPlaying(List<Double> played) throws InterruptedException {
        // Polls 200 times at 10 ms without idling the looper, so the pieces must come from a
        // thread other than the test's.
        for (int i = 0; i < 200 && played.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertFalse(played.isEmpty());
    }

    @Test
    public void afterPauseAndPlayRewindGoesBackToWherePlayingWentOn() throws Exception {
        EditingActivity editor = open();
        setMarkers(editor, 1, 3);
        // played in real time; the ramp tells where (s) each piece the player writes starts
        List<Double> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            // Reads the first 16-bit little-endian sample; the low byte is masked to stop sign
            // extension, and the ramp turns the value into seconds.
            played.add(((bytes[0] & 0xff) | bytes[1] << 8) * 8 / 44100.0);
            // Blocks for the buffer's play time at 88200 bytes per second, 44100 samples of 2
            // bytes; a 4410-byte buffer blocks for 50 ms.
            LockSupport.parkNanos(bytes.length * 1_000_000_000L / 88200);
        });
        View play = editor.findViewById(R.id.imgPlayButton);
        // Plays and at once pauses.
        play.performClick();
        play.performClick();
        // Drops what was written before the pause, so played.get(0) is where playing resumed.
        played.clear();
        play.performClick();
        waitForPlaying(played);
        double wentOn = played.get(0);
        // The resumed piece lies near the start marker at 1 s; 0.2 s allows for what played before
        // the pause.
        assertEquals(1.0, wentOn, 0.2);

        played.clear();
        editor.findViewById(R.id.imgRewindButton).performClick();
        waitForPlaying(played);
        // Rewind restarts at the very sample where the resumed playing began, within 0.001 s,
        // about 44 samples.
        assertEquals(wentOn, played.get(0), 0.001);
        play.performClick();
    }

    @Test
    public void aCutThatCannotBeMovedToTheOutputFolderIsReportedAndItsDialogCloses() throws Exception {
        EditingActivity editor = open();
        setMarkers(editor, 1, 3);
        editor.findViewById(R.id.appBtnsave).performClick();
        // The latest dialog right after the click is taken as the save's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // the output folder is gone before the cut is moved into it
        assertTrue(AppStorage.getOutputDir().delete());
        // Waits up to 500 passes for the error toast, advancing the looper 100 ms each time.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(editor.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
        // The progress dialog is dismissed on failure, and the temporary folder holds nothing
        // afterwards.
        assertFalse(progress.isShowing());
        assertEquals(0, AppStorage.getTempDir().list().length);
    }

    @Test
    public void aClosedEditorLeavesNothingToRun() throws Exception {
        ActivityController<EditingActivity> controller = Robolectric.buildActivity(EditingActivity.class, editIntent(song)).setup();
        // Closes the editor right after setup, without waiting for the song to load.
        controller.pause().stop().destroy();
        // Lets any delayed task due within a second run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Zero from the shadow looper means no task is left queued on the main thread.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aRangeUnderOneHundredPixelsIsNotSaved() throws Exception {
        EditingActivity editor = open();
        // One second between the markers, which this test expects to be refused.
        setMarkers(editor, 1, 2);

        editor.findViewById(R.id.appBtnsave).performClick();
        // Three seconds of looper time, enough for a save to start had the editor allowed one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Please select atleast 1 sec", ShadowToast.getTextOfLatestToast());
        // Nothing was started and the output folder stayed empty.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, AppStorage.getOutputDir().list().length);
    }

    @Test
    public void aFileOfAnotherTypeIsReportedAndClosesTheEditor() throws Exception {
        File notes = new File(song.getParentFile(), "notes.xyz");
        // Three bytes under an extension the editor does not accept.
        Files.write(notes.toPath(), new byte[]{1, 2, 3});
        // Uses the static open, which returns once the alert appears instead of requiring a loaded
        // waveform.
        EditingActivity editor = open(notes);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the error text followed by a space and the file's extension.
        assertEquals(editor.getString(R.string.bad_extension_error) + " xyz", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click handling runs on the looper and finishes the editor.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
