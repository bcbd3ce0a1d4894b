// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads.MobileAds).
package mobileads;

import android.content.Context;

import adstub.AdFill;
import initialization.InitializationStatus;
import initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdFill.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
