/*
 * Provides the rows of a PowerSpinner dropdown of sample rates, showing each SampleRateItem's name
 * with an Hz suffix. A tapped row reports the plain name and id to
 * VideoToAudioActivity.setSampleRate and closes the spinner, so the choice travels through the
 * activity rather than the PowerSpinnerInterface listener members. The constructor takes no
 * starting index, so the reported index begins at 0 until the spinner calls setIndex.
 */
package adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.SampleRateItem;

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerInterface;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.video.videoeditor.VideoToAudioActivity;

public class SampleRateAdapter extends RecyclerView.Adapter<SampleRateAdapter.SampleRateViewHolder> implements PowerSpinnerInterface<SampleRateItem> {
    private final List<SampleRateItem> items;
    private final Context context;
    private final PowerSpinnerView spinner;
    private final SampleRateAdapterListener listener;
    /**
     * Defaults to 0 because the constructor never sets it; only getIndex and setIndex touch it.
     */
    private int index;



    /**
     * The PowerSpinnerInterface members here are empty, and the listener getter always returns
     * null. Selection never passes through them.
     */
    @Override
    public OnSpinnerItemSelectedListener<SampleRateItem> getOnSpinnerItemSelectedListener() {
        return null;
    }

    @Override
    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener<SampleRateItem> selectedListener) {

    }

    @Override
    public void notifyItemSelected(int i) {

    }

    @Override
    public void setItems(List<? extends SampleRateItem> list) {

    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public PowerSpinnerView getSpinnerView() {
        // Hands the spinner library the spinner this adapter was built for, the same one dismissed
        // after a tap.
        return spinner;
    }

    public interface SampleRateAdapterListener{

    }

    /**
     * Keeps the row's label and divider views, looked up once when a row is inflated.
     */
    public class SampleRateViewHolder extends RecyclerView.ViewHolder{
        private final TextView label;
        View divider;

        public SampleRateViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_extension1);
            divider = itemView.findViewById(R.id.ly_line);
        }
    }

    public SampleRateAdapter(Context context, List<SampleRateItem> items, PowerSpinnerView spinner, SampleRateAdapterListener listener) {
        this.context = context;
        this.items = items;
        this.spinner = spinner;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SampleRateViewHolder holder, int position) {
        // Only the last position changes the divider here, setting it GONE.
        if (items.size()-1==position){
            holder.divider.setVisibility(View.GONE);
        }
        // The suffix is for display only: a name of 44100 shows as 44100Hz, while the click
        // handler still sends 44100.
        holder.label.setText(items.get(position).getName() + "Hz");
        // The item is fetched again by the captured bind position when tapped, and the context
        // must be VideoToAudioActivity or the cast throws.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoToAudioActivity) context).setSampleRate(items.get(position).getName(), items.get(position).getId());
                // The spinner closes after the activity has been given the sample rate.
                spinner.dismiss();
            }
        });
    }

    @Override
    public SampleRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent only for layout params, leaving attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.extension_layout,parent,false);
        return new SampleRateViewHolder(view);
    }


    @Override
    public int getItemCount() {
        Log.e("sadasda","number >>>>"+items.size());
        // One row per list entry, with nothing added.
        return items.size();
    }
}
