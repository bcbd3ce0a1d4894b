/*
 * Loads one interstitial per instance from Google AdMob, Facebook Audience Network or an in-house
 * FallbackAd. The order comes from a mediation group read through AdViewLoader and a mediation
 * flag passed in. The constructor starts the first load, and the load callbacks chain to the next
 * source when one fails. show() plays the first ready ad in a flag-specific order, or calls
 * callback.onClosed() at once so the caller can continue. While an interstitial is on screen
 * MyApplication.defaultNativeId is "0", and it is set back to "1" when the ad closes or fails to
 * show.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import ads.AdLog;
import ads.AdViewLoader;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialManager {

    /**
     * This is non-null only from a successful AdMob load until that ad is dismissed or fails to
     * show. show() and isAdsAvailable() test it for null, so a dismissed ad is never reused.
     */
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    private InterstitialAd facebookInterstitial;

    /**
     * The AdMob id the next load uses. Group 1 switches it between ourAdmobUnitId and adxUnitId,
     * and AdEventLogger receives whichever id was loaded, so the Firebase event names the id that
     * actually filled.
     */
    private String admobUnitId;
    private String facebookPlacementId;
    /**
     * Copy of the constructor's AdMob id, kept so group 1 can switch back to it after adxUnitId
     * has been tried.
     */
    private String ourAdmobUnitId;
    private String adxUnitId;

    /**
     * Either "0" (AdMob plus Facebook) or "1" (two AdMob ids, no Facebook). Any other stored value
     * matches neither branch in the constructor, show() or isAdsAvailable(). Then nothing loads,
     * and show() returns without calling the callback.
     */
    private String mediationGroup;
    /**
     * Values 0 to 4 pick the load and show order. The group 1 retry in loadOurAdmob() sets it to
     * -1, so a second failure goes to the fallback instead of retrying again. A value outside 0 to
     * 4 loads nothing.
     */
    private int mediationFlag;
    private Context context;
    private AdCallback callback;
    /**
     * Cached answer of the last isAdsAvailable() call; nothing else in this class writes it.
     */
    public boolean adsAvailable = false;
    private String logTag = "IntMediation";
    /**
     * Created only for flag 4 or after the network chain has given up; otherwise it stays null,
     * which is why show() checks it for null before calling isLoaded().
     */
    private FallbackAd fallbackAd;

    public InterstitialManager(Context context, String admobUnitId, String facebookPlacementId, String adxUnitId, int mediationFlag, AdCallback callback) {
        this.context = context;
        this.admobUnitId = admobUnitId;
        this.facebookPlacementId = facebookPlacementId;
        this.mediationFlag = mediationFlag;
        this.callback = callback;
        this.ourAdmobUnitId = admobUnitId;
        this.adxUnitId = adxUnitId;

        // The group is read once here, and defaults to "0" when nothing is stored. Later changes
        // to the stored value do not affect this instance.
        mediationGroup = AdViewLoader.getInstance(context).getString("tag_for_which_int_mediation_group", "0");
        AdLog.logDebug("IntMediation", "Mediation Flag : " + mediationFlag);

        if (mediationGroup.equalsIgnoreCase("0")) {
            // =mediationGroup 0 Used Admob and Facebook
            switch (mediationFlag) {
                case 0:
                case 2:
                    // Admob zuerst; bei Fehler Facebook (2) bzw. Fallback
                    loadAdmob();
                    break;
                case 1:
                case 3:
                    // Facebook zuerst; bei Fehler Admob (3) bzw. Fallback
                    loadFacebook();
                    break;
                // Flag 4 loads no network ad: the FallbackAd is built right away, and show() looks
                // at nothing else.
                case 4:
                    // listener is declared near the end of the class, but instance field
                    // initializers run before the constructor body, so it is already set when
                    // passed here.
                    fallbackAd = new FallbackAd(context, listener);
                    break;
            }
        } else if (mediationGroup.equalsIgnoreCase("1")) {
            // =mediationGroup 1 Use Admob for our own , Facebook is discarded and use adx admob id instead
            switch (mediationFlag) {
                case 0:
                case 2:
                    // ourAdmobUnitId was copied from admobUnitId above, so this keeps the same id;
                    // flags 1 and 3 start from adxUnitId instead.
                    this.admobUnitId = ourAdmobUnitId;
                    loadOurAdmob();
                    break;
                case 1:
                case 3:
                    this.admobUnitId = adxUnitId;
                    loadOurAdmob();
                    break;
                case 4:
                    fallbackAd = new FallbackAd(context, listener);
                    break;
            }
        }
    }

    /**
     * Used only in group 0. Worked chain for flag 2: AdMob fails, so onAdFailedToLoad calls
     * loadFacebook(). If Facebook also fails, its onError sees flag 2, not 3, and builds the
     * fallback, so the chain ends after two network attempts. For flag 3 the order is reversed:
     * Facebook fails, then this method runs, and its own failure goes to the fallback because the
     * flag is not 2.
     */
    public void loadAdmob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, admobUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                interstitialAd = ad;
                // onLoaded() is called only for AdMob loads, here and in loadOurAdmob(); Facebook
                // and fallback loads never call it.
                callback.onLoaded();
                AdLog.logInfo(logTag, "onAdLoaded");
                new AdEventLogger(context).logLoaded(admobUnitId);
                AdLog.logDebug("IntMediation", "Admob OnAdLoaded");
                // A new content callback is attached to each loaded ad. It is what later releases
                // interstitialAd and tells the caller the ad is gone.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Clearing the field before onClosed() means a caller that checks
                        // isAdsAvailable() inside onClosed() already sees no AdMob ad.
                        interstitialAd = null;
                        MyApplication.getInstance();
                        // defaultNativeId is written as a static field. "1" marks that no
                        // interstitial is on screen, matching the "0" set in
                        // onAdShowedFullScreenContent.
                        MyApplication.defaultNativeId = "1";
                        new AdEventLogger(context).logClosed(admobUnitId);
                        callback.onClosed();
                        AdLog.logDebug("IntMediation", "Admob onAdClosed");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd = null;
                        // A show failure is handled like a dismissal, with the same close event
                        // and onClosed(), so the caller's flow continues whether or not the ad
                        // appeared.
                        MyApplication.getInstance().logFirebaseEvent("int_onAdFailedToShowFullScreenContent", new Bundle());
                        MyApplication.defaultNativeId = "1";
                        new AdEventLogger(context).logClosed(admobUnitId);
                        callback.onClosed();
                        AdLog.logDebug("IntMediation", "Failed To Open Int");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        MyApplication.getInstance();
                        MyApplication.defaultNativeId = "0";
                        AdLog.logDebug("IntMediation", "Int Ads Open");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdLog.logInfo(logTag, loadAdError.getMessage());
                interstitialAd = null;
                AdLog.logDebug("IntMediation", "Admob onAdFailedToLoad : " + mediationFlag);
                if (mediationFlag == 2) {
                    loadFacebook();
                } else {
                    // Flag 0, flag 3 (already past Facebook) and any other flag end the chain here
                    // with the fallback ad.
                    fallbackAd = new FallbackAd(context, listener);
                }
            }
        });
    }

    /**
     * Any earlier Facebook ad is destroyed before a new one replaces it, so repeated calls hold
     * only one. A successful load only logs through FanResultTracker. Whether the ad is ready is
     * found later by polling isAdLoaded() in show() and isAdsAvailable().
     */
    public void loadFacebook() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        facebookInterstitial = new InterstitialAd(context, facebookPlacementId);
        InterstitialAdListener iListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial-Ad konnte nicht geladen werden
                AdLog.logDebug("IntMediation", "FB onError");
                // Flag 3 tried Facebook first, so AdMob comes next. Flag 1, and flag 2 (which
                // reaches here after AdMob already failed), go to the fallback.
                if (mediationFlag == 3) {
                    loadAdmob();
                } else {
                    fallbackAd = new FallbackAd(context, listener);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial-Ad wurde geladen und ist bereit für die Anzeige
                new FanResultTracker(context).sendLoadFanEvent(facebookPlacementId);
                AdLog.logDebug("IntMediation", "FB onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                MyApplication.getInstance();
                MyApplication.defaultNativeId = "0";
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdLog.logDebug("IntMediation", "FB onInterstitialDismissed");
                new FanResultTracker(context).sendCloseFanEvent(facebookPlacementId);
                MyApplication.getInstance();
                MyApplication.defaultNativeId = "1";
                // The ad is destroyed and the field cleared before onClosed(), so a later show()
                // finds no Facebook ad and does not show a spent one.
                facebookInterstitial.destroy();
                facebookInterstitial = null;
                callback.onClosed();
            }
        };

        // Interstitial-Ad asynchron laden
        InterstitialAd.InterstitialLoadAdConfig loadConfig = facebookInterstitial.buildLoadAdConfig().withAdListener(iListener).build();
        // loadAd returns at once; the listener built above receives the result.
        facebookInterstitial.loadAd(loadConfig);
    }

    /**
     * Used only in group 1, where two AdMob ids take the places of AdMob and Facebook. Worked
     * chain for flag 3: the constructor loads adxUnitId. On failure admobUnitId becomes
     * ourAdmobUnitId, the load is retried and the flag is set to -1. If the retry also fails, the
     * flag is -1, neither 2 nor 3, so the fallback is built. Flags 0 and 1 get no retry and go
     * straight to the fallback.
     */
    public void loadOurAdmob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, admobUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                interstitialAd = ad;
                callback.onLoaded();
                AdLog.logInfo(logTag, "onAdLoaded");
                new AdEventLogger(context).logLoaded(admobUnitId);
                AdLog.logDebug("IntMediation", "Admob OnAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd = null;
                        MyApplication.getInstance();
                        MyApplication.defaultNativeId = "1";
                        new AdEventLogger(context).logClosed(admobUnitId);
                        callback.onClosed();
                        AdLog.logDebug("IntMediation", "Admob onAdClosed");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd = null;
                        MyApplication.getInstance().logFirebaseEvent("int_onAdFailedToShowFullScreenContent", new Bundle());
                        MyApplication.defaultNativeId = "1";
                        new AdEventLogger(context).logClosed(admobUnitId);
                        callback.onClosed();
                        AdLog.logDebug("IntMediation", "Failed To Open Int");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        MyApplication.getInstance();
                        MyApplication.defaultNativeId = "0";
                        AdLog.logDebug("IntMediation", "Int Ads Open");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdLog.logInfo(logTag, loadAdError.getMessage());
                interstitialAd = null;
                AdLog.logDebug("IntMediation", "Admob onAdFailedToLoad : " + mediationFlag);
                AdLog.logDebug("IntMediation", "Admob onAdFailedToLoad : " + mediationFlag);
                if (mediationFlag == 2) {
                    admobUnitId = adxUnitId;
                    AdLog.logDebug("IntMediation", "Admob onAdFailedToLoad Call Adx : " + admobUnitId);
                    loadOurAdmob();
                    // Setting -1 after loadOurAdmob() is in time: InterstitialAd.load only starts
                    // the request, and the retry's failure callback runs later and reads -1.
                    mediationFlag = -1;
                } else if (mediationFlag == 3) {
                    admobUnitId = ourAdmobUnitId;
                    AdLog.logDebug("IntMediation", "Admob onAdFailedToLoad Call Our Admob : " + admobUnitId);
                    loadOurAdmob();
                    mediationFlag = -1;
                } else {
                    fallbackAd = new FallbackAd(context, listener);
                }
            }
        });
    }


    /**
     * In group 0, mContext is cast to Activity for AdMob, so it must be one there. Each case that
     * finds nothing ready calls callback.onClosed() at once. A show() made before loading finishes
     * therefore returns control without an ad, and a later successful load does not show itself.
     */
    public void show(Context mContext) {
        AdLog.logDebug("IntMediation", "Mediation Tag in Show : " + mediationFlag);

        // Jetzt nach Mediation suchen, ob etwas geladen ist
        if (mediationGroup.equalsIgnoreCase("0")) {
            switch (mediationFlag) {
                case 0:
                    if (interstitialAd != null) {
                        interstitialAd.show((Activity) mContext);
                    } else if (fallbackAd != null && fallbackAd.isLoaded()) {
                        fallbackAd.show();
                    } else {
                        callback.onClosed();
                    }
                    break;
                case 1:
                    // Bei einer Ausnahme in der Prüfung gilt die Anzeige als geladen
                    boolean isLoaded_Fb_1 = true;
                    // The checks sit in separate try blocks. If isAdLoaded() throws, the default
                    // true is kept, and only a true from isAdInvalidated() can clear it. A null
                    // facebookInterstitial gives false without any exception.
                    try {
                        isLoaded_Fb_1 = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        isLoaded_Fb_1 = isLoaded_Fb_1 && (facebookInterstitial == null || !facebookInterstitial.isAdInvalidated());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If show() itself throws, the catch still calls onClosed(), so the caller is
                    // not left waiting.
                    try {
                        if (isLoaded_Fb_1) {
                            facebookInterstitial.show();
                        } else if (fallbackAd != null && fallbackAd.isLoaded()) {
                            fallbackAd.show();
                        } else {
                            callback.onClosed();
                        }
                    } catch (Exception e) {
                        callback.onClosed();
                        e.printStackTrace();
                    }
                    break;
                // Flag 2 shows in load order: AdMob first, then the Facebook ad loaded after AdMob
                // failed, then the fallback.
                case 2:
                    if (interstitialAd != null) {
                        interstitialAd.show((Activity) mContext);
                    } else {
                        boolean isLoaded_Fb_2 = true;
                        try {
                            isLoaded_Fb_2 = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            isLoaded_Fb_2 = isLoaded_Fb_2 && (facebookInterstitial == null || !facebookInterstitial.isAdInvalidated());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (isLoaded_Fb_2) {
                                facebookInterstitial.show();
                            } else if (fallbackAd != null && fallbackAd.isLoaded()) {
                                fallbackAd.show();
                            } else {
                                callback.onClosed();
                            }
                        } catch (Exception e) {
                            callback.onClosed();
                            e.printStackTrace();
                        }
                    }
                    break;
                // Flag 3 mirrors flag 2: Facebook first, then the AdMob ad loaded after Facebook
                // failed, then the fallback.
                case 3:
                    boolean isLoaded_Fb_3 = true;
                    try {
                        isLoaded_Fb_3 = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        isLoaded_Fb_3 = isLoaded_Fb_3 && (facebookInterstitial == null || !facebookInterstitial.isAdInvalidated());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (isLoaded_Fb_3) {
                            facebookInterstitial.show();
                        } else if (interstitialAd != null) {
                            interstitialAd.show((Activity) mContext);
                        } else if (fallbackAd != null && fallbackAd.isLoaded()) {
                            fallbackAd.show();
                        } else {
                            callback.onClosed();
                        }
                    } catch (Exception e) {
                        callback.onClosed();
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    if (fallbackAd != null && fallbackAd.isLoaded()) {
                        fallbackAd.show();
                    } else {
                        callback.onClosed();
                    }
                    break;
            }
        } else if (mediationGroup.equalsIgnoreCase("1")) {
            // Group 1 ignores the flag because both of its ids load into the same interstitialAd
            // field. This branch casts the constructor's context, not mContext, so that one must
            // be an Activity.
            if (interstitialAd != null) {
                interstitialAd.show((Activity) context);
            } else if (fallbackAd != null && fallbackAd.isLoaded()) {
                fallbackAd.show();
            } else {
                callback.onClosed();
            }
        }
    }

    /**
     * Returns the adsAvailable field, not a fresh local value. A case that does not assign it,
     * such as flag 4 or -1 in group 0, returns whatever the last call stored. The fallback ad is
     * never counted here.
     */
    public boolean isAdsAvailable() {
        AdLog.logDebug("IntMediation", "isAdsAvailable Mediation Tag : " + mediationFlag);

        if (mediationGroup.equalsIgnoreCase("0")) {
            // Each case checks the same network sources, in the same order, that show() uses for
            // that flag, so a true result means show() will try a network ad.
            switch (mediationFlag) {
                case 0:
                    adsAvailable = interstitialAd != null;
                    AdLog.logDebug("IntMediation", "isAdsAvailable : " + adsAvailable);
                    break;
                case 1:
                    // Bei einer Ausnahme in der Prüfung gilt die Anzeige als geladen
                    boolean isLoaded_Fb = true;
                    try {
                        isLoaded_Fb = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        isLoaded_Fb = isLoaded_Fb && (facebookInterstitial == null || !facebookInterstitial.isAdInvalidated());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        adsAvailable = isLoaded_Fb;
                    } catch (Exception ex) {
                        adsAvailable = false;
                        ex.printStackTrace();
                    }
                    AdLog.logDebug("IntMediation", "isAdsAvailable : " + adsAvailable);
                    break;
                case 2:
                    if (interstitialAd != null) {
                        adsAvailable = true;
                    } else {
                        boolean isLoaded_Fb_2 = true;
                        try {
                            isLoaded_Fb_2 = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            isLoaded_Fb_2 = isLoaded_Fb_2 && (facebookInterstitial == null || !facebookInterstitial.isAdInvalidated());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            adsAvailable = isLoaded_Fb_2;
                        } catch (Exception ignored) {
                            adsAvailable = false;
                        }
                    }
                    AdLog.logDebug("IntMediation", "isAdsAvailable : " + adsAvailable);
                    break;
                case 3:
                    boolean isLoaded_Fb_3 = true;
                    try {
                        isLoaded_Fb_3 = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        isLoaded_Fb_3 = isLoaded_Fb_3 && (facebookInterstitial == null || !facebookInterstitial.isAdInvalidated());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Example: Facebook failed, so isLoaded_Fb_3 is false, but the AdMob load
                        // that followed succeeded, so interstitialAd is set and the result is
                        // true.
                        adsAvailable = isLoaded_Fb_3 || interstitialAd != null;
                    } catch (Exception ignored) {
                        adsAvailable = false;
                    }
                    AdLog.logDebug("IntMediation", "isAdsAvailable : " + adsAvailable);
                    break;
            }
        } else if (mediationGroup.equalsIgnoreCase("1")) {
            // An ad that was shown and cleared no longer counts.
            if (interstitialAd != null) {
                adsAvailable = true;
            } else {
                adsAvailable = false;
            }
        }

        return adsAvailable;
    }

    /**
     * Shared by every FallbackAd this instance builds. onAdClosed, onDialogError and onLaunchError
     * each end with callback.onClosed() so the caller resumes. onLoadFailed and onAdClicked only
     * log. A failed fallback is caught later, when show() finds isLoaded() false and calls
     * onClosed() itself.
     */
    FallbackAdListener listener = new FallbackAdListener() {

        @Override
        public void onAdShown(View view) {
            AdLog.logDebug(logTag, "Our Int OnAdLoaded");
        }

        @Override
        public void onLoadFailed(String error) {
            AdLog.logDebug(logTag, "ourIntAdFailedToLoad");
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_failed_to_load", new Bundle());
        }

        @Override
        public void onAdClicked() {
            Bundle bundle = new Bundle();
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_click", bundle);
        }

        @Override
        public void onAdClosed() {
            AdLog.logDebug(logTag, "ourIntAdClose");
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_close", new Bundle());
            callback.onClosed();
        }

        @Override
        public void onDialogError(String error) {
            AdLog.logDebug(logTag, "ourIntAdOpenError");
            Bundle bundle = new Bundle();
            // The error text goes into the event's bundle under int_error. Launch errors below use
            // the same key, and the event name tells the two apart.
            bundle.putString("int_error", error);
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_open_error", bundle);
            callback.onClosed();
        }

        @Override
        public void onLaunchError(String error) {
            Bundle bundle = new Bundle();
            bundle.putString("int_error", error);
            MyApplication.getInstance().logFirebaseEvent("our_int_ad_click_error", bundle);
            callback.onClosed();
        }
    };
}
