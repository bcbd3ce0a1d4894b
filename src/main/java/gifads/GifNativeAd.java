package gifads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ads.AdItem;
import ads.AdManager;
import app.ads.AdEventListener;

/**
 * The house native ad: fills the views of our_native_ad_desing_with_gif with the first app of the
 * cached house-ad "Banner" category that is not installed. Glide animates the icon when it is a
 * GIF. With no cached ad or every app installed, the views stay as they are and a failure is
 * reported.
 */
public class GifNativeAd {

    public GifNativeAd(Context context, ImageView icon, TextView primary, TextView secondary, Button cta, AdEventListener listener) {
        ArrayList<AdItem> ads = new AdManager(context, false).getAdsForCategory("Banner");
        AdItem ad = null;
        if (ads != null) {
            for (AdItem item : ads) {
                // An ad with no package name cannot be checked on the device, so it always
                // qualifies. Otherwise only apps not installed qualify, and the first match in
                // list order wins.
                if (item.getPkgName() == null || item.getPkgName().isEmpty() || !isInstalled(context, item.getPkgName())) {
                    ad = item;
                    break;
                }
            }
        }
        if (ad == null) {
            listener.logFailure("our_native_ad_failed");
            return;
        }
        primary.setText(ad.getName());
        secondary.setText(ad.getDescTextOne());
        cta.setText(ad.getActionBtnText());
        Glide.with(context).load(ad.getPartImage()).into(icon);
        String link = ad.getActionBtnLink();
        // The link is read once, when the ad is filled. The new-task flag is needed because
        // context need not be an activity.
        cta.setOnClickListener(v -> {
            listener.logClick("our_native_ad_click");
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        // A load is logged only after every view has been filled.
        listener.logLoad("our_native_ad_load");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
