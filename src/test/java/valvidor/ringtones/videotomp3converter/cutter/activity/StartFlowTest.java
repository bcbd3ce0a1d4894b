/*
 * Robolectric tests that walk the app's first-run path and the main screen's prompts using real
 * activity instances. The first test clicks through the language list, both onboarding screens and
 * into NewMainActivity. At each step it idles the main looper so posted work runs, takes the
 * Intent the activity started from its shadow, and builds the next activity from that Intent. That
 * test depends on the language screen changing AppPrefs and Locale.getDefault before the
 * onboarding screens read them. The other tests start NewMainActivity directly to check the
 * contacts permission request, the settings fallback and the rating dialog.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.ringtone.util.AppPrefs;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.onBordingScreen.OnBoardingDesignOne;
import valvidor.ringtones.videotomp3converter.cutter.onBordingScreen.OnBoardingDesignOneNew;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Takes the next Intent the activity started from Robolectric's queue, removing it. A second
     * call gives the one after it, or null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void choosingALanguageAndBothOnboardingsReachTheMainScreen() {
        LangugeActivity language = Robolectric.buildActivity(LangugeActivity.class).setup().get();
        // Runs the work posted during setup so the list's rows are bound before the test asks for
        // their view holders.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = language.findViewById(R.id.rcvLanguge);
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 4 is the fifth and last row; the preference checks after Done show it stands
        // for Spanish, code es.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Lets any work the click posted run before the selection state of the rows is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewHolderForAdapterPosition(4).itemView.isSelected());
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
        // Done is expected to store the choice and change the default locale at once: the
        // preference and Locale checks follow with no idle in between.
        language.findViewById(R.id.imgDone).performClick();

        AppPrefs prefs = AppPrefs.getInstance(language);
        assertEquals("1", prefs.getString("languge_select", ""));
        assertEquals("Spanish", prefs.getString("pref_key_selected_langugae", ""));
        assertEquals("es", prefs.getString("pref_key_langugage_code", ""));
        // Locale.getDefault is process-wide, so this change is still in force when the onboarding
        // screen below is built.
        assertEquals(new Locale("es", "ES"), Locale.getDefault());
        assertTrue(language.isFinishing());

        Intent intent = next(language);
        assertEquals(OnBoardingDesignOne.class.getName(), intent.getComponent().getClassName());
        // Building from the captured Intent keeps whatever extras the language screen put on it.
        OnBoardingDesignOne pages = Robolectric.buildActivity(OnBoardingDesignOne.class, intent).setup().get();
        // its delegate gives the screen the chosen language, and values-es its texts
        assertEquals(new Locale("es", "ES"), pages.getResources().getConfiguration().getLocales().get(0));
        Button action = pages.findViewById(R.id.buttonOnBoardingAction);
        TextView title = pages.findViewById(R.id.tvTitle);
        // These are literal Spanish texts rather than getString lookups, so the check fails if the
        // screen falls back to default resources.
        assertEquals("Cortador de MP3", title.getText().toString());
        assertEquals("Siguiente", action.getText().toString());
        // Two clicks move two pages forward; the checks after them expect the last page's title
        // and the get_started label.
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages.getString(R.string.ringtone), title.getText().toString());
        assertEquals(pages.getString(R.string.get_started), action.getText().toString());
        // The onboarding flag is still empty on the last page, which shows it is written by the
        // final click and not when the screen opens.
        assertEquals("", prefs.getString("onscreen_bording", ""));
        action.performClick();
        assertEquals("1", prefs.getString("onscreen_bording", ""));

        intent = next(pages);
        assertEquals(OnBoardingDesignOneNew.class.getName(), intent.getComponent().getClassName());
        OnBoardingDesignOneNew welcome = Robolectric.buildActivity(OnBoardingDesignOneNew.class, intent).setup().get();
        welcome.findViewById(R.id.btnLetsStart).performClick();
        assertEquals("1", prefs.getString("onscreen_bording_new", ""));
        assertTrue(welcome.isFinishing());

        intent = next(welcome);
        assertEquals(NewMainActivity.class.getName(), intent.getComponent().getClassName());
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
        // A first arrival at the main screen is expected to show no dialog; getLatestDialog gives
        // null when none was created.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void contactsPermissionIsAskedForAndThenHeld() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Besides returning false while nothing is granted, the check is expected to request
        // permissions; the recorded request holds two names.
        assertFalse(main.checkContactsPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);

        // Grants through the shadow application before delivering the callback, so the check after
        // it sees the permissions as held.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Robolectric shows no system dialog, so the result is delivered by hand using the
        // recorded request code and permission names.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(main.checkContactsPermission());
    }

    @Test
    public void blockedContactsPermissionOpensTheAppSettings() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        assertFalse(main.checkContactsPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // denied, and the system will not show its dialog again
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After this denial the check stays false, and the activity is expected to have started
        // the app-details settings screen for its own package.
        assertFalse(main.checkContactsPermission());
        Intent settings = next(main);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void aSavedCutAsksForARating() {
        // Starting the main screen with DISP_RATE set to "2" is what this test does to bring up
        // the rating dialog during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class)
                .putExtra("DISP_RATE", "2");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + main.getPackageName(), next(main).getDataString());
    }
}
