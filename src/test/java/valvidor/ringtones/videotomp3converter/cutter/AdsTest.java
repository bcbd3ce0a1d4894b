package valvidor.ringtones.videotomp3converter.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import ads.AdManager;
import ads.AdViewLoader;
import ads2.AdCallback;
import adstub.AdFill;
import device.Device;
import device.WavFile;
import valvidor.ringtones.videotomp3converter.cutter.activity.EditingActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.SongPreviewActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.WaveformView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MyApplication app;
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
        AdFill.fill = false;
    }

    @Test
    public void startsWithFirebaseAndTheBundledIds() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
        assertEquals(app.getString(R.string.admob_banner_id_for_all_act), app.admobBannerId);
        assertEquals(2, app.intAdsSessionCount);
        // the remote config fetch fails (no server): no header ad is loaded
        assertNull(app.headerNativeAd);
    }

    @Test
    public void storedRemoteValuesChangeTheIds() {
        AdViewLoader prefs = AdViewLoader.getInstance(app);
        prefs.putString("tag_for_admob_banner_id", "remote-banner");
        prefs.putString("tag_for_fan_int_id_for_final_result", "remote-fan-int");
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
        JSONObject part = new JSONObject().put("is_only_img", "no").put("name", "House App")
                .put("desc_text_one", "Try it").put("action_btn_text", "Get").put("action_btn_link", "market://details?id=x")
                .put("pkg_name", "");
        write("all_our_ads_data.json", new JSONArray().put(new JSONObject().put("pcat_id", "1").put("pcat_name", "Banner")
                .put("category_image_path", "").put("particle_path", "")));
        write("Banner.json", new JSONArray().put(new JSONObject().put("pcat_id", "1").put("part_json", part.toString())
                .put("part_name", "house").put("part_image", image.getAbsolutePath())));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        AdViewLoader.getInstance(app).showBannerAd(slot, "tag_for_banner_mediation_editing_activity", activity);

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
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());

        app.loadFinalResultInterstitial(activity);
        assertNull(app.finalResultInterstitialAd);
        app.showFinalResultInterstitial(activity);
        assertEquals(1, flowContinued);
    }

    /** Opens the editor on a 5 s song as My music does, then saves the whole song. */
    private EditingActivity saveACut(boolean adLoaded) throws Exception {
        Device.install();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Song.wav");
        song.getParentFile().mkdirs();
        WavFile.write(song, 44100, 1, new short[5 * 44100]);
        Intent intent = new Intent(app, EditingActivity.class).setAction(Intent.ACTION_EDIT).putExtra("uri", song.getAbsolutePath());
        EditingActivity editor = Robolectric.buildActivity(EditingActivity.class, intent).setup().get();
        waitFor(() -> ((WaveformView) editor.findViewById(R.id.waveform)).isInitialized());
        // the final-result ad is asked for as the editor opens
        assertEquals(adLoaded, app.finalResultInterstitialAd.isAdsAvailable());

        editor.findViewById(R.id.appBtnsave).performClick();
        waitFor(() -> waitingDialog(editor) != null);
        assertNotNull(waitingDialog(editor));
        assertNull(shadowOf(editor).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(waitingDialog(editor));
        return editor;
    }

    private static Fragment waitingDialog(EditingActivity editor) {
        return editor.getSupportFragmentManager().findFragmentByTag("adsWaitingDailog");
    }

    @Test
    public void aSavedCutShowsTheFinalResultInterstitialThenThePreview() throws Exception {
        AdFill.fill = true;
        EditingActivity editor = saveACut(true);
        // shown and dismissed: the shown ad is cleared and counted against the session
        assertFalse(app.finalResultInterstitialAd.isAdsAvailable());
        assertEquals(1, app.intAdsSessionCount);
        assertEquals(SongPreviewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoFillASavedCutGoesOnToThePreviewAfterTheWait() throws Exception {
        EditingActivity editor = saveACut(false);
        assertEquals(SongPreviewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    private void write(String name, JSONArray json) throws Exception {
        try (FileWriter writer = new FileWriter(new File(AdManager.getAdDetailsDir(app), name))) {
            writer.write(json.toString());
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
