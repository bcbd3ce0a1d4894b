/*
 * Shows the songs of one folder in a RecyclerView, with title search across the whole library,
 * tap-to-play rows and a "use" action that either opens an editor or cuts the chosen range of a
 * song into a new file. The constructor takes its lists from the host MyMusicActivity, getFilter
 * swaps the shown list, and onBindViewHolder draws each row from that list and from selection
 * state kept in static MyMusicActivity fields. A use tap runs cutSong, which builds one
 * AudioSegment, then cutAudio, which drives an AudioCutter whose listener posts progress and
 * completion to the UI thread. On completion, finishSuccess and startNextActivity hand the new
 * file to an upload or merge screen. The fields tempFile, outputFile and assoPath carry state
 * between these steps, so each must be set before the cutter finishes.
 */
package app.music.list;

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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;

import app.ringtone.util.AppStorage;
import app.ringtone.util.AudioUtils;

import ae.AudioSource;
import ae.FileAudioSource;
import ae.SilenceSource;

import model.SongInfo;
import files.FileUtils;
import fragment.SongListFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.EditingActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.MergerActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.UploadSongActivity;
import valvidor.ringtones.videotomp3converter.cutter.newmymusic.MyMusicActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.Indicator;

import segment.AudioSegment;

import zd.AudioCutter;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private MyMusicActivity activity;
    private RequestManager requestManager;
    /**
     * Row images are picked by position modulo the array length, so the 19 entries repeat down a
     * long list.
     */
    private Integer[] thumbnails = new Integer[]{
            R.drawable.music_one,
            R.drawable.music_two,
            R.drawable.music_three,
            R.drawable.music_four,
            R.drawable.music_six,
            R.drawable.music_seven,
            R.drawable.music_eight,
            R.drawable.music_nine,
            R.drawable.music_ten,
            R.drawable.music_eleven,
            R.drawable.music_twel,
            R.drawable.music_thteen,
            R.drawable.music_forteen,
            R.drawable.music_fifteen,
            R.drawable.music_sixteen,
            R.drawable.music_seventeen,
            R.drawable.music_eight,
            R.drawable.music_twenty,
            R.drawable.music_two,
    };
    /**
     * songs is this folder's list and allSongs the whole library; a search scans allSongs, while
     * an empty query brings back songs.
     */
    List<SongInfo> songs, allSongs;
    /**
     * The list the RecyclerView actually shows; it starts as songs and only publishResults
     * replaces it.
     */
    List<SongInfo> filteredSongs;
    SongListFragment fragment;
    /**
     * Path of the song last chosen with "use"; startNextActivity reads it after the cut completes,
     * both as an extra and to measure the song's duration.
     */
    String assoPath;

    /**
     * tempFile gets a unique name from createTempFile; outputFile is built from the same directory
     * and that name, so both point at one path.
     */
    File tempFile;
    File outputFile;


    Context context;

    /**
     * A new cutter is built for every cut; cutSegments is cleared and refilled by cutSong before
     * each one.
     */
    private AudioCutter cutter = null;
    List<AudioSegment> cutSegments = new ArrayList<AudioSegment>();

    /**
     * Calls fragment.getFolderId() and reads activity.songsByFolder and activity.allSongs, so the
     * fragment must be non-null and the activity's lists filled first. If the folder id has no
     * entry, songs is null and getItemCount reports 0.
     */
    public MusicListAdapter(SongListFragment fragment, MyMusicActivity activity, Context context) {
        this.fragment = fragment;
        this.activity = activity;
        this.context = context;
        Log.d("EPEP", "FRG = " + (fragment == null ? "mFragment == null" : "mFragment != null"));
        Log.d("EPEP", "ID = " + fragment.getFolderId());
        songs = activity.songsByFolder.get(fragment.getFolderId());
        allSongs = activity.allSongs;
        filteredSongs = songs;
        requestManager = Glide.with(activity);
    }


    /**
     * Returns the duration in milliseconds. It first tries the metadata key, e.g. "183000" gives
     * 183000. If that string is empty or any step throws, duration stays 0 and MediaPlayer is
     * tried. If MediaPlayer.create returns null, the result is 0.
     */
    private long readDuration(String tempPath) {
        long duration = 0;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(activity, Uri.parse(tempPath));
            String durationStr = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(durationStr)) {
                duration = Long.parseLong(durationStr);
            }
            mediaMetadataRetriever.release();
        } catch (Throwable e) {
            // handled by the MediaPlayer fallback below
        }
        // Fall back to MediaPlayer when the metadata gives no duration.
        if (duration <= 0) {
            MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(tempPath));
            if (mp != null) {
                try {
                    duration = mp.getDuration();
                } finally {
                    // The finally block releases the player even when getDuration throws.
                    mp.release();
                }
            }
        }
        return duration;
    }

    /**
     * Runs one cut of cutSegments into a fresh file. It creates the temp name, turns each segment
     * into an input, sets the mode and listener, then prepares and starts. The result arrives
     * later through the listener callbacks.
     */
    private void cutAudio(String originalPath, String originalName) {

        try {
            // The prefix includes the current time in milliseconds and createTempFile adds its own
            // unique part, so repeated cuts never collide on a name.
            tempFile = File.createTempFile("RING_" + System.currentTimeMillis(), ".mp3", AppStorage.getOutputDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputFile = new File(AppStorage.getOutputDir(), tempFile.getName());


        // A horizontal bar with the default maximum of 100, fed as a percentage by updateProgress;
        // setCancelable(false) keeps the user on this screen until finishSuccess dismisses it.
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(activity.getResources().getString(R.string.cutting_audio));
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        pd.setProgress(0);

        try {
            // Removes the empty file that createTempFile just made, so no file exists at that path
            // when the cutter is built.
            outputFile.delete();
            cutter = new AudioCutter(outputFile.getAbsolutePath());
            AudioSource audioInput;
            // A segment with a path becomes a FileAudioSource bounded by its start and end in
            // microseconds plus its start offset; one without a path becomes a SilenceSource of
            // 5000000. cutSong always sets a path.
            for (final AudioSegment cutSegment : cutSegments) {
                if (cutSegment.getPath() != null) {
                    FileAudioSource fileAudioInput = new FileAudioSource(cutSegment.getPath(), null);
                    fileAudioInput.setStartOffset(cutSegment.getStartOffset());
                    fileAudioInput.setDecoderStart(cutSegment.getStartTimeUs());
                    fileAudioInput.setDecoderEnd(cutSegment.getEndTimeUs());
                    Log.d("TagCheck", "Startgg->" + cutSegment.getStartTimeUs());
                    Log.d("TagCheck", "Endgg->" + cutSegment.getEndTimeUs());
                    Log.d("TagCheck", "longStartOffset->" + cutSegment.getStartOffset());
                    Log.d("TagCheck", "GeneralAudioInput->" + new Gson().toJson(fileAudioInput));
                    Log.d("TagCheck", "getStartTimeUs->" + fileAudioInput.getDecoderStart());
                    audioInput = fileAudioInput;
                } else {
                    audioInput = new SilenceSource(5000000L);
                }
                Log.d("TagCheck", "audioInput->" + new Gson().toJson(audioInput));
                cutter.addInput(audioInput);
            }
        } catch (Exception e) {
            Log.d("TagCheck", "Exception->" + e.getMessage());
            e.printStackTrace();
        }

        try {
            Log.e("hOutputPath", ">>" + outputFile.exists());
            Log.e("hOutputPath", ">>" + outputFile.getAbsolutePath());
            cutter.setMode(AudioCutter.CutMode.SEQUENTIAL);
            // The callbacks go through runOnUiThread because the dialog and the next-screen launch
            // must run on the UI thread.
            cutter.setListener(new AudioCutter.CutProgressListener() {
                @Override
                public void onProgress(double progress) {
                    activity.runOnUiThread(() -> updateProgress(pd, progress));
                }

                @Override
                public void onComplete() {
                    activity.runOnUiThread(() -> finishSuccess(pd));
                }
            });
        } catch (Exception e) {
            Log.d("TagCheck", "Exception->" + e.getMessage());
            e.printStackTrace();
        }

        try {
            // The dialog is shown only after start returns. On an IOException the cutter is
            // released and no dialog appears; other exceptions reach the caller, and the use-click
            // handler catches them.
            cutter.prepare();
            cutter.start();
            pd.show();
        } catch (IOException e) {
            cutter.release();
        }

    }

    private static void updateProgress(ProgressDialog pd, double progress) {
        // Turns a fraction into a whole percentage by truncation, e.g. 0.375 gives 37.
        int percent = (int) (progress * 100);
        pd.setProgress(percent);
    }

    private void finishSuccess(ProgressDialog pd) {
        // The cut is accepted only if renameTo succeeds. Otherwise a save_error toast is shown and
        // startNextActivity is not called.
        if (outputFile.renameTo(tempFile)) {
            pd.setProgress(100);
            pd.dismiss();
            startNextActivity(tempFile.getAbsolutePath());
        } else {
            Toast.makeText(activity, activity.getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * In the upload flow, the cut file's absolute path goes out as F_PATH and the host activity
     * finishes. Otherwise MergerActivity gets the cut file, the original path, the range in ms,
     * offset 0 and the original's duration. That duration comes from readDuration, which runs on
     * the UI thread.
     */
    private void startNextActivity(String path) {
        if (activity.isComeFromUpload) {
            Intent intent = new Intent(activity, UploadSongActivity.class);
            intent.putExtra("F_PATH", new File(path).getAbsolutePath());
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, MergerActivity.class);
            intent.putExtra("uri", path);
            intent.putExtra("asso_path", assoPath);
            intent.putExtra("from_time", activity.startPosition);
            intent.putExtra("to_time", activity.endPosition);
            intent.putExtra("offset", 0);
            intent.putExtra("duration", readDuration(assoPath));
            activity.startActivity(intent);
        }
    }

    /**
     * Prints hours, minutes and the seconds left after whole minutes, e.g. 75000 ms gives
     * 00:01:15.
     */
    public String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }


    /**
     * Reads the file's duration from its metadata, then builds one segment over the activity's
     * selected range. The range is converted from milliseconds to microseconds, e.g. 12000–27000
     * ms becomes 12,000,000–27,000,000 µs.
     */
    public void cutSong(int position, SongInfo song) throws IOException {
        String originalSongPath = song.getPath();
        String originalSongName = song.getTitle();

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(originalSongPath);
        long duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        mmr.release();


        Log.e("DIFFRENCE", " >>>>" + song.getDuration());
        Log.e("DIFFRENCE", " >>>>" + activity.startPosition);
        Log.e("DIFFRENCE", " >>>>" + activity.endPosition);
        Log.d("TagCheck", "B Start->" + activity.startPosition);
        Log.d("TagCheck", "B End->" + activity.endPosition);

        // Without the clear, segments from an earlier use would be cut again ahead of this one.
        cutSegments.clear();
        AudioSegment audioSegment = new AudioSegment();
        audioSegment.setPath(originalSongPath);
        audioSegment.setDuration(duration);
        audioSegment.setStartTimeUs(activity.startPosition * 1000L);
        audioSegment.setEndTimeUs(activity.endPosition * 1000L);
        cutSegments.add(audioSegment);

        Log.d("TagCheck", "Start->" + activity.startPosition * 1000L);
        Log.d("TagCheck", "End->" + activity.endPosition * 1000L);

        cutAudio(originalSongPath, originalSongName);
    }

    @Override
    public int getItemCount() {
        // When filteredSongs is null the exception is caught, so the list shows no rows.
        try {
            return filteredSongs.size();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Matching is a case-insensitive substring test on the
        // title, e.g. "LOVE" matches "Endless love".
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                // Runs on the filter's thread: the shown list changes only in publishResults.
                List<SongInfo> results;
                // An empty query returns this folder's list, not allSongs, so clearing the search
                // returns to the folder view.
                if (query.isEmpty()) {
                    results = songs;
                } else {
                    List<SongInfo> filteredList = new ArrayList<>();
                    for (SongInfo song : allSongs) {
                        if (song.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(song);
                        }
                    }
                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread, so the shown list is swapped and every row
                // rebound together.
                filteredSongs = (ArrayList<SongInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        SongViewHolder holder1 = (SongViewHolder) holder;
        // For example, position 20 uses index 20 % 19 = 1, the second thumbnail.
        int thumb = thumbnails[position % thumbnails.length];
        Glide.with(activity).load(thumb).placeholder(R.drawable.music_eight).into(holder1.imageView);

        SongInfo song = filteredSongs.get(position);

        holder1.endTimeText.setText(formatTime(song.getDuration()));
        holder1.titleText.setText(song.getTitle());

        // Rows whose selection is fixed skip this block and keep the view state they already have.
        if (!song.isSelectionFixed()) {

            // In the first folder a currentSongIndex of 0 stands for no choice yet, so the first
            // shown song's id becomes the current one and that row is highlighted.
            if (fragment.getFolderPosition() == 0 && MyMusicActivity.currentSongIndex == 0)
                MyMusicActivity.currentSongIndex = filteredSongs.get(0).getId();

            // Only the row whose song id equals currentSongIndex is highlighted. Both branches set
            // every view, because holders are reused and would otherwise keep an old row's state.
            if (MyMusicActivity.currentSongIndex != filteredSongs.get(position).getId()) {
                Log.d("checkkkkk", "setSelected(false)");
                holder1.imageView.setSelected(false);
                holder1.useSongLayout.setSelected(false);
                holder1.useSongLayout.setVisibility(View.GONE);
                holder1.useText.setSelected(false);
                holder1.selectorLayout.setSelected(false);
                holder1.indicator.setVisibility(View.GONE);
            } else {
                Log.d("checkkkkk", "setSelected(true)");
                holder1.imageView.setSelected(true);
                holder1.useSongLayout.setSelected(true);
                holder1.useText.setSelected(true);
                holder1.selectorLayout.setSelected(true);
                holder1.indicator.setVisibility(View.VISIBLE);
                holder1.useSongLayout.setVisibility(View.VISIBLE);

            }

        }


        // The action needs a song playing. In the merge flow the range must be at least 5000 ms.
        // Playback is then toggled and the row cleared, and the song goes to the cutter for
        // merging, to EditingActivity normally, or to the cutter for upload if the range is
        // 10000–30000 ms. For example, an 8000 ms range passes the merge check but is refused in
        // the upload flow.
        holder1.useText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isMusicPlaying()) {
                    if (activity.isComeFromMerging && (activity.endPosition - activity.startPosition) < 5000) {
                        Toast.makeText(context, "Please select minimum 5 second sound !", Toast.LENGTH_LONG).show();
                    } else {
                        activity.togglePlayback();
                        activity.clearSelectedRow();
                        // Must be set before cutSong, because startNextActivity reads it only
                        // after the cut completes.
                        assoPath = song.getPath();

                        try {
                            // Records the chosen song's URI in the static AudioUtils.pendingUri
                            // before any branch runs.
                            AudioUtils.pendingUri = song.getUri();
                            if (activity.isComeFromMerging) {
                                cutSong(0, song);
                            } else {
                                if (!activity.isComeFromUpload) {
                                    // Empties the app's cache directory before the editor opens.
                                    FileUtils.clearDirectory(activity.getCacheDir());
                                    System.gc();
                                    Intent intent = new Intent(activity, EditingActivity.class);
                                    intent.setAction(Intent.ACTION_EDIT);
                                    intent.putExtra("uri", assoPath);
                                    activity.startActivity(intent);
                                } else {
                                    activity.cutterMainLayout.setVisibility(View.GONE);
                                    activity.clearSelectedRow();
                                    // Resets the static current item to -1, so no row matches it
                                    // afterwards.
                                    MyMusicActivity.currentItemPosition = -1;
                                    long diff = activity.endPosition - activity.startPosition;
                                    if (diff < 10000 || diff > 30000) {
                                        Toast.makeText(context, "Please select minimum 10 and maximum 30 second sound!", Toast.LENGTH_LONG).show();
                                    } else {
                                        cutSong(0, song);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Ringdroid",
                                    "Couldn't start editor");
                        }

                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.first_sel_music), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // If the row's image is already selected, playback is toggled and the row's views follow
        // the new playing state. Otherwise, in the folder that is already playing, the item that
        // is already current is toggled and highlighted in place. Any other song is played with
        // playSong and all rows rebound so the highlight moves.
        holder1.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DDDUUUUU", "vvvvvvvvvvv" + holder1.imageView.isSelected());
                if (holder1.imageView.isSelected()) {
                    Log.d("DDDUUUUU", "vvvvvvvvvvv_if" + holder1.imageView.isSelected());
                    activity.togglePlayback();
                    if (activity.isMusicPlaying()) {
                        holder1.imageView.setSelected(true);
                        holder1.useSongLayout.setSelected(true);
                        holder1.useText.setSelected(true);
                        holder1.selectorLayout.setSelected(true);
                        holder1.indicator.setVisibility(View.VISIBLE);
                        holder1.useSongLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder1.imageView.setSelected(false);
                        holder1.useSongLayout.setSelected(false);
                        holder1.useText.setSelected(false);
                        holder1.indicator.setVisibility(View.GONE);
                        holder1.useSongLayout.setVisibility(View.GONE);
                        holder1.selectorLayout.setSelected(false);
                    }
                } else {
                    Log.d("DDDUUUUU", "vvvvvvvvvvv_else" + holder1.imageView.isSelected());
                    holder1.imageView.setSelected(true);
                    if (MyMusicActivity.currentFolderPosition == fragment.getFolderPosition()) {
                        Log.d("DDDUUUUU", "vvvvvvvvvvv");
                        activity.togglePlayback();
                        // position is the value captured at bind time; notifyDataSetChanged
                        // rebinds rows, so it is refreshed after list changes.
                        if (MyMusicActivity.currentItemPosition == position) {
                            Log.d("DDDUUUUU", "vvvvvvvvvvv1111");
                            holder1.imageView.setSelected(true);
                            holder1.useSongLayout.setSelected(true);
                            holder1.useText.setSelected(true);
                            holder1.selectorLayout.setSelected(true);
                            holder1.indicator.setVisibility(View.VISIBLE);
                            holder1.useSongLayout.setVisibility(View.VISIBLE);
                        } else {
                            activity.clearSelectedRow();
                            activity.playSong(filteredSongs.get(position), position);
                            notifyDataSetChanged();
                        }
                    } else {
                        activity.clearSelectedRow();
                        activity.playSong(filteredSongs.get(position), position);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the single row_music_local layout, so viewType is never read.
        try {
            Log.d("EPEP", "onCreateViewHolder()");
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_local, parent, false);
            return new SongViewHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up each row view once at creation; onBindViewHolder reuses these references for every
     * song bound to the holder.
     */
    public static class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleText, endTimeText;
        protected LinearLayout imageLayout;
        protected ImageView imageView;
        ImageView playPauseIcon;

        TextView useText;
        LinearLayout useSongLayout;
        RelativeLayout selectorLayout;
        Indicator indicator;

        public SongViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txt_song_name);
            useText = view.findViewById(R.id.txt_use_song);
            endTimeText = view.findViewById(R.id.txt_song_endtime);
            imageView = view.findViewById(R.id.img_content);
            imageLayout = view.findViewById(R.id.llt_image_layout);
            playPauseIcon = view.findViewById(R.id.img_popular_play_pause);
            useSongLayout = view.findViewById(R.id.llUseSong);
            selectorLayout = view.findViewById(R.id.music_selector);
            indicator = view.findViewById(R.id.indicator);
        }
    }
}
