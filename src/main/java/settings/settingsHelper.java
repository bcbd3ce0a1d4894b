package settings;

import android.content.Context;

/**
 * The settings helper each BaseActivity screen creates in initActivity. The screens call none of
 * its members.
 */
public class settingsHelper {

    /**
     * Kept only; no member of this class reads it.
     */
    private final Context context;

    public settingsHelper(Context context) {
        this.context = context;
    }
}
