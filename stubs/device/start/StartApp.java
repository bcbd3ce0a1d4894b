package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import catalogue.CatalogueServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (stands in for a phone's launcher; not part of the test suite, whose includes don't
 * match its name): run as {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}
 * (optionally {@code -Dstart.catalogue=<folder>}). It starts the catalogue stand-in on the port of
 * api_base_url, serving that folder or a small one made in target/, launches the app from the
 * manifest's launcher intent, lets each screen's waits pass, follows the screens the app opens by
 * itself, prints each screen's class and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static CatalogueServer server;

    // Before the app is created, so that its start finds the catalogue.
    @BeforeClass
    public static void startCatalogue() throws IOException {
        String given = System.getProperty("start.catalogue", "");
        File folder = given.isEmpty() ? sampleCatalogue(new File("target/start-catalogue")) : new File(given);
        server = new CatalogueServer(folder, 8089, 10);
        server.start();
        System.out.println("Catalogue stand-in on 127.0.0.1:8089 serving " + folder.getAbsolutePath());
    }

    @AfterClass
    public static void stopCatalogue() {
        server.stop();
    }

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int n = 1; intent != null; n++) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            System.out.println("Screen " + n + ": " + activity.getClass().getName());
            save(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
            // its waits (the splash's is 15 s at most) pass
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        try {
            return (Class<? extends Activity>) Class.forName(info.name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }

    /**
     * Two ringtones of one category: one-second 16-bit mono WAV tones.
     */
    private static File sampleCatalogue(File folder) throws IOException {
        File category = new File(folder, "ringtones/Classic");
        category.mkdirs();
        wav(new File(category, "Bell.wav"), 880);
        wav(new File(category, "Chime.wav"), 660);
        return folder;
    }

    private static void wav(File file, int hertz) throws IOException {
        int rate = 8000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + rate * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(rate * 2));
            for (int i = 0; i < rate; i++) {
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hertz * i / rate))));
            }
        }
    }
}
