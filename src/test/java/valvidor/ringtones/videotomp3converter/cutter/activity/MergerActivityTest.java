/*
 * Tests the audio merger end to end: tracks arrive as intents shaped like those the My music list
 * sends, are merged into a file whose samples are checked one by one, and can go through
 * MergingEditorActivity and back. Every song and cut is a WAV of one constant level, so each
 * sample of a merged result shows which track it came from and at what volume. The helpers open
 * the merger from the main screen, deliver cuts with newIntent on the same controller, and poll
 * the main looper with real sleeps until a screen is started or a toast appears.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.adapter.TrackListAdapter;
import app.ringtone.util.AppStorage;
import device.Device;
import device.WavFile;
import model.Track;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.view.WaveformView;

@RunWith(RobolectricTestRunner.class)
public class MergerActivityTest {
    /**
     * Sample rate of the songs and cuts the helpers write, unless a test rewrites one.
     */
    private static final int RATE = 8000;

    @Before
    public void setUp() {
        Device.install();
    }

    /**
     * Constant PCM, so any sample of a result reveals its source track by value.
     */
    private static short[] level(int samples, int value) {
        short[] pcm = new short[samples];
        Arrays.fill(pcm, (short) value);
        return pcm;
    }

    /**
     * A song of 3 s, cut as My music cuts it: [fromMs, toMs] saved in the output folder, then sent
     * to the merger with the extras MusicListAdapter puts.
     */
    private static Intent cutFromMyMusic(String name, int value, long fromMs, long toMs) throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, name + ".wav");
        // The song is 3 s long whatever range the cut claims.
        WavFile.write(song, RATE, 1, level(3 * RATE, value));
        File cut = new File(AppStorage.getOutputDir(), "RING_" + name + ".mp3");
        // The cut holds (toMs - fromMs) * RATE / 1000 samples: 1000 to 2000 ms gives 8000. The
        // difference is cast to int before the multiply; 5000 * 8000 = 40,000,000 still fits an
        // int.
        WavFile.write(cut, RATE, 1, level((int) (toMs - fromMs) * RATE / 1000, value));
        // uri is the cut's path and asso_path the song's; the times are in milliseconds.
        return new Intent(RuntimeEnvironment.getApplication(), MergerActivity.class)
                .putExtra("uri", cut.getAbsolutePath())
                .putExtra("asso_path", song.getAbsolutePath())
                .putExtra("from_time", fromMs)
                .putExtra("to_time", toMs)
                .putExtra("offset", 0)
                .putExtra("duration", 3000L);
    }

    private static Intent awaitNext(Activity activity) throws InterruptedException {
        // Up to 400 passes of 25 ms looper time plus 25 ms real sleep, about 10 s of each, before
        // the test fails.
        for (int i = 0; i < 400; i++) {
            // past the final-result ad's wait too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no screen opened");
    }

    private static RecyclerView rows(Activity merger) {
        // Idles first so adapter updates from newIntent reach the list before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DragListView) merger.findViewById(R.id.merger_list)).getRecyclerView();
    }

    private static ActivityController<MergerActivity> openFromMainScreen() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Checks the main screen's merger button targets MergerActivity, then builds the merger
        // from that very intent.
        main.findViewById(R.id.btnAudioMerger).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MergerActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(MergerActivity.class, open).setup();
    }

    @Test
    public void twoCutSongsMergeInOrderAndThePreviewOpensOnTheResult() throws Exception {
        ActivityController<MergerActivity> controller = openFromMainScreen();
        MergerActivity merger = controller.get();
        // each cut is 1 s of a 3 s song, taken from 1 s and from 0.5 s on: it is not cut again
        controller.newIntent(cutFromMyMusic("first", 3000, 1000, 2000));
        controller.newIntent(cutFromMyMusic("second", 2000, 500, 1500));
        RecyclerView rows = rows(merger);
        assertEquals(2, rows.getAdapter().getItemCount());
        // A positive width shows the row has been laid out, not only bound.
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_title).getWidth() > 0);
        SeekBar volume = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.volume);
        // Halves the second track's volume, so its level 2000 is expected as 1000.
        volume.setProgress(50);

        merger.findViewById(R.id.appBtnMerge).performClick();
        Intent preview = awaitNext(merger);
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File merged = new File(preview.getStringExtra("F_PATH"));
        // The first merge takes number 1 in the merged folder.
        assertEquals(new File(AppStorage.getMergedDir(), "Merged Song_1.mp3"), merged);
        short[] pcm = WavFile.read(merged);
        // Two 1 s cuts at 8000 Hz give 16000 samples, with no gap between them.
        assertEquals(2 * RATE, pcm.length);
        for (int i = 0; i < pcm.length; i++) {
            // The first 8000 samples are 3000 from the first track; the rest are 2000 * 50% =
            // 1000.
            assertEquals(i < RATE ? 3000 : 1000, pcm[i]);
        }
        // The preview screen must also start on the merged file.
        assertNotNull(Robolectric.buildActivity(SongPreviewActivity.class, preview).setup().get());
    }

    @Test
    public void aTrimmedTrackOpensInTheEditorOnItsRangeAndKeepsItsPlaceAndItsNewLength() throws Exception {
        ActivityController<MergerActivity> controller = openFromMainScreen();
        MergerActivity merger = controller.get();
        // Written first as a 5 s cut at 8 kHz, 40000 samples.
        Intent first = cutFromMyMusic("first", 3000, 2000, 7000);
        File firstCut = new File(first.getStringExtra("uri"));
        // its song is 8 s at 16 kHz, cut at 2-7 s: the editor opens the song on that range and saves it
        WavFile.write(new File(first.getStringExtra("asso_path")), 16000, 1, level(8 * 16000, 3000));
        controller.newIntent(first);
        controller.newIntent(cutFromMyMusic("second", 2000, 500, 1500));

        rows(merger).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit).performClick();
        // The row's edit button hands the track to MergingEditorActivity.
        Intent edit = shadowOf(merger).getNextStartedActivity();
        assertEquals(MergingEditorActivity.class.getName(), edit.getComponent().getClassName());
        MergingEditorActivity editor = Robolectric.buildActivity(MergingEditorActivity.class, edit).setup().get();
        WaveformView waveform = editor.findViewById(R.id.waveform);
        // Polls up to 400 times, idling and sleeping 25 ms, until the waveform has a sound file.
        for (int i = 0; i < 400 && !waveform.hasSoundFile(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The markers open on the cut's from and to times, within 0.05 s.
        assertEquals(2.0, waveform.pixelsToSeconds(waveform.getStart()), 0.05);
        assertEquals(7.0, waveform.pixelsToSeconds(waveform.getEnd()), 0.05);
        editor.findViewById(R.id.appBtnsave).performClick();
        Intent result = awaitNext(editor);
        assertEquals(MergerActivity.class.getName(), result.getComponent().getClassName());
        // The editor's result is delivered back as a new intent to the same merger.
        controller.newIntent(result);

        File trimmed = new File(result.getStringExtra("uri"));
        // the old cut is replaced, and the track is still cut from its song
        assertFalse(firstCut.exists());
        assertEquals(first.getStringExtra("asso_path"), result.getStringExtra("asso_path"));
        int trimmedLength = WavFile.read(trimmed).length;
        // Between 4 and 5 s of samples at 16 kHz: 64000 to 80000 exclusive of the lower bound.
        assertTrue(trimmedLength > 4 * 16000 && trimmedLength <= 5 * 16000);
        RecyclerView rows = rows(merger);
        assertEquals(2, rows.getAdapter().getItemCount());
        merger.findViewById(R.id.appBtnMerge).performClick();
        short[] pcm = WavFile.read(new File(awaitNext(merger).getStringExtra("F_PATH")));
        // the trimmed track first, whole, then the second upsampled to 16 kHz
        assertEquals(trimmedLength + 16000, pcm.length);
        // At the boundary the last trimmed sample is 3000 and the next is the second track at full
        // volume, 2000.
        assertEquals(3000, pcm[trimmedLength - 1]);
        assertEquals(2000, pcm[trimmedLength]);
    }

    @Test
    public void aFailedMergeIsToldAndTheNextMergeTakesTheNextFreeName() throws Exception {
        ActivityController<MergerActivity> controller = openFromMainScreen();
        MergerActivity merger = controller.get();
        controller.newIntent(cutFromMyMusic("first", 3000, 1000, 2000));
        Intent second = cutFromMyMusic("second", 2000, 500, 1500);
        controller.newIntent(second);
        File secondCut = new File(second.getStringExtra("uri"));
        // Kept to restore the valid file after the first failure.
        byte[] wav = Files.readAllBytes(secondCut.toPath());
        View merge = merger.findViewById(R.id.appBtnMerge);
        String error = merger.getString(R.string.save_error);

        // a track that can't be read: nothing is merged
        Files.write(secondCut.toPath(), new byte[]{1, 2, 3});
        merge.performClick();
        // This failure is reported right after the click, without idling the looper.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(merge.isEnabled());

        // a file where the merged folder should be: the result can't be moved there
        Files.write(secondCut.toPath(), wav);
        File mergedDir = AppStorage.getMergedDir();
        // delete succeeds only on an empty folder; a plain file then takes its name.
        assertTrue(mergedDir.delete() && mergedDir.createNewFile());
        int toasts = ShadowToast.shownToastCount();
        merge.performClick();
        // Waits, up to 400 passes, for one more toast than before, since this failure comes only
        // after the merge has run.
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog shown for this merge has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The merge button is enabled again after each failure.
        assertTrue(merge.isEnabled());

        // the next number's file is already there: the user is told, and the next merge takes
        // the number after it
        assertTrue(mergedDir.delete() && mergedDir.mkdirs() && new File(mergedDir, "Merged Song_1.mp3").createNewFile());
        merge.performClick();
        // The taken name is reported with the exist text.
        assertEquals(merger.getString(R.string.exist), ShadowToast.getTextOfLatestToast());
        assertTrue(merge.isEnabled());
        merge.performClick();
        // The next free number is 2.
        assertEquals(new File(mergedDir, "Merged Song_2.mp3").getPath(), awaitNext(merger).getStringExtra("F_PATH"));
    }

    @Test
    public void aRowClearedWhileItsTrackPlaysLetsOthersPlayAndTheTrackEnd() throws Exception {
        ActivityController<MergerActivity> controller = openFromMainScreen();
        MergerActivity merger = controller.get();
        controller.newIntent(cutFromMyMusic("first", 3000, 1000, 2000));
        controller.newIntent(cutFromMyMusic("second", 2000, 500, 1500));
        TrackListAdapter adapter = (TrackListAdapter) rows(merger).getAdapter();

        // a row is cleared while its track plays (as a drag or delete begins); then another row
        // is played, cleared too, and its track plays to the end
        rows(merger).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgPlayButton).performClick();
        // Clears the playing state while the first track still plays.
        adapter.clearPlayingItem(0);
        rows(merger).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgPlayButton).performClick();
        adapter.clearPlayingItem(1);
        // Two seconds of looper time outlast each 1 s track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Track track : adapter.getItemList()) {
            // No track may be left marked playing, neither a cleared one nor one that played to
            // its end.
            assertFalse(track.isPlaying());
        }
    }

    @Test
    public void theEditorsUiTimerStopsWhenItCloses() throws Exception {
        Intent cut = cutFromMyMusic("first", 3000, 1000, 2000);
        ActivityController<MergingEditorActivity> editor = Robolectric.buildActivity(MergingEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MergingEditorActivity.class).putExtra("uri", cut.getStringExtra("asso_path"))).setup();
        // The editor's private handler and update runnable, read by reflection.
        Handler handler = ReflectionHelpers.getField(editor.get(), "handler");
        Runnable timer = ReflectionHelpers.getField(editor.get(), "updateRunnable");
        editor.pause().stop().destroy();
        // Handler.hasCallbacks tells whether that runnable is still queued; after destroy it must
        // not be.
        assertFalse(handler.hasCallbacks(timer));
    }
}
