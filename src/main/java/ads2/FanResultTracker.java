/*
 * Logs an event with an empty Bundle through MyApplication only when the given id equals its
 * fanIntIdForFinalResult. There is one method for a close and one for a load, and any other id is
 * ignored.
 */
package ads2;

import android.content.Context;
import android.os.Bundle;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

public class FanResultTracker {
    private Context context;

    public FanResultTracker(Context context) {
        this.context = context;
    }

    /**
     * str must not be null, because equals is called on it; the stored context is not used here.
     */
    public void sendCloseFanEvent(String str) {
        if (str.equals(MyApplication.getInstance().fanIntIdForFinalResult)) {
            MyApplication.getInstance().logFirebaseEvent("close_fan_for_final_result", new Bundle());
        }
    }

    public void sendLoadFanEvent(String str) {
        if (str.equals(MyApplication.getInstance().fanIntIdForFinalResult)) {
            MyApplication.getInstance().logFirebaseEvent("load_fan_for_final_result", new Bundle());
        }
    }
}
