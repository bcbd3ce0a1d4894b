// Stand-in for Audience Network's AudienceNetworkAds.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here; Audience Network's initialize starts its SDK.
     */
    public static void initialize(Context context) {
    }
}
