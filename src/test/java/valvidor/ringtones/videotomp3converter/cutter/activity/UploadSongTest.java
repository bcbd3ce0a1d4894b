package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.ringtone.util.AppPrefs;
import app.ringtone.util.AudioUtils;
import device.Device;
import device.WavFile;
import valvidor.ringtones.videotomp3converter.cutter.R;

@RunWith(RobolectricTestRunner.class)
public class UploadSongTest {
    private File song;

    @Before
    public void setUp() throws Exception {
        Device.install();
        // The host keeps FirebaseApp across tests: start it on this test's app, as on a phone.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.mp3");
        // 8000 * 12 zero samples, mono at 8000 Hz, make a 12-second silent clip.
        WavFile.write(song, 8000, 1, new short[8000 * 12]);
    }

    private UploadSongActivity open() {
        return screen().get();
    }

    /**
     * Each call builds and sets up a new activity, so a second call sees the preferences and files
     * left by earlier calls in the same test.
     */
    private ActivityController<UploadSongActivity> screen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadSongActivity.class).putExtra("F_PATH", song.getPath());
        return Robolectric.buildActivity(UploadSongActivity.class, intent).setup();
    }

    /**
     * Fills in the name and presses upload; any work the click posts to the main looper has not
     * run yet when this returns.
     */
    private static void upload(UploadSongActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.edtUserName)).setText(name);
        screen.findViewById(R.id.btnUploadSong).performClick();
    }

    /** From My music's upload mode: pick the account, name yourself, upload; a day must pass before the next. */
    @Test
    public void uploadStoresTheSongUnderTheAccountOnceADay() throws Exception {
        UploadSongActivity screen = open();
        assertEquals("cut.mp3", ((TextView) screen.findViewById(R.id.txt_sound_name)).getText().toString());
        // Tapping the account field starts a picker for result; the test answers it itself with an
        // account name, in place of the system picker.
        screen.findViewById(R.id.edtEdittext).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        assertEquals("ann@example.com", ((TextView) screen.findViewById(R.id.edtEdittext)).getText().toString());

        upload(screen, "Ann");
        // Polls up to 300 times, 10 ms apart (about 3 s in all), idling the looper each round so
        // the upload's completion can run on the main thread.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals("File Uploaded ", ShadowToast.getTextOfLatestToast());
        File stored = new File(screen.getFilesDir(), "storage/upload-bucket.example/ann@example.com/( Ann ) cut.mp3");
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(stored.toPath()));

        // A second upload right after the first falls inside the once-a-day limit: the screen
        // shows upload_sound_time and stays open.
        UploadSongActivity again = open();
        upload(again, "Ann");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(again.getString(R.string.upload_sound_time), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefused() {
        UploadSongActivity screen = open();
        upload(screen, "");
        assertEquals("Please enter your user name", ShadowToast.getTextOfLatestToast());
        // The empty name is refused before anything is written, so no storage folder exists under
        // files.
        assertFalse(new File(screen.getFilesDir(), "storage").exists());
    }

    /** The song's file is gone: the ringtone shown instead, 1:35 long, is the one uploaded. */
    @Test
    public void aMissingSongUploadsTheRingtoneShown() throws Exception {
        File tone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tone.mp3");
        // 8000 * 95 samples at 8000 Hz last 95 s, which the screen is expected to show as 1:35.
        WavFile.write(tone, 8000, 1, new short[8000 * 95]);
        // cringtonePathKey is static, so the finally block sets it back for later tests in the
        // same run.
        AudioUtils.cringtonePathKey = tone.getPath();
        song.delete();
        // No picker is used here, so the account folder comes from the stored pref_key_email_id.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).putString("pref_key_email_id", "ann@example.com");
        try {
            UploadSongActivity screen = open();
            assertEquals("tone.mp3", ((TextView) screen.findViewById(R.id.txt_sound_name)).getText().toString());
            assertEquals("1:35", ((TextView) screen.findViewById(R.id.txtSoundTime)).getText().toString());
            upload(screen, "Ann");
            for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            File stored = new File(screen.getFilesDir(), "storage/upload-bucket.example/ann@example.com/( Ann ) tone.mp3");
            assertArrayEquals(Files.readAllBytes(tone.toPath()), Files.readAllBytes(stored.toPath()));
        } finally {
            AudioUtils.cringtonePathKey = "cringtonepath";
        }
    }

    /** Play, pause, play: one progress loop runs; closing the screen ends it and releases the player. */
    @Test
    public void playingKeepsOneProgressLoopUntilTheScreenCloses() {
        // Keeps the controller so the test can drive pause, stop and destroy itself.
        ActivityController<UploadSongActivity> controller = screen();
        UploadSongActivity screen = controller.get();
        // An odd number of clicks leaves the player playing.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.imgPlay).performClick();
        }
        assertTrue(screen.mediaPlayer.isPlaying());
        assertEquals(1, progressLoops());
        controller.pause().stop().destroy();
        assertEquals(0, progressLoops());
        assertNull(screen.mediaPlayer);
    }

    /**
     * Counts the main looper's queued messages whose callback is an anonymous or inner class of
     * UploadSongActivity. It walks the queue's private mMessages list by reflection, following
     * each message's next link.
     */
    private static int progressLoops() {
        int loops = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == UploadSongActivity.class) loops++;
        }
        return loops;
    }
}
