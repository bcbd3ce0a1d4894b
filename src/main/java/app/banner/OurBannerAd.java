/*
 * Shows a house ad for another app inside a container that the caller supplies, as the final
 * fallback when network banners fail or as the direct choice for mediation type 4. It reads the
 * "Banner" ad list from AdManager and picks the first entry whose package is not installed. It
 * then builds either a text-and-icon layout or an image-only layout. The banner replaces the
 * container's contents only after Glide delivers the image, so until then the container keeps
 * whatever it showed before. A click opens the entry's link with an ACTION_VIEW intent and logs
 * analytics events.
 */
package app.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ads.AdItem;
import ads.AdLog;
import ads.AdManager;
import ads.AdViewLoader;

import java.util.ArrayList;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class OurBannerAd {

    private Context context;
    /**
     * Refilled from AdManager on every call to loadOurBanner.
     */
    private ArrayList<AdItem> ourBanners ;
    private View bannerView;
    AdViewLoader settings;
    /**
     * Owned by the caller, often the BannerAd layout; this class only replaces its children and
     * layout params.
     */
    private FrameLayout container;

    /**
     * Loading starts right away, and the Glide and click callbacks keep their own references, so
     * callers can discard the returned object.
     */
    public OurBannerAd(Context context, FrameLayout adContainer) {
        this.context = context;
        this.settings = AdViewLoader.getInstance(context);

        container = adContainer;

        loadOurBanner();

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * leaves flag false.
     */
    private boolean isAppInstalled(String packageName, PackageManager pm) {
        boolean flag = false;
        try {
            pm.getPackageInfo(packageName, 0);
            flag = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return flag;
    }

    /**
     * Can be called again to rebuild the banner from a fresh ad list and pick a candidate again.
     */
    public void loadOurBanner() {

        AdManager adManager = new AdManager(context, false);
        ourBanners = adManager.getAdsForCategory("Banner");

        // A null or empty list returns without showing anything and without logging an event.
        if (ourBanners != null && ourBanners.size() > 0) {

            PackageManager pm = context.getPackageManager();
            boolean isInstall = false;
            AdItem moreApps = null;

            // Pick the first advertised app that is not installed yet
            for (int i = 0; i < ourBanners.size(); i++) {

                // An entry with an empty package name counts as not installed and is chosen; for
                // example, given [installed app, entry with empty package, another app], the
                // second entry wins.
                if (!ourBanners.get(i).getPkgName().equalsIgnoreCase("")) {
                    AdLog.logDebug("OurBanner","Check is Install App : "+ourBanners.get(i).getPkgName());
                    isInstall = isAppInstalled(ourBanners.get(i).getPkgName(), pm);
                } else {
                    isInstall = false;
                }

                if (!isInstall) {
                    AdLog.logDebug("OurBanner", "Not Istall App : " + ourBanners.get(i).getName());
                    moreApps = ourBanners.get(i);
                    break;
                }

            }

            // Inflated on every call, so each load builds a separate view tree.
            bannerView = LayoutInflater.from(context).inflate(R.layout.banner_ads_for_us,null);

            if (moreApps != null) {

                try {

                    // Only "no", in any letter case, selects the text layout; any other value
                    // selects the image-only layout.
                    if (moreApps.getIsOnlyImg().equalsIgnoreCase("no")) {
                        if (!moreApps.getName().equalsIgnoreCase("")) {
                            TextView primaryText = bannerView.findViewById(R.id.primary);
                            primaryText.setText(moreApps.getName());
                        }

                        // The secondary line shows the first description, or the second one when
                        // the first is empty; if both are empty, the layout's default text stays.
                        if (!moreApps.getDescTextOne().equalsIgnoreCase("")) {
                            TextView secondary = bannerView.findViewById(R.id.secondary);
                            secondary.setText(moreApps.getDescTextOne());
                        } else if (!moreApps.getDescTextTwo().equalsIgnoreCase("")) {
                            TextView secondary = bannerView.findViewById(R.id.secondary);
                            secondary.setText(moreApps.getDescTextTwo());
                        }

                        Button singleBtn = bannerView.findViewById(R.id.cta);
                        ImageView ivBanner = bannerView.findViewById(R.id.icon);

                        // An empty button text keeps the text defined in the layout.
                        if (!moreApps.getActionBtnText().equalsIgnoreCase("")) {
                            singleBtn.setText(moreApps.getActionBtnText());
                        }

                        // The link is stored on the button so that the click listener reads it
                        // from the clicked view.
                        singleBtn.setTag(moreApps.getActionBtnLink());
                        AdLog.logDebug("OurBanner","Link : " + moreApps.getActionBtnLink());

                        // The view is attached only inside onResourceReady, so an image that never
                        // loads means this banner never appears.
                        Glide.with(context).asBitmap().load(moreApps.getPartImage()).into(
                                new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                        try {
                                            AdLog.logDebug("OurBanner", "Image Int onResourceReady");
                                            ivBanner.setImageBitmap(resource);
                                            // Width match-parent and height wrap-content let the
                                            // container size itself to the banner.
                                            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            // Removes any network banner or earlier house banner
                                            // so that only this one shows.
                                            container.removeAllViews();
                                            container.addView(bannerView);
                                            MyApplication.getInstance().logFirebaseEvent("our_banner_load", new Bundle());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    // On failure nothing is added, and the container keeps its
                                    // current contents.
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        AdLog.logDebug("OurBanner", "onLoadCleared");
                                    }

                                });

                        singleBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyApplication.getInstance().logFirebaseEvent("our_banner_click", new Bundle());
                                AdLog.logDebug("OurBanner","App Link : "+ v.getTag().toString());
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
                                // NEW_TASK is required because context may not be an Activity;
                                // CLEAR_TASK clears the target task before the link opens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException ev) {
                                    Bundle params = new Bundle();
                                    params.putString("banner_click_error", ev.getMessage());
                                    MyApplication.getInstance().logFirebaseEvent("our_banner_click_error",params);
                                    Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {

                        // In the image-only layout the text row is hidden and the full-width image
                        // view is shown.
                        LinearLayout backgroundLay = bannerView.findViewById(R.id.background);

                        backgroundLay.setVisibility(View.GONE);

                        ImageView ivBannerSingle = bannerView.findViewById(R.id.bannerSingleImg);
                        // Holds the same link the text layout stores on its button, and the
                        // image's click listener reads it back.
                        ivBannerSingle.setTag(moreApps.getActionBtnLink());
                        AdLog.logDebug("OurBanner","App Banner Url : " + moreApps.getPartImage());
                        ivBannerSingle.setVisibility(View.VISIBLE);

                        Glide.with(context).asBitmap().load(moreApps.getPartImage()).into(
                                new CustomTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        AdLog.logDebug("OurBanner","Image Int onResourceReady");
                                        try {
                                            ivBannerSingle.setImageBitmap(resource);

                                            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            container.removeAllViews();
                                            container.addView(bannerView);
                                            MyApplication.getInstance().logFirebaseEvent("our_banner_load", new Bundle());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        AdLog.logDebug("OurBanner", "onLoadCleared");
                                    }

                                });

                        ivBannerSingle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyApplication.getInstance().logFirebaseEvent("our_banner_click", new Bundle());
                                AdLog.logDebug("OurBanner","App Link : "+ v.getTag().toString());
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException ev) {
                                    Bundle params = new Bundle();
                                    params.putString("banner_click_error", ev.getMessage());
                                    MyApplication.getInstance().logFirebaseEvent("our_banner_click_error", params);
                                    Toast.makeText(context, "Something wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    Bundle logBundle = new Bundle();
                    logBundle.putString("banner_error", ex.getMessage());
                    MyApplication.getInstance().logFirebaseEvent("our_banner_failed", logBundle);
                    ex.printStackTrace();
                }
            } else {
                // Reached when every listed app is already installed.
                AdLog.logDebug("OurBanner", "No more app for Ads");
                // The list was non-empty to get here, so this event is logged whenever every
                // listed app is installed.
                if (ourBanners.size() > 0) {
                    MyApplication.getInstance().logFirebaseEvent("our_banner_no_more_ads_for_place", new Bundle());
                }
            }
        }
    }
}
