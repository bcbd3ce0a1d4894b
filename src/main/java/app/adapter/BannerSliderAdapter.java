/*
 * Feeds an auto image slider with banner pages. Each page loads the item's image with Glide,
 * center-cropped, showing a fixed banner drawable until the image arrives. Tapping a page opens
 * the item's link. The adapter keeps the list it was given, so the page count and bound items
 * follow that list's contents at the time of each call.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

import valvidor.ringtones.videotomp3converter.cutter.R;

import xc.BannerItem;

public class BannerSliderAdapter extends SliderViewAdapter<BannerSliderAdapter.BannerViewHolder> {

    /**
     * Stored as passed to the constructor and read directly by getCount and onBindViewHolder, so
     * it must be non-null before the slider asks for its count.
     */
    ArrayList<BannerItem> banners;
    private Context context;
    private ColorDrawable[] placeholderColors = {
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C"))
    };

    public BannerSliderAdapter(Context context, ArrayList<BannerItem> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the root of slider_item is not given layout params from
        // a container at this point.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item, null);
        return new BannerViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder viewHolder, final int position) {
        // The item is captured as final so the click listener below opens the link of the item
        // bound at this position.
        final BannerItem item = banners.get(position);
        Log.e("sdjndhsaj", "lanskjdshaj :  " + item.getImageUrl());
        Glide.with(context)
                .load(item.getImageUrl())
                .centerCrop().apply(new RequestOptions()
                        .placeholder(R.drawable.banner))
                .into(viewHolder.imageView);


        // A new listener is set on every bind, which keeps a recycled page from opening the link
        // of the item it showed before.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                // NEW_TASK lets startActivity run from a context that may not be an activity;
                // CLEAR_TASK clears any existing task for the opened app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app can view the link, a toast is shown and a store details page is
                    // opened instead, with the link value appended as the id parameter.
                    Toast.makeText(context, context.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.getLink()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        });


    }

    /**
     * The root view is the click target for the whole page, and the image view is where Glide
     * draws.
     */
    public class BannerViewHolder extends SliderViewAdapter.ViewHolder {
        View rootView;
        ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            this.rootView = itemView;
        }
    }
}
