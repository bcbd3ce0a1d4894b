/*
 * Collects audio tracks that arrive through onNewIntent into a reorderable drag list, lets the
 * user edit or remove them, and joins them into one MP3. A merge runs as follows:
 * onMergeSoundClick checks that there are at least two songs and disables the button; mergeSongs
 * builds an AudioCutter in sequential mode that writes to a temporary file; the cutter's progress
 * and completion callbacks are moved onto the UI thread. finishSave then renames the temporary
 * file into the merged folder, saves the file counter, and shows an interstitial whose close
 * callback opens the preview. The songs list is shared with the adapter, and mergedFile is set
 * before redirectCallback can read it.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeItem;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;

import ads.AdViewLoader;

import ads2.AdCallback;

import app.adapter.TrackListAdapter;

import app.ringtone.util.AppPrefs;
import app.ringtone.util.AppStorage;
import app.ringtone.util.CrashHandler;
import util.audioFileInfo;

import ae.AudioSource;
import ae.FileAudioSource;
import ae.SilenceSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.newmymusic.MyMusicActivity;

import model.Track;

import files.FileUtils;

import zd.AudioCutter;

/**
 * MergerActivity allows the user to merge two or more audio clips into one.
 * It manages drag-and-drop functionality, editing and removing tracks,
 * and saving the merged output.
 */
public class MergerActivity extends BaseActivity {

    /** Adapter for managing the list of tracks to merge */
    private TrackListAdapter mergerAdapter;

    /** List view for reordering tracks */
    private DragListView dragList;

    /** Text prompting to add another song */
    private TextView countText;

    /** List of selected tracks */
    private final List<Track> songs = new ArrayList<>();

    /** URI of the currently selected audio */
    private String currentUri;

    /**
     * A new cutter is built on each merge and released when input setup or prepare/start fails.
     */
    private AudioCutter audioMerger = null;
    Button mergeButton;
    /**
     * Temporary output of the current merge, named like the final file; finishSave moves it with
     * renameTo.
     */
    File tempFile;
    CardView firstCard;
    CardView secondCard;
    ImageView firstCardImage;
    ImageView secondCardImage;
    /**
     * Assigned only after a successful rename and before redirectCallback is registered, so
     * onClosed reads the saved file's path.
     */
    File mergedFile;

    // Callback run once the merged result is ready
    public AdCallback redirectCallback = new AdCallback() {
        @Override
        public void onClosed() {
            // Open the preview with the merged file
            Intent intent = new Intent(MergerActivity.this, SongPreviewActivity.class);
            // SongPreviewActivity receives the merged file's absolute path and the TITLE flag "1".
            intent.putExtra("F_PATH", mergedFile.getAbsolutePath());
            intent.putExtra("TITLE", "1");
            Log.e("TagMerge", "Success redirect : " + mergedFile.getAbsolutePath());
            startActivity(intent);
            // Closing the merger means Back from the preview does not return to this screen.
            finish();
        }

        @Override
        public void onOpened() {}

        @Override
        public void onFailed() {}

        @Override
        public void onLoaded() {}
    };

