/*
 * Backs a paged list of online songs with an optional footer row for loading or retry. A song row
 * shows a cover, title and artist, plus a download control or a Use button depending on download
 * state. Tapping the cover plays or pauses through the host activity, or starts a download through
 * the fragment. The context must be an OnlineSongActivity, because playback state, loop bounds and
 * the merging flag are read from it. When playing, Use either opens the editor or, in pick mode,
 * cuts the loop range into a new file with AudioCutter, shows progress, opens MergerActivity on
 * the result and finishes the host.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import app.ringtone.util.AppPrefs;
import app.ringtone.util.AppStorage;
import app.ringtone.util.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.EditingActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.MergerActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.OnlineSongActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.DonutProgress;
import valvidor.ringtones.videotomp3converter.cutter.view.Indicator;

import ae.AudioSource;
import ae.FileAudioSource;
import ae.SilenceSource;

import segment.AudioSegment;

import ringtone.fragments.RingtoneListFragment;

import model.RingtoneItem;

import files.FileUtils;

import zd.AudioCutter;

public class OnlineSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index of the row drawn with the selected look and pause icon, or -1 when no row has it. It
     * is set when a downloaded song is started from a cover tap, and notifyDataSetChanged then
     * redraws every row so only this one keeps that look.
     */
    public int selectedPosition = -1;
    /**
     * Set through setSource and passed to playSong; cover taps compare it with
     * AudioUtils.playingIndex to decide whether the player is on the current source.
     */
    int playingPosition = -1;
    String sourceLabel = "";
    /**
     * View type for the footer row; song rows use 0, so the two never collide.
     */
    private final int loadingViewType = 4;
    private Context context;
    private RingtoneListFragment songListFragment;
    AudioUtils audioHelper;
    AppPrefs storageHelper;
    /**
     * When true, the Use button cuts the selected loop and continues to the merger instead of
     * opening the editor.
     */
    boolean isPickMode;
    /**
     * Inputs for AudioCutter, read in order by cutAudio; prepareCut clears the list and adds
     * exactly one segment before each cut.
     */
    List<AudioSegment> segments = new ArrayList<>();
    private AudioCutter audioCutter = null;
    /**
     * Created empty by cutAudio in the output directory; finishSave renames outputFile to this
     * file and treats a true result as success.
     */
    File tempFile = null;
    /**
     * Built from the same output directory call and the temp file's name; it is deleted before
     * cutting and then used as the cutter's output path.
     */
    File outputFile;
    /**
     * Path of the song being cut, set in pick mode before prepareCut; openMerger sends it as
     * asso_path and reads its duration.
     */
    String sourcePath;

    public OnlineSongAdapter(Context context, RingtoneListFragment songListFragment, boolean isPickMode) {
        this.context = context;
        this.audioHelper = new AudioUtils();
        this.storageHelper = AppPrefs.getInstance(this.context);
        this.songListFragment = songListFragment;
        this.isPickMode = isPickMode;
    }

    /**
     * Fills one song row from the fragment's list at this position and sets click handlers that
     * capture this item and holder. Because the handlers are replaced on every bind, a recycled
     * row always acts on the item it currently shows.
     */
    private void bindSongItem(final SongViewHolder holder, final int position) {
        Log.d("ONCRE", "onBindViewHolder : " + position);
        final RingtoneItem item = songListFragment.songs.get(position);
        Glide.with(context).load(item.getImageUrl()).into(holder.coverImage);
        holder.titleView.setText(item.title);

        // A null or empty artist shows a fixed label; otherwise the name is prefixed, so artist
        // "x" shows as "@x".
        holder.subtitleView.setText(item.getArtistName() == null ||
                item.getArtistName().isEmpty() ? "Tune Studio" : "@" + item.getArtistName());

        holder.durationView.setVisibility(View.GONE);
        holder.useButton.setText("Cut");

        // The download layout and the Use layout are mutually exclusive: only one of them is
        // visible, chosen by isDownloaded.
        if (!item.isDownloaded) {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.useMusicLayout.setVisibility(View.GONE);
        } else {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.useMusicLayout.setVisibility(View.VISIBLE);
        }

        // Only the row equal to selectedPosition gets the selected cover, selected button and
        // pause icon; every other row is reset and its indicator hidden, which clears state left
        // over from recycling.
        if (selectedPosition == position) {
            holder.coverImage.setSelected(true);
            holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
            holder.playPauseIcon.setImageResource(R.drawable.new_ic_pause);
            Log.d("check", "T checked=" + selectedPosition + "  Position=" + position);
        } else {
            holder.coverImage.setSelected(false);
            holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));
            holder.playPauseIcon.setImageResource(R.drawable.new_ic_play);
            holder.indicator.setVisibility(View.GONE);
            Log.d("check", "F checked=" + selectedPosition + "  Position=" + position);
        }

        // For items not yet downloaded, the donut replaces the download icon while isDownloading
        // is set, so a tap cannot look available during a download.
        if (!item.isDownloaded) {
            Log.d("CCC", position + "isAvailableOffline==false");
            if (item.isDownloading) {
                Log.d("CCCCC", position + "isDownloading==true:::" + item.progress);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.donutProgress.setVisibility(View.VISIBLE);
                // progress is cast to int against the donut's max of 100 set in
                // SongViewHolder.
                holder.donutProgress.setProgress((int) item.progress);
            } else {
                Log.d("CCC", position + "isDownloading==false");
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.donutProgress.setVisibility(View.GONE);
            }
        }

        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use acts only while something is playing; otherwise a toast asks the user to
                // pick music first.
                if (((OnlineSongActivity) context).isPlaying()) {
                    if (((OnlineSongActivity) context).fromMerging) {
                        Log.e("After ", " 5 sec adter");
                        // In merging mode the loop must span at least 5000 ms, so loopStart 2000
                        // and loopEnd 6500 give 4500 and stop here with a toast.
                        if ((((OnlineSongActivity) context).loopEnd - ((OnlineSongActivity) context).loopStart) < 5000) {
                            Toast.makeText(context, "Please select minimum 5 second sound !", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Log.e("After ", " 5 sec before");
                    ((OnlineSongActivity) context).pausePlayer();

                    holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));

                    try {
                        // Pick mode records the source path before prepareCut, because openMerger
                        // reads it later. Otherwise the cache directory is emptied and
                        // EditingActivity opens with the EDIT action and the path in "uri".
                        // Exceptions from either branch, including IOException from prepareCut,
                        // are logged and go no further.
                        if (isPickMode) {
                            sourcePath = item.getPath();
                            prepareCut(position, item);
                        } else {
                            FileUtils.clearDirectory(context.getCacheDir());
                            System.gc();
                            Intent intent = new Intent(context, EditingActivity.class);
                            intent.setAction("android.intent.action.EDIT");
                            intent.putExtra("uri", item.getPath());
                            context.startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("Ringdroid", "Couldn't start editor");
                    }


                } else {
                    Toast.makeText(context, context.getString(R.string.first_sel_music), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Click listener for the cover image area
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download state is read again from the list at click time rather than from the
                // captured item.
                if (songListFragment.songs.get(position).isDownloaded) {

                    // For a row already selected, pausePlayer is called and the row then follows
                    // isPlaying() as it stands afterwards: pause icon and indicator if still
                    // playing, play icon otherwise.
                    if (holder.coverImage.isSelected()) {
                        ((OnlineSongActivity) context).pausePlayer();
                        if (((OnlineSongActivity) context).isPlaying()) {
                            holder.coverImage.setSelected(true);
                            holder.playPauseIcon.setImageResource(R.drawable.new_ic_pause);
                            holder.indicator.setVisibility(View.VISIBLE);
                        } else {
                            holder.coverImage.setSelected(false);
                            holder.indicator.setVisibility(View.GONE);
                            holder.playPauseIcon.setImageResource(R.drawable.new_ic_play);
                        }
                    } else {
                        Log.d("DDDUUUUU", "vvvvvvvvvvv_else" + holder.coverImage.isSelected());
                        holder.coverImage.setSelected(true);
                        // When the player is on the current source, it is paused first. If the
                        // last played index is this row, the row simply shows the pause look and
                        // returns without starting playback again.
                        if (AudioUtils.playingIndex == playingPosition) {
                            Log.d("DDDUUUUU", "vvvvvvvvvvv");
                            ((OnlineSongActivity) context).pausePlayer();
                            if (AudioUtils.lastIndex == position) {
                                Log.d("DDDUUUUU", "vvvvvvvvvvv1111");
                                holder.coverImage.setSelected(true);
                                holder.indicator.setVisibility(View.VISIBLE);
                                holder.playPauseIcon.setImageResource(R.drawable.new_ic_pause);
                                return;
                            }
                        }
                        ((OnlineSongActivity) context).resetPlayingItemView();
                        selectedPosition = position;
                        ((OnlineSongActivity) context).playSong(item, position, playingPosition);
                        notifyDataSetChanged();
                    }
                } else {

                    // Without connectivity nothing happens. isDownloading is set before
                    // downloadSong so repeated taps on this item do not request the same download
                    // twice.
                    if (!new AudioUtils().checkConnectivity(context, true)) return;
                    Log.d("SONGGGGG", "find_uri" + item.downloadUrl);
                    Log.d("SONGGGGG", "if false find_uri" + item.downloadUrl);
                    if (!item.isDownloading) {
                        item.isDownloading = true;
                        songListFragment.downloadSong(item.downloadUrl, item.title);
                    }
                }
            }
        });

        // Click listener for download icon specifically
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same download start as the not-downloaded branch of the cover tap, guarded by
                // the same connectivity check and isDownloading flag.
                if (!new AudioUtils().checkConnectivity(context, true)) return;
                Log.d("SONGGGGG", "find_uri" + item.downloadUrl);
                Log.d("SONGGGGG", "if false find_uri" + item.downloadUrl);
                if (!item.isDownloading) {
                    item.isDownloading = true;
                    songListFragment.downloadSong(item.downloadUrl, item.title);
                }
            }
        });
    }


    /**
     * Footer row holding the spinner shown while a page loads and the retry button shown after a
     * failed load.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        Button retryButton;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            retryButton = view.findViewById(R.id.btnRetry);
        }
    }

    /**
     * loadFailed decides between retry and spinner. A retry tap switches to the spinner at once
     * and asks the fragment for the next page; the row is redrawn by later binds.
     */
    private void bindLoadingItem(LoadingViewHolder holder) {

        if (songListFragment.loadFailed) {
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.retryButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        holder.retryButton.setOnClickListener(view -> {
            holder.retryButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            songListFragment.loadMoreSongs();
        });
    }


    /**
     * Returns the duration in milliseconds, or 0 when neither method yields one. The string is
     * parsed as a Uri and read with MediaMetadataRetriever; any Throwable there is logged and the
     * retriever released. The finally block falls back to MediaPlayer.create whenever the duration
     * is still 0 or less, and releases that player after reading it.
     */
    private long getDurationMs(Context context, String pathOrUri) {
        long durationMs = 0L;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            Uri uri = Uri.parse(pathOrUri);
            mmr.setDataSource(context, uri);
            String dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(dur)) durationMs = Long.parseLong(dur);
            mmr.release();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                mmr.release();
            } catch (IOException ignored) {
            }
        } finally {
            // Fall back to MediaPlayer when the retriever gave no duration
            if (durationMs <= 0L) {
                MediaPlayer mp = MediaPlayer.create(context, Uri.parse(pathOrUri));
                if (mp != null) {
                    try {
                        durationMs = mp.getDuration();
                    } finally {
                        mp.release();
                    }
                }
            }
        }
        return durationMs;
    }


    /**
     * Sets up a cut of the current segments into a new mp3 in the output directory, then runs it
     * with a horizontal progress dialog. Errors while adding inputs or setting the listener are
     * logged, and the cut is still attempted. The dialog is shown only after start() returns.
     */
    private void cutAudio(String path, String title) {
        try {
            tempFile = File.createTempFile("RING_" + System.currentTimeMillis(), ".mp3", AppStorage.getOutputDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses the same name as the temp file in the output directory; the delete below frees the
        // path for the cutter's output.
        outputFile = new File(AppStorage.getOutputDir(), tempFile.getName());

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.cutting_audio));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the dialog stays until finishSave dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        try {
            // Overwrite if needed
            outputFile.delete();
            audioCutter = new AudioCutter(outputFile.getAbsolutePath());

            // Each segment with a path becomes a FileAudioSource limited to its start and end in
            // microseconds and given its duration. A segment without a path becomes a fixed-length
            // SilenceSource.
            for (AudioSegment audioSegment : segments) {
                AudioSource audioInput;
                if (audioSegment.getPath() != null) {
                    audioInput = new FileAudioSource(audioSegment.getPath(), null);
                    ((FileAudioSource) audioInput).setDecoderEnd(audioSegment.getEndTimeUs());
                    ((FileAudioSource) audioInput).setDecoderStart(audioSegment.getStartTimeUs());
                    ((FileAudioSource) audioInput).setDuration(audioSegment.getDuration());
                } else {
                    audioInput = new SilenceSource(5000000L);
                }
                Log.d("TagCheck", "audioInput->" + new Gson().toJson(audioInput));
                audioCutter.addInput(audioInput);
            }

        } catch (Exception e) {
            Log.d("TagCheck", "Exception->" + e.getMessage());
            e.printStackTrace();
        }

        try {
            Log.e("hOutputPath", ">>" + outputFile.exists());
            Log.e("hOutputPath", ">>" + outputFile.getAbsolutePath());
            audioCutter.setMode(AudioCutter.CutMode.SEQUENTIAL);
            // Callbacks are posted to the UI thread through the host activity, since the dialog
            // may only be changed there.
            audioCutter.setListener(new AudioCutter.CutProgressListener() {
                @Override
                public void onProgress(double progress) {
                    ((OnlineSongActivity) context).runOnUiThread(() -> {
                        updateProgress(progressDialog, progress);
                    });

                }

                @Override
                public void onComplete() {
                    ((OnlineSongActivity) context).runOnUiThread(() -> {
                        finishSave(progressDialog);
                    });
                }
            });
        } catch (Exception e) {
            Log.d("TagCheck", "Exception->" + e.getMessage());
            e.printStackTrace();

        }

        try {
            // prepare must come before start. On IOException the cutter is released and no dialog
            // is shown.
            audioCutter.prepare();
            audioCutter.start();
            progressDialog.show();
        } catch (IOException e) {
            audioCutter.release();
        }

    }

    private void finishSave(ProgressDialog progressDialog) {
        // The finished output replaces the temp file; on failure the dialog is closed and a toast
        // is shown.
        if (outputFile.renameTo(tempFile)) {
            // Progress is forced to 100 before closing, then the merger opens on the renamed
            // file's path.
            progressDialog.setProgress(100);
            progressDialog.dismiss();
            openMerger(tempFile.getAbsolutePath());
        } else {
            progressDialog.dismiss();
            Toast.makeText(context, context.getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a 0..1 fraction to the dialog's 0..100 scale, for example 0.37 becomes 37; the cast
     * truncates, so 0.999 becomes 99.
     */
    private static void updateProgress(ProgressDialog dialog, double progress) {
        dialog.setProgress((int) (progress * 100));
    }

    /**
     * Reads the file's duration in milliseconds from metadata, replaces segments with one segment
     * over the loop range, and starts the cut. The loop bounds are held in milliseconds and become
     * microseconds here, so loopStart 2000 becomes 2000000. A missing duration key makes the parse
     * throw before any cut starts.
     */
    public void prepareCut(int position, RingtoneItem item) throws IOException {

        String filePath = item.getPath();
        String outputFileName = item.getFileName();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        long duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        retriever.release();
        segments.clear();
        AudioSegment audioSegment = new AudioSegment();
        audioSegment.setPath(filePath);
        audioSegment.setDuration(duration);
        audioSegment.setStartTimeUs(((OnlineSongActivity) context).loopStart * 1000L);
        audioSegment.setEndTimeUs(((OnlineSongActivity) context).loopEnd * 1000L);
        segments.add(audioSegment);
        cutAudio(filePath, outputFileName);
    }


    /**
     * Passes the cut file, the source path, the loop bounds in milliseconds, offset 0 and the
     * source's full duration from getDurationMs. It then finishes the host activity, so returning
     * from the merger does not land back on this list.
     */
    public void openMerger(String outputPath) {
        Intent intent = new Intent(context, MergerActivity.class);
        intent.putExtra("uri", outputPath);
        intent.putExtra("asso_path", sourcePath);
        intent.putExtra("from_time", ((OnlineSongActivity) context).loopStart);
        intent.putExtra("to_time", ((OnlineSongActivity) context).loopEnd);
        intent.putExtra("offset", 0);
        intent.putExtra("duration", getDurationMs(context, sourcePath));
        context.startActivity(intent);
        ((OnlineSongActivity) context).finish();
    }

    /**
     * Looks up every row view once; the donut max of 100 matches the percentage values that
     * bindSongItem passes to it.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView, subtitleView, useButton, durationView;
        protected ImageView coverImage, downloadIcon, playPauseIcon;
        protected LinearLayout imageLayout, downloadLayout, useMusicLayout;
        protected DonutProgress donutProgress;
        private Indicator indicator;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvMusicName);
            subtitleView = (TextView) itemView.findViewById(R.id.tvMusicSubTittle);
            coverImage = (ImageView) itemView.findViewById(R.id.image_content);
            useButton = (TextView) itemView.findViewById(R.id.tvUseMusic);
            durationView = (TextView) itemView.findViewById(R.id.tvMusicEndTime);

            imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.ll_download);
            useMusicLayout = (LinearLayout) itemView.findViewById(R.id.llUseMusic);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_dowload);
            playPauseIcon = (ImageView) itemView.findViewById(R.id.ivPopularPlayPause);
            donutProgress = (DonutProgress) itemView.findViewById(R.id.donut_progress);
            indicator = (Indicator) itemView.findViewById(R.id.indicator);

            donutProgress.setMax(100);
        }
    }


    /**
     * Called by the host to record which source and index are playing; cover taps read the stored
     * position.
     */
    public void setSource(String source, int position) {
        sourceLabel = source;
        playingPosition = position;
    }

    @Override
    public int getItemCount() {
        boolean areAllLoaded = songListFragment.allLoaded;
        int songCount = songListFragment.songs.size();
        // One extra row past the songs holds the loading/retry footer while more pages may follow;
        // with allLoaded set the list ends at the last song.
        return areAllLoaded ? songCount : (songCount + 1);
    }

    @Override
    public int getItemViewType(int position) {
        int songsCount = songListFragment.songs.size();
        // Any position past the last song is the footer, so with 20 songs and more to load,
        // position 20 is the footer row.
        if (position >= songsCount) {
            return loadingViewType;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, which onCreateViewHolder chose from
        // getItemViewType.
        int itemViewType = holder.getItemViewType();
        if (itemViewType == loadingViewType) {
            bindLoadingItem((LoadingViewHolder) holder);
        } else {
            bindSongItem((SongViewHolder) holder, position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated against the parent without attaching, so the parent's layout
        // params apply and the RecyclerView adds the view itself.
        if (viewType == loadingViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ringtone_item, parent, false);
            return new SongViewHolder(itemView);
        }
    }
}
