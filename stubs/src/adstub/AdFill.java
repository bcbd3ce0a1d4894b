// Part of the ad SDK stand-ins (Google Mobile Ads, Audience Network): how their loads answer.
// Offline, as on a device with no ad server: every load reports no fill. Only a test's own call
// may set fill, and then loads succeed. Answers are posted on the main looper, as the SDKs do.
package adstub;

import android.os.Handler;
import android.os.Looper;

public class AdFill {
    public static boolean fill = false;

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
