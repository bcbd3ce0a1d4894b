/*
 * Builds one banner ad view and fills it from a network chosen by two settings: a mediation type
 * passed to the constructor and a mediation group read from stored settings. The constructor
 * inflates a layout holding a FrameLayout container and starts loading at once, so the object is
 * ready to use as soon as it is built. Every loader writes into that shared container, and each
 * failure callback hands off to the next source based on mediationType: AdMob, Facebook Audience
 * Network or the house banner built by OurBannerAd. Callers take the finished view from
 * getBannerView and can attach it while the ad is still loading.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import ads.AdLog;
import ads.AdRequestBuilder;
import ads.AdViewLoader;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class BannerAd {

    /**
     * Replaced with a new AdMob view on every AdMob attempt, and set to null when an attempt in
     * the fallback path fails.
     */
    com.google.android.gms.ads.AdView adMobBannerView;
    View bannerView;
    /**
     * Records the outcome of the latest load callback from whichever network ran last.
     */
    private boolean adLoaded;
    /**
     * Set only by loadFacebookBanner and destroyed before any later AdMob attempt, so the two
     * networks never load into the container together.
     */
    private com.facebook.ads.AdView facebookAdView;
    private Context context;
    /**
     * facebookPlacementId and the first adUnitId come from the application singleton, not from the
     * constructor arguments; in group "1" the constructor and the fallback listener overwrite
     * adUnitId with ourAdUnitId or adxUnitId.
     */
    private String facebookPlacementId, adUnitId, adxUnitId, ourAdUnitId;
    private FrameLayout adContainer;

    /**
     * Selects the chain: 0 and 2 start on AdMob, 1 and 3 start on Facebook in group "0" (AdX in
     * group "1"), 4 goes straight to the house banner, and -1 marks a retry that has already been
     * spent.
     */
    private int mediationType;
    private String mediationGroup;

    /**
     * Nothing needs to be called after construction, because every branch that loads anything
     * starts it from here.
     */
    public BannerAd(Context context, String ourUnitId, String adUnitId, String adxUnitId, String mType) {
        this.context = context;
        this.facebookPlacementId = MyApplication.getInstance().fanBannerId;
        this.adUnitId = MyApplication.getInstance().admobBannerId;
        this.adxUnitId = adxUnitId;
        this.ourAdUnitId = ourUnitId;
        adLoaded = false;
        // A missing or non-numeric mType, for example "abc", becomes 0, which selects the plain
        // AdMob path.
        try {
            mediationType = Integer.parseInt(mType);
        } catch (NumberFormatException e) {
            mediationType = 0;
            e.printStackTrace();
        }

        // Inflated with no parent, so the view can be attached anywhere later; getBannerView
        // depends on this.
        bannerView = LayoutInflater.from(this.context).inflate(R.layout.admob_adptvice_banner_view, null);
        adContainer = bannerView.findViewById(R.id.ad_view_container);

        // Any value other than "0" or "1" matches neither branch, so nothing loads and the
        // container stays empty.
        mediationGroup = AdViewLoader.getInstance(context).getString("tag_for_which_banner_mediation_group", "0");

        if (mediationGroup.equalsIgnoreCase("0")) {
            // For example, type 3 goes to Facebook here, and if Facebook fails its listener calls
            // loadBanner, so AdMob is tried second.
            if (mediationType != 0 && mediationType != 2) {
                if (mediationType == 1 || mediationType == 3) {
                    AdLog.logDebug("BannerAd", "LoadFBBanner : " + mediationType);
                    loadFacebookBanner();
                    return;
                }
                if (mediationType == 4) {
                    new OurBannerAd(this.context, adContainer);
                }
                // Types outside 0 to 4 reach this return without loading anything.
                return;
            }
            AdLog.logDebug("BannerAd", "LoadAdmobBanner : " + mediationType);
            loadBanner();
            return;
        } else if (mediationGroup.equalsIgnoreCase("1")) {
            if (mediationType == 0 || mediationType == 2) {
                AdLog.logDebug("BannerAd", "LoadAdmobBanner : " + mediationType);
                // Type 2 starts on ourAdUnitId and its failure handler then retries on adxUnitId;
                // type 3 runs the same two units in the opposite order.
                this.adUnitId = this.ourAdUnitId;
            } else {
                if (mediationType == 1 || mediationType == 3) {
                    AdLog.logDebug("BannerAd", "LoadFBBanner : " + mediationType);
                    this.adUnitId = this.adxUnitId;
                } else if (mediationType == 4) {
                    new OurBannerAd(this.context, adContainer);
                    return;
                } else {
                    return;
                }
            }
            loadBanner();
        }
    }

    /**
     * Uses the application-wide AdMob unit id, and on failure moves to Facebook for type 2 or to
     * the house banner for any other type.
     */
    private void loadAdMobBanner() {

        try {
            // Reached after a Facebook failure for type 3, so the Facebook view is torn down
            // before AdMob takes over.
            if (facebookAdView != null) {
                facebookAdView.destroy();
            }

            adMobBannerView = new com.google.android.gms.ads.AdView(context);
            adMobBannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adMobError) {
                    super.onAdFailedToLoad(adMobError);
                    adLoaded = false;
                    if (mediationType == 2) {
                        loadFacebookBanner();
                    } else {
                        new OurBannerAd(context, adContainer);
                    }
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_failed", new Bundle());
                    AdLog.logDebug("BannerAd", "admob_banner_failed : " + adMobError.getMessage());
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_click", new Bundle());
                }

                @Override
                public void onAdLoaded() {
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_load", new Bundle());
                    adLoaded = true;
                    // Clearing is needed because loadFacebookBanner adds its view before it knows
                    // whether the load will succeed.
                    adContainer.removeAllViews();
                    adContainer.addView(adMobBannerView);
                    AdLog.logDebug("BannerAd", "admob_banner_load");
                }
            });
            // adUnitId is read when this line runs, so a value reassigned just before a retry
            // takes effect here.
            adMobBannerView.setAdUnitId(adUnitId);
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            AdRequest adRequest = new AdRequestBuilder().build(context);
            adMobBannerView.loadAd(adRequest);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }

    // On failure retries once with the alternate ad unit, then falls back to the house banner.
    private void loadAdMobBannerWithFallback() {

        try {
            if (facebookAdView != null) {
                facebookAdView.destroy();
            }

            adMobBannerView = new com.google.android.gms.ads.AdView(context);
            adMobBannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adMobError) {
                    super.onAdFailedToLoad(adMobError);
                    adLoaded = false;
                    // Cleared so the retry below starts with a fresh view instead of reusing the
                    // one that failed.
                    adMobBannerView = null;

                    // Example for type 2: ourAdUnitId fails, adUnitId becomes adxUnitId and a
                    // second request starts; if that fails too, mediationType is already -1 and
                    // the house banner is shown.
                    if (mediationType == 2) {
                        MyApplication.getInstance().logFirebaseEvent("admob_banner_failed", new Bundle());
                        adUnitId = adxUnitId;
                        AdLog.logDebug("BannerAd", adMobError.getMessage() + " admob_banner_failed : Call Adx : " + adUnitId);
                        loadAdMobBannerWithFallback();
                        // Assigned after the retry has started; the retry's listener fires later,
                        // so it sees -1 and takes the house-banner branch instead of retrying
                        // again.
                        mediationType = -1;
                    } else {
                        // Types 0 and 1, and the spent value -1, end here with the house banner.
                        if (mediationType != 3) {
                            new OurBannerAd(context, adContainer);
                        } else {
                            MyApplication.getInstance().logFirebaseEvent("adx_banner_failed", new Bundle());
                            adUnitId = ourAdUnitId;
                            AdLog.logDebug("BannerAd", adMobError.getMessage() + " admob_banner_failed : Call Our Admob : " + adUnitId);
                            loadAdMobBannerWithFallback();
                            mediationType = -1;
                        }
                    }
                    AdLog.logDebug("BannerAd", "admob_banner_failed : " + adMobError.getMessage());
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_click", new Bundle());
                }

                @Override
                public void onAdLoaded() {

                    // A loaded banner is shown as it is; the house banner is only for failures.
                    if (mediationType == 2) {
                        MyApplication.getInstance().logFirebaseEvent("admob_banner_load", new Bundle());
                    } else if (mediationType == 3) {
                        MyApplication.getInstance().logFirebaseEvent("adx_banner_load", new Bundle());
                    }
                    adLoaded = true;
                    adContainer.removeAllViews();
                    adContainer.addView(adMobBannerView);
                    AdLog.logDebug("BannerAd", "admob_banner_load");
                }
            });
            adMobBannerView.setAdUnitId(adUnitId);
            adMobBannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            AdRequest adRequest = new AdRequestBuilder().build(context);
            adMobBannerView.loadAd(adRequest);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }

    /**
     * Entry point shared by the constructor and the Facebook failure handler; for any group other
     * than "0" or "1" it does nothing.
     */
    public void loadBanner() {

        try {
            AdLog.logDebug("BannerAd", "Admob Banner Type : " + MyApplication.configState);
            if (mediationGroup.equalsIgnoreCase("0")) {
                loadAdMobBanner();
            } else if (mediationGroup.equalsIgnoreCase("1")) {
                loadAdMobBannerWithFallback();
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }

    /**
     * Loads a 50dp-high Facebook banner using the placement id taken from the application
     * singleton.
     */
    public void loadFacebookBanner() {

        try {
            this.facebookAdView = new com.facebook.ads.AdView(this.context, this.facebookPlacementId, AdSize.BANNER_HEIGHT_50);
            // The view sits in the container while it loads, and onAdLoaded clears the container
            // and adds it back.
            adContainer.addView(facebookAdView);

            com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    MyApplication.getInstance().logFirebaseEvent("fb_banner_failed", new Bundle());
                    AdLog.logDebug("BannerAd", "FB Banner onError : " + adError.getErrorMessage());
                    adLoaded = false;
                    // Only type 3 moves on to AdMob after a Facebook failure; every other type
                    // falls back to the house banner.
                    if (mediationType == 3) {
                        loadBanner();
                    } else {
                        new OurBannerAd(context, adContainer);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adLoaded = true;
                    MyApplication.getInstance().logFirebaseEvent("fb_banner_load", new Bundle());
                    adContainer.removeAllViews();
                    adContainer.addView(facebookAdView);
                    AdLog.logDebug("BannerAd", "FB Banner onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    MyApplication.getInstance().logFirebaseEvent("fb_banner_click", new Bundle());
                    AdLog.logDebug("BannerAd", "FB Banner onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            AdView.AdViewLoadConfig loadAdConfig = facebookAdView.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build();

            facebookAdView.loadAd(loadAdConfig);

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

    }

    /**
     * Detaches the view from any earlier parent first, because Android rejects adding a view that
     * still has a parent, so callers can re-attach the same banner after a configuration change.
     */
    public View getBannerView() {

        try {
            if (bannerView.getParent() != null) {
                ((ViewGroup)bannerView.getParent()).removeView(bannerView);
            }
            return bannerView;
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return bannerView;
    }
}
