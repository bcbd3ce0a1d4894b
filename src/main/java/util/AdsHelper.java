package util;

import android.content.Context;

import ads.AdLog;

/**
 * Debug log of the screens' events; like AdLog, it writes only in debug mode.
 */
public class AdsHelper {

    /**
     * The context is not kept; nothing here needs it.
     */
    public AdsHelper(Context context) {
    }

    public void logEvent(String tag, String message) {
        AdLog.logDebug(tag, message);
    }
}
