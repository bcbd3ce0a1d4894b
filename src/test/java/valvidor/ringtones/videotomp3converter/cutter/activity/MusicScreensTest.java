/*
 * Robolectric tests that drive the music screens: the main screen's buttons, My music's song list,
 * search and playback, merge-mode range picking, the sound preview and the creations list. setUp
 * installs the simulated device and creates the external Music folder. song() writes silent clips
 * there, and waitFor pumps the main looper while background work posts its results. Two tests look
 * at live threads by their stack frames to check that playback polling does not multiply. One test
 * serves a catalogue on port 8089 and stops it in a finally block so later servers can bind the
 * port.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.ringtone.util.AppStorage;
import catalogue.CatalogueServer;
import device.Device;
import device.WavFile;
import fragment.SongListFragment;
import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.creation.MycreationActivity;
import valvidor.ringtones.videotomp3converter.cutter.newmymusic.MyMusicActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.PlayMusicControllerView;

@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {
    /**
     * External Music folder, where My music finds the clips these tests write.
     */
    private File music;

    @Before
    public void setUp() {
        Device.install();
        music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        music.mkdirs();
    }

    /**
     * Writes a silent mono WAV at 8000 Hz with seconds * 8000 zero samples, so 6 gives 48000
     * samples, or 6 s, whatever extension the name has; parent folders are made so nested names
     * such as "Jazz/Jazz.mp3" work.
     */
    private static void song(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        WavFile.write(file, 8000, 1, new short[seconds * 8000]);
    }

    /** Runs the main looper until done (background tasks post their results to it). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, about 3 s: the sleep lets real background threads run, and idleFor
        // runs the main-looper tasks they posted and moves the looper clock 10 ms.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails the test if the condition never came true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks a button and takes the next started intent off the shadow's queue; null if the click
     * started nothing.
     */
    private static Intent opened(android.app.Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void myMusicListsTheSongsSearchesThemAndOpensTheEditorOnARow() throws Exception {
        song(new File(music, "Rain.mp3"), 6);
        song(new File(music, "Sunny day.mp3"), 7);
        // Two seconds, under the 5-second cutoff, so this clip should not be listed.
        song(new File(music, "Beep.mp3"), 2);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Intent upload = opened(main, R.id.btnUploadSong);
        assertTrue(upload.getBooleanExtra("isComeFromUpload", false));
        Intent cut = opened(main, R.id.btnMp3Cutter);
        assertEquals(MyMusicActivity.class.getName(), cut.getComponent().getClassName());

        // Built from the intent main started, so it gets the same extras.
        MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class, cut).setup().get();
        // The loading layout turning GONE marks that the song scan has finished.
        waitFor(() -> myMusic.findViewById(R.id.rl_load_sound_activity).getVisibility() == View.GONE);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page, so position 0 is the first tab.
        SongListFragment tab = (SongListFragment) myMusic.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        // clips of 5 s or less are left out
        assertEquals(2, tab.musicListAdapter.getItemCount());

        ((EditText) tab.getView().findViewById(R.id.edt_search_song)).setText("RAIN");
        // "RAIN" must match "Rain.mp3" regardless of case; filtering may land later, hence the
        // wait.
        waitFor(() -> tab.musicListAdapter.getItemCount() == 1);
        RecyclerView list = tab.recyclerView;
        // After the adapter changes, the row's view holder may not be laid out yet.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.llt_image_layout).performClick();
        waitFor(myMusic::isMusicPlaying);
        // The row can be rebound once playback starts, so the holder is looked up again rather
        // than reused.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_use_song).performClick();

        Intent editor = shadowOf(myMusic).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals(new File(music, "Rain.mp3").getPath(), editor.getStringExtra("uri"));
        assertFalse(myMusic.isMusicPlaying());
    }

    /** The threads running My music's own code, besides this one. */
    private static java.util.Set<Thread> myMusicThreads() {
        // A set, because each matching frame of a thread adds it again.
        java.util.Set<Thread> threads = new java.util.HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                // A "$" after the activity's class name marks its inner and anonymous classes,
                // such as a polling Runnable; the test thread is left out.
                if (thread != Thread.currentThread() && frame.getClassName().startsWith(MyMusicActivity.class.getName() + "$")) {
                    threads.add(thread);
                }
            }
        });
        return threads;
    }

    @Test
    public void playingASecondSongForAMergeStartsNoSecondPollingThread() throws Exception {
        // Both clips last over 5 s, so both rows are listed.
        song(new File(music, "Rain.mp3"), 8);
        song(new File(music, "Wind.mp3"), 7);
        ActivityController<MyMusicActivity> controller = openForMerge();
        MyMusicActivity myMusic = controller.get();
        RecyclerView list = ((SongListFragment) myMusic.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).recyclerView;
        // Waiting for position 1 ensures both rows are bound before either is clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llt_image_layout).performClick();
        waitFor(myMusic::isMusicPlaying);
        // Snapshot of the threads running My music's code after the first song plays.
        java.util.Set<Thread> polling = myMusicThreads();
        assertFalse(polling.isEmpty());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llt_image_layout).performClick();
        waitFor(myMusic::isMusicPlaying);
        // Gives a newly started thread time to show up before the second snapshot.
        Thread.sleep(200);
        // containsAll passes if old threads ended, but fails if any thread outside the first
        // snapshot runs My music's code.
        assertTrue(polling.containsAll(myMusicThreads()));
        controller.destroy();
    }

    @Test
    public void aSearchFromTheFirstFolderPlaysASongOfTheLastFolder() throws Exception {
        // Four folders with one 6-second song each.
        for (String name : new String[]{"Jazz", "Rock", "Folk", "Soul"}) {
            song(new File(music, name + "/" + name + ".mp3"), 6);
        }
        MyMusicActivity myMusic = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        waitFor(() -> myMusic.findViewById(R.id.rl_load_sound_activity).getVisibility() == View.GONE);
        // Title of the fourth pager page, used as the search text on the first tab.
        String last = ((ViewPager) myMusic.findViewById(R.id.viewpager)).getAdapter().getPageTitle(3).toString();
        SongListFragment tab = (SongListFragment) myMusic.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        ((EditText) tab.getView().findViewById(R.id.edt_search_song)).setText(last);
        // The search must narrow the first tab to one row, and that row must be bound before it is
        // clicked.
        waitFor(() -> tab.musicListAdapter.getItemCount() == 1 && tab.recyclerView.findViewHolderForAdapterPosition(0) != null);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llt_image_layout).performClick();
        waitFor(myMusic::isMusicPlaying);
    }

    @Test
    public void thePreviewPlaysAndBackMovesTheSoundIntoTheCreationsWhereItCanBeDeleted() throws Exception {
        // A 3-second sound in the app's output folder, as a fresh cut.
        File cut = new File(AppStorage.getOutputDir(), "RING_1.mp3");
        song(cut, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPreviewActivity.class).putExtra("F_PATH", cut.getPath());
        SongPreviewActivity preview = Robolectric.buildActivity(SongPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.imgPlay).performClick();
        assertTrue(preview.mediaPlayer.isPlaying());
        // Moves the looper clock 1 s so the progress updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SeekBar bar = preview.findViewById(R.id.seekbarSong);
        // The bar counts tenths of a second: 3000 ms / 100 = 30 steps; after 1 s at least 9 have
        // passed.
        assertEquals(30, bar.getMax());
        assertTrue(bar.getProgress() >= 9);
        // let go at 60 %: tenths of a second
        bar.setProgress(18);
        // setProgress alone does not lift a finger, so the release callback is called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1800, preview.mediaPlayer.getCurrentPosition());

        // Back must finish the screen and move the sound from the output folder to
        // Music/<appFolderName>/RING_1.mp3.
        preview.findViewById(R.id.imgBack).performClick();
        File saved = new File(music, MyApplication.appFolderName + "/RING_1.mp3");
        assertTrue(preview.isFinishing());
        assertFalse(cut.exists());
        // durationUs / 1000 gives ms; the moved file keeps its 3000 ms.
        assertEquals(3000, WavFile.open(saved.getPath()).durationUs() / 1000);

        // the catalogue lists one app for the "more apps" slider
        File catalogue = Files.createTempDirectory("catalogue").toFile();
        new File(catalogue, "apps").mkdirs();
        // One image under apps/; the test expects its name without ".png" as the slider item's
        // link.
        ImageIO.write(new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB), "png", new File(catalogue, "apps/com.example.other.png"));
        CatalogueServer server = new CatalogueServer(catalogue, 8089, 10);
        server.start();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        Intent intentCreations = opened(main, R.id.btnMyCreations);
        MycreationActivity creations = Robolectric.buildActivity(MycreationActivity.class, intentCreations).setup().get();
        try {
            // The finally stops the server even when the wait fails, freeing port 8089 for other
            // tests.
            waitFor(() -> creations.findViewById(R.id.rltRingTone).getVisibility() == View.VISIBLE);
        } finally {
            server.stop();
        }
        assertEquals("com.example.other", creations.moreApps.get(0).getLink());
        assertEquals(1, creations.adapter.getItemCount());
        assertEquals("RING_1", creations.audioList.get(0).getTitle());
        RecyclerView list = creations.recyclerView;
        // Deleting needs the row's delete button and then the dialog's confirm button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lltDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(saved.exists());
        assertEquals(0, creations.adapter.getItemCount());
        // With the last creation gone, the empty view shows.
        assertEquals(View.VISIBLE, creations.findViewById(R.id.rl_novideo).getVisibility());
    }

    @Test
    public void aClosedPreviewLeavesNothingToRun() throws Exception {
        File cut = new File(AppStorage.getOutputDir(), "RING_2.mp3");
        song(cut, 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPreviewActivity.class).putExtra("F_PATH", cut.getPath());
        ActivityController<SongPreviewActivity> controller = Robolectric.buildActivity(SongPreviewActivity.class, intent).setup();
        controller.get().findViewById(R.id.imgPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Closes the screen while the sound is still playing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration.ZERO as the next scheduled time means no task is queued on the main looper, so
        // no progress callback is left to run.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aPreviewWhoseSoundIsGoneSharesNothingAndOpensTheContactPicker() {
        // Never written, so the preview opens on a missing file.
        File gone = new File(AppStorage.getOutputDir(), "GONE.mp3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongPreviewActivity.class).putExtra("F_PATH", gone.getPath());
        SongPreviewActivity preview = Robolectric.buildActivity(SongPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.llShare).performClick();
        // Sharing a missing sound must start no activity.
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        // With the write-settings app op allowed and both contacts permissions granted, the
        // contact button is expected to start a pick for result.
        shadowOf(preview.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), preview.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        preview.findViewById(R.id.llContact).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(preview).getNextStartedActivityForResult().intent.getAction());
    }

    /** My music opened for a merge, its songs loaded. */
    private static ActivityController<MyMusicActivity> openForMerge() throws InterruptedException {
        // The "isComeFromMerging" extra opens My music in merge mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMusicActivity.class).putExtra("isComeFromMerging", true);
        ActivityController<MyMusicActivity> controller = Robolectric.buildActivity(MyMusicActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.rl_load_sound_activity).getVisibility() == View.GONE);
        return controller;
    }

    /** Drags a handle of the range from one time to another (ms), as a finger does. */
    private static void drag(PlayMusicControllerView range, long duration, long from, long to) {
        // r is taken as the handle inset: times map linearly onto the width minus 2r. With width
        // 1000 and height 40, r = 10 and the span is 980, so 4000 of 8000 ms gives x = 10 + 490 =
        // 500.
        float r = range.getHeight() / 4f;
        float[] x = {r + (range.getWidth() - 2 * r) * from / duration, r + (range.getWidth() - 2 * r) * to / duration};
        // Down, move and up at y = r form a single gesture on the same handle.
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x[0], r, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x[1], r, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x[1], r, 0));
    }

    @Test
    public void forAMergeTheChosenRangeMustLastFiveSecondsAndIsCutForTheMerger() throws Exception {
        File rain = new File(music, "Rain.mp3");
        song(rain, 8);
        ActivityController<MyMusicActivity> controller = openForMerge();
        MyMusicActivity myMusic = controller.get();
        RecyclerView list = ((SongListFragment) myMusic.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).recyclerView;
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llt_image_layout).performClick();
        // endPosition 8000 marks that the full 8-second song loaded.
        waitFor(() -> myMusic.endPosition == 8000);
        assertEquals(View.VISIBLE, myMusic.cutterMainLayout.getVisibility());

        PlayMusicControllerView range = myMusic.findViewById(R.id.music_controller_view);
        // The touch starts at 0, on the start handle, and moves it to 4000: the range 4000..8000
        // lasts 4 s, under the minimum.
        drag(range, 8000, 0, 4000);
        waitFor(myMusic::isMusicPlaying);
        View use = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_use_song);
        use.performClick();
        assertEquals("Please select minimum 5 second sound !", ShadowToast.getTextOfLatestToast());
        // The short range starts nothing.
        assertEquals(null, shadowOf(myMusic).getNextStartedActivity());

        // Moves the start handle back to 2000, so the range 2000..8000 lasts 6 s.
        drag(range, 8000, 4000, 2000);
        assertEquals(2000, myMusic.startPosition);
        waitFor(myMusic::isMusicPlaying);
        use.performClick();
        // peek leaves the intent queued for the get on the next line.
        waitFor(() -> shadowOf(myMusic).peekNextStartedActivity() != null);
        Intent merger = shadowOf(myMusic).getNextStartedActivity();
        assertEquals(MergerActivity.class.getName(), merger.getComponent().getClassName());
        assertEquals(rain.getPath(), merger.getStringExtra("asso_path"));
        assertEquals(2000, merger.getLongExtra("from_time", 0));
        assertEquals(8000, merger.getLongExtra("to_time", 0));
        // The cut handed over lasts 8000 - 2000 = 6000 ms.
        assertEquals(6000, WavFile.open(merger.getStringExtra("uri")).durationUs() / 1000);
        controller.destroy();
    }
}
