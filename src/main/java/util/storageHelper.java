package util;

import android.content.Context;

/**
 * The storage helper each BaseActivity screen creates in initActivity. The screens call none of
 * its members.
 */
public class storageHelper {

    /**
     * Kept only; no member of this class reads it.
     */
    private final Context context;

    public storageHelper(Context context) {
        this.context = context;
    }
}
