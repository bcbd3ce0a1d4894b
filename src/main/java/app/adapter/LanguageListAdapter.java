/*
 * Binds a list of Language entries to rows that show a name and a flag, and keeps the chosen row
 * in the activity's selectedIndex field rather than in the adapter. Each bind compares the row's
 * position with that field to set the highlight. A tap writes the row's position back into the
 * field and redraws every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import language.Language;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.LangugeActivity;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.LanguageViewHolder> {

    /**
     * Shared selection state lives on this activity, so other code can read the chosen index
     * without going through the adapter.
     */
    LangugeActivity activity;

    private List<Language> languages;

    public LanguageListAdapter(LangugeActivity languageActivity, List<Language> languages) {
        this.languages = languages;
        activity = languageActivity;
    }

    @Override
    public void onBindViewHolder(LanguageListAdapter.LanguageViewHolder holder, int position) {
        // The position goes along with the item because the row's selected state depends on it.
        holder.bind(languages.get(position), position);
    }

    @Override
    public LanguageListAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageListAdapter.LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_languge, parent, false));
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        LinearLayout row;
        ImageView flagView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.txtHindi);
            row = itemView.findViewById(R.id.lltLiner);
            flagView = itemView.findViewById(R.id.imgFlag);
        }

        void bind(Language language, int position) {
            // This is set on every bind, so a recycled row view never keeps the highlight from the
            // position it showed before.
            row.setSelected(activity.selectedIndex == position);
            label.setText(language.getName());
            flagView.setImageResource(language.getFlagResId());
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    activity.selectedIndex = position;
                    // Every row is redrawn rather than one, because the row that was selected
                    // before must also lose its highlight.
                    LanguageListAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}
