/*
 * Loads one native ad for an exit dialog from AdMob, the adx unit or Facebook, and hands out the
 * resulting view through getAdView. The constructor reads a mediation-group setting and combines
 * it with the provider code to pick the first network. loadNativeAd and loadFacebookAd then start
 * requests whose callbacks fill contentView later. currentUnitId and provider are state shared
 * with the failure callbacks, which rewrite them to chain a fallback request after a failed one.
 * Loads and clicks are reported to the AdEventListener passed in, and debug output goes to AdLog.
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import ads.AdLog;
import ads.AdRequestBuilder;
import ads.AdViewLoader;

import java.util.ArrayList;
import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

public class ExitDialogNativeAdLoader {

    public Context context;
    /**
     * Facebook placement used by every loadFacebookAd request.
     */
    String fbPlacementId;
    /**
     * Holds the most recent Facebook request; onAdLoaded compares the delivered ad against it.
     */
    public NativeAd facebookAd;
    private AdEventListener listener;
    private String mediationGroup;

    /**
     * AdMob unit id used by the next loadAdmobAd or loadAdmobAdWithFallback request; set by the
     * constructor and rewritten by failure callbacks before a retry.
     */
    String currentUnitId;
    /**
     * Codes 0 and 2 start on AdMob; 1 and 3 start on Facebook in group "0" or on the adx unit in
     * group "1". Only 2 and 3 enable a fallback, and the value drops to -1 once
     * loadAdmobAdWithFallback has retried.
     */
    int provider;
    private String admobUnitId;
    /**
     * Inner NativeAdView found inside contentView by loadNativeAd; the AdMob load callback fills
     * this view.
     */
    private View adView;
    /**
     * Root view returned by getAdView: the AdMob layout set in loadNativeAd or the Facebook layout
     * set in populateFacebookAd, and null until one of them runs.
     */
    private View contentView;

    private String adxUnitId;

    /**
     * Facebook layout found inside the inflated Facebook view; null until the first Facebook ad is
     * populated.
     */
    private NativeAdLayout adLayout;


    /**
     * Loading starts during construction, so callbacks can arrive at any time afterwards. A
     * mediation group other than "0" or "1" starts no load and leaves contentView null.
     */
    public ExitDialogNativeAdLoader(Context context, int provider, String admobUnitId, String placementId, String adxUnitId, AdEventListener listener) {
        this.context = context;
        this.provider = provider;
        this.admobUnitId = admobUnitId;
        this.fbPlacementId = placementId;
        this.adxUnitId = adxUnitId;
        this.listener = listener;


        // Falls back to "0" when the setting is absent; the comparisons below ignore case.
        mediationGroup = AdViewLoader.getInstance(context).getString("tag_for_which_native_mediation_group","0");

        // Group "0": AdMob for providers 0 and 2, Facebook for 1 and 3, with loadAdmobAd and
        // loadFacebookAd falling back to each other.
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
                    loadFacebookAd();
                    break;
                // Unknown codes start nothing, so contentView stays null.
                default:
                    AdLog.logDebug("NativeAds", "Our Native : " + provider);
            }

        } else if (mediationGroup.equalsIgnoreCase("1")) {

            // Group "1" makes only AdMob SDK requests; providers 1 and 3 use the adx unit, and
            // failures retry through loadAdmobAdWithFallback.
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
                    // Leaves contentView null, so getAdView returns null.
                    AdLog.logDebug("NativeAds", "Our Native : " + provider);
            }

        }
    }


    /**
     * Builds the Facebook layout, binds the ad's text and media to it and registers interaction.
     * The result replaces contentView, so a getAdView call made after this returns the Facebook
     * view instead of any earlier AdMob layout.
     */
    private void populateFacebookAd(NativeAd ad) {
        // Unregister last ad
        ad.unregisterView();

        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Not attached (attachToRoot false); the parent argument, null until adLayout is first
        // assigned on the next line, only supplies layout parameters.
        contentView = inflater.inflate(R.layout.fb_native_ad_unit_big, adLayout, false);
        adLayout = contentView.findViewById(R.id.native_ad_layout);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = contentView.findViewById(R.id.ad_choices_container);
        // Ties the options view to this ad and to the layout just found, then places it first in
        // its container after clearing any earlier one.
        AdOptionsView adOptionsView = new AdOptionsView(context, ad, adLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = contentView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = contentView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = contentView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = contentView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = contentView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = contentView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // Without a call to action the button is made invisible but keeps its space; its text is
        // still set.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button accept clicks; the media and icon views receive the ad's
        // creative.
        ad.registerViewForInteraction(
                contentView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    /**
     * Wires the asset views inside adView, fills them from nativeAd and then hands the ad to the
     * view. Headline and media are set unconditionally. A missing body or call to action turns
     * INVISIBLE and keeps its space, while a missing icon turns GONE.
     */
    private void populateUnifiedAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every native ad, so it's important to
        // check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Other assets are read but not displayed.
        nativeAd.getPrice();
        nativeAd.getStore();
        nativeAd.getStarRating();
        nativeAd.getAdvertiser();

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Returns null when no load has set contentView yet.
     */
    public View getAdView() {
        // Detaching from the previous parent lets the caller add the same view to a new dialog;
        // Android rejects adding a view that still has a parent.
        if (contentView != null && contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        return contentView;
    }

    /**
     * Makes one AdMob request for currentUnitId. Its only fallback is Facebook, and only when
     * provider is 2; for other providers a failure leaves the inflated layout empty. Exceptions
     * thrown while building or starting the request are printed and swallowed, so the caller gets
     * no signal.
     */
    public void loadAdmobAd() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, currentUnitId);

            builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                    // Reads the field when the ad arrives, so loadNativeAd must already have
                    // inflated the layout; the cast needs R.id.unified to be a NativeAdView.
                    NativeAdView adView = (NativeAdView) ExitDialogNativeAdLoader.this.adView;
                    AdLog.logDebug("NativeAds", "onUnifiedNativeAdLoaded ");
                    populateUnifiedAdView(nativeAd, adView);
                }
            });

            // Default video options; no video setting is changed.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();

            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions);

            NativeAdOptions adOptions = adOptionsBuilder.build();

            builder.withNativeAdOptions(adOptions);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdLog.logDebug("NativeAds", "admob_click_native_ad_for_create_video : ");
                    listener.logClick("admob_click_native_ad_for_");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AdLog.logDebug("NativeAds", "admob_failed_native_ad_for_create_video : " + adError.getMessage());


                    // Example: group "0", provider 2. AdMob fails, so Facebook is tried. If
                    // Facebook then fails, its onError ignores provider 2 and loading stops.
                    if (provider == 2) {

                        loadFacebookAd();
                    }

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    AdLog.logDebug("NativeAds", "admob_load_native_ad_for_create_video : ");

                    listener.logLoad("admob_load_native_ad_for_");
                }
            });

            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequestBuilder().build(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request used by mediation group "1". It matches loadAdmobAd, but a failure swaps
     * currentUnitId between the admob and adx units and retries instead of trying Facebook. Loads
     * for providers 2 and 3 are also logged to Firebase.
     */
    public void loadAdmobAdWithFallback() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, currentUnitId);

            builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                    NativeAdView adView = (NativeAdView) ExitDialogNativeAdLoader.this.adView;
                    AdLog.logDebug("NativeAds", "onUnifiedNativeAdLoaded ");
                    populateUnifiedAdView(nativeAd, adView);
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();

            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions);

            NativeAdOptions adOptions = adOptionsBuilder.build();

            builder.withNativeAdOptions(adOptions);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdLog.logDebug("NativeAds", "admob_click_native_ad_for_create_video : ");
                    listener.logClick("admob_click_native_ad_for_");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AdLog.logDebug("NativeAds", "admob_failed_native_ad_for_create_video : " + adError.getMessage());


                    // Example: provider 3 starts on the adx unit. On failure currentUnitId becomes
                    // the admob unit, the retry is issued and provider becomes -1. If the retry
                    // fails too, no case matches and loading stops. Providers 0 and 1 never retry.
                    switch (provider) {
                        case 2:
                            MyApplication.getInstance().logFirebaseEvent("failed_admob_native_ad", new Bundle());
                            currentUnitId = adxUnitId;
                            AdLog.logDebug("NativeAds", adError.getMessage() + " failed_admob_native_ad : Call Adx : " + currentUnitId);

                            loadAdmobAdWithFallback();
                            // Set after the retry has been issued; the retry's callbacks arrive
                            // later, see -1 and cannot chain a third request.
                            provider = -1;
                            break;

                        case 3:
                            currentUnitId = admobUnitId;
                            MyApplication.getInstance().logFirebaseEvent("failed_adx_native_ad", new Bundle());
                            AdLog.logDebug("NativeAds", adError.getMessage() + " failed_adx_native_ad : Call Our Admob : " + currentUnitId);
                            loadAdmobAdWithFallback();
                            provider = -1;
                            break;

                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // After a retry provider is -1, so that load logs no Firebase event and only
                    // reaches the listener below.
                    switch (provider) {
                        case 2:

                            MyApplication.getInstance().logFirebaseEvent("load_admob_native_ad", new Bundle());
                            break;

                        case 3:
                            MyApplication.getInstance().logFirebaseEvent("load_adx_native_ad", new Bundle());
                            break;

                    }

                    AdLog.logDebug("NativeAds", "admob_load_native_ad_for_create_video : ");

                    listener.logLoad("admob_load_native_ad_for_");
                }
            });

            AdLoader adLoader = builder.build();

            adLoader.loadAd(new AdRequestBuilder().build(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates a fresh AdMob layout into contentView and adView before requesting, so getAdView
     * returns it at once and the load callback fills it later. With a group other than "0" or "1"
     * the layout is inflated but no request starts.
     */
    public void loadNativeAd() {
        contentView = LayoutInflater.from(context).inflate(R.layout.admob_native_ad_for_exit_dailog, null);
        adView = contentView.findViewById(R.id.unified);

        if (mediationGroup.equalsIgnoreCase("0")) {
            loadAdmobAd();
        } else if (mediationGroup.equalsIgnoreCase("1")) {
            loadAdmobAdWithFallback();
        }
    }

    /**
     * Stores a new request in facebookAd before loading. contentView is untouched until onAdLoaded
     * populates the Facebook layout, so until then it stays null or keeps the previous view.
     */
    public void loadFacebookAd() {
        // Instantiate a NativeAd object.

        facebookAd = new NativeAd(context, fbPlacementId);

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets.
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load.
                AdLog.logDebug("NativeAds", "FB_failed_native_ad_for_create_video : " + adError.getErrorMessage());

                // Only provider 3 falls back, to the admob unit through loadNativeAd. Example:
                // group "0", provider 3: Facebook fails and AdMob is requested via loadAdmobAd.
                // That loader retries only for provider 2, so the chain ends there.
                if (provider == 3) {
                    currentUnitId = admobUnitId;
                    loadNativeAd();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only handle the ad that is currently requested

                AdLog.logDebug("NativeAds", "FB_load_native_ad_for_create_video : ");
                // facebookAd is replaced on each loadFacebookAd call, so a callback for an earlier
                // request finds a different object and returns without rendering or reporting.
                if (facebookAd == null || facebookAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                populateFacebookAd(facebookAd);
                listener.logLoad("FB_load_native_ad_for_");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                AdLog.logDebug("NativeAds", "FB_click_native_ad_for_create_video : ");

                listener.logClick("FB_load_native_ad_for_");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        facebookAd.loadAd(
                facebookAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());

    }
}
