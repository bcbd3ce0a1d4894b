/*
 * Checks Downloader against a local CatalogueServer. It downloads a random 20000-byte file,
 * recording each event tagged by whether it ran on the main thread, then checks that a missing
 * file ends with an error and leaves neither the target nor its .temp file.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import catalogue.CatalogueServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** How the ringtone screens download: events in order on the main thread; a 404 leaves no file. */
    @Test
    public void downloadsIntoTheFolderAndReportsOnTheMainThread() throws Exception {
        File tones = tmp.newFolder("catalogue", "ringtones", "Funny");
        byte[] bytes = new byte[20000];
        // A fixed seed keeps the bytes the same on every run.
        new Random(1).nextBytes(bytes);
        Files.write(new File(tones, "Tone.wav").toPath(), bytes);
        // The server root is the catalogue folder, two levels above Funny, and it serves files
        // under /files/.
        CatalogueServer server = new CatalogueServer(tones.getParentFile().getParentFile(), 8089, 10);
        server.start();
        try {
            Downloader.initialize();
            File dir = new File(tmp.getRoot(), "downloads");
            String base = "http://127.0.0.1:8089/files/ringtones/Funny/";

            List<String> events = download(base + "Tone.wav", dir, "Tone.mp3");
            assertEquals("start", events.get(0));
            // The last progress event must report 100 % just before completion.
            assertEquals("progress 100", events.get(events.size() - 2));
            assertEquals("complete", events.get(events.size() - 1));
            assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "Tone.mp3").toPath()));

            events = download(base + "Missing.wav", dir, "Missing.mp3");
            assertEquals("error", events.get(events.size() - 1));
            assertFalse(new File(dir, "Missing.mp3").exists());
            // A failed download must not leave a partial .temp file behind.
            assertFalse(new File(dir, "Missing.mp3.temp").exists());
        } finally {
            server.stop();
        }
    }

    private static List<String> download(String url, File dir, String name) throws InterruptedException {
        List<String> events = new ArrayList<>();
        Downloader.download(url, dir.getPath(), name).build()
                .setStartListener(() -> events.add(onMain("start")))
                .setDataListener(p -> events.add(onMain("progress " + p.currentBytes * 100 / p.totalBytes)))
                .start(new RequestCallback() {
                    @Override
                    public void onComplete() {
                        events.add(onMain("complete"));
                    }

                    @Override
                    public void onError(RequestError error) {
                        events.add(onMain("error"));
                    }
                });
        // Polls up to 500 times, 10 ms apart, until a final event arrives, idling the main looper
        // so that posted listener calls run.
        for (int i = 0; i < 500 && !(events.contains("complete") || events.contains("error")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    private static String onMain(String event) {
        // An event delivered off the main thread gets a suffix, so the exact-string assertions
        // fail.
        return Looper.myLooper() == Looper.getMainLooper() ? event : event + " off the main thread";
    }
}
