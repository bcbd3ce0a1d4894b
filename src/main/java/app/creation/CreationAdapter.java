/*
 * Lists saved audio entries as coloured cards, each with its name, duration and play, share and
 * delete controls. Which row shows the pause icon comes from comparing each song's name with the
 * hosting MycreationActivity's selectedId, so the context must be that activity or the casts throw
 * ClassCastException. Click handlers call into the activity to play, pause, stop or delete, then
 * call notifyDataSetChanged so every visible row rebinds against the updated selectedId. "-1" is
 * written to selectedId to mark that no row is selected.
 */
package app.creation;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.creation.MycreationActivity;

import model.AudioEntry;

public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.SongViewHolder> {

    private Context context;
    private ArrayList<AudioEntry> songs;

/**
 * Indexed by row position modulo the array length, so colours repeat every five rows. Each entry
 * lines up with the tint at the same index in tintColors.
 */
private String[] cardColors = {
        "#CFECF4", // Background 1
        "#EEF7E3", // Background 2
        "#FDF6E4", // Background 3
        "#E8E5F6", // Background 4
        "#F8E4F7"  // Background 5
};

    private String[] tintColors = {
            "#8AD5EC", // Tint 1
            "#C0E48C", // Tint 2
            "#F2D494", // Tint 3
            "#BCB4EF", // Tint 4
            "#E5A9E5"  // Tint 5
    };

    public CreationAdapter(Context context, ArrayList<AudioEntry> songs) {
        this.context = context;
        this.songs = songs;
    }

    /**
     * Formats milliseconds as hours:minutes:seconds. The minute and second parts subtract the
     * whole larger units, so 3,725,000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, which
     * is "01:02:05". Hours do not wrap at 24.
     */
    private String formatDuration(long duration) {
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        final AudioEntry song = this.songs.get(position);
        holder.titleView.setText(song.getMusicName());
        holder.durationView.setText(formatDuration(song.getDuration()));

        // Dynamic background and tint color
        String cardColor = cardColors[position % cardColors.length];
        String tintColor = tintColors[position % tintColors.length];

        // Set dynamic colors
        holder.cardView.setCardBackgroundColor(Color.parseColor(cardColor));
        holder.playButton.setImageTintList(ColorStateList.valueOf(Color.parseColor(tintColor)));

        // Set initial button state
        Log.d("checkkkkk", "getMusicName()" + this.songs.get(position).getMusicName());
        Log.d("checkkkkk", "selectedId()" + ((MycreationActivity) this.context).selectedId);

        // Objects.equals handles a null selectedId without throwing. A null selectedId matches no
        // song name, so every row shows the play icon.
        if (Objects.equals(((MycreationActivity) this.context).selectedId, this.songs.get(position).getMusicName())) {
            Log.d("checkkkkk", "setSelected(true)");
            holder.playButton.setSelected(true);
            holder.playButton.setImageResource(R.drawable.new_ic_pause);
        } else {
            holder.playButton.setSelected(false);
            Log.d("checkkkkk", "setSelected(false)");
            holder.playButton.setImageResource(R.drawable.new_ic_play);
        }

        // Clears the selection and stops playback before sharing, so no row is left showing pause.
        // The captured position is the one from this bind.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((MycreationActivity) CreationAdapter.this.context).selectedId = "-1";
                CreationAdapter.this.notifyDataSetChanged();
                ((MycreationActivity) CreationAdapter.this.context).stopPlayback();
                holder.playButton.setImageResource(R.drawable.new_ic_play);
                holder.playButton.setSelected(false);
                CreationAdapter.this.shareSong(position);
            }
        });

        // Does the same reset as share, then has the activity show a delete dialog for this song's
        // Uri and the bound position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((MycreationActivity) CreationAdapter.this.context).selectedId = "-1";
                CreationAdapter.this.notifyDataSetChanged();
                ((MycreationActivity) CreationAdapter.this.context).stopPlayback();
                holder.playButton.setImageResource(R.drawable.new_ic_play);
                holder.playButton.setSelected(false);
                ((MycreationActivity) CreationAdapter.this.context).showDeleteDialog(song.getUri(), position);
            }
        });

        // A selected button means this row is the current song, so it only toggles play and pause
        // and then mirrors isPlaying in the icon. An unselected button starts this song and then
        // rebinds all rows. After a pause the button is unselected, so the next click takes the
        // else branch and calls playSelected again instead of togglePlayPause.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.playButton.isSelected()) {
                    Log.e("MYCREATION", "--> if");
                    ((MycreationActivity) CreationAdapter.this.context).togglePlayPause();
                    if (((MycreationActivity) CreationAdapter.this.context).isPlaying()) {
                        holder.playButton.setImageResource(R.drawable.new_ic_pause);
                        holder.playButton.setSelected(true);
                    } else {
                        holder.playButton.setImageResource(R.drawable.new_ic_play);
                        holder.playButton.setSelected(false);
                    }
                } else {
                    Log.e("MYCREATION", "--> else");
                    holder.playButton.setSelected(true);
                    ((MycreationActivity) CreationAdapter.this.context).playSelected(CreationAdapter.this.songs.get(position));
                    CreationAdapter.this.notifyDataSetChanged();
                }
            }
        });

        // Gives a click anywhere on the card the same behaviour as the play button, reading and
        // writing the play button's selected state.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.playButton.isSelected()) {
                    Log.e("MYCREATION", "--> if");
                    ((MycreationActivity) CreationAdapter.this.context).togglePlayPause();
                    if (((MycreationActivity) CreationAdapter.this.context).isPlaying()) {
                        holder.playButton.setImageResource(R.drawable.new_ic_pause);
                        holder.playButton.setSelected(true);
                    } else {
                        holder.playButton.setImageResource(R.drawable.new_ic_play);
                        holder.playButton.setSelected(false);
                    }
                } else {
                    Log.e("MYCREATION", "--> else");
                    holder.playButton.setSelected(true);
                    ((MycreationActivity) CreationAdapter.this.context).playSelected(CreationAdapter.this.songs.get(position));
                    CreationAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("EPEP", "onCreateViewHolder()");
        // attachToRoot is false because RecyclerView attaches the row view itself. The parent is
        // still passed so the row's layout parameters are applied.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_creation, parent, false);
        return new SongViewHolder(inflatedView);
    }


    /**
     * Looks up the row's child views once per holder, so binding does not search the layout again.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView durationView;
        CardView cardView;
        ImageView playButton, shareButton, deleteButton;

        public SongViewHolder(View parent) {
            super(parent);
            this.titleView = parent.findViewById(R.id.txt_song_name);
            this.durationView = parent.findViewById(R.id.txt_song_endtime);
            this.cardView = parent.findViewById(R.id.cardViewBg);
            this.playButton = parent.findViewById(R.id.imgPlayButton);
            this.shareButton = parent.findViewById(R.id.lltShare);
            this.deleteButton = parent.findViewById(R.id.lltDelete);
        }
    }

    /**
     * Sends the song's content Uri as a stream through a chooser. FLAG_GRANT_READ_URI_PERMISSION
     * lets the receiving app open that Uri.
     */
    public void shareSong(int pos) {
        Uri uri = this.songs.get(pos).getUri();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, this.context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, this.context.getString(R.string.get_free_) + this.context.getString(R.string.app_name) + " Music at here : https://play.google.com/store/apps/details?id=" + this.context.getPackageName());
        intent.putExtra(Intent.EXTRA_TITLE, "Tunora : Glint Clip Studio");
        intent.putExtra("android.intent.extra.STREAM", uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.share_audio)));
    }


    @Override
    public int getItemCount() {
        // Treats a null list as empty instead of throwing.
        return (this.songs == null) ? 0 : this.songs.size();
    }
}
