/*
 * Starts the app from its launcher intent under Robolectric and checks where SplashActivity
 * routes, with a local CatalogueServer serving one house banner to every test of the class. The
 * route depends on saved preferences and on whether the stubbed splash ad fills; time is advanced
 * on the main looper to reach the splash's delays and timeout. next() pops each started intent, so
 * a repeated route would show up as a second one. Static flags that outlive a test, the ad fill
 * switch and SplashActivity's adLoaded, are reset after each test.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import ads.AdManager;
import ads.AdViewLoader;
import adstub.AdFill;
import app.ringtone.util.AppPrefs;
import catalogue.CatalogueServer;
import valvidor.ringtones.videotomp3converter.cutter.R;

/**
 * The app started from the launcher, with the catalogue serving one house banner.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Shared by all tests; started once before the class and stopped after it.
     */
    private static CatalogueServer server;

    // Before the app is created: its start fetches the house ads.
    @BeforeClass
    public static void startCatalogue() throws Exception {
        // A temporary folder holding the banner under ads/Banner.
        File folder = Files.createTempDirectory("catalogue").toFile();
        File banner = new File(folder, "ads/Banner");
        banner.mkdirs();
        // A blank 64 x 16 PNG serves as the banner's image.
        ImageIO.write(new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB), "png", new File(banner, "House.png"));
        try (FileWriter writer = new FileWriter(new File(banner, "House.properties"))) {
            // The name and desc_text_one values are what the main screen's banner slot is later
            // checked for.
            writer.write("is_only_img=no\nname=House App\ndesc_text_one=Try it\naction_btn_text=Get\n");
        }
        // Serves the folder on local port 8089.
        server = new CatalogueServer(folder, 8089, 10);
        server.start();
    }

    @AfterClass
    public static void stopCatalogue() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        // A static switch, so a filled ad would otherwise carry into the next test.
        AdFill.fill = false;
        // a new process starts with no splash ad loaded
        java.lang.reflect.Field adLoaded = SplashActivity.class.getDeclaredField("adLoaded");
        adLoaded.setAccessible(true);
        // A static field, so the null target sets it on the class.
        adLoaded.set(null, false);
    }

    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry must resolve to the splash.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static String next(SplashActivity splash) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last call.
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aFirstRunGoesFromTheSplashToTheLanguageScreenWhenItsAdIsNotFilled() {
        SplashActivity splash = launch();
        // With no fill, one idle is enough for the splash to route.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LangugeActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
        // the splash's timeout does not route a second time
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // Null because the first route was already popped by the earlier next call and no other
        // followed.
        assertNull(next(splash));
    }

    @Test
    public void aLaterLaunchGoesStraightToTheMainScreenWithTheHouseBanner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs prefs = AppPrefs.getInstance(app);
        // With these three prefs at 1 the splash skips the language screen and goes to the main
        // screen.
        prefs.putString("languge_select", "1");
        prefs.setStringAndCommit("onscreen_bording", "1");
        prefs.setStringAndCommit("onscreen_bording_new", "1");
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the start's fetch has cached the catalogue's house ads; the banner slot shows one
        waitFor(() -> AdManager.readAllAdsJson(app) != null);
        // The main screen is built from the splash's own intent, as the launch would have done.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        FrameLayout slot = main.findViewById(R.id.ad_view_container);
        // The banner is added to the slot later, so this polls until its primary view exists.
        waitFor(() -> slot.findViewById(R.id.primary) != null);
        assertEquals("House App", ((TextView) slot.findViewById(R.id.primary)).getText().toString());
        assertEquals("Try it", ((TextView) slot.findViewById(R.id.secondary)).getText().toString());
    }

    @Test
    public void aFilledSplashAdIsShownAndItsDismissalRoutes() {
        // Makes the stub ad load.
        AdFill.fill = true;
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        // loaded: the waiting dialog shows for 1.5 s before the ad
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("adsWaitingDailog") != null);
        // Nothing routes while the waiting dialog is up.
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After the 1.5 s wait the splash has routed to the language screen.
        assertEquals(LangugeActivity.class.getName(), next(splash));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // The timeout adds no second route.
        assertNull(next(splash));
    }

    @Test
    public void aLaterSplashInTheSameProcessStillRoutesOnItsTimeoutAfterAnAdWasShown() {
        AdFill.fill = true;
        SplashActivity first = launch();
        // The first splash shows its filled ad and routes within 15 s of looper time.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(LangugeActivity.class.getName(), next(first));
        // the next splash has only the house ad, which neither loads nor fails for it
        AdViewLoader.getInstance(RuntimeEnvironment.getApplication()).putString("tag_for_int_mediation_for_splash", "4");
        SplashActivity splash = launch();
        // Only looper time, no ad event, is given here for this splash to route within 15 s.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(LangugeActivity.class.getName(), next(splash));
    }

    @Test
    public void withTheSplashAdOffTheSplashRoutesAfterFiveSeconds() {
        AdViewLoader.getInstance(RuntimeEnvironment.getApplication()).putString("tag_for_int_mediation_for_splash", "off");
        SplashActivity splash = launch();
        // Routing happens at exactly 5 s: nothing at 4.9 s, the language screen 100 ms later.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(LangugeActivity.class.getName(), next(splash));
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms per pass, about 5 s of real
     * time; it returns silently on timeout, leaving the caller's assertions to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
