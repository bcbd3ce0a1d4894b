// Stand-in for Google Mobile Ads' initialization.InitializationStatus.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
