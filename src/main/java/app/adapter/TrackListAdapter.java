/*
 * Shows a drag-reorderable list of Track rows, each with a play/pause toggle, a start/end range
 * bar, a volume bar, and edit and delete buttons. Playback state is static, so it is shared by
 * every instance: one MediaPlayer plus the index of the row flagged as playing. Starting a track
 * stops the one that is playing. Each row's playing flag decides its icon on the next bind. Range
 * and volume changes are written straight into the Track objects. Edit and delete only pass the
 * row position to the callbacks given to the constructor.
 */
package app.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import com.woxthebox.draglistview.DragItemAdapter;

import app.ringtone.util.AppStorage;

import java.util.List;

import ld.RangeSeekBar;

import valvidor.ringtones.videotomp3converter.cutter.R;

import model.Track;
import wc.ValueCallback;

public class TrackListAdapter extends DragItemAdapter<Track, TrackListAdapter.TrackViewHolder> {

    /**
     * -1 means no row is flagged as playing; any other value is an index into mItemList.
     */
    private static int playingIndex = -1;
    private static MediaPlayer currentPlayer;
    /**
     * Each callback receives the row position that was tapped.
     */
    private ValueCallback<Integer> deleteCallback, editCallback;

    int layoutId;
    int dragHandleId;
    boolean dragEnabled;

    /**
     * This array is paired with tintColors by index: position 7 gives 7 % 5 = 2, so the row gets a
     * "#FAEBE8" background and a "#ED472D" play tint.
     */
    private String[] backgroundColors = {"#CFECF4", "#EEF7E3", "#FAEBE8", "#E8E6F6", "#FDF5E4"};
    private String[] tintColors = {"#20A0C7", "#7FC31E", "#ED472D", "#4431C8", "#E6A128"};


    public TrackListAdapter(List<Track> list, int layoutId, int dragHandleId, boolean dragEnabled, ValueCallback<Integer> deleteCallback, ValueCallback<Integer> editCallback) {
        this.layoutId = layoutId;
        this.dragHandleId = dragHandleId;
        this.dragEnabled = dragEnabled;
        // The given list becomes the backing list, and the range and volume edits change its Track
        // objects in place.
        setItemList(list);
        this.deleteCallback = deleteCallback;
        this.editCallback = editCallback;

    }

    @Override
    public long getUniqueItemId(int position) {
        // The drag library needs a stable id per item, so the track's own id is used rather than
        // its position.
        return mItemList.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only handed back for the
        // same position.
        return position;
    }

