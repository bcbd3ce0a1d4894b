// Stand-in for firebase-common's heartbeat storage (HeartBeatInfoStorage, not public there): the
// day of each user agent's last heartbeat and of the last global one, in SharedPreferences.
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class HeartBeatStore {
    private final SharedPreferences prefs;

    HeartBeatStore(Context context, String persistenceKey) {
        prefs = context.getSharedPreferences("FirebaseHeartBeat" + persistenceKey, Context.MODE_PRIVATE);
    }

    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    void storeHeartBeat(long millis, String userAgent) {
        prefs.edit().putString(userAgent, day(millis)).apply();
    }

    boolean shouldSendGlobalHeartBeat(long millis) {
        return !day(millis).equals(prefs.getString("fire-global", null));
    }

    void updateGlobalHeartBeat() {
        prefs.edit().putString("fire-global", day(System.currentTimeMillis())).apply();
    }
}
