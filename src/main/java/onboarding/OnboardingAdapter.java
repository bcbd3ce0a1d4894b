/*
 * Binds a list of onboarding pages to a RecyclerView-backed pager. Each page inflates
 * item_onboarding_page and shows the item's image resource. The adapter keeps the list it was
 * given rather than a copy, so later changes to that list appear only after the adapter is
 * notified.
 */
package onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.R;

/**
 * The pages of the onboarding pager, one image each.
 */
public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder> {

    private final List<OnboardingItem> items;

    public OnboardingAdapter(List<OnboardingItem> items) {
        this.items = items;
    }

    @Override
    public OnboardingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnboardingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_onboarding_page, parent, false));
    }

    @Override
    public void onBindViewHolder(OnboardingViewHolder holder, int position) {
        // Only the image is bound; the item's title and description do not appear on the page.
        holder.image.setImageResource(items.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class OnboardingViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        OnboardingViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so a rebind does not search the view tree again.
            image = itemView.findViewById(R.id.imageOnboarding);
        }
    }
}