    /**
     * Stops, resets and releases the shared player only while it is playing, then clears the
     * reference in every case. Row flags and playingIndex are left as they are.
     */
    public void stopPlayback() {
        if (currentPlayer != null) {
            if (currentPlayer.isPlaying()) {
                currentPlayer.stop();
                currentPlayer.reset();
                currentPlayer.release();
            }
            currentPlayer = null;
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        holder.titleText.setText(mItemList.get(position).title);

        // The colour choice cycles every five rows, whatever the track is.
        int colorIndex = position % backgroundColors.length;
        String backgroundColor = backgroundColors[colorIndex];
        String playButtonColor = tintColors[colorIndex];

        holder.cardView.setCardBackgroundColor(Color.parseColor(backgroundColor));
        holder.playButton.setImageTintList(ColorStateList.valueOf(Color.parseColor(playButtonColor)));


        // The icon follows the track's flag, which onPlayClicked and the stop methods change
        // before they redraw.
        if (mItemList.get(position).isPlaying()) {
            holder.playButton.setImageResource(R.drawable.new_ic_pause);
            holder.playButton.setContentDescription(holder.itemView.getContext().getResources().getText(R.string.stop));
        } else {
            holder.playButton.setImageResource(R.drawable.new_ic_play);
            holder.playButton.setContentDescription(holder.itemView.getContext().getResources().getText(R.string.play));
        }

        // Editing is offered only for tracks that have a sourcePath.
        if (TextUtils.isEmpty(mItemList.get(position).sourcePath)) {
            holder.editButton.setVisibility(View.GONE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
        }

        holder.editButton.setOnClickListener(v -> {
            onEditClicked(position, v);
        });
        // Set click listeners for buttons
        holder.playButton.setOnClickListener(v -> {
            onPlayClicked(position, holder, v);
        });
        // A new range bar is built on every bind and replaces the row's earlier one. It starts from
        // the track's current start and end values.
        RangeSeekBar rangeSeekBar = new RangeSeekBar<>(mItemList.get(position).start, mItemList.get(position).end, holder.itemView.getContext());
        // The tag records which row this bar belongs to.
        rangeSeekBar.setTag(position);

        holder.leftTimeText.setText(AppStorage.formatTime(mItemList.get(position).start));
        holder.rightTimeText.setText(AppStorage.formatTime(mItemList.get(position).end));

        rangeSeekBar.setOnRangeSeekBarChangeListener((RangeSeekBar.RangeChangeListener<Integer>) (bar, minValue, maxValue, fromUser) -> {
            onRangeChanged(position, holder, bar, minValue, maxValue, fromUser);
        });

        holder.volumeText.setText(String.format(holder.itemView.getContext().getString(R.string.volume), "" + mItemList.get(position).volume));

        // The previous range bar is removed first, so the layout holds only the bar built in this
        // bind.
        holder.seekLayout.removeAllViews();
        holder.seekLayout.addView(rangeSeekBar);
        holder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The volume goes straight into the track, and the label below it is updated to
                // match.
                TrackListAdapter.this.mItemList.get(position).volume = progress;
                holder.volumeText.setText(String.format(holder.itemView.getContext().getString(R.string.volume), "" + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        holder.deleteButton.setOnClickListener(v -> {
            onDeleteClicked(position, v);
        });
    }

    /**
     * Runs from the player's completion listener. It releases the finished player, unflags the
     * track, and redraws so the row shows play again.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
        // playingIndex must still point at the finished track here, so it is reset only after the
        // flag is cleared. clearPlayingItem may have reset it already while the track played.
        if (playingIndex >= 0) mItemList.get(playingIndex).setPlaying(false);
        notifyDataSetChanged();
        playingIndex = -1;
    }

    /**
     * Unflags one row and forgets the playing index, but leaves the shared player alone.
     */
    public void clearPlayingItem(int index) {
        mItemList.get(index).playing = false;
        playingIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no row is flagged. Otherwise it unflags the row, redraws, and then stops
     * the player.
     */
    public void stopPlayingItem() {
        if (playingIndex < 0) return;
        mItemList.get(playingIndex).playing = false;
        playingIndex = -1;
        notifyDataSetChanged();
        stopPlayback();
    }

    /**
     * Toggles playback for a row. For example, if row 2 is playing and row 4 is tapped, the player
     * is stopped, row 2 is unflagged, and a new player starts row 4's path with playingIndex set
     * to 4. Tapping row 2 again only stops it, leaving playingIndex at -1.
     */
    private void onPlayClicked(int position, TrackViewHolder holder, View view) {
        if (currentPlayer != null) {
            if (currentPlayer.isPlaying()) {
                currentPlayer.stop();
                currentPlayer.reset();
                currentPlayer.release();
                currentPlayer = null;
            }
            // After clearPlayingItem the player may still be set while no row is flagged.
            if (playingIndex >= 0) mItemList.get(playingIndex).setPlaying(false);
        }
        if (playingIndex == position) {
            playingIndex = -1;
            notifyDataSetChanged();
        } else {
            mItemList.get(position).setPlaying(true);
            playingIndex = position;
            // MediaPlayer.create returns null when the source can't be prepared, so start and the
            // completion listener are set only when a player was made.
            currentPlayer = MediaPlayer.create(holder.itemView.getContext(), Uri.parse(mItemList.get(position).path));
            if (currentPlayer != null) {
                currentPlayer.start();
                currentPlayer.setOnCompletionListener(mediaPlayer -> {
                    onPlaybackCompleted(mediaPlayer);
                });
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The new range goes into the track and both time labels are refreshed; the bar itself is
     * already showing these values.
     */
    private void onRangeChanged(int position, TrackViewHolder holder, RangeSeekBar bar, Integer minVal, Integer maxVal, boolean fromUser) {
        mItemList.get(position).start = minVal;
        mItemList.get(position).end = maxVal;
        holder.leftTimeText.setText(AppStorage.formatTime(mItemList.get(position).start));
        holder.rightTimeText.setText(AppStorage.formatTime(mItemList.get(position).end));
    }

    private void onEditClicked(int position, View view) {
        // Playback is stopped before the edit callback runs, so the track is not left playing
        // while it is being edited.
        stopPlayback();
        editCallback.onValue(position);
    }

    private void onDeleteClicked(int position, View view) {
        // Removing the track and refreshing the list are left to the callback.
        deleteCallback.onValue(position);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the row layout
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new TrackViewHolder(view);
    }

    /**
     * Looks up every view a row can use once, when the holder is created, so binding doesn't
     * search the layout again.
     */
    public class TrackViewHolder extends DragItemAdapter.ViewHolder {

        ImageButton deleteButton;
        ImageView playButton;
        ImageButton editButton;
        TextView leftTimeText;
        TextView rightTimeText;
        TextView volumeText;
        AppCompatSeekBar volumeSeekBar;
        LinearLayout seekLayout;
        TextView titleText;
        ImageView iconView;
        ImageButton swapButton;
        CardView cardView;

        public TrackViewHolder(final View itemView) {
            // The drag handle id and the dragEnabled flag given to the adapter are passed on to
            // the drag library's holder.
            super(itemView, TrackListAdapter.this.dragHandleId, TrackListAdapter.this.dragEnabled);
            deleteButton = itemView.findViewById(R.id.menuItemDelete);
            playButton = itemView.findViewById(R.id.imgPlayButton);
            editButton = itemView.findViewById(R.id.edit);
            leftTimeText = itemView.findViewById(R.id.videorage_leftthumb_time);
            rightTimeText = itemView.findViewById(R.id.videorage_rightthumb_time);
            volumeText = itemView.findViewById(R.id.volume_txt);
            volumeSeekBar = itemView.findViewById(R.id.volume);
            seekLayout = itemView.findViewById(R.id.seek_layout);
            titleText = itemView.findViewById(R.id.txt_title);
            iconView = itemView.findViewById(R.id.row_icon);
            swapButton = itemView.findViewById(R.id.row_swap);
            cardView = itemView.findViewById(R.id.cardViewBg);

        }
    }
}
