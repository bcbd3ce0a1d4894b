/*
 * Shows one banner ad inside an inflated container, picking a load chain in the constructor from a
 * stored mediation group ("0" or "1") and a numeric mediation type. Group "0" starts with AdMob
 * (loadAd then loadAdmob) or with Facebook (loadFacebook); their listeners fall back to the other
 * network or to OurBannerAd. Group "1" uses only AdMob through loadAdmobFallback: it picks the
 * unit id by type and, for some types, retries once with a second id. Each successful load
 * replaces the container's children with the loaded view and sets loaded. Callers take the
 * inflated view from detachView and attach it themselves.
 */
package app.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ads.AdLog;
import ads.AdRequestBuilder;
import ads.AdViewLoader;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdView {
    /**
     * Set by loadAd only when configState is "0"; loadAdmob and loadAdmobFallback read it for that
     * state.
     */
    AdSize adSize;

    /**
     * Current AdMob view; recreated on each AdMob attempt and set to null by loadAdmobFallback
     * when a load fails.
     */
    AdView adMobView;

    /**
     * Facebook view from loadFacebook; destroyed at the start of the next AdMob attempt.
     */
    private com.facebook.ads.AdView adView;
    private Context context;
    private String mediationGroup;
    /**
     * Chooses the fallback chain in every listener; loadAdmobFallback sets it to -1 after starting
     * its one retry.
     */
    private int mediationType = 0;
    private String fanUnitId;
    private String admobUnitId;
    private String adxUnitId;
    private String ourUnitId;
    private FrameLayout container;
    /**
     * Root of the inflated layout, holding container; detachView returns it.
     */
    View view;
    private boolean loaded; // a flag that will check if the ad has been loaded or not

    /**
     * mappingUnitId becomes adxUnitId and mediationType must be a numeric string; loading starts
     * inside the constructor.
     */
    public BannerAdView(Context context, String ourUnitId, String admobUnitId, String mappingUnitId, String mediationType) {

        this.context = context;
        // fanUnitId is the id given to the Facebook AdView, and admobUnitId is the id set on the
        // AdMob AdView. The group "1" path may overwrite admobUnitId.
        this.fanUnitId = MyApplication.getInstance().fanBannerId;
        this.admobUnitId = MyApplication.getInstance().admobBannerId;
        this.adxUnitId = mappingUnitId;
        this.ourUnitId = ourUnitId;
        this.loaded = false;


        try {
            // A non-numeric value, such as an empty string, falls back to type 0.
            this.mediationType = Integer.parseInt(mediationType);
        } catch (NumberFormatException nfe) {
            this.mediationType = 0;
            nfe.printStackTrace();
        }

        // Inflated with no parent; nothing is shown until a caller adds the view, for example via
        // detachView.
        view = LayoutInflater.from(this.context).inflate(R.layout.admob_adptvice_banner_view, null);
        container = view.findViewById(R.id.ad_view_container);
        // A stored group other than "0" or "1" matches neither branch below, so no ad loads.
        mediationGroup = AdViewLoader.getInstance(context).getString("tag_for_which_banner_mediation_group", "0");

        if (mediationGroup.equalsIgnoreCase("0")) {

            {

                // Group "0" chains: type 0 loads AdMob, then the own banner; type 2 loads AdMob, then
                // Facebook, then the own banner; type 1 loads Facebook, then the own banner; type
                // 3 loads Facebook, then AdMob, then the own banner. Other types load nothing.
                switch (this.mediationType) {
                    case 0:
                        AdLog.logDebug("BannerAd", "LoadAdmobBanner : " + this.mediationType);
                        loadAd();
                        break;
                    case 2:
                        AdLog.logDebug("BannerAd", "LoadAdmobBanner : " + this.mediationType);
                        loadAd();
                        break;
                    case 1:
                        AdLog.logDebug("BannerAd", "LoadFBBanner : " + this.mediationType);
                        loadFacebook();
                        break;
                    case 3:
                        AdLog.logDebug("BannerAd", "LoadFBBanner : " + this.mediationType);
                        loadFacebook();
                        break;
                    // Type 4 shows only the own banner and sends no network request.
                    case 4:
                        new OurBannerAd(this.context, container);
                        break;
                    default:
                        break;
                }

            }

        } else if (mediationGroup.equalsIgnoreCase("1")) {
            // In group "1", types 0 and 2 use ourUnitId and types 1 and 3 use adxUnitId as the
            // AdMob id. For example, type 3 first loads adxUnitId; on failure it retries with
            // ourUnitId, and if that also fails the own banner is shown.
            switch (this.mediationType) {
                case 0:
                    AdLog.logDebug("BannerAd", "LoadAdmobBanner : " + this.mediationType);
                    this.admobUnitId = this.ourUnitId;
                    break;
                case 2:
                    AdLog.logDebug("BannerAd", "LoadAdmobBanner : " + this.mediationType);
                    this.admobUnitId = this.ourUnitId;
                    break;
                case 1:
                    AdLog.logDebug("BannerAd", "LoadFBBanner : " + this.mediationType);
                    this.admobUnitId = this.adxUnitId;
                    break;
                case 3:
                    AdLog.logDebug("BannerAd", "LoadFBBanner : " + this.mediationType);
                    this.admobUnitId = this.adxUnitId;
                    break;
                case 4:
                    new OurBannerAd(this.context, container);
                    // Returns so that loadAd below is skipped; the default case does the same.
                    return;
                default:
                    return;
            }

            // mediationGroup is "1" here, so loadAd dispatches to loadAdmobFallback.
            loadAd();
        }


    }

    /**
     * Needs an Activity context; a failed cast is caught in loadAd. Width in dp is pixels over
     * density, so 1080 px at density 2.75 gives 392. Before layout the
     * container width is 0, so the screen width is used.
     */
    private AdSize computeAdSize() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = container.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Group "0" AdMob attempt using admobUnitId and a size chosen by configState. Any exception
     * during setup is printed and leaves the container unchanged.
     */
    private void loadAdmob() {

        try {
            // Any Facebook view from an earlier attempt is destroyed before a new AdMob view is
            // made.
            if (adView != null) {
                adView.destroy();
            }

            adMobView = new AdView(context);

            adMobView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Ad clicked.
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_click", new Bundle());
                }


                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    loaded = false;
                    // Type 2 moves on to Facebook, and loadFacebook shows the own banner if that
                    // fails too, since it chains only on type 3. Type 0, and type 3 arriving here
                    // from loadFacebook, go straight to the own banner.
                    if (mediationType == 2) {
                        loadFacebook();
                    } else {
                        new OurBannerAd(context, container);
                    }
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_failed", new Bundle());
                    AdLog.logDebug("BannerAd", "admob_banner_failed : " + adError.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_load", new Bundle());
                    loaded = true;
                    // Clearing first leaves the AdMob view as the container's only child, removing
                    // for example a Facebook view added earlier by loadFacebook.
                    container.removeAllViews();
                    container.addView(adMobView);

                    AdLog.logDebug("BannerAd", "admob_banner_load");
                }
            });

            adMobView.setAdUnitId(admobUnitId);

            // configState "0" uses the adaptive size computed in loadAd, "1" uses AdSize.BANNER and
            // "2" uses AdSize.SMART_BANNER. Any other value sets no size.
            if (MyApplication.configState.equalsIgnoreCase("0")) {
                AdLog.logDebug("BannerAd", "Adptive Banner");
                adMobView.setAdSize(adSize);
            } else if (MyApplication.configState.equalsIgnoreCase("1")) {
                AdLog.logDebug("BannerAd", "Banner");
                adMobView.setAdSize(AdSize.BANNER);
            } else if (MyApplication.configState.equalsIgnoreCase("2")) {
                AdLog.logDebug("BannerAd", "Smart Banner");
                adMobView.setAdSize(AdSize.SMART_BANNER);
            }

            // A fresh request is built for every attempt, including fallbacks.
            AdRequest adRequest = new AdRequestBuilder().build(context);
            adMobView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group "1" AdMob attempt. Same setup as loadAdmob, but failures retry with another unit id,
     * or show the own banner, instead of trying Facebook.
     */
    private void loadAdmobFallback() {

        try {
            if (adView != null) {
                adView.destroy();
            }

            adMobView = new AdView(context);

            adMobView.setAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Ad clicked.
                    MyApplication.getInstance().logFirebaseEvent("admob_banner_click", new Bundle());
                }


                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    loaded = false;
                    // Dropped because a retry, if any, builds a new AdView.
                    adMobView = null;

                    // Types 2 and 3 retry once with adxUnitId or ourUnitId. mediationType is then
                    // set to -1, so a failure of the retry takes the own-banner branch.
                    if (mediationType == 2) {
                        MyApplication.getInstance().logFirebaseEvent("admob_banner_failed", new Bundle());
                        admobUnitId = adxUnitId;
                        AdLog.logDebug("BannerAd", adError.getMessage() + " admob_banner_failed : Call Adx : " + admobUnitId);
                        loadAdmobFallback();
                        mediationType = -1;
                    } else if (mediationType == 3) {
                        MyApplication.getInstance().logFirebaseEvent("adx_banner_failed", new Bundle());
                        admobUnitId = ourUnitId;
                        AdLog.logDebug("BannerAd", adError.getMessage() + " admob_banner_failed : Call Our Admob : " + admobUnitId);
                        loadAdmobFallback();
                        mediationType = -1;
                    } else {
                        new OurBannerAd(context, container);
                    }

                    AdLog.logDebug("BannerAd", "admob_banner_failed : " + adError.getMessage());
                }

                @Override
                public void onAdLoaded() {

                    // Load events are logged only for types 2 and 3; types 0 and 1 and a
                    // successful retry (type -1) log none.
                    if (mediationType == 2) {
                        MyApplication.getInstance().logFirebaseEvent("admob_banner_load", new Bundle());
                    } else if (mediationType == 3) {
                        MyApplication.getInstance().logFirebaseEvent("adx_banner_load", new Bundle());
                    }

                    loaded = true;
                    container.removeAllViews();
                    container.addView(adMobView);

                    AdLog.logDebug("BannerAd", "admob_banner_load");
                }
            });

            adMobView.setAdUnitId(admobUnitId);

            if (MyApplication.configState.equalsIgnoreCase("0")) {
                AdLog.logDebug("BannerAd", "Adptive Banner");
                adMobView.setAdSize(adSize);
            } else if (MyApplication.configState.equalsIgnoreCase("1")) {
                AdLog.logDebug("BannerAd", "Banner");
                adMobView.setAdSize(AdSize.BANNER);
            } else if (MyApplication.configState.equalsIgnoreCase("2")) {
                AdLog.logDebug("BannerAd", "Smart Banner");
                adMobView.setAdSize(AdSize.SMART_BANNER);
            }

            AdRequest adRequest = new AdRequestBuilder().build(context);
            adMobView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches to loadAdmob for group "0" or loadAdmobFallback for group "1"; any other group
     * loads nothing. For configState "0" it first sets the container height to the adaptive banner
     * height, then posts the load to run later on the container's message queue.
     */
    public void loadAd() {

        try {
            AdLog.logDebug("BannerAd", "Admob Banner Type : " + MyApplication.configState);
            if (MyApplication.configState.equalsIgnoreCase("0")) {
                adSize = computeAdSize();
                // The cast assumes the container's layout params are LinearLayout.LayoutParams;
                // any other type throws, the exception is caught below, and nothing loads.
                LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) container.getLayoutParams();
                // Reserves the adaptive banner's height in pixels before the ad arrives, so the
                // layout does not jump when it is added.
                adParams.height = adSize.getHeightInPixels(context);
                container.setLayoutParams(adParams);

                container.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediationGroup.equalsIgnoreCase("0"))
                        loadAdmob();
                        else if (mediationGroup.equalsIgnoreCase("1"))
                            loadAdmobFallback();
                    }
                });

            } else {
                if (mediationGroup.equalsIgnoreCase("0"))
                loadAdmob();
                else if (mediationGroup.equalsIgnoreCase("1"))
                    loadAdmobFallback();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adds the Facebook view, sized BANNER_HEIGHT_50 and using fanUnitId, to the container before
     * the request, then loads it with a listener that either shows it or chains on error.
     */
    public void loadFacebook() {
        try {
            adView = new com.facebook.ads.AdView(context, fanUnitId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            container.addView(adView);
            // Listener for the Facebook banner
            com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

                    // Ad failed to load
                    MyApplication.getInstance().logFirebaseEvent("fb_banner_failed", new Bundle());
                    AdLog.logDebug("BannerAd", "FB Banner onError : " + adError.getErrorMessage());
                    loaded = false;

                    // Type 3 falls back to the AdMob path through loadAd; other types show the own
                    // banner.
                    if (mediationType == 3) {
                        // For type 3 this reaches loadAdmob in group "0"; because type 3 is not 2,
                        // a failure there shows the own banner instead of looping back to
                        // Facebook.
                        loadAd();
                    } else {
                        new OurBannerAd(context, container);
                    }
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // AdView created and loaded successfully
                    loaded = true;
                    MyApplication.getInstance().logFirebaseEvent("fb_banner_load", new Bundle());

                    // The view was already added above; clearing and re-adding leaves it as the
                    // only child.
                    container.removeAllViews();
                    container.addView(adView);

                    AdLog.logDebug("BannerAd", "FB Banner onAdLoaded");
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    // AdView clicked
                    MyApplication.getInstance().logFirebaseEvent("fb_banner_click", new Bundle());
                    AdLog.logDebug("BannerAd", "FB Banner onAdClicked");
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    // AdView impression logged
                }
            };

            // Load a new ad
            com.facebook.ads.AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build();
            adView.loadAd(loadAdConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the view from any current parent so the caller can add it elsewhere; the view is
     * returned even if the removal throws.
     */
    public View detachView() {
        try {

            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }
    }

}