    /**
     * Removes the selected song from the merge list
     */
    private void removeSongAt(Integer position) {
        mergerAdapter.clearPlayingItem(position);
        mergerAdapter.stopPlayback();
        dragList.getAdapter().removeItem(position);
        // Once the last track is removed, the list is hidden and the first empty card is shown
        // again, the same state as before any song was added.
        if (mergerAdapter.getItemList().size() == 0) {
            dragList.setVisibility(View.GONE);
            findViewById(R.id.item_one).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the edit screen for the selected track
     */
    private void editSongAt(Integer position) {
        Track data = mergerAdapter.getItemList().get(position);
        Log.e("dataMrg", String.valueOf(data));
        Log.e("dataMrg", "data.longStartTime" + data.startTime);
        Log.e("dataMrg", "data.longEndTime" + data.endTime);
        Log.e("dataMrg", "data.longStartOffset" + data.startOffset);
        Log.e("dataMrg", "data.obj" + position);
        Log.e("dataMrg", "data.strAssociatedPath" + data.uri);

        // The cache directory is emptied before the editor opens.
        FileUtils.clearDirectory(this.getCacheDir());
        System.gc();
        Intent intent = new Intent(this, MergingEditorActivity.class);
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("uri", data.uri);
        intent.putExtra("is_edit", true);
        intent.putExtra("from_time", data.startTime);
        intent.putExtra("to_time", data.endTime);
        intent.putExtra("offset", data.startOffset);
        intent.putExtra("oldPath", data.path);
        // The pos extra identifies the edited entry; when it comes back to onNewIntent, that entry
        // is updated instead of a new one being appended.
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    /**
     * Merges and saves all tracks into one audio file
     */
    private void mergeSongs() {
        // The file number is the stored count plus one; for example, a stored 3 gives "Merged
        // Song_4.mp3". The count is saved after a successful rename, so a failed merge reuses the
        // same number, and when the number's file is already there, so the next merge passes it.
        int count = AppPrefs.getInstance(MergerActivity.this).getInt(AppPrefs.KEY_MERGE_COUNT, 0) + 1;
        Log.e("TagMerge", "before fileName count : " + AppPrefs.getInstance(MergerActivity.this).getInt(AppPrefs.KEY_MERGE_COUNT, 0));
        String fileName = "Merged Song_" + count + ".mp3";
        // The merged folder is created on first use so the existence check and the later rename
        // have a parent directory.
        if (!AppStorage.getMergedDir().exists()) AppStorage.getMergedDir().mkdirs();
        File outputFile = new File(AppStorage.getMergedDir(), fileName);
        Log.e("TagMerge", "fnm : " + fileName);
        Log.e("TagMerge", "f path : " + outputFile);
        if (outputFile.exists()) {
            Toast.makeText(MergerActivity.this, getString(R.string.exist), Toast.LENGTH_LONG).show();
            // Saving count here makes the next tap try count + 1. For example, with a stored 3 and
            // Merged Song_4.mp3 already present, this tap stores 4 and the next tap tries Merged
            // Song_5.mp3.
            AppPrefs.getInstance(MergerActivity.this).putInt(AppPrefs.KEY_MERGE_COUNT, count);
            mergeButton.setEnabled(true);
            return;
        }
        // The mix is written to a temporary file and moved to the final location when done
        tempFile = new File(AppStorage.getTempDir(), fileName);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.mixing_audio));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        try {
            // A failed rename leaves the temporary file in place, and because the counter was not
            // saved, the next try uses the same name. The old file is therefore deleted before the
            // cutter writes.
            tempFile.delete();
            audioMerger = new AudioCutter(tempFile.getAbsolutePath());
            for (Track song : songs) {
                AudioSource input;
                // A track with a path is read from its file. A track without one is added as a
                // SilenceSource of fixed length, in place of audio.
                if (song.path != null) {
                    FileAudioSource fileInput = new FileAudioSource(song.path, null);
                    // The file is already the cut [startTime, endTime] of its source, so the
                    // range bar's [start, end] is taken from startTime on. Track times are in
                    // milliseconds and the source takes microseconds; for example, 1500 ms
                    // becomes 1,500,000 µs.
                    fileInput.setDecoderStart((song.start - song.startTime) * 1000L);
                    fileInput.setDecoderEnd((song.end - song.startTime) * 1000L);
                    // Volume is stored on a 0–100 scale and passed as a factor; for example, 80
                    // becomes 0.8f.
                    fileInput.setVolume(song.volume / 100.0f);
                    input = fileInput;
                } else {
                    input = new SilenceSource(5000000L);
                }
                audioMerger.addInput(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No merge of a partial set of tracks: the user is told, and may try again.
            if (audioMerger != null) audioMerger.release();
            mergeButton.setEnabled(true);
            Toast.makeText(MergerActivity.this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
            return;
        }
        // Mode and listener are set after all inputs are added and before prepare and start below.
        audioMerger.setMode(AudioCutter.CutMode.SEQUENTIAL);
        audioMerger.setListener(new AudioCutter.CutProgressListener() {
            @Override
            public void onProgress(double progress) {
                // The cutter's callbacks are posted to the UI thread because the dialog may only
                // be changed there.
                runOnUiThread(() -> updateProgress(progressDialog, progress));
            }

            private static void updateProgress(ProgressDialog progressDialog, double progress) {
                // Progress is multiplied by 100 to fit the dialog's default 0–100 range; for
                // example, 0.42 shows as 42.
                progressDialog.setProgress((int) (100.0 * progress));
            }

            @Override
            public void onComplete() {
                // outputFile and count are captured from mergeSongs, so the rename target and the
                // saved counter match the name chosen at the start.
                runOnUiThread(() -> finishSave(outputFile, progressDialog, count));
            }

            private void finishSave(File file, ProgressDialog progressDialog, int count) {
                // The button is re-enabled whether or not the rename succeeds, so a failed save
                // can be retried.
                mergeButton.setEnabled(true);
                // The result reaches the merged folder only if this rename succeeds. On failure
                // the dialog closes and the temporary file is left in place.
                if (tempFile.renameTo(file)) {
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                    // Apart from the existing-file case, the counter advances only here, after the
                    // file is in the merged folder.
                    AppPrefs.getInstance(MergerActivity.this).putInt(AppPrefs.KEY_MERGE_COUNT, count);
                    Log.e("TagMerge", "Success call");
                    Log.e("TagMerge", "Success count : " + AppPrefs.getInstance(MergerActivity.this).getInt(AppPrefs.KEY_MERGE_COUNT, 0));

                    Toast.makeText(MergerActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                    mergedFile = file;
                    // The callback is registered before the interstitial is shown, so that closing
                    // the interstitial opens the preview of this file.
                    MyApplication.getInstance().finalResultAction = redirectCallback;
                    MyApplication.getInstance().showFinalResultInterstitial(MergerActivity.this);
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(MergerActivity.this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
                }
            }

        });
        try {
            // prepare must come before start. If either throws an IOException, the handler below
            // runs and the dialog is never shown.
            audioMerger.prepare();
            audioMerger.start();
            // The dialog appears only once start has returned. An IOException releases the cutter,
            // tells the user and lets the merge be tried again.
            progressDialog.show();
        } catch (IOException ignored) {
            // The cutter is released and the button re-enabled, so a new tap builds a fresh
            // cutter.
            audioMerger.release();
            mergeButton.setEnabled(true);
            Toast.makeText(MergerActivity.this, getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Initializes UI and handles click events for selecting, editing, and merging tracks
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed before the layout and helpers are set up, so failures
        // during setup reach it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // initActivity sets the layout and assigns titleView, so setToolbarTitle has to come after
        // it. Passing false hides the home button.
        super.initActivity(savedInstanceState, R.layout.activity_merger, false);
        setToolbarTitle("Audio Merger");
        AdViewLoader.getInstance(MergerActivity.this).showBannerAd(findViewById(R.id.ad_view_container), "tag_for_banner_mediation_merger_activity", this);
        // The interstitial is loaded here so finishSave can show it when a merge completes.
        MyApplication.getInstance().loadFinalResultInterstitial(this);
        dragList = findViewById(R.id.merger_list);
        countText = findViewById(R.id.count_two);
        mergeButton = findViewById(R.id.appBtnMerge);
        secondCard = findViewById(R.id.item_two);
        firstCard = findViewById(R.id.item_one);
        firstCardImage = findViewById(R.id.card1);
        secondCardImage = findViewById(R.id.card2);

        // The first card and its image always open the music picker in merging mode. The second
        // card and its image (below) open it only when at least one song is already in the list.
        firstCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onAddMoreClick", " item_one ");
                startActivity(new Intent(MergerActivity.this, MyMusicActivity.class).putExtra("isComeFromMerging", true));
            }
        });
        secondCardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onAddMoreClick", " item_two ");
                // Without a first song, the picker is not opened and a toast asks for one.
                if (songs.size() > 0) {
                    startActivity(new Intent(MergerActivity.this, MyMusicActivity.class).putExtra("isComeFromMerging", true));
                } else {
                    Toast.makeText(MergerActivity.this, R.string.need_first_song, Toast.LENGTH_LONG).show();
                }
            }
        });
        firstCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onAddMoreClick", " item_one ");
                startActivity(new Intent(MergerActivity.this, MyMusicActivity.class).putExtra("isComeFromMerging", true));
            }
        });
        secondCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onAddMoreClick", " item_two ");
                if (songs.size() > 0) {
                    startActivity(new Intent(MergerActivity.this, MyMusicActivity.class).putExtra("isComeFromMerging", true));
                } else {
                    Toast.makeText(MergerActivity.this, R.string.need_first_song, Toast.LENGTH_LONG).show();
                }

            }
        });


        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        dragList.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Any preview playing is stopped when a drag starts and when it ends, so playback does not
        // continue under a moved row.
        dragList.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                mergerAdapter.clearPlayingItem(position);
                mergerAdapter.stopPlayback();
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                mergerAdapter.clearPlayingItem(fromPosition);
                mergerAdapter.stopPlayback();
            }
        });
        dragList.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem listSwipeItem) {
            }

            @Override
            public void onItemSwipeEnded(ListSwipeItem listSwipeItem, ListSwipeItem.SwipeDirection direction) {
                if (direction == ListSwipeItem.SwipeDirection.LEFT) {
                    Track item = (Track) listSwipeItem.getTag();
                    int position = dragList.getAdapter().getPositionForItem(item);
                    dragList.getAdapter().removeItem(position);
                }
            }
        });

        // Initialize DragListView
        dragList.setLayoutManager(new LinearLayoutManager(this));
        dragList.setCanDragVertically(true);
        dragList.setCanDragHorizontally(false);
        dragList.setSwipeListener(null);
        Log.e("mrgInputs", String.valueOf(songs));
        // The adapter is given the songs list itself, which onNewIntent fills and mergeSongs
        // reads, along with the remove and edit handlers for each row.
        mergerAdapter = new TrackListAdapter(songs, R.layout.merger_item, R.id.row_swap, false, this::removeSongAt, this::editSongAt);
        dragList.setAdapter(mergerAdapter, true);
        dragList.setCustomDragItem(null);
    }

    /**
     * Cleans up resources and stops playback
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mergerAdapter is assigned only at the end of onCreate, hence the null check before
        // stopping playback.
        if (mergerAdapter != null) mergerAdapter.stopPlayback();
    }

    /**
     * Called when the user clicks the "Merge" button.
     */
    public void onMergeSoundClick(View v) {
        // Preview playback is stopped before the size check, so it stops even when the merge is
        // refused.
        if (mergerAdapter != null) mergerAdapter.stopPlayingItem();
        if (songs.size() < 2) {
            Toast.makeText(this, getString(R.string.at_least_warning), Toast.LENGTH_LONG).show();
            return;
        }
        // Disabling the button blocks a second merge while one runs. Every failure exit in
        // mergeSongs, as well as finishSave, enables it again.
        mergeButton.setEnabled(false);
        mergeSongs();
    }

    /**
     * Handles the incoming intent with selected song data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The uri, associated path, type, duration and trim extras describe one track from the
        // picker or the editor. The title comes from audioFileInfo for the uri.
        currentUri = intent.getStringExtra("uri");
        final String strAssociatedPath = intent.getStringExtra("asso_path");
        audioFileInfo fileInfo = new audioFileInfo(this, currentUri);
        int type = intent.getIntExtra("type", 0);
        long duration = intent.getLongExtra("duration", 0);
        // A missing pos defaults to -1, which appends a new track; a pos of 0 or more overwrites
        // that entry in place.
        int pos = intent.getIntExtra("pos", -1);
        if (pos < 0) {
            songs.add(new Track().setTitle(fileInfo.title).setType(type).setDuration(duration).setUri(currentUri).setFromTime(intent.getLongExtra("from_time", 0)).setToTime(intent.getLongExtra("to_time", 0)).setOffset(intent.getIntExtra("offset", 0)).setFadeIn(intent.getIntExtra("fade_in", 0)).setFadeOut(intent.getIntExtra("fade_out", 0)).setAssociatedPath(strAssociatedPath));
        } else {
            songs.get(pos).setTitle(fileInfo.title).setType(type).setDuration(duration).setUri(currentUri).setFromTime(intent.getLongExtra("from_time", 0)).setToTime(intent.getLongExtra("to_time", 0)).setOffset(intent.getIntExtra("offset", 0)).setFadeIn(intent.getIntExtra("fade_in", 0)).setFadeOut(intent.getIntExtra("fade_out", 0)).setAssociatedPath(strAssociatedPath);
        }

        // Drop songs whose files no longer exist
        for (int index = 0; index < songs.size(); index++) {
            Log.e("EXITSPATH::", " >< " + songs.get(index).path + " Exits : >" + new File(songs.get(index).path).exists());
            if (!new File(songs.get(index).path).exists()) {
                songs.remove(index);
                // Stepping the index back re-checks the item that moved into the removed slot. For
                // example, in [a, b, c] with b's file missing, b is removed at index 1, the index
                // goes back to 0, and the loop continues at 1 with c.
                index--;
            }
        }
        // The adapter is notified once, after both the add or update and the removals.
        mergerAdapter.notifyDataSetChanged();
        // If every file was missing and the list is now empty, the visibility of the list and the
        // cards is left as it was.
        if (songs.size() != 0) {
            dragList.setVisibility(View.VISIBLE);
            findViewById(R.id.item_one).setVisibility(View.GONE);
            countText.setText(String.format(getString(R.string.add_another_song)));
        }

    }

    /**
     * Pauses any audio playback when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped on pause so audio does not keep playing while the screen is hidden,
        // for example while the picker or editor is open.
        if (mergerAdapter != null) mergerAdapter.stopPlayingItem();
    }


}
