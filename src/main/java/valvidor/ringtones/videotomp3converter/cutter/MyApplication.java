/*
 * Holds process-wide state for the app: storage folders, the supported locale list and the ad
 * setup shared by all screens through getInstance or static fields. onCreate records the instance,
 * moves the storage folder to the app's external files directory, reads ad ids cached in the ad
 * preferences, starts the ad SDKs and Firebase, and then fetches remote config. When that fetch
 * activates new values, applyRemoteConfigValues copies them into the ad preferences, re-reads the
 * ids and loads the header native ad. The final-result interstitial spends a per-session budget in
 * intAdsSessionCount, and the caller's finalResultAction runs once the ad closes or when no ad is
 * shown.
 */
package valvidor.ringtones.videotomp3converter.cutter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import util.AdsHelper;

import download.Downloader;

import ads.AdLog;
import ads.AdManager;
import ads.AdViewLoader;
import ads.AdWaitingDialog;

import ads2.AdCallback;
import ads2.InterstitialManager;

import app.ads.AdEventListener;
import app.ads.ExitDialogNativeAdLoader;
import app.ads.NativeAdLoader;

import localization.localeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so after the Application starts it points at the object Android
     * created.
     */
    private static MyApplication instance;
    public static String statusMessage = "";
    public static boolean appInitialized;
    /** Set when the user leaves an editor with Back. */
    public static boolean exitRequested;

    public static String appUpdateActionName = "valvidor.ringtones.videotomp3converter.cutter.custom_action_app_update";

    /**
     * Becomes true the first time fetchAdIds runs, which onCreate does.
     */
    public static boolean adsConfigLoaded = false;

     public static String configState;
    public static String defaultNativeId;

    /**
     * Initial value used only until onCreate replaces it.
     */
    public static File storageDir = new File("/storage/emulated/0/Android/data/valvidor.ringtones.videotomp3converter.cutter/files");
    public static String appFolderName = "Sonora Mp3 Merger";

    /**
     * Built from the initial storageDir and rebuilt in onCreate once storageDir changes, so code
     * reading it after onCreate gets the new location.
     */
    public static File appFolder = new File(storageDir, appFolderName);

    public static String buildNumber = "79";
    /** Set when the merge editor is left with Back. */
    public static boolean backPressed;

    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics firebaseAnalytics;

    private AdViewLoader adsPreferences;

    /**
     * Passed to localeUtils.applyLocales in onCreate. Arrays.asList gives a fixed-size list, so
     * add or remove throws UnsupportedOperationException.
     */
    public static final List<Locale> supportedLocales = Arrays.asList(
            new Locale("en", "US"),
            new Locale("ko", "KP"), new Locale("pt", "BR"), new Locale("es", "ES"),
            new Locale("vi", "VN"), new Locale("fr", "FR"), new Locale("de", "DE"),
            new Locale("zh", "ZH"),
            new Locale("hi", "HI")
    );

    public int appState;

    AdWaitingDialog adsWaitingDialog;

    /**
     * Created at most once by loadHeaderNativeAd; while it is non-null, later calls return without
     * loading again.
     */
    public NativeAdLoader headerNativeAd;
    public String fanNativeIdForHeader;
    public String adxNativeIdForHeader;
    public String admobNativeIdForHeader;

    public String fanBannerId;
    public String admobBannerId;
    public String adxBannerId;

    /**
     * Like headerNativeAd, set once by loadProcessNativeAd, and a non-null value blocks reloads.
     */
    public ExitDialogNativeAdLoader processNativeAd;

    public String fanNativeIdForProcessScreen;
    public String adxNativeIdForProcessScreen;
    public String admobNativeIdForProcessScreen;

    /**
     * Replaced by loadFinalResultInterstitial whenever the current object has no loaded ad.
     */
    public InterstitialManager finalResultInterstitialAd;
    /**
     * Run after the interstitial closes, or at once when showFinalResultInterstitial has nothing
     * to show, so a screen must set it before calling that method.
     */
    public AdCallback finalResultAction;
    public String fanIntIdForFinalResult;
    public String adxIntIdForFinalResult;
    public String admobIntIdForFinalResult;

    public String adxIntIdForSplash;
    public String admobIntIdForSplash;

    /**
     * Read from "display_int_ads_par_session" (default 2) and lowered by one on each interstitial
     * close, stopping at 0. With 2: two closes bring it to 0, after which loading and showing are
     * both skipped until fetchAdIds reads it again.
     */
    public int intAdsSessionCount;

    public AdsHelper adsHelper;

    /** A file path the upload screen logs when an account is picked; nothing sets it. */
    public String path;

    /**
     * Returns the object stored by onCreate. The null branch is reached only before onCreate has
     * run, and then it builds a plain object that has not gone through the Application lifecycle.
     */
    public static MyApplication getInstance() {
        synchronized (MyApplication.class) {
            if (instance == null){
                instance = new MyApplication();
            }
        }
        return instance;
    }


    public static void setAdTestMode(boolean enable) {
        // Only true does anything; passing false, as onCreate does, leaves any test setting
        // unchanged rather than turning it off.
        if (enable) {
            // TEST mode
            com.facebook.ads.internal.settings.AdInternalSettings.setTestMode(enable);
            AdSettings.setTestAdType(AdSettings.TestAdType.valueOf(AdSettings.TestAdType.DEFAULT.getAdTypeString()));
        }
    }




    /**
     * Gets the analytics instance lazily in case the one in onCreate failed. Any exception is
     * printed and dropped, so a failed log never reaches the caller.
     */
    public void logFirebaseEvent(String key, Bundle bundle) {
        try {
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAnalytics.logEvent(key, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String sessionTag;
    public String sessionId;

    public void loadHeaderNativeAd() {


        // The mediation tag must be either "off" or an integer string. "off" is checked first
        // because the parseInt below throws NumberFormatException on any non-numeric value, and
        // nothing here catches it. A missing or empty tag counts as "0".
        if (AdViewLoader.getInstance(this).getString("tag_for_native_mediation_for_header","0").equalsIgnoreCase("off")){
            AdLog.logDebug("NativeAds", "Native Ads Not Display At Crete Time 2");
            return;
        }

        if (headerNativeAd != null)
            return;



        // The parsed number is handed to NativeAdLoader as is; how each value picks an ad network
        // is decided there.
        int mediation = Integer.parseInt(AdViewLoader.getInstance(this).getString("tag_for_native_mediation_for_header","0"));

        // Stored through getInstance(), which after onCreate is this object, so the null check
        // above sees it on the next call.
        getInstance().headerNativeAd = new NativeAdLoader(this, mediation,admobNativeIdForHeader, fanNativeIdForHeader   ,adxNativeIdForHeader, new AdEventListener() {
            @Override
            public void logLoad(String adNetworkName) {
                AdLog.logDebug("NativeAds", "nativeAdLoadedSuccessfully HeaderSlider");
            }

            @Override
            public void logClick(String adNetworkName) {

            }

            @Override
            public void logFailure(String adNetworkName) {
                AdLog.logDebug("NativeAds", "nativeAdFailedToLoad HeaderSlider : "+adNetworkName);
            }
        });


    }

    public void loadFinalResultInterstitial(Context context) {
        // Budget spent: no new interstitial is prepared.
        if (intAdsSessionCount == 0){
            AdLog.logDebug("MP3Cutter", "Final Result Ads Session Over");
            return;
        }
        // A loaded ad is kept; an object without a loaded ad falls through and is replaced by a
        // new one below.
        if (finalResultInterstitialAd != null){
            if (finalResultInterstitialAd.isAdsAvailable()){
                AdLog.logDebug("MP3Cutter", "Ad Available For Final Result");
                return;
            }
            AdLog.logDebug("MP3Cutter", "Ad Not Available For Final Result");
        }else {
            AdLog.logDebug("MP3Cutter", "Ads Object Null For Final Result");
        }

        // "off" disables the final-result interstitial. Any other non-numeric value makes parseInt
        // throw, which the catch below prints, so nothing is loaded; "1" gives mediation 1.
        String adMob = AdViewLoader.getInstance(context).getString("tag_for_int_mediation_for_final_result", "0");
        if (!adMob.equalsIgnoreCase("off")){
            try {
                int mediation = Integer.parseInt(adMob);
                AdLog.logDebug("MP3Cutter", "New Object Created Final Result");
                finalResultInterstitialAd = new InterstitialManager(context, admobIntIdForFinalResult, fanIntIdForFinalResult, adxIntIdForFinalResult, mediation, new AdCallback() {
                    @Override
                    public void onOpened() {

                    }

                    @Override
                    public void onClosed() {
                        AdLog.logDebug("MP3Cutter", "adIntClose Final Result");
                        // The shown ad is cleared from the manager before the budget is lowered
                        // and control returns to the caller.
                        finalResultInterstitialAd.interstitialAd = null;
                        // The check keeps the budget from going below 0.
                        if (intAdsSessionCount != 0){
                            intAdsSessionCount--;
                        }
                        // Hands control back to the screen that asked for the ad;
                        // finalResultAction must be set by then.
                        finalResultAction.onClosed();
                    }

                    @Override
                    public void onLoaded() {
                        AdLog.logDebug("MP3Cutter", "adIntLoaded Final Result");
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * Same steps as loadHeaderNativeAd, but the whole body sits in a try, so a non-numeric tag is
     * printed here instead of being thrown to the caller.
     */
    public void loadProcessNativeAd() {
        try {
            AdLog.logDebug("NativeAds", "LoadNativeAdForFinalResult");
            if (AdViewLoader.getInstance(this).getString("tag_for_native_mediation_for_process_screen","0").equalsIgnoreCase("off")){
                AdLog.logDebug("NativeAds", "Native Ads Not Display At Crete Time 2");
                return;
            }

            if (processNativeAd != null)
                return;

            int mediation = Integer.parseInt(AdViewLoader.getInstance(this).getString("tag_for_native_mediation_for_process_screen","0"));

            processNativeAd = new ExitDialogNativeAdLoader(this, mediation,admobNativeIdForProcessScreen, fanNativeIdForProcessScreen   ,adxNativeIdForProcessScreen, new AdEventListener() {
                @Override
                public void logLoad(String adNetworkName) {
                    AdLog.logDebug("NativeAds", "nativeAdLoadedSuccessfully");
                }

                @Override
                public void logClick(String adNetworkName) {

                }

                @Override
                public void logFailure(String adNetworkName) {
                    AdLog.logDebug("NativeAds", "nativeAdFailedToLoad");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every ad id from the ad preferences into fields, falling back to the bundled string
     * resources when a key was never stored or is empty. It needs adsPreferences set, so onCreate
     * assigns that first. parseInt fails on a non-numeric session count.
     */
    public void fetchAdIds() {
        adsConfigLoaded = true;
        configState = "0";

        // Example: a stored "3" gives a budget of 3; with no stored value the default "2" gives 2.
        intAdsSessionCount = Integer.parseInt(adsPreferences.getString("display_int_ads_par_session", "2"));

        // All three banner ids share one string resource as their fallback.
        admobBannerId    = adsPreferences.getString("tag_for_admob_banner_id",   getString(R.string.admob_banner_id_for_all_act));
        adxBannerId      = adsPreferences.getString("tag_for_adx_banner_id",     getString(R.string.admob_banner_id_for_all_act));
        fanBannerId      = adsPreferences.getString("tag_for_fan_banner_id",     getString(R.string.admob_banner_id_for_all_act));

        admobIntIdForSplash    = adsPreferences.getString("tag_for_admob_int_id_for_splash",    getString(R.string.admob_int_id_for_splash));
        adxIntIdForSplash      = adsPreferences.getString("tag_for_adx_int_id_for_splash",   getString(R.string.adx_int_id_for_splash));

        admobIntIdForFinalResult    = adsPreferences.getString("tag_for_admob_int_id_for_final_result",    getString(R.string.admob_int_id_for_final_result));
        adxIntIdForFinalResult      = adsPreferences.getString("tag_for_adx_int_id_for_final_result",   getString(R.string.adx_int_id_for_final_result));
        fanIntIdForFinalResult      = adsPreferences.getString("tag_for_fan_int_id_for_final_result",   getString(R.string.fb_int_id_for_final_result));

        admobNativeIdForProcessScreen    = adsPreferences.getString("tag_for_admob_native_id_for_process_screen",   getString(R.string.admob_native_id_for_all_act));
        adxNativeIdForProcessScreen      = adsPreferences.getString("tag_for_adx_native_id_for_process_screen",  getString(R.string.adx_native_id_for_all_act));
        fanNativeIdForProcessScreen      = adsPreferences.getString("tag_for_fan_native_id_for_process_screen",  getString(R.string.fb_native_id_for_all_act));

        admobNativeIdForHeader    = adsPreferences.getString("tag_for_admob_native_id_for_header",   getString(R.string.admob_native_id_for_all_act));
        adxNativeIdForHeader      = adsPreferences.getString("tag_for_adx_native_id_for_header",  getString(R.string.adx_native_id_for_all_act));
        fanNativeIdForHeader      = adsPreferences.getString("tag_for_fan_native_id_for_header",  getString(R.string.fb_native_id_for_all_act));
    }

    /**
     * Shows the interstitial only when an ad object exists and budget remains; otherwise the
     * caller continues at once through finalResultAction.
     */
    public void showFinalResultInterstitial(Context context) {
        AdLog.logDebug("MP3Cutter", "ShowIntAdForFinalResult");
        if (finalResultInterstitialAd != null && intAdsSessionCount != 0){

            try {
                // The waiting dialog needs an AppCompatActivity; with any other context the cast
                // fails, the catch prints it, and the ad is still shown after the delay.
                adsWaitingDialog = new AdWaitingDialog();
                adsWaitingDialog.show((((AppCompatActivity) context).getSupportFragmentManager()), "adsWaitingDailog");
            }catch (Exception e){
                e.printStackTrace();
            }

            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one, such as the main thread. The dialog stays up for 1500 ms
            // before the ad is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adsWaitingDialog != null && adsWaitingDialog.isAdded()){
                            adsWaitingDialog.dismiss();

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Whatever is shown, or not shown, when no ad has loaded is decided by
                    // InterstitialManager.show.
                    finalResultInterstitialAd.show(context);
                }
            }, 1500);
        }else {
            finalResultAction.onClosed();
        }
    }

    /**
     * Uses the app-specific Documents folder on external storage when it is mounted, and falls
     * back to the internal files folder otherwise.
     */
    public File getDocumentsDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        return getFilesDir();
    }

    /**
     * Copies each remote config value into the ad preferences under the same key. Firebase returns
     * an empty string for a key it does not have, so such a key is stored as empty. remoteConfig
     * is assigned in onCreate before the fetch whose listener calls this.
     */
    public void applyRemoteConfigValues() {


        adsPreferences.putString("splash_waiting_time", remoteConfig.getString("splash_waiting_time"));

        adsPreferences.putString("tag_for_which_int_mediation_group", remoteConfig.getString("tag_for_which_int_mediation_group"));

        // Rewriting this key means the fetchAdIds call below resets intAdsSessionCount, which
        // refills the interstitial budget.
        adsPreferences.putString("display_int_ads_par_session", remoteConfig.getString("display_int_ads_par_session"));


        adsPreferences.putString("tag_for_admob_int_id_for_splash", remoteConfig.getString("tag_for_admob_int_id_for_splash"));
        adsPreferences.putString("tag_for_adx_int_id_for_splash", remoteConfig.getString("tag_for_adx_int_id_for_splash"));
        adsPreferences.putString("tag_for_int_mediation_for_splash", remoteConfig.getString("tag_for_int_mediation_for_splash"));

        adsPreferences.putString("tag_for_admob_int_id_for_final_result", remoteConfig.getString("tag_for_admob_int_id_for_final_result"));
        adsPreferences.putString("tag_for_adx_int_id_for_final_result", remoteConfig.getString("tag_for_adx_int_id_for_final_result"));
        adsPreferences.putString("tag_for_fan_int_id_for_final_result", remoteConfig.getString("tag_for_fan_int_id_for_final_result"));
        adsPreferences.putString("tag_for_int_mediation_for_final_result", remoteConfig.getString("tag_for_int_mediation_for_final_result"));



        adsPreferences.putString("tag_for_which_native_mediation_group", remoteConfig.getString("tag_for_which_native_mediation_group"));


        adsPreferences.putString("tag_for_admob_native_id_for_process_screen", remoteConfig.getString("tag_for_admob_native_id_for_process_screen"));
        adsPreferences.putString("tag_for_adx_native_id_for_process_screen", remoteConfig.getString("tag_for_adx_native_id_for_process_screen"));
        adsPreferences.putString("tag_for_fan_native_id_for_process_screen", remoteConfig.getString("tag_for_fan_native_id_for_process_screen"));
        adsPreferences.putString("tag_for_native_mediation_for_process_screen", remoteConfig.getString("tag_for_native_mediation_for_process_screen"));

        adsPreferences.putString("tag_for_admob_native_id_for_header", remoteConfig.getString("tag_for_admob_native_id_for_header"));
        adsPreferences.putString("tag_for_adx_native_id_for_header", remoteConfig.getString("tag_for_adx_native_id_for_header"));
        adsPreferences.putString("tag_for_fan_native_id_for_header", remoteConfig.getString("tag_for_fan_native_id_for_header"));
        adsPreferences.putString("tag_for_native_mediation_for_header", remoteConfig.getString("tag_for_native_mediation_for_header"));



        adsPreferences.putString("tag_for_which_banner_mediation_group", remoteConfig.getString("tag_for_which_banner_mediation_group"));



        adsPreferences.putString("tag_for_admob_banner_id", remoteConfig.getString("tag_for_admob_banner_id"));
        adsPreferences.putString("tag_for_adx_banner_id", remoteConfig.getString("tag_for_adx_banner_id"));
        adsPreferences.putString("tag_for_fan_banner_id", remoteConfig.getString("tag_for_fan_banner_id"));


        adsPreferences.putString("tag_for_banner_mediation_editing_activity", remoteConfig.getString("tag_for_banner_mediation_editing_activity"));
        adsPreferences.putString("tag_for_banner_mediation_merger_activity", remoteConfig.getString("tag_for_banner_mediation_merger_activity"));
        adsPreferences.putString("tag_for_banner_mediation_merger_editor_activity", remoteConfig.getString("tag_for_banner_mediation_merger_editor_activity"));
        adsPreferences.putString("tag_for_banner_mediation_main_activity", remoteConfig.getString("tag_for_banner_mediation_main_activity"));
        adsPreferences.putString("tag_for_banner_mediation_online_song_activity", remoteConfig.getString("tag_for_banner_mediation_online_song_activity"));
        adsPreferences.putString("tag_for_banner_mediation_record_activity", remoteConfig.getString("tag_for_banner_mediation_record_activity"));
        adsPreferences.putString("tag_for_banner_mediation_song_preview_activity", remoteConfig.getString("tag_for_banner_mediation_song_preview_activity"));
        adsPreferences.putString("tag_for_banner_mediation_video_list_act", remoteConfig.getString("tag_for_banner_mediation_video_list_act"));
        adsPreferences.putString("tag_for_banner_mediation_local_music_act", remoteConfig.getString("tag_for_banner_mediation_local_music_act"));
        adsPreferences.putString("tag_for_banner_mediation_my_creation", remoteConfig.getString("tag_for_banner_mediation_my_creation"));
        adsPreferences.putString("tag_for_banner_mediation_video_to_audio_act", remoteConfig.getString("tag_for_banner_mediation_video_to_audio_act"));
        // Runs after every write, so the fields pick up the new ids; loadHeaderNativeAd then does
        // nothing if a header ad object already exists.
        fetchAdIds();
        loadHeaderNativeAd();
    }

    /**
     * Only true registers the listed devices as test devices with the Google Mobile Ads SDK;
     * onCreate passes false, so nothing is registered.
     */
    public void enableTestDevices(boolean testMode) {
        if (testMode) {

            Log.d("Banner", "Test Enable");
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add(getString(R.string.test_device_ashush));
            testDeviceIds.add(getString(R.string.test_moto_rola));
            testDeviceIds.add(getString(R.string.test_vivo));
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance, called later in this method and by loadHeaderNativeAd,
        // returns this object.
        instance = this;
        appState = 2;
        // The app's external files folder: the path above on a phone, wherever the host keeps it elsewhere.
        storageDir = getExternalFilesDir(null);
        appFolder = new File(storageDir, appFolderName);

        // Must be assigned before fetchAdIds below, which reads every id from it.
        adsPreferences = AdViewLoader.getInstance(this);

        Log.d("TagAdsRigntone", "OnCreate Call ");

        sessionTag = "";



        adsHelper = new AdsHelper(this);
        Downloader.initialize();
        localeUtils.applyLocales(getApplicationContext(), supportedLocales);

        // Uses values cached by an earlier remote config fetch, so ad ids are available before the
        // new fetch completes.
        fetchAdIds();
        // The house ads: fetched when the cached ones are missing or about two days old.
        new AdManager(this, true);

        // Initialization is asynchronous; the listener runs after the SDK finishes starting.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {


                enableTestDevices(false);

            }
        });

        try {

            // Firebase is started inside a try, so a failure is printed and startup continues
            // without analytics; logFirebaseEvent retries getting the instance later.
            FirebaseApp.initializeApp(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            AudienceNetworkAds.initialize(this);
            setAdTestMode(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // fetchAndActivate is asynchronous, so onCreate returns before the listener runs and
            // before any new ad ids apply.
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            Log.d("RemoteConfige", "Config params updated: onComplete");
                            // A failed fetch leaves the cached values in place, and on this path
                            // the header native ad is not requested here.
                            if (task.isSuccessful()){

                                boolean updated = task.getResult();
                                // true means newly fetched values were activated and must be
                                // copied into the preferences. false means no new values were
                                // activated, so the cached ids read earlier stand and only the
                                // header ad is loaded.
                                if (updated) {
                                    Log.d("RemoteConfige", "Config params updated: " + updated);
                                    applyRemoteConfigValues();
                                }else {
                                    loadHeaderNativeAd();
                                    Log.d("RemoteConfige", "Config params updated: " + updated);
                                }

                            }

                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
