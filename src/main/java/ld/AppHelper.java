package ld;

import android.app.Activity;

/**
 * Helper the preview screen creates for itself; the screen calls nothing on it.
 */
public class AppHelper {

    /**
     * Keeps no reference to the activity; constructing it does nothing.
     */
    public AppHelper(Activity activity) {
    }
}
