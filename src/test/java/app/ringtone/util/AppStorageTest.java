/*
 * These tests cover AppStorage loading, including decoded samples, per-frame gains and stopping
 * through the listener, and how unsupported or missing files fail. They also cover AudioExtractor
 * cutting a time range and setDefaultTone writing media flags and system defaults. setUp writes a
 * 3 s 8 kHz mono WAV, named song.mp3, into external Music for every test to use.
 */
package app.ringtone.util;

import model.ToneType;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import ae.FileAudioSource;
import device.Device;
import device.WavFile;

@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {
    private File music;
    private short[] song;

    /** The type names the ringtone screens pass. */

    @Before
    public void setUp() throws IOException {
        Device.install();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        // 3 s at 8 kHz mono: silent for 1 s, then loud.
        song = new short[3 * 8000];
        for (int i = 8000; i < song.length; i++) {
            song[i] = (short) (i % 2 == 0 ? 10000 : -10000);
        }
        // WAV content under an .mp3 name; the format name reported as "MP3" follows from the
        // extension, not from the content.
        WavFile.write(new File(music, "song.mp3"), 8000, 1, song);
    }

    @Test
    public void loadFileDecodesTheSamplesAndFrameGains() throws IOException {
        AppStorage sound = AppStorage.loadFile(new File(music, "song.mp3").getPath(), null, RuntimeEnvironment.getApplication());

        assertEquals("MP3", sound.getFormatName());
        assertEquals(8000, sound.getSampleRate());
        assertEquals(1, sound.getChannels());
        assertEquals(song.length, sound.getNumSamples());
        short[] samples = new short[song.length];
        sound.getSamples().get(samples);
        assertArrayEquals(song, samples);
        int[] gains = sound.getFrameGains();
        // One gain per 1024-sample frame, rounded up: (24000 + 1023) / 1024 = 24 frames.
        assertEquals((song.length + 1023) / 1024, gains.length);
        // The first frame is silent, so its gain is 0; the last frame lies fully in the loud part,
        // so its gain is 100.
        assertEquals(0, gains[0]);
        assertEquals(100, gains[gains.length - 1]);
    }

    @Test
    public void loadFileStopsWhenTheListenerSaysSo() throws IOException {
        AppStorage sound = AppStorage.loadFile(new File(music, "song.mp3").getPath(), new AppStorage.ProgressListener() {
            @Override
            public boolean onProgress(double fractionComplete) {
                // Loading continues only while under half done, so it stops after about half of
                // the song.
                return fractionComplete < 0.5;
            }

            @Override
            public boolean onStart(int max) {
                return false;
            }
        }, RuntimeEnvironment.getApplication());

        // At least half the samples were decoded, but fewer than all of them.
        assertTrue(sound.getNumSamples() >= song.length / 2 && sound.getNumSamples() < song.length);
    }

    @Test
    public void unsupportedOrMissingFilesGiveWhatTheEditorsReport() throws IOException {
        WavFile.write(new File(music, "notes.xyz"), 8000, 1, song);
        WavFile.write(new File(music, "noextension"), 8000, 1, song);
        // An unknown extension, or no extension, gives null even though the file is a valid WAV.
        assertNull(AppStorage.loadFile(new File(music, "notes.xyz").getPath(), null, RuntimeEnvironment.getApplication()));
        assertNull(AppStorage.loadFile(new File(music, "noextension").getPath(), null, RuntimeEnvironment.getApplication()));
        // A missing file throws IOException instead of returning null, and FileAudioSource throws
        // the same way.
        assertThrows(IOException.class, () -> AppStorage.loadFile(new File(music, "gone.mp3").getPath(), null, RuntimeEnvironment.getApplication()));
        assertThrows(IOException.class, () -> new FileAudioSource(new File(music, "gone.mp3").getPath(), null));
    }

    @Test
    public void extractWritesTheSoundOfTheRange() throws IOException {
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        video.getParentFile().mkdirs();
        WavFile.write(video, 8000, 1, song);
        File output = new File(AppStorage.getOutputDir(), "clip.m4a");

        // 500 ms to 2500 ms at 8000 Hz covers samples 4000 to 20000, which is what the output must
        // contain.
        new AudioExtractor().extract(video.getPath(), output.getPath(), 500, 2500, true, false, 128, 8000);

        assertArrayEquals(Arrays.copyOfRange(song, 4000, 20000), WavFile.read(output));
    }

    @Test
    public void setDefaultToneFlagsTheMediaRowAndSetsTheDefault() {
        String path = new File(music, "song.mp3").getPath();
        android.content.Context context = RuntimeEnvironment.getApplication();

        assertTrue(AppStorage.setDefaultTone(path, ToneType.NOTIFICATION, context));
        assertTrue(AppStorage.setDefaultTone(path, ToneType.ALARM, context));

        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        // Both types point to the same media row for the one path.
        assertEquals(notification, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
        // The ringtone default is not touched by setting notification and alarm.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        try (Cursor row = context.getContentResolver().query(notification, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(path, row.getString(0));
            // The notification and alarm flags are set on the row, and the ringtone flag stays 0.
            assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(row.getInt(1), row.getInt(2), row.getInt(3)));
        }
        // The row lives in the external audio table, so removing the id leaves the table's URI.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(notification));
    }
}
