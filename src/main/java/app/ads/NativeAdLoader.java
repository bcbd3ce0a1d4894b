/*
 * Loads a native ad for a header slot from AdMob, the adx unit or Facebook, with a GIF layout
 * handed to GifNativeAd as the final fallback, and exposes the view through getAdView. The
 * constructor picks the first source from the mediation-group setting and the provider code. Every
 * constructor path assigns adView synchronously; later callbacks fill that view or replace it with
 * another layout. currentUnitId and provider are shared with the failure callbacks, which rewrite
 * them to chain fallbacks. Loads, and failures on the single-attempt paths, go to the
 * AdEventListener, while clicks, opens and closes are logged as Firebase events.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.mbitadsdk.nativetemplates.TemplateView;

import ads.AdLog;
import ads.AdRequestBuilder;
import ads.AdViewLoader;
import adstyles.TemplateStyle;
import gifads.GifNativeAd;

import java.util.ArrayList;
import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;

public class NativeAdLoader {

    Context context;
    String fbPlacementId;
    /**
     * View returned by getAdView. Each path reassigns it (template layout, Facebook container or
     * GIF layout), so a view fetched earlier is not updated when a fallback swaps in another one.
     */
    View adView;

    /**
     * AdMob unit id for the next request; failure callbacks rewrite it before a retry.
     */
    String currentUnitId;
    /**
     * Codes 0 and 2 start on AdMob; 1 and 3 start on Facebook in group "0" or on the adx unit in
     * group "1"; other codes show the GIF layout. Only 2 and 3 enable a fallback, and the value
     * becomes -1 after a fallback retry.
     */
    int provider;
    private String admobUnitId;
    private String adxUnitId;

    private AdEventListener listener;
    /**
     * Banner unit inflated by populateBannerAd and added into adLayout.
     */
    private LinearLayout headerLayout;

    /**
     * Container inside the Facebook layout, set by loadFacebookBannerAd before the request so
     * populateBannerAd can add to it.
     */
    private NativeAdLayout adLayout;
    /**
     * Most recent Facebook request; onAdLoaded renders only this object.
     */
    private NativeBannerAd bannerAd;

    /**
     * Read once in the constructor. "0" and "1" choose which AdMob loader runs, and any other
     * value goes straight to the GIF layout.
     */
    private String mediationGroup;

    /**
     * Work starts during construction, and every branch assigns adView before returning; getAdView
     * relies on this.
     */
    public NativeAdLoader(Context context, int provider, String admobUnitId, String fbPlacementId, String adxUnitId, AdEventListener listener) {

        this.context = context;
        this.provider = provider;
        this.admobUnitId = admobUnitId;
        this.fbPlacementId = fbPlacementId;
        this.adxUnitId = adxUnitId;
        this.listener = listener;

        // Falls back to "0" when the setting is absent; the comparisons ignore case.
        mediationGroup = AdViewLoader.getInstance(context).getString("tag_for_which_native_mediation_group", "0");
        if (mediationGroup.equalsIgnoreCase("0")) {

            switch (provider) {
                case 0:
                case 2:
                    AdLog.logDebug("NativeAds", "AdmobNative : " + provider);
                    currentUnitId = this.admobUnitId;
                    loadNativeAd();
                    break;
                case 1:
                case 3:
                    AdLog.logDebug("NativeAds", "LoadFBNative : " + provider);
                    loadFacebookBannerAd();
                    break;
                default:
                    // Any other code shows the in-house GIF ad.
                    AdLog.logDebug("NativeAds", "Our Native : " + provider);
                    adView = LayoutInflater.from(context).inflate(R.layout.our_native_ad_desing_with_gif, null);
                    new GifNativeAd(context, adView.findViewById(R.id.icon), adView.findViewById(R.id.primary), adView.findViewById(R.id.secondary), adView.findViewById(R.id.cta), listener);
            }

        } else if (mediationGroup.equalsIgnoreCase("1")) {

            // Group "1" never uses Facebook; providers 1 and 3 request the adx unit through the
            // fallback loader.
            switch (provider) {
                case 0:
                case 2:
                    AdLog.logDebug("NativeAds", "AdmobNative : " + provider);
                    currentUnitId = this.admobUnitId;
                    loadNativeAd();
                    break;
                case 1:
                case 3:
                    AdLog.logDebug("NativeAds", "AdxNative : " + provider);
                    currentUnitId = adxUnitId;
                    loadNativeAd();
                    break;
                default:
                    AdLog.logDebug("NativeAds", "Our Native : " + provider);
                    adView = LayoutInflater.from(context).inflate(R.layout.our_native_ad_desing_with_gif, null);
                    new GifNativeAd(context, adView.findViewById(R.id.icon), adView.findViewById(R.id.primary), adView.findViewById(R.id.secondary), adView.findViewById(R.id.cta), listener);
            }

        } else {

            // Any other group value skips the ad networks entirely.
            adView = LayoutInflater.from(context).inflate(R.layout.our_native_ad_desing_with_gif, null);
            ImageView icon = adView.findViewById(R.id.icon);
            TextView primary = adView.findViewById(R.id.primary);
            TextView secondary = adView.findViewById(R.id.secondary);
            Button cta = adView.findViewById(R.id.cta);
            new GifNativeAd(context, icon, primary, secondary, cta, listener);
        }

    }

    /**
     * Builds the banner unit from the loaded ad inside adLayout and registers clicks. The unit
     * goes into the container that adView already holds, so a view fetched earlier shows it
     * without another getAdView call.
     */
    private void populateBannerAd(NativeBannerAd ad) {

        ad.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Add the Ad view into the ad container.
        headerLayout = (LinearLayout) inflater.inflate(R.layout.fb_native_banner_ad_unit_for_header_slider, adLayout, false);
        adLayout.addView(headerLayout);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = headerLayout.findViewById(R.id.ad_choices_container);
        // Ties the options view to this ad and the container, then places it first in its slot
        // after clearing any earlier one.
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = headerLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = headerLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = headerLayout.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconMv = headerLayout.findViewById(R.id.native_icon_view);

        Button nativeAdCallToAction = headerLayout.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // Without a call to action the button is made invisible but keeps its space.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());


        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the title and the button accept clicks; the MediaView receives the ad icon.
        ad.registerViewForInteraction(headerLayout, nativeAdIconMv, clickableViews);

    }

    /**
     * Detaches adView from any previous parent so the caller can add it again. adView is non-null
     * here because every constructor path assigns it.
     */
    public View getAdView() {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }

        return adView;
    }

    /**
     * Makes one AdMob request for currentUnitId; group "0" uses it. A failure goes to
     * AdmobAdFailed, which picks Facebook or the GIF layout.
     */
    public void loadAdmobAd() {


        AdLoader.Builder builder = new AdLoader.Builder(context, currentUnitId);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {


                // Default style; no template attribute is overridden.
                TemplateStyle styles = new TemplateStyle.Builder().build();

                // Looked up when the ad arrives, so adView must still hold the my_template view
                // inflated by loadNativeAd at that moment.
                TemplateView template = adView.findViewById(R.id.my_template);
                template.setStyles(styles);
                AdLog.logDebug("NativeAdTag", "Not Null TemplateView");

                template.setNativeAd(nativeAd);
            }
        });


        builder.withAdListener(new AdListener() {

                                   @Override
                                   public void onAdClicked() {

                                       MyApplication.getInstance().logFirebaseEvent("admob_click_native_ad_for_song_list", new Bundle());
                                   }

                                   @Override
                                   public void onAdClosed() {
                                       super.onAdClosed();
                                       MyApplication.getInstance().logFirebaseEvent("admob_close_native_ad_for_song_list", new Bundle());
                                   }

                                   @Override
                                   public void onAdFailedToLoad(LoadAdError errorCode) {
                                       super.onAdFailedToLoad(errorCode);
                                       AdLog.logDebug("NativeAdTag", "Failed to Load : " + errorCode.getMessage());


                                       AdmobAdFailed(errorCode);
                                   }

                                   @Override
                                   public void onAdOpened() {
                                       super.onAdOpened();
                                       MyApplication.getInstance().logFirebaseEvent("admob_open_native_ad_for_song_list", new Bundle());
                                   }

                                   @Override
                                   public void onAdLoaded() {
                                       super.onAdLoaded();
                                       AdmobOnAdLoadSuccess();
                                   }
                               }

        );

        builder.build().loadAd(new AdRequestBuilder().build(context));


    }

    /**
     * Group "1" request. On failure, provider 2 retries on the adx unit and provider 3 on the
     * admob unit, once each. Other providers, and any failure after the retry, leave the template
     * layout without an ad and report nothing to the listener.
     */
    public void loadAdmobAdWithFallback() {

        AdLoader.Builder builder = new AdLoader.Builder(context, currentUnitId);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {


                TemplateStyle styles = new TemplateStyle.Builder().build();
                TemplateView template = adView.findViewById(R.id.my_template);
                template.setStyles(styles);
                AdLog.logDebug("NativeAdTag", "Not Null TemplateView");
                template.setNativeAd(nativeAd);

            }
        });

        builder.withAdListener(new AdListener() {

                                   @Override
                                   public void onAdClicked() {

                                       MyApplication.getInstance().logFirebaseEvent("admob_click_native_ad_for_song_list", new Bundle());
                                   }

                                   @Override
                                   public void onAdClosed() {
                                       super.onAdClosed();
                                       MyApplication.getInstance().logFirebaseEvent("admob_close_native_ad_for_song_list", new Bundle());
                                   }

                                   @Override
                                   public void onAdFailedToLoad(LoadAdError errorCode) {
                                       super.onAdFailedToLoad(errorCode);
                                       AdLog.logDebug("NativeAdTag", "Failed to Load : " + errorCode.getMessage());


                                       // Example: provider 2 starts on the admob unit. On failure
                                       // the adx unit is tried and provider becomes -1, so if the
                                       // retry also fails nothing matches and loading stops.
                                       switch (provider) {
                                           case 2:

                                               MyApplication.getInstance().logFirebaseEvent("failed_admob_native_ad", new Bundle());

                                               currentUnitId = adxUnitId;
                                               AdLog.logDebug("NativeAds", errorCode.getMessage() + " failed_admob_native_ad : Call Adx : " + currentUnitId);

                                               loadAdmobAdWithFallback();
                                               // Set after the retry is issued; the retry's
                                               // callbacks arrive later and see -1, which stops a
                                               // third request.
                                               provider = -1;
                                               break;

                                           case 3:
                                               currentUnitId = admobUnitId;

                                               MyApplication.getInstance().logFirebaseEvent("failed_adx_native_ad", new Bundle());

                                               AdLog.logDebug("NativeAds", errorCode.getMessage() + " failed_adx_native_ad : Call Our Admob : " + currentUnitId);

                                               loadAdmobAdWithFallback();
                                               provider = -1;
                                               break;
                                       }
                                   }

                                   @Override
                                   public void onAdOpened() {
                                       super.onAdOpened();
                                       MyApplication.getInstance().logFirebaseEvent("admob_open_native_ad_for_song_list", new Bundle());
                                   }

                                   @Override
                                   public void onAdLoaded() {
                                       super.onAdLoaded();
                                       // After a retry provider is -1, so that load logs no
                                       // Firebase event and only reaches AdmobNativeAdLoadSuccess.
                                       switch (provider) {
                                           case 2:

                                               MyApplication.getInstance().logFirebaseEvent("load_admob_native_ad", new Bundle());
                                               break;

                                           case 3:
                                               MyApplication.getInstance().logFirebaseEvent("load_adx_native_ad", new Bundle());
                                               break;
                                       }


                                       AdmobNativeAdLoadSuccess();


                                   }
                               }

        );

        builder.build().loadAd(new AdRequestBuilder().build(context));


    }


    /**
     * Fallback for the group "0" AdMob path. Example: provider 2. AdMob fails, so a Facebook
     * banner is requested, and if that fails its onError shows the GIF layout. Providers 0 and 3
     * go straight to the GIF layout, replacing adView.
     */
    private void AdmobAdFailed(LoadAdError errorCode) {

        listener.logFailure("admob_failed_native_ad_for_song_list");

        if (provider == 2) {
            loadFacebookBannerAd();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            adView = inflater.inflate(R.layout.our_native_ad_desing_with_gif, null);
            ImageView icon = adView.findViewById(R.id.icon);
            TextView primary = adView.findViewById(R.id.primary);
            TextView secondary = adView.findViewById(R.id.secondary);
            Button cta = adView.findViewById(R.id.cta);
            new GifNativeAd(context, icon, primary, secondary, cta, listener);
        }
    }

    /**
     * Reports a load with the song_list label used by loadAdmobAd; the fallback loader reports
     * through AdmobNativeAdLoadSuccess with a different label.
     */
    private void AdmobOnAdLoadSuccess() {
        listener.logLoad("admob_load_native_ad_for_song_list");
        AdLog.logDebug("NativeAdTag", "Load : Native ");
    }

    private void AdmobNativeAdLoadSuccess() {
        AdLog.logDebug("NativeAds", "admob_load_native_ad_for_create_video : ");

        listener.logLoad("admob_load_native_ad_for_");
    }

    /**
     * Replaces adView with a fresh template layout before requesting, which drops the previous
     * view (for example a failed Facebook container). With a group other than "0" or "1" only the
     * layout is inflated.
     */
    public void loadNativeAd() {
        AdLog.logDebug("NativeAdTag", " Call : ");
        adView = LayoutInflater.from(context).inflate(R.layout.native_ad_tmplate_header_slider, null);

        if (mediationGroup.equalsIgnoreCase("0")) {
            loadAdmobAd();
        } else if (mediationGroup.equalsIgnoreCase("1")) {
            loadAdmobAdWithFallback();
        }
    }


    /**
     * Inflates the Facebook container into adView and stores a new NativeBannerAd in bannerAd
     * before loading. The container stays empty until onAdLoaded populates it.
     */
    public void loadFacebookBannerAd() {

        adView = LayoutInflater.from(context).inflate(R.layout.fb_native_banner_ad_for_header_slider, null);
        adLayout = adView.findViewById(R.id.native_banner_ad_container);

        bannerAd = new NativeBannerAd(context, fbPlacementId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets.
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load.

                listener.logFailure("FB_failed_native_ad_for_song_list");

                AdLog.logDebug("NativeAdTag", "FB onError : " + adError.getErrorMessage());
                // Example: provider 3. Facebook fails, so AdMob is requested through loadNativeAd
                // and loadAdmobAd. If that fails, AdmobAdFailed shows the GIF layout because
                // provider is not 2. Providers 1 and 2 go straight to the GIF layout.
                if (provider == 3) {
                    currentUnitId = admobUnitId;
                    loadNativeAd();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    adView = inflater.inflate(R.layout.our_native_ad_desing_with_gif, null);
                    ImageView icon = adView.findViewById(R.id.icon);
                    TextView primary = adView.findViewById(R.id.primary);
                    TextView secondary = adView.findViewById(R.id.secondary);
                    Button cta = adView.findViewById(R.id.cta);
                    new GifNativeAd(context, icon, primary, secondary, cta, listener);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Reported before the identity check below, so a superseded request is still
                // counted as a load.
                listener.logLoad("FB_load_native_ad_for_song_list");

                AdLog.logDebug("NativeAdTag", "FB onAdLoaded : ");
                // Only handle the ad that is currently requested
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container

                populateBannerAd(bannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                MyApplication.getInstance().logFirebaseEvent("FB_click_native_ad_for_song_list", new Bundle());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        bannerAd.loadAd(
                bannerAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());

    }


}
