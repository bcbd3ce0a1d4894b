/*
 * These Robolectric tests cover the app's ad setup: the bundled IDs at start, stored remote values
 * overriding them, house ads read from cached JSON files when no network ad fills, "off" tags,
 * banner mediation group 1, the native ad loaders, and the editor's save flow through the
 * final-result interstitial. The static AdFill.fill decides whether stub ads fill and is reset
 * after each test. setUp gives the application a final-result callback that counts onClosed calls,
 * which the tests read as the flow moving on.
 */
package valvidor.ringtones.videotomp3converter.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ads.AdItem;
import ads.AdManager;
import ads.AdViewLoader;
import ads2.AdCallback;
import adstub.AdFill;
import app.ads.AdEventListener;
import app.ads.ExitDialogNativeAdLoader;
import app.ads.NativeAdLoader;
import device.Device;
import device.WavFile;
import valvidor.ringtones.videotomp3converter.cutter.activity.EditingActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.SongPreviewActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.WaveformView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MyApplication app;
    /**
     * Counts how many times the final-result flow continued past the interstitial.
     */
    private int flowContinued;

    @Before
    public void setUp() {
        app = MyApplication.getInstance();
        app.finalResultAction = new AdCallback() {
            public void onLoaded() { }
            public void onOpened() { }
            public void onFailed() { }
            public void onClosed() { flowContinued++; }
        };
    }

    @After
    public void tearDown() {
        // Static state, reset so a fill set by one test does not carry into the next.
        AdFill.fill = false;
    }

    @Test
    public void startsWithFirebaseAndTheBundledIds() {
        // Lets start-up work posted to the main looper run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
        assertEquals(app.getString(R.string.admob_banner_id_for_all_act), app.admobBannerId);
        // Two interstitials per session is the default when no stored value overrides it.
        assertEquals(2, app.intAdsSessionCount);
        // the remote config fetch fails (no server): no header ad is loaded
        assertNull(app.headerNativeAd);
    }

    @Test
    public void storedRemoteValuesChangeTheIds() {
        AdViewLoader prefs = AdViewLoader.getInstance(app);
        // Values stored under the tag keys replace the bundled ones when fetchAdIds runs; the ADX
        // splash ID is not stored, so it keeps its bundled value.
        prefs.putString("tag_for_admob_banner_id", "remote-banner");
        prefs.putString("tag_for_fan_int_id_for_final_result", "remote-fan-int");
        // Stored as text, and read back as the session count 5.
        prefs.putString("display_int_ads_par_session", "5");
        app.fetchAdIds();
        assertEquals("remote-banner", app.admobBannerId);
        assertEquals("remote-fan-int", app.fanIntIdForFinalResult);
        assertEquals(app.getString(R.string.adx_int_id_for_splash), app.adxIntIdForSplash);
        assertEquals(5, app.intAdsSessionCount);
    }

    @Test
    public void bannerFallsBackToTheHouseBannerOnNoFill() throws Exception {
        File image = new File(app.getCacheDir(), "house.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The ad's own fields are nested as a JSON string inside part_json.
        JSONObject part = new JSONObject().put("is_only_img", "no").put("name", "House App")
                .put("desc_text_one", "Try it").put("action_btn_text", "Get").put("action_btn_link", "market://details?id=x")
                .put("pkg_name", "");
        // The index lists one category, Banner, and Banner.json holds that category's ads.
        write("all_our_ads_data.json", new JSONArray().put(new JSONObject().put("pcat_id", "1").put("pcat_name", "Banner")
                .put("category_image_path", "").put("particle_path", "")));
        write("Banner.json", new JSONArray().put(new JSONObject().put("pcat_id", "1").put("part_json", part.toString())
                .put("part_name", "house").put("part_image", image.getAbsolutePath())));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        // No ad fills, so the slot is expected to fall back to the house banner.
        AdViewLoader.getInstance(app).showBannerAd(slot, "tag_for_banner_mediation_editing_activity", activity);

        // waitFor does not assert, so the cast on the next line is what fails if the house banner
        // never appeared.
        waitFor(() -> slot.findViewById(R.id.primary) != null);
        assertEquals("House App", ((TextView) slot.findViewById(R.id.primary)).getText().toString());
        assertEquals(View.VISIBLE, slot.getVisibility());
    }

    @Test
    public void offTagsLoadNothingAndTheFlowGoesOn() {
        AdViewLoader prefs = AdViewLoader.getInstance(app);
        prefs.putString("tag_for_banner_mediation_editing_activity", "off");
        prefs.putString("tag_for_int_mediation_for_final_result", "off");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        prefs.showBannerAd(slot, "tag_for_banner_mediation_editing_activity", activity);
        // An "off" banner tag hides the slot and adds no view to it.
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());

        // An "off" interstitial tag loads nothing.
        app.loadFinalResultInterstitial(activity);
        assertNull(app.finalResultInterstitialAd);
        // Showing with nothing loaded still calls onClosed once, so the flow goes on.
        app.showFinalResultInterstitial(activity);
        assertEquals(1, flowContinued);
    }

    @Test
    public void remoteConfigWithoutTheParametersKeepsTheDefaults() {
        // the stand-in's remote config has no parameters: each copies as ""
        app.applyRemoteConfigValues();
        assertEquals(2, app.intAdsSessionCount);
        assertEquals(app.getString(R.string.admob_banner_id_for_all_act), app.admobBannerId);
        // Unlike at start-up, applying the values here does create a header native ad.
        assertNotNull(app.headerNativeAd);
    }

    @Test
    public void eachCategoryGetsOnlyItsOwnHouseAds() throws Exception {
        cacheHouseAds("Banner", "Int");
        AdManager ads = new AdManager(app, false);
        // Each category's file holds one ad, and the name shows the Int list is not mixed with
        // Banner's.
        assertEquals(1, ads.getAdsForCategory("Banner").size());
        ArrayList<AdItem> ints = ads.getAdsForCategory("Int");
        assertEquals(1, ints.size());
        assertEquals("Int App", ints.get(0).getName());
    }

    @Test
    public void theHouseInterstitialsInstallButtonWithoutTextOpensItsLink() throws Exception {
        cacheHouseAds("Int");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // no fill: the final-result interstitial falls back to the house one
        app.loadFinalResultInterstitial(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The house interstitial shows only after a delay, so idling 1.5 s brings up its dialog.
        app.showFinalResultInterstitial(activity);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The install button has no text, yet its click still opens the ad's action link.
        ShadowDialog.getLatestDialog().findViewById(R.id.imbtInstall).performClick();
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void inGroupOneALoadedBannerIsNotReplacedByTheHouseBanner() throws Exception {
        cacheHouseAds("Banner");
        AdFill.fill = true;
        AdViewLoader prefs = AdViewLoader.getInstance(app);
        // Ads fill, and the banner mediation group is set to 1.
        prefs.putString("tag_for_which_banner_mediation_group", "1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        FrameLayout banner = new FrameLayout(activity);
        FrameLayout nativeSlot = new FrameLayout(activity);
        screen.addView(banner);
        screen.addView(nativeSlot);
        activity.setContentView(screen);
        prefs.showBannerAd(banner, "tag_for_banner_mediation_editing_activity", activity);
        prefs.showNativeAd(nativeSlot, "tag_for_banner_mediation_editing_activity", activity);
        // the time a house banner takes to show
        waitFor(() -> banner.findViewById(R.id.primary) != null && nativeSlot.findViewById(R.id.primary) != null);
        for (FrameLayout slot : new FrameLayout[]{banner, nativeSlot}) {
            // Even after the house layout appears, each slot's ad container still holds the loaded
            // AdView.
            assertTrue(((ViewGroup) slot.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        }
    }

    @Test
    public void nativeAdsGiveTheHouseAdForAnUnknownProviderAndNoViewWhileLoading() throws Exception {
        cacheHouseAds("Banner");
        AdEventListener events = new AdEventListener() {
            public void logLoad(String tag) { }
            public void logFailure(String tag) { }
            public void logClick(String tag) { }
        };
        // Provider 5 gives the cached house ad from the Banner category.
        View house = new NativeAdLoader(app, 5, "admob", "fan", "adx", events).getAdView();
        assertEquals("Banner App", ((TextView) house.findViewById(R.id.primary)).getText().toString());
        // provider 1: the Facebook ad has not answered yet
        assertNull(new ExitDialogNativeAdLoader(app, 1, "admob", "fan", "adx", events).getAdView());
    }

    /** Opens the editor on a 5 s song as My music does, then saves the whole song. */
    private EditingActivity saveACut(boolean adLoaded) throws Exception {
        Device.install();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Song.wav");
        song.getParentFile().mkdirs();
        // 5 s of silence at 44100 Hz mono.
        WavFile.write(song, 44100, 1, new short[5 * 44100]);
        // Opens the editor the way My music does: an edit action with the file's absolute path in
        // the "uri" extra.
        Intent intent = new Intent(app, EditingActivity.class).setAction(Intent.ACTION_EDIT).putExtra("uri", song.getAbsolutePath());
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
        // The save button is usable only once the waveform has loaded the song.
        waitFor(() -> ((WaveformView) editor.findViewById(R.id.waveform)).isInitialized());
        // the final-result ad is asked for as the editor opens
        assertEquals(adLoaded, app.finalResultInterstitialAd.isAdsAvailable());

        editor.findViewById(R.id.appBtnsave).performClick();
        // Saving first shows a waiting dialog, and no activity starts while it is up.
        waitFor(() -> waitingDialog(editor) != null);
        assertNotNull(waitingDialog(editor));
        assertNull(shadowOf(editor).getNextStartedActivity());
        // After the 1.5 s wait the dialog closes, and the flow either shows the interstitial or
        // goes straight on.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(waitingDialog(editor));
        return editor;
    }

    private static Fragment waitingDialog(EditingActivity editor) {
        // The tag is spelled exactly as the editor registers the dialog.
        return editor.getSupportFragmentManager().findFragmentByTag("adsWaitingDailog");
    }

    @Test
    public void aSavedCutShowsTheFinalResultInterstitialThenThePreview() throws Exception {
        AdFill.fill = true;
        EditingActivity editor = saveACut(true);
        // shown and dismissed: the shown ad is cleared and counted against the session
        assertFalse(app.finalResultInterstitialAd.isAdsAvailable());
        // Showing the ad drops the session count from its default of 2 to 1.
        assertEquals(1, app.intAdsSessionCount);
        assertEquals(SongPreviewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoFillASavedCutGoesOnToThePreviewAfterTheWait() throws Exception {
        EditingActivity editor = saveACut(false);
        // With no fill, the preview still opens once the wait is over.
        assertEquals(SongPreviewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** Caches one text house ad, with no button text, in each category, as the start's fetch does. */
    private void cacheHouseAds(String... categories) throws Exception {
        File image = new File(app.getCacheDir(), "house.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONArray index = new JSONArray();
        for (String category : categories) {
            // Every category entry uses pcat_id 1 and has its own file named after the category.
            index.put(new JSONObject().put("pcat_id", "1").put("pcat_name", category).put("category_image_path", "").put("particle_path", ""));
            JSONObject part = new JSONObject().put("is_only_img", "no").put("name", category + " App").put("desc_text_one", "Try it")
                    .put("desc_text_two", "").put("action_btn_text", "").put("action_btn_link", "market://details?id=x").put("pkg_name", "");
            write(category + ".json", new JSONArray().put(new JSONObject().put("pcat_id", "1").put("part_json", part.toString())
                    .put("part_name", "house").put("part_image", image.getAbsolutePath())));
        }
        // The index is written last, listing all the categories passed in.
        write("all_our_ads_data.json", index);
    }

    private void write(String name, JSONArray json) throws Exception {
        // Files go in the directory where AdManager looks for cached house-ad details.
        try (FileWriter writer = new FileWriter(new File(AdManager.getAdDetailsDir(app), name))) {
            writer.write(json.toString());
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idling followed by a 25 ms sleep, about 5 s; callers check the
        // condition themselves afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
