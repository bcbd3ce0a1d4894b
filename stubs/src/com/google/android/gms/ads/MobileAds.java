// Stand-in for Google Mobile Ads' MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

import adstub.AdFill;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdFill.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /**
     * An empty body, so a configuration such as test device IDs is dropped.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
