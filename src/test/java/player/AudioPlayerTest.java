/*
 * Plays a two-second silent stereo WAV, loaded through AppStorage, from 1500 ms to its end. It
 * checks that completion is reported once on the main thread, that the position ends at 2000 ms,
 * and that pausing leaves the player paused and not playing.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ringtone.util.AppStorage;
import device.Device;
import device.WavFile;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void playsFromThePositionToTheEndAndReportsItOnTheMainThread() throws Exception {
        Device.install();
        File file = new File(Environment.getExternalStorageDirectory(), "song.wav");
        // 2 × 8000 × 2 = 32000 shorts, which is 16000 stereo frames at 8000 Hz, or 2 seconds.
        WavFile.write(file, 8000, 2, new short[2 * 8000 * 2]);
        AudioPlayer player = new AudioPlayer(AppStorage.loadFile(file.getPath(), null, RuntimeEnvironment.getApplication()), 1.0f);
        List<Thread> completions = new ArrayList<>();
        player.setCompletionListener(() -> completions.add(Thread.currentThread()));

        // Starting at 1500 ms leaves about 500 ms to play.
        player.seekTo(1500);
        player.start();
        assertTrue(player.isPlaying());
        // Waits up to 100 × 20 ms, idling the main looper so the posted completion can run.
        for (int i = 0; i < 100 && completions.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one completion, delivered on the main looper's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), completions);
        assertEquals(2000, player.getPosition());
        player.pause();
        assertFalse(player.isPlaying());
        assertTrue(player.isPaused());
        player.release();
    }
}
