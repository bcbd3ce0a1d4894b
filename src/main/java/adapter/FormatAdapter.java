/*
 * Backs a PowerSpinner dropdown of audio output formats, binding each AudioFormatItem's name into
 * an extension_layout row. A tap sends that name and id to VideoToAudioActivity.setFormat and
 * dismisses the spinner, so choosing a format works through the activity rather than through the
 * PowerSpinnerInterface listener members. The Context passed in must be that activity, and the
 * last row is drawn without its divider.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.AudioFormatItem;

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerInterface;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.video.videoeditor.VideoToAudioActivity;

/**
 * Implements the raw PowerSpinnerInterface type, which is why the overrides below take a raw List
 * and an Object-typed listener.
 */
public class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.ExtensionViewHolder> implements PowerSpinnerInterface {
    /**
     * Stored from the constructor and exposed to the spinner only through getIndex and setIndex.
     */
    int selectedPosition;
    private final List<AudioFormatItem> items;
    private final Context context;
    private final PowerSpinnerView spinner;
    private final FormatAdapterListener listener;
    public interface FormatAdapterListener{
    }
    /**
     * The PowerSpinnerInterface members here are empty, and the listener getter always returns
     * null. Selection never passes through them.
     */
    @Override
    public OnSpinnerItemSelectedListener<Object> getOnSpinnerItemSelectedListener() {
        return null;
    }

    @Override
    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener selectedListener) {

    }

    @Override
    public void notifyItemSelected(int i) {

    }

    @Override
    public void setItems(List list) {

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
        // Returns the spinner passed to the constructor, the same one each row dismisses after a
        // tap.
        return spinner;
    }

    /**
     * Holds the row's name label and its divider, found once when the row is inflated.
     */
    public class ExtensionViewHolder extends RecyclerView.ViewHolder{
        View divider;
        private final TextView label;

        public ExtensionViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_extension1);
            divider = itemView.findViewById(R.id.ly_line);
        }
    }

    public FormatAdapter(Context context, List<AudioFormatItem> items , PowerSpinnerView spinner, FormatAdapterListener listener,int selectedPosition) {
        this.context = context;
        this.items = items;
        this.spinner = spinner;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }


    @Override
    public void onBindViewHolder(ExtensionViewHolder holder, int position) {
        // The row shows the format's name unchanged, and the same name is what the click handler
        // sends to the activity.
        holder.label.setText(items.get(position).getName());
        // Looks the item up by the captured bind position only when the row is tapped, then casts
        // the context to VideoToAudioActivity, which throws if it is any other Context.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoToAudioActivity) context).setFormat(items.get(position).getName(), items.get(position).getId());
                // Closes the dropdown only after the activity has received the chosen format.
                spinner.dismiss();
            }
        });
        // Hides the divider on the final position and restores it elsewhere, since recycled
        // holders keep the visibility they had last; for 4 items only position 3 loses its line.
        if (items.size()-1==position){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ExtensionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params and RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.extension_layout,parent,false);
        return new ExtensionViewHolder(view);
    }


    @Override
    public int getItemCount() {
        Log.e("sadasda","number >>>>"+items.size());
        // Row count always matches the list size at the moment RecyclerView asks.
        return items.size();
    }
}
