// Stand-in for Audience Network's internal AdInternalSettings.
package com.facebook.ads.internal.settings;

public class AdInternalSettings {
    /**
     * Does nothing here; in Audience Network it turns test mode on or off.
     */
    public static void setTestMode(boolean testMode) {
    }
}
