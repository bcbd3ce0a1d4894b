package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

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
        WavFile.write(song, 8000, 1, new short[8000 * 12]);
    }

    private UploadSongActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadSongActivity.class).putExtra("F_PATH", song.getPath());
        return Robolectric.buildActivity(UploadSongActivity.class, intent).setup().get();
    }

    private static void upload(UploadSongActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.edtUserName)).setText(name);
        screen.findViewById(R.id.btnUploadSong).performClick();
    }

    /** From My music's upload mode: pick the account, name yourself, upload; a day must pass before the next. */
    @Test
    public void uploadStoresTheSongUnderTheAccountOnceADay() throws Exception {
        UploadSongActivity screen = open();
        assertEquals("cut.mp3", ((TextView) screen.findViewById(R.id.txt_sound_name)).getText().toString());
        screen.findViewById(R.id.edtEdittext).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        assertEquals("ann@example.com", ((TextView) screen.findViewById(R.id.edtEdittext)).getText().toString());

        upload(screen, "Ann");
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals("File Uploaded ", ShadowToast.getTextOfLatestToast());
        File stored = new File(screen.getFilesDir(), "storage/upload-bucket.example/ann@example.com/( Ann ) cut.mp3");
        assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(stored.toPath()));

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
        assertFalse(new File(screen.getFilesDir(), "storage").exists());
    }
}
