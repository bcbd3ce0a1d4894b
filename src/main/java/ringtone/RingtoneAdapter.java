/*
 * Binds the host fragment's song list to ringtone rows, plus one trailing loading footer while the
 * host reports that not everything has loaded. The row count, row data and the offline and loaded
 * flags are all read from ringtoneHost at bind time, so the host must change its list and flags
 * before telling the adapter. Tapping a downloaded thumbnail plays or stops it through AudioUtils
 * and records the row in selectedPosition, then rebinds every row so only that row looks active.
 * Tapping an undownloaded row asks the host to download it, and the footer's retry button asks the
 * host to load more.
 */
package ringtone;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.PlayRingtoneDialog;
import app.ringtone.RingtoneFragment;
import app.ringtone.util.AppPrefs;
import app.ringtone.util.AudioUtils;

import com.bumptech.glide.Glide;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.NewMainActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.DonutProgress;
import valvidor.ringtones.videotomp3converter.cutter.view.Indicator;

import permission.PermissionDialog;

import model.RingtoneItem;

public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Footer view type; ordinary rows use 0, so any value other than 0 keeps the two apart.
     */
    private final int loadingViewType = 4;

    private Context context;
    AudioUtils player;
    private RingtoneFragment ringtoneHost;
    /**
     * Index of the row shown as playing, or -1 for none; it is compared with each position during
     * binding to pick the pause or play look.
     */
    public int selectedPosition = -1;
    AppPrefs store;
    String sourceName = "";
    /**
     * Passed to both play calls, so it stays -1 until setSource is called.
     */
    int sourceIndex = -1;

    /**
     * The adapter makes its own AudioUtils for play calls, while the use button pauses the static
     * AudioUtils.player instead.
     */
    public RingtoneAdapter(Context context, RingtoneFragment ringtoneScreensFragment) {
        this.context = context;
        player = new AudioUtils();
        store = AppPrefs.getInstance(context);
        ringtoneHost = ringtoneScreensFragment;
    }

    public void setSource(String source, int index) {
        sourceName = source;
        sourceIndex = index;
    }

    @Override
    public int getItemCount() {
        // The footer row is added only when allLoaded is false, so with 10 songs the count is 10
        // while allLoaded is true and 11 otherwise.
        if (ringtoneHost.allLoaded) return ringtoneHost.songs.size();
        return ringtoneHost.songs.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 songs, positions 0 to 9 are rows and position 10, present only while allLoaded
        // is false, is the footer.
        if (position >= ringtoneHost.songs.size()) {
            return loadingViewType;
        } else return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder class that onCreateViewHolder made for this same view type.
        if (holder.getItemViewType() == loadingViewType) {
            bindLoadingItem((LoadingViewHolder) holder);
        } else {
            bindRingtoneItem((RingtoneViewHolder) holder, position);
        }
    }

    private void bindRingtoneItem(RingtoneViewHolder holder, int position) {
        Log.d("ONCRE", "onBindViewHolder : " + position);
        // Only type 0 holders reach here, so position is below songs.size().
        RingtoneItem ringtone = ringtoneHost.songs.get(position);
        // Load image
        Glide.with(context).load(ringtone.getImageUrl()).into(holder.thumbnail);
        // Set title
        holder.titleView.setText(ringtone.title);
        // Set subtitle
        if (ringtone.getArtist() == null || ringtone.getArtist().isEmpty()){holder.subtitleView.setText("Demo Studio");}else {
            // A null or empty artist falls back to a fixed label; otherwise the artist is shown
            // with an @ prefix.
            holder.subtitleView.setText("@" + ringtone.getArtist());
        }
        holder.endTimeView.setVisibility(View.GONE);

        holder.useButton.setText("set");

        // Download controls and the set button are shown one at a time, picked by the downloaded
        // flag.
        if (!ringtone.isDownloaded){
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.useMusicLayout.setVisibility(View.GONE);
        }else {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.useMusicLayout.setVisibility(View.VISIBLE);
        }

        // Because views are recycled, both branches must set the selected state, button background
        // and icon, or a reused row would keep a previous row's look.
        if (selectedPosition == position) {
            holder.thumbnail.setSelected(true);
            holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
            holder.playPauseIcon.setImageResource(R.drawable.new_ic_pause);
            Log.d("check", "T checked=" + selectedPosition + "  Position=" + position);

        } else {
            holder.thumbnail.setSelected(false);
            holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));

            holder.playPauseIcon.setImageResource(R.drawable.new_ic_play);
            holder.indicator.setVisibility(View.GONE);
            Log.d("check", "F checked=" + selectedPosition + "  Position=" + position);
        }


        // Set download icon + progress loader (if any)
        if (!ringtone.isDownloaded) {
            Log.d("CCC", position + "isAvailableOffline==false");
            // The holder sets the ring's maximum to 100, so progress is treated as a percentage
            // and cut to an int, for example 42.7 shows as 42.
            if (ringtone.isDownloading) {
                Log.d("CCCCC", position + "isDownloading==true:::" + ringtone.progress);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setProgress((int) ringtone.progress);
            } else {
                Log.d("CCC", position + "isDownloading==false");
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
            }
        }
        // Stops playback, clears the selection and resets the activity's player UI before opening
        // a dialog. The casts need the adapter's context to be a NewMainActivity.
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // A failed pause is only logged, so the dialog still opens.
                    AudioUtils.player.pause();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                selectedPosition = -1;
                ((NewMainActivity) context).resetPlayerUi();
                // Only this row's button is reset here, because no notify call follows; other rows
                // pick up the cleared selection when they are next bound.
                holder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));

                // Settings.System.canWrite reports whether the app may change system settings;
                // without that, the permission dialog is shown instead of the ringtone dialog.
                if (!Settings.System.canWrite(context)) {
                    DialogFragment dialog = new PermissionDialog();
                    dialog.show((((NewMainActivity) context).getSupportFragmentManager()), "PermissionDilogBottomsheet");
                } else {
                    DialogFragment dialog = PlayRingtoneDialog.newInstance(ringtone.getPath(), ringtone.getName(),
                            ringtone.getImageUrl(), ringtone.getArtist());
                    dialog.show((((NewMainActivity) context).getSupportFragmentManager()), "PlayRingtoneBottomDialog");
                }
            }
        });


        // Linking set favourite button
        holder.favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The listener keeps the position and ringtone from this bind, so it acts on the row as it
        // was when bound.
        holder.thumbnailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play ringtone if available
                if (ringtoneHost.songs.get(position).isDownloaded) {
                    Log.d("SELELLELLEPOS", "cp" + selectedPosition + "==" + position);

                    // The thumbnail's selected state works as the play toggle: a selected row is
                    // deselected and a deselected row is selected, and the second check then reads
                    // the new state.
                    if (holder.thumbnail.isSelected()) {
                        holder.thumbnail.setSelected(false);
                        holder.playPauseIcon.setImageResource(R.drawable.new_ic_play);
                        holder.indicator.setVisibility(View.GONE);
                    } else {
                        holder.thumbnail.setSelected(true);
                        holder.playPauseIcon.setImageResource(R.drawable.new_ic_pause);
                    }
                    if (holder.thumbnail.isSelected()) {
                        // Playback starts only when the item has a path, but the row is recorded
                        // as selected either way.
                        selectedPosition = position;
                        Log.d("SELELLELLE", "cp" + selectedPosition + "==" + position);
                        if (ringtoneHost.songs.get(position).getPath() != null) {
                            ((NewMainActivity) context).resetPlayerUi();
                            player.playAudio(ringtoneHost.songs.get(position).getPath(), true, sourceIndex);
                            // Records the playing row in the static AudioUtils.lastIndex as well
                            // as in this adapter.
                            AudioUtils.lastIndex = position;
                        }

                    } else {
                        Log.d("SELELLELLE", "cp-1");
                        // Deselecting clears the selection and makes the second playAudioInContext
                        // call, with false instead of true.
                        selectedPosition = -1;
                        player.playAudioInContext(context, ringtoneHost.songs.get(position).getPath(), false, sourceIndex);
                    }
                    // Rebinding every row returns the earlier selected row to the play icon,
                    // because selectedPosition now names a different row or -1.
                    notifyDataSetChanged();
                } else {
                    // Checking device has internet connection
                    if (!AudioUtils.checkConnectivity(context, true)) {
                        return;
                    }

                    Log.d("SONGGGGG", "find_uri" + ringtone.downloadUrl);
                    Log.d("SONGGGGG", "if false find_uri" + ringtone.downloadUrl);
                    // Setting the flag before calling the host means repeated taps start only one
                    // download, and once the row is rebound it shows the progress ring instead of
                    // the icon.
                    if (!ringtone.isDownloading) {
                        ringtone.isDownloading = true;
                        ringtoneHost.downloadSong(ringtone.downloadUrl, ringtone.title);
                    }
                }
            }
        });



        // The same download steps as a tap on an undownloaded thumbnail, for the separate download
        // icon.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking device has internet connection
                if (!AudioUtils.checkConnectivity(context, true)) {
                    return;
                }

                Log.d("SONGGGGG", "find_uri" + ringtone.downloadUrl);
                Log.d("SONGGGGG", "if false find_uri" + ringtone.downloadUrl);
                if (!ringtone.isDownloading) {
                    ringtone.isDownloading = true;
                    ringtoneHost.downloadSong(ringtone.downloadUrl, ringtone.title);
                }
            }
        });

    }

    /**
     * While the host is offline the footer shows retry instead of the spinner; otherwise it shows
     * the spinner as more items load.
     */
    private void bindLoadingItem(LoadingViewHolder holder) {
        if (ringtoneHost.isOffline) {
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.retryButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        holder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown at once so the footer responds before loadMore finishes;
                // the next bind sets it again from isOffline.
                holder.retryButton.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                ringtoneHost.loadMore();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == loadingViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ringtone_item, parent, false);
            return new RingtoneViewHolder(v);
        }
    }

    /**
     * Looks up each row's child views once per inflated layout; the adapter then sets their fields
     * directly on every bind.
     */
    public static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        // Info views
        protected ImageView thumbnail;
        protected TextView titleView;
        TextView subtitleView;
        protected TextView endTimeView;
        protected TextView useButton;
        protected LinearLayout useMusicLayout;
        protected LinearLayout downloadLayout;
        // Download status views
        protected ImageView downloadIcon;
        protected DonutProgress progress;
        RelativeLayout favouriteLayout;
        ImageView favouriteIcon;
        protected ImageView playPauseIcon;
        protected LinearLayout thumbnailLayout;
        private Indicator indicator;

        public RingtoneViewHolder(View v) {
            super(v);
            // Link info views
            this.titleView = v.findViewById(R.id.tvMusicName);
            this.subtitleView = v.findViewById(R.id.tvMusicSubTittle);
            this.thumbnail = v.findViewById(R.id.image_content);
            this.useButton = v.findViewById(R.id.tvUseMusic);
            this.endTimeView = v.findViewById(R.id.tvMusicEndTime);
            this.thumbnailLayout = v.findViewById(R.id.image_layout);
            this.downloadLayout = v.findViewById(R.id.ll_download);
            this.useMusicLayout = v.findViewById(R.id.llUseMusic);

            // Link download status views
            this.downloadIcon = v.findViewById(R.id.iv_dowload);
            this.playPauseIcon = v.findViewById(R.id.ivPopularPlayPause);
            this.progress = v.findViewById(R.id.donut_progress);
            this.indicator = v.findViewById(R.id.indicator);
            this.favouriteLayout = v.findViewById(R.id.rltFavourite);
            this.favouriteIcon = v.findViewById(R.id.imgFavourite);
            // Configure progress
            progress.setMax(100);
        }
    }

    /**
     * Footer holder with its spinner and retry button; bindLoadingItem chooses which of the two is
     * visible.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        Button retryButton;

        public LoadingViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
            retryButton = v.findViewById(R.id.btnRetry);
        }
    }
}
