/*
 * Handles token refreshes: it stores the new token under "regId" in the private "ah_firebase"
 * preferences and broadcasts it inside the app.
 */
package valvidor.ringtones.videotomp3converter.cutter.notification.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FirebaseNotificationInstanceIDService extends FirebaseMessagingService {

    private void sendRegistrationToServer(String refreshedToken) {

    }

    /**
     * commit writes synchronously, so the token is on disk before the broadcast is sent.
     */
    private void saveRegistrationId(String regId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.commit();
    }


    /**
     * The order is save, then broadcast, so a receiver of "registrationComplete" can already read
     * "regId" from preferences, and it also gets the token in the "token" extra.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Log.d("HHH", "refreshedToken = " + refreshedToken);

        // Saving reg id to shared preferences
        saveRegistrationId(refreshedToken);

        sendRegistrationToServer(refreshedToken);

        // Notify UI that registration complete
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
