/*
 * Loads and shows one AdMob interstitial for the splash flow. The mediation flag decides whether
 * the caller's AdMob id or the ADX id is tried first, and for flags 2 and 3 the other id is tried
 * once if the first fails. Flag 4 skips AdMob and builds a FallbackAd at once. show() plays the
 * loaded ad, else a ready fallback, else calls callback.onClosed() immediately. Unlike
 * InterstitialManager, it reports callback.onOpened() when the ad appears and callback.onFailed()
 * when loading gives up, and it never moves to FallbackAd after a load failure.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ads.AdLog;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

// Interstitial-Manager für Splash Ads.
// Funktion: Lädt/zeigt Admob oder Fallback (kein Facebook).
public class SplashInterstitialManager {

    private Context context;
    /**
     * The id the next loadAd() uses. It starts as the constructor's id and is switched to
     * adxAdmobId, or back to ourAdmobId, by the flag and the retry.
     */
    private String adUnitId;
    /**
     * Original AdMob id, kept so a retry from the ADX id can switch back to it.
     */
    private String ourAdmobId;
    private String adxAdmobId;
    private String logTag = "IntMediation";
    /**
     * Holds 0 to 4 on entry. It is set to -1 after the single retry, so a second failure reports
     * onFailed() instead of retrying again. Values outside 0 to 4 load nothing.
     */
    private int mediationFlag;
    public InterstitialAd interstitialAd;
    private String alternateAdUnitId;
    private AdCallback callback;
    /**
     * Only flag 4 creates it, so for other flags show() falls through to onClosed() when no AdMob
     * ad is held.
     */
    private FallbackAd fallbackAd;


    public SplashInterstitialManager(Context context, String adUnitId, String alternateAdUnitId, String adxAdmobId, int mediationFlag, AdCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.ourAdmobId = adUnitId;
        this.adxAdmobId = adxAdmobId;
        this.alternateAdUnitId = alternateAdUnitId;
        this.mediationFlag = mediationFlag;
        this.callback = callback;

        AdLog.logDebug("IntMediation", "Splash Mediation Flag : " + mediationFlag);
        AdLog.logDebug("IntMediation", "Splash ourAdmobId  : " + ourAdmobId);
        AdLog.logDebug("IntMediation", "Splash adxAdmobId  : " + adxAdmobId);

        // mediationFlag:
        // =0,2 : Lade eigene Admob-ID
        // =1,3 : Lade ADX-ID
        // =4   : Nur Fallback-Anzeige
        switch (mediationFlag) {
            case 0:
            case 2:
                // ourAdmobId was copied from adUnitId, so this keeps the id the caller passed.
                this.adUnitId = ourAdmobId;
                loadAd();
                break;
            case 4:
                fallbackAd = new FallbackAd(this.context, listener);
                break;
            case 1:
            case 3:
                this.adUnitId = adxAdmobId;
                loadAd();
                break;
        }
    }


    /**
     * Worked chain for flag 2: the constructor loads ourAdmobId. On failure adUnitId becomes
     * adxAdmobId, the load is retried and the flag becomes -1. A second failure sees -1 and calls
     * onFailed(). Flags 0 and 1 call onFailed() on their first failure.
     */
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;

                AdLog.logInfo(logTag, "Splash onAdLoaded");
                new AdEventLogger(context).logLoaded(adUnitId);
                AdLog.logDebug("IntMediation", "Splash Admob OnAdLoaded");
                callback.onLoaded();
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Cleared before onClosed(), so a show() made from the callback cannot
                        // show the spent ad again.
                        interstitialAd = null;
                        MyApplication.getInstance();
                        MyApplication.defaultNativeId = "1";
                        new AdEventLogger(context).logClosed(adUnitId);
                        callback.onClosed();
                        AdLog.logDebug("IntMediation", "Splash Admob onAdClosed");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd = null;
                        MyApplication.getInstance().logFirebaseEvent("Splash int_onAdFailedToShowFullScreenContent", new Bundle());
                        MyApplication.defaultNativeId = "1";
                        new AdEventLogger(context).logClosed(adUnitId);
                        callback.onClosed();
                        AdLog.logDebug("IntMediation", "Splash Failed To Open Int");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        MyApplication.getInstance();
                        MyApplication.defaultNativeId = "0";
                        // onOpened() fires only on this AdMob path; a fallback ad reports no open.
                        callback.onOpened();
                        AdLog.logDebug("IntMediation", "Splash Int Ads Open");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdLog.logInfo(logTag, loadAdError.getMessage());
                interstitialAd = null;

                AdLog.logDebug("IntMediation", "Splash Admob onAdFailedToLoad : " + mediationFlag);
                if (mediationFlag == 2) {
                    adUnitId = adxAdmobId;
                    AdLog.logDebug("IntMediation", "Splash Admob onAdFailedToLoad Call Adx : " + adUnitId);
                    loadAd();
                    // Setting -1 after the call is in time, because InterstitialAd.load only
                    // starts the request and the retry's failure callback reads -1 later.
                    mediationFlag = -1;
                } else if (mediationFlag == 3) {
                    adUnitId = ourAdmobId;
                    AdLog.logDebug("IntMediation", "Splash Admob onAdFailedToLoad Call Our Admob : " + adUnitId);
                    loadAd();
                    mediationFlag = -1;
                } else {
                    // Loading ends here without a fallback; fallbackAd stays null for every flag
                    // except 4.
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * The constructor's context is cast to Activity, so it must be one whenever an AdMob ad is
     * held. A show() before loading finishes calls onClosed() at once. A later successful load
     * still calls onLoaded() but does not show itself.
     */
    public void show() {
        AdLog.logDebug("IntMediation", "Splash Mediation Tag in Show : " + mediationFlag);

        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        } else if (fallbackAd != null && fallbackAd.isLoaded()) {
            fallbackAd.show();
        } else {
            callback.onClosed();
        }
    }

    /**
     * Handles events the same way as InterstitialManager's listener: closing, a dialog error or a
     * launch error each call callback.onClosed(), while a load failure is only logged.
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
