/*
 * Robolectric tests for AudioCutter, which trims a source or joins several into one output file
 * while reporting fractional progress to a listener. Each test writes WAV data under .mp3 or .wav
 * names into Music on external storage and adds sources to a cutter. run() then sets SEQUENTIAL
 * mode and the listener, calls prepare and start in that order, and waits for onComplete. The
 * output is read inside onComplete, so assertions see the file as it stands at completion.
 */
package zd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ae.FileAudioSource;
import ae.SilenceSource;
import device.Device;
import device.WavFile;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {
    private File music;

    @Before
    public void setUp() {
        Device.install();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
    }

    private File wav(String name, int rate, int channels, short[] samples) throws Exception {
        File file = new File(music, name);
        WavFile.write(file, rate, channels, samples);
        return file;
    }

    /**
     * Filled by the listener during a run: progress keeps every fraction in call order; written is
     * set in onComplete, or null when reading the output failed.
     */
    private final List<Double> progress = new ArrayList<>();
    private short[] written;

    /** Runs the cutter as the screens do; returns the output as it is when completion comes. */
    private short[] run(AudioCutter cutter, File output) throws Exception {
        // The callbacks may arrive on another thread; the latch holds the test until onComplete,
        // and await giving false after 20 s fails it.
        CountDownLatch done = new CountDownLatch(1);
        cutter.setMode(AudioCutter.CutMode.SEQUENTIAL);
        cutter.setListener(new AudioCutter.CutProgressListener() {
            @Override
            public void onProgress(double fraction) {
                progress.add(fraction);
            }

            @Override
            public void onComplete() {
                try {
                    written = WavFile.read(output);
                } catch (Exception e) {
                    written = null;
                }
                done.countDown();
            }
        });
        cutter.prepare();
        cutter.start();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return written;
    }

    @Test
    public void cutOfTwoSecondsKeepsThoseSamples() throws Exception {
        short[] song = new short[5 * 8000];
        for (int i = 0; i < song.length; i++) {
            // Values cycle from -10000 to 9999, so samples within any 20000-sample stretch all
            // differ and a cut shifted by less than that cannot match.
            song[i] = (short) (i % 20000 - 10000);
        }
        File input = wav("song.mp3", 8000, 1, song);
        File output = new File(music, "cut.mp3");

        FileAudioSource source = new FileAudioSource(input.getPath(), null);
        source.setStartOffset(0);
        // Start and end are in microseconds: 1 s to 3 s, which is samples 8000 to 24000 at 8000
        // Hz.
        source.setDecoderStart(1_000_000);
        source.setDecoderEnd(3_000_000);
        AudioCutter cutter = new AudioCutter(output.getPath());
        cutter.addInput(source);
        assertArrayEquals(Arrays.copyOfRange(song, 8000, 24000), run(cutter, output));
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        // Each progress report must be strictly larger than the one before it.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }

    @Test
    public void mergeJoinsFilesWithSilenceAndVolumeInOrder() throws Exception {
        short[] first = new short[16000 * 2];
        for (int i = 0; i < first.length; i++) {
            first[i] = (short) (i % 2 == 0 ? 1000 : -1000);
        }
        short[] second = new short[4000];
        Arrays.fill(second, (short) 2000);
        File output = new File(music, "merged.mp3");

        FileAudioSource a = new FileAudioSource(wav("a.mp3", 16000, 2, first).getPath(), null);
        a.setVolume(0.5f);
        FileAudioSource b = new FileAudioSource(wav("b.wav", 8000, 1, second).getPath(), null);
        // 250_000 µs is 0.25 s, which is 4000 frames of silence at the output's 16 kHz before b's
        // samples.
        b.setStartOffset(250_000);
        AudioCutter cutter = new AudioCutter(output.getPath());
        cutter.addInput(a);
        cutter.addInput(new SilenceSource(5_000_000L));
        cutter.addInput(b);
        short[] merged = run(cutter, output);
        // 16 kHz stereo: 1 s of the first file at half volume, 5 s of silence, then the second
        // file, upsampled and doubled, after its 0.25 s lead-in.
        assertEquals((16000 + 80000 + 4000 + 8000) * 2, merged.length);
        // a's 1000 and -1000 at volume 0.5 give 500 and -500; index 31999 is the right channel of
        // a's last frame, and 32000 starts the silence.
        assertEquals(500, merged[0]);
        assertEquals(-500, merged[31999]);
        assertEquals(0, merged[32000]);
        // Index 199999 is the last sample of b's lead-in, still 0; from 200000 on every sample is
        // b's 2000.
        assertEquals(0, merged[(16000 + 84000) * 2 - 1]);
        for (int i = (16000 + 84000) * 2; i < merged.length; i++) {
            assertEquals(2000, merged[i]);
        }
    }
}
