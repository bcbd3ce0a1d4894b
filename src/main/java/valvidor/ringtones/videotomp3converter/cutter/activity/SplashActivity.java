/*
 * Shows a splash screen, loads a splash interstitial ad when enabled, and then moves on to the
 * next screen after the ad closes, the ad fails or a timeout runs out. onCreate resets the shared
 * static flags, starts loadInterstitialAd unless the mediation setting is "off", and posts the
 * timeout. The ad callbacks and the timeout check and set hasNavigated before they navigate, so
 * they lead to at most one navigation between them. A loaded ad is shown after a 1.5 second
 * waiting dialog, and navigation then waits for onClosed. Stored string settings decide both the
 * ad setup and which screen comes next.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ringtone.util.AppPrefs;
import app.ringtone.util.CrashHandler;

import ads.AdViewLoader;

import ads.AdWaitingDialog;

import ads2.SplashInterstitialManager;

import ads2.AdCallback;

import java.util.Objects;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.onBordingScreen.OnBoardingDesignOne;
import valvidor.ringtones.videotomp3converter.cutter.onBordingScreen.OnBoardingDesignOneNew;

public class SplashActivity extends AppCompatActivity {

    RelativeLayout getStartedLayout;
    TextView messageView;
    Button getStartedButton;
    /**
     * Static; onCreate resets it to false for each new splash, so a load in an earlier splash does
     * not keep this one's timeout from redirecting.
     */
    private static boolean adLoaded = false;
    /**
     * Static and shared with the ad callbacks and the timeout. It is set true just before each
     * guarded navigation, so any later callback or the timeout sees it and does nothing. onCreate
     * clears it.
     */
    private static boolean hasNavigated = false;
    /**
     * Gates showing a loaded ad and acting on a failure. onCreate sets it true before the ad load
     * starts.
     */
    private static boolean canShowAd = false;
    /**
     * Created in onLoaded and dismissed by the delayed runnable just before the ad is shown.
     */
    AdWaitingDialog waitingDialog;
    /**
     * Null until loadInterstitialAd runs, which does not happen when the mediation setting is
     * "off". onGetStartedClick checks this before showing.
     */
    public SplashInterstitialManager interstitialAd;
    /**
     * Used here as a string key-value store for the privacy flag and the ad settings.
     */
    AdViewLoader preferences;
    /**
     * Handler for the timeout and the delayed ad show. onDestroy clears all of its pending
     * callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Records acceptance by storing "1" under is_privacy_policy_accept before moving on.
     */
    private void onGetStartedClick(View view) {
        preferences.putString("is_privacy_policy_accept", "1");

        // Goes through show only when the manager holds a loaded ad. Otherwise it navigates at
        // once, so the user is never left waiting on nothing.
        if (interstitialAd != null && interstitialAd.interstitialAd != null) {
            interstitialAd.show();          // Only show if ad is loaded
        } else {
            navigateToNextScreen();          // Directly go to next screen
        }

    }


    /**
     * Picks the next screen from three stored flags. Each flag counts as set only when it equals
     * "1", and a missing flag reads as "0". If the language flag is not set, it opens the language
     * screen. If only the language flag is set, it opens the first onboarding design. If the
     * language and onscreen_bording flags are both set, it opens the newer onboarding, or the main
     * screen when onscreen_bording_new is "1" too. For example, flags "1", "1", "0" open
     * OnBoardingDesignOneNew. The splash finishes in every branch, so Back does not return to it.
     */
    private void navigateToNextScreen() {

        Intent intent;
        if (AppPrefs.getInstance(this).getString("languge_select", "0").equals("1")) {

            if (Objects.equals(AppPrefs.getInstance(this).getString("onscreen_bording", "0"), "1")) {
                if (Objects.equals(AppPrefs.getInstance(this).getString("onscreen_bording_new", "0"), "1")) {
                    intent = new Intent(SplashActivity.this, NewMainActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                intent = new Intent(SplashActivity.this, OnBoardingDesignOneNew.class);
            } else {
                intent = new Intent(SplashActivity.this, OnBoardingDesignOne.class);
            }

        } else {
            intent = new Intent(SplashActivity.this, LangugeActivity.class);
        }
        startActivity(intent);
        finish();

    }

    /**
     * Hides the navigation bar in sticky immersive mode, so a swipe brings it back briefly and
     * then it hides again.
     */
    public void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION           // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY          // swipe to reveal
        );
    }



    /**
     * Builds the splash ad manager from the stored provider setting and wires its callbacks to the
     * shared flags. A value of "off", in any letter case, skips this. A value that is not a whole
     * number, such as "abc", leaves the provider at 0.
     */
    public void loadInterstitialAd() {
        String provider = AdViewLoader.getInstance(this)
                .getString("tag_for_int_mediation_for_splash", "0");
        if (!provider.equalsIgnoreCase("off")) {
            int int_ad_Provider_splash = 0;
            try {
                int_ad_Provider_splash = Integer.parseInt(provider);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            interstitialAd = new SplashInterstitialManager(
                    this,
                    MyApplication.getInstance().admobIntIdForSplash,
                    "",
                    MyApplication.getInstance().adxIntIdForSplash,
                    int_ad_Provider_splash,
                    new AdCallback() {
                        @Override
                        public void onLoaded() {
                                // Load callback
                            if (!hasNavigated) {
                                // Stops the timeout from redirecting. From here, navigation waits
                                // for the ad to be shown and closed.
                                adLoaded=true;
                                MyApplication.getInstance().logFirebaseEvent("int_splash_load", new Bundle());
                                Log.d("MP3Cutter", "OnAdLoaded Splash");
                                if(canShowAd){
                                    Log.d("MP3Cutter", "OnAdLoaded Show");
                                    try {
                                        // The dialog covers the 1.5 second gap before the ad. If
                                        // showing it throws, the error is only logged and the ad
                                        // is still shown.
                                        waitingDialog = new AdWaitingDialog();
                                        waitingDialog.show(getSupportFragmentManager(), "adsWaitingDailog");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                if (waitingDialog != null && waitingDialog.isAdded()) {
                                                    waitingDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Navigation after showing happens in onClosed.
                                            interstitialAd.show();
                                        }
                                    }, 1500);   // 1.5s

                                }
                                else{
                                    Log.d("MP3Cutter", "OnAdLoaded Splash But Not Show Start Screen");
                                }
                            }

                        }

                        @Override
                        public void onFailed() {
                            // Failed callback
                            if(canShowAd){
                                if (!hasNavigated) {
                                    hasNavigated = true;
                                    Log.d("MP3Cutter", "int_failed_splash");
                                    MyApplication.getInstance().logFirebaseEvent("int_failed_splash", new Bundle());
                                    navigateToNextScreen();          // Directly go to next screen
                                }
                                else{
                                    Log.d("MP3Cutter", "OnAdLoaded Splash But Not Show Start Screen");
                                }
                            }
                        }

                        @Override
                        public void onClosed() {
                            // The way out after a shown ad, because the timeout stands down once
                            // adLoaded is set.
                            if (!hasNavigated) {
                                hasNavigated = true;
                                Log.d("MP3Cutter", "onAdClosed Splash");
                                MyApplication.getInstance().logFirebaseEvent("int_splash_close", new Bundle());
                                navigateToNextScreen();
                            }
                        }

                        @Override
                        public void onOpened() {

                        }
                    }
            );

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before the content view is set, so the splash layout starts
        // without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        hideSystemUi();

        setContentView(R.layout.activity_splash);
        // Clears the static flags left by an earlier splash in the same process, before any ad
        // callback or the timeout can read them.
        hasNavigated=false;
        adLoaded=false;
        preferences = AdViewLoader.getInstance(this);
        getStartedLayout = findViewById(R.id.rl_get_started);
        messageView = findViewById(R.id.tv_msg);
        getStartedButton = findViewById(R.id.btn_get_started);


        // Make the message part clickable
        String privacyPolicy = getResources().getString(R.string.privacy_policy_msg);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.privacy_policy_msg));
        String privacyKeyword =getResources().getString(R.string.privacy_policy);
        // The clickable span covers the first occurrence of the privacy keyword inside the
        // message.
        int startIndex = privacyPolicy.indexOf(privacyKeyword);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/privacy"));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);  // Add underline to keyword
            }
        }, startIndex, startIndex + privacyKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(spannableString);
        // LinkMovementMethod is what lets the span's onClick receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        // Set click listener for the Button
        getStartedButton.setOnClickListener(this::onGetStartedClick);

        Log.d("MP3Cutter", "IS_PRIVACY_POLICY_ACCEPT : "+preferences.getString("is_privacy_policy_accept","no"));

        // Starts in the loading state, with the icon and container shown and the get-started panel
        // hidden.
        findViewById(R.id.ivIconSplash).setVisibility(View.VISIBLE);
        findViewById(R.id.splashContainer).setVisibility(View.VISIBLE);
        getStartedLayout.setVisibility(View.GONE);
        findViewById(R.id.ivIconGetStart).setVisibility(View.GONE);
        // Set before loadInterstitialAd, so a load or failure callback can act on it.
        canShowAd=true;
        int int_ad_Waiting_Time_splash;
        // With ads on, the wait is splash_waiting_time in milliseconds, falling back to 15000 when
        // it is not a number. With "off", the wait is a fixed 5000 and no ad is loaded.
        if (!AdViewLoader.getInstance(this).getString("tag_for_int_mediation_for_splash", "0").equalsIgnoreCase("off")) {
            try {
                int_ad_Waiting_Time_splash = Integer.parseInt(AdViewLoader.getInstance(this).getString("splash_waiting_time", "15000"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                int_ad_Waiting_Time_splash = 15000;
            }
            loadInterstitialAd();
        } else {
            int_ad_Waiting_Time_splash = 5000;
        }
        Log.d("MP3Cutter","Waiting Time : "+int_ad_Waiting_Time_splash);

        // Redirects only if no ad has loaded and nothing has navigated yet. For example, with a
        // wait of 15000 and an ad loaded at 4000 ms, this does nothing and onClosed navigates
        // instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!adLoaded&&!hasNavigated){
                    hasNavigated = true;
                    Log.d("MP3Cutter","postDelayed call and redirect");
                    navigateToNextScreen();
                }
                else{
                    Log.d("MP3Cutter","postDelayed call but not redirect");
                }
            }
        }, int_ad_Waiting_Time_splash);

    }

    @Override
    protected void onDestroy() {
        // The timeout and the delayed ad show must not open a screen after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
