package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;
import device.Device;
import device.WavFile;
import ringtone.fragments.RingtoneListFragment;
import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

@RunWith(RobolectricTestRunner.class)
public class OnlineSongTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Rebuilt by one test, so tearDown stops whichever server is current.
     */
    private CatalogueServer server;
    /**
     * Laugh.wav, kept to compare the downloaded bytes and to copy into the app folder.
     */
    private File tone;

    @Before
    public void setUp() throws Exception {
        Device.install();
        File catalogue = tmp.newFolder("catalogue");
        tone = new File(catalogue, "ringtones/Funny/Laugh.wav");
        tone.getParentFile().mkdirs();
        // 8000 * 8 zero samples at 8000 Hz: 8 seconds of silence.
        WavFile.write(tone, 8000, 1, new short[8000 * 8]);
        new File(catalogue, "ringtones/Love").mkdirs();
        WavFile.write(new File(catalogue, "ringtones/Love/Heart.wav"), 8000, 1, new short[8000 * 6]);
        server = new CatalogueServer(catalogue, 8089, 10);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, about 5 s; idle runs only tasks already due, without moving the looper
        // clock.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(OnlineSongActivity screen) throws InterruptedException {
        // The first page fragment exists only once the categories have loaded, so it is awaited
        // before its list.
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null);
        RingtoneListFragment page = (RingtoneListFragment) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Returns only once the first row is bound, so callers can click it at once.
        await(() -> page.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return page.recyclerView;
    }

    /** From the main screen: the categories in tabs; a song downloads, plays and opens in the editor. */
    @Test
    public void listsTheCategoriesDownloadsASongAndCutsIt() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.btnOnlineSongs).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<OnlineSongActivity> controller = Robolectric.buildActivity(OnlineSongActivity.class, intent).setup();
        OnlineSongActivity screen = controller.get();
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // One tab per category folder: Funny and Love.
        await(() -> tabs.getTabCount() == 2);
        assertEquals("Funny", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tvThemeName)).getText().toString());
        assertEquals("Love", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvThemeName)).getText().toString());

        RecyclerView list = list(screen);
        // Funny holds only Laugh.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_dowload).performClick();
        File song = new File(MyApplication.appFolder, "Laugh.mp3");
        // The use button showing marks the download as done.
        await(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llUseMusic).getVisibility() == View.VISIBLE);
        // The file saved as Laugh.mp3 must match the served Laugh.wav byte for byte.
        assertArrayEquals(Files.readAllBytes(tone.toPath()), Files.readAllBytes(song.toPath()));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_layout).performClick();
        await(screen::isPlaying);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUseMusic).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(song.getPath(), edit.getStringExtra("uri"));
        controller.pause().stop().destroy();
    }

    /** From My music's merge mode: the played range, at least 5 s, is cut and handed to the merger. */
    @Test
    public void inMergeModeTheCutReachesTheMerger() throws Exception {
        // Laugh is placed in the app folder up front, so its row can be played without
        // downloading.
        MyApplication.appFolder.mkdirs();
        File song = new File(MyApplication.appFolder, "Laugh.mp3");
        Files.copy(tone.toPath(), song.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSongActivity.class).putExtra("isComeFromMerging", true);
        ActivityController<OnlineSongActivity> controller = Robolectric.buildActivity(OnlineSongActivity.class, intent).setup();
        OnlineSongActivity screen = controller.get();
        RecyclerView list = list(screen);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_layout).performClick();
        // loopEnd 8000 marks that the full 8-second song loaded.
        await(() -> screen.loopEnd == 8000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_cuttor_main).getVisibility());

        // Range 0..4000 lasts 4 s, under the 5-second minimum.
        screen.onEndTimeChanged(4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUseMusic).performClick();
        assertEquals("Please select minimum 5 second sound !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Range 1000..7000 lasts 6 s, enough to pass.
        screen.onStartTimeChanged(1000);
        screen.onEndTimeChanged(7000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUseMusic).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent merge = shadowOf(screen).getNextStartedActivity();
        assertEquals(MergerActivity.class.getName(), merge.getComponent().getClassName());
        assertEquals(song.getPath(), merge.getStringExtra("asso_path"));
        assertEquals(1000, merge.getLongExtra("from_time", -1));
        assertEquals(7000, merge.getLongExtra("to_time", -1));
        // duration carries the whole song's length, not the range.
        assertEquals(8000, merge.getLongExtra("duration", -1));
        // 6 s at 8000 Hz mono is 48000 samples in the cut.
        assertEquals(8000 * 6, WavFile.read(new File(merge.getStringExtra("uri"))).length);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }

    /** A page the server answers with an HTTP error ends as a failed load, and loading it again works. */
    @Test
    public void aPageAnsweredWithAnErrorCanBeLoadedAgain() throws Exception {
        server.stop();
        // Three parents up from ringtones/Funny/Laugh.wav is the catalogue folder.
        File catalogue = tone.getParentFile().getParentFile().getParentFile();
        // Adds a second Funny song, so a full load gives two.
        WavFile.write(new File(catalogue, "ringtones/Funny/Giggle.wav"), 8000, 1, new short[8000]);
        server = new CatalogueServer(catalogue, 8089, 1);
        server.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSongActivity.class);
        ActivityController<OnlineSongActivity> controller = Robolectric.buildActivity(OnlineSongActivity.class, intent).setup();
        // Waits for the first page's first row.
        list(controller.get());
        RingtoneListFragment page = (RingtoneListFragment) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        server.stop();
        // Stops the real server first, since the failing one binds the same port.
        HttpServer down = answering(503);
        page.loadMoreSongs();
        try {
            await(() -> page.loadFailed);
        } finally {
            // Freed in a finally so the catalogue can bind port 8089 again.
            down.stop(0);
        }
        server.start();
        page.loadMoreSongs();
        // The retry must bring both Funny songs: Laugh and Giggle.
        await(() -> page.songs.size() == 2);
        controller.pause().stop().destroy();
    }

    /** In merge mode, songs played in turn: one the retriever cannot read plays nothing, and one progress thread serves all. */
    @Test
    public void inMergeModeSongsPlayedInTurnShareOneProgressThread() throws Exception {
        // A 100-byte unreadable file, in both the catalogue and the app folder, so its row plays
        // from disk without a download.
        Files.write(new File(tone.getParentFile(), "Broken.wav").toPath(), new byte[100]);
        MyApplication.appFolder.mkdirs();
        Files.write(new File(MyApplication.appFolder, "Broken.mp3").toPath(), new byte[100]);
        Files.copy(tone.toPath(), new File(MyApplication.appFolder, "Laugh.mp3").toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSongActivity.class).putExtra("isComeFromMerging", true);
        ActivityController<OnlineSongActivity> controller = Robolectric.buildActivity(OnlineSongActivity.class, intent).setup();
        OnlineSongActivity screen = controller.get();
        RecyclerView list = list(screen);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_layout).performClick();
        // loopEnd 8000 matches Laugh's length, so the readable song is the one loaded.
        await(() -> screen.loopEnd == 8000);
        // Exactly one thread may run code from the screen's inner or anonymous classes.
        await(() -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(OnlineSongActivity.class.getName() + "$"))).count() == 1);
        controller.pause().stop().destroy();
    }

    /** The catalogue answers with an error status: the retry view replaces the loading view. */
    @Test
    public void anErrorStatusOffersRetry() throws Exception {
        server.stop();
        HttpServer failing = answering(500);
        try {
            OnlineSongActivity screen = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
            // The retry view must appear and the loading view must go.
            await(() -> screen.findViewById(R.id.lltRetry).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, screen.findViewById(R.id.rltLoading).getVisibility());
        } finally {
            failing.stop(0);
        }
    }

    /** A server on the catalogue's port that answers every request with this HTTP status. */
    private static HttpServer answering(int status) throws java.io.IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        http.createContext("/", exchange -> {
            // A length of -1 sends the status with no body; close ends the exchange.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
        return http;
    }
}
