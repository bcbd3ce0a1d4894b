package permissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Handed to the callbacks of a PermissionBuilder request.
 */
public class PermissionToken {

    private final Activity activity;

    PermissionToken(Activity activity) {
        this.activity = activity;
    }

    /** Opens the app's page in the system settings, where a blocked permission can be granted. */
    public void openSettings() {
        // The settings screen finds the app from a "package" URI built from this app's package
        // name; the fragment part stays null.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
