/*
 * Shows the videos of one folder as a grid of Glide-loaded thumbnails with formatted durations,
 * taking that folder's list from the GetVideoActivity's videosByFolder by the fragment's folder
 * key. Tapping a video records its URI and file path in AudioUtils' static fields, opens it once
 * with MediaMetadataRetriever to check it can be read, and then starts VideoToAudioActivity with
 * the URI and a JSON-serialized TrimOption in DEFAULT mode. If any step throws, a short toast
 * appears instead and no activity starts.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.util.AudioUtils;
import model.VideoItem;

import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;

import fragments.VideoListFragment;

import java.util.List;

import trim.ConversionMode;
import trim.TrimOption;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.video.GetVideoActivity;
import valvidor.ringtones.videotomp3converter.cutter.video.videoeditor.VideoToAudioActivity;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ItemViewHolder> {
    /**
     * Replaced with a new DEFAULT-mode option on every tap and serialized into the launching
     * intent.
     */
    public TrimOption trimConfig;
    List<VideoItem> allItems;
    Context context;
    /**
     * The list actually bound; it starts as the folder's list and may be null, in which case
     * getItemCount reports 0.
     */
    List<VideoItem> currentItems;
    VideoListFragment folder;
    List<VideoItem> folderItems;
    /**
     * Created from the activity, so thumbnail loads are tied to that activity's lifecycle.
     */
    private final RequestManager requestManager;
    private final GetVideoActivity activity;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView durationText;
        protected LinearLayout layout;
        protected ImageView thumbnail;

        public ItemViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.image_content);
            this.layout = (LinearLayout) view.findViewById(R.id.image_layout);
            this.durationText = (TextView) view.findViewById(R.id.tv_duration);
        }
    }

    public VideoListAdapter(VideoListFragment folder, GetVideoActivity getVideoActivity,Context context) {
        this.folder = folder;
        this.activity = getVideoActivity;
        this.context=context;
        // Looks up this folder's videos by the fragment's key; a missing entry leaves currentItems
        // null and the grid empty.
        this.folderItems = getVideoActivity.videosByFolder.get(folder.getFolderKey());
        this.allItems = getVideoActivity.videos;
        this.currentItems = this.folderItems;
        this.requestManager = com.bumptech.glide.Glide.with(getVideoActivity);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, zero-padding each to two digits and
     * printing hours only when nonzero; 3725000 ms gives 1, 2 and 5, so "01:02:05", while 65000 ms
     * gives "01:05".
     */
    public String formatDuration(long videoDuration) {
        long sec = (videoDuration / 1000) % 60;
        // The modulo keeps minutes under 60 because full hours are counted separately below.
        long min = (videoDuration / 60000) % 60;
        long hour = videoDuration / 3600000;
        StringBuilder durationBuilder = new StringBuilder();
        if (hour > 0) {
            durationBuilder.append(hour == 0 ? "00" : hour < 10 ? String.valueOf("0" + hour) : String.valueOf(hour)).append(":");
        }
        durationBuilder.append(min == 0 ? "00" : min < 10 ? String.valueOf("0" + min) : String.valueOf(min)).append(":");
        durationBuilder.append(sec == 0 ? "00" : sec < 10 ? String.valueOf("0" + sec) : String.valueOf(sec));
        return durationBuilder.toString();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final VideoItem video = this.currentItems.get(position);
        Log.d("mMusicItem", "onClick: " + video.getUrl());
        // The same URI serves as both the thumbnail source and the video handed to the converter.
        this.requestManager.load(video.getImageUri()).into(holder.thumbnail);
        holder.durationText.setText(formatDuration(video.getDuration()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // These shared static fields are set before the readability check, so they
                    // hold this video even when the check fails and the toast shows.
                    AudioUtils.lastPlayedUri = video.getImageUri();
                    AudioUtils.lastPath =AudioUtils.getFilePathFromUri(context , video.getImageUri());

                    // Opening the URI here acts as a probe: if setDataSource throws, the outer
                    // catch shows the toast and no activity starts; the finally block releases the
                    // retriever either way.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(activity, video.getImageUri());
                    } finally {
                        retriever.release();
                    }
                    // Serializes the trim option to JSON because the intent carries it as a string
                    // extra.
                    Gson gson = new Gson();
                    trimConfig = new TrimOption();
                    trimConfig.mode = ConversionMode.DEFAULT;
                    Intent intent = new Intent(activity, VideoToAudioActivity.class);
                    // The URI travels as a string in trim_video_uri, alongside the fixed Time,
                    // IsVideoTrimmer and trim_video_option extras read by VideoToAudioActivity.
                    intent.putExtra("trim_video_uri", video.getImageUri().toString());

                    intent.putExtra("Time", 30);
                    intent.putExtra("IsVideoTrimmer", 2);
                    intent.putExtra("trim_video_option", gson.toJson(trimConfig));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(activity, "Video Not Supported!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            Log.d("EPEP", "onCreateViewHolder()");
            // Inflates from the parent's own context, not the stored one, and does not attach,
            // leaving that to RecyclerView.
            View inflate =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_online_video_item_video, viewGroup, false);
            return new ItemViewHolder(inflate);
        }catch ( Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a folder key that had no list in the activity's map.
        if (this.currentItems == null) {
            return 0;
        }
        return this.currentItems.size();
    }
}
