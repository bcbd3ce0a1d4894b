/*
 * Turns an ad unit id into a Firebase event by comparing it, in a fixed order, against four
 * interstitial ids held on the MyApplication singleton, then logging the matching event with an
 * empty Bundle. The managers call logLoaded() after a successful AdMob load and logClosed() after
 * a dismissal or a failed show, passing the id they loaded. An id that matches none of the four
 * logs nothing.
 */
package ads2;

import android.content.Context;
import android.os.Bundle;

import ads.AdLog;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

public class AdEventLogger {

    private Context context;

    // Firebase-Ereignis-Tracker für Ad-Interaktionen.
    // Funktion: Loggt "load" und "close" für Admob/ADX (Splash/Final Result) in Firebase.
    public AdEventLogger(Context context) {
        this.context = context;
    }

    /**
     * The id must be non-null because equals() is called on it. The else-if order settles ties: if
     * two configured ids are equal, the splash AdMob event wins over final result, and AdMob wins
     * over ADX.
     */
    public void logLoaded(String id) {
        AdLog.logDebug("FirebaseEvent", "ID : " + id);

        if (id.equals(MyApplication.getInstance().admobIntIdForSplash)) {
            MyApplication.getInstance().logFirebaseEvent("load_admob_for_splash", new Bundle());
        } else if (id.equals(MyApplication.getInstance().admobIntIdForFinalResult)) {
            MyApplication.getInstance().logFirebaseEvent("load_admob_for_final_result", new Bundle());
        } else if (id.equals(MyApplication.getInstance().adxIntIdForSplash)) {
            MyApplication.getInstance().logFirebaseEvent("load_adx_for_splash", new Bundle());
        } else if (id.equals(MyApplication.getInstance().adxIntIdForFinalResult)) {
            MyApplication.getInstance().logFirebaseEvent("load_adx_for_final_result", new Bundle());
        }
    }

    public void logClosed(String id) {

        if (id.equals(MyApplication.getInstance().admobIntIdForSplash)) {
            MyApplication.getInstance().logFirebaseEvent("close_admob_for_splash", new Bundle());
        } else if (id.equals(MyApplication.getInstance().admobIntIdForFinalResult)) {
            MyApplication.getInstance().logFirebaseEvent("close_admob_for_final_result", new Bundle());
        } else if (id.equals(MyApplication.getInstance().adxIntIdForSplash)) {
            MyApplication.getInstance().logFirebaseEvent("close_adx_for_splash", new Bundle());
        } else if (id.equals(MyApplication.getInstance().adxIntIdForFinalResult)) {
            MyApplication.getInstance().logFirebaseEvent("close_adx_for_final_result", new Bundle());
        }
    }
}
