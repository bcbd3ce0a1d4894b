/*
 * Feeds a PowerSpinner dropdown of bitrate choices, turning each BitrateItem into one inflated
 * extension_layout row that shows the item's label. Tapping a row passes that label and id
 * straight to the hosting VideoToAudioActivity through setBitrate and then closes the dropdown, so
 * a selection never passes through the spinner's own listener callbacks. The Context given to the
 * constructor must therefore be that activity.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.BitrateItem;

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerInterface;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.video.videoeditor.VideoToAudioActivity;

public class BitrateAdapter extends RecyclerView.Adapter<BitrateAdapter.ChannelViewHolder> implements PowerSpinnerInterface<BitrateItem> {
    private final List<BitrateItem> items;
    private final Context context;
    private final PowerSpinnerView spinner;
    private final BitrateAdapterListener listener;
    /**
     * Seeded by the constructor, then read and written only through getIndex and setIndex.
     */
    int selectedPosition;

    /**
     * The PowerSpinnerInterface members here are empty, and the listener getter always returns
     * null. Selection never passes through them.
     */
    @Override
    public OnSpinnerItemSelectedListener<BitrateItem> getOnSpinnerItemSelectedListener() {
        return null;
    }

    @Override
    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener<BitrateItem> selectedListener) {

    }

    @Override
    public void notifyItemSelected(int i) {

    }

    @Override
    public void setItems(List<? extends BitrateItem> list) {

    }

    @Override
    public int getIndex() {
        return selectedPosition;
    }

    @Override
    public void setIndex(int index) {
        selectedPosition = index;
    }

    @Override
    public PowerSpinnerView getSpinnerView() {
        // The same spinner instance is closed from each row's click handler once a bitrate has
        // been handed to the activity.
        return spinner;
    }

    public interface BitrateAdapterListener{

    }

    /**
     * Caches the row's label and the divider line under it, looked up once when a row view is
     * inflated.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder{
        private final TextView label;
        View divider;
        public ChannelViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_extension1);
            divider = itemView.findViewById(R.id.ly_line);
        }
    }

    public BitrateAdapter(Context context, List<BitrateItem> items , PowerSpinnerView spinner,BitrateAdapterListener listener,int selectedPosition) {
        this.context = context;
        // The list reference is stored as given, so the row count and bound labels follow whatever
        // the list holds at bind time.
        this.items = items;
        this.spinner = spinner;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // Only the final index hides the divider, and the else branch turns it back on because a
        // recycled holder may still be GONE from an earlier bind; with 3 items, position 2 hides
        // the line while 0 and 1 show it.
        if (items.size()-1==position){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.label.setText(items.get(position).getLabel());
        // The handler captures the bind-time position and fetches the item again when tapped.
        holder.label.setOnClickListener(new View.OnClickListener() {
            // The cast fails with ClassCastException if the adapter was built with a Context that
            // is not VideoToAudioActivity.
            @Override
            public void onClick(View v) {
                ((VideoToAudioActivity) context).setBitrate(items.get(position).getLabel(), items.get(position).getId());
                // The activity receives the choice before the dropdown closes.
                spinner.dismiss();
            }
        });
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.extension_layout,parent,false);
        return new ChannelViewHolder(view);
    }


    @Override
    public int getItemCount() {
        Log.e("sadasda","number >>>>"+items.size());
        // Each list entry becomes exactly one row, with no header or footer rows added.
        return items.size();
    }
}
