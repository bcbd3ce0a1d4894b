/*
 * Robolectric tests that call the Firebase messaging service's callbacks directly with hand-built
 * RemoteMessage objects. Each test then checks what the service leaves behind: a notification
 * under a fixed id, values in AppPrefs, a toast, or a token that is both stored and broadcast.
 * setUp creates a fresh service for each test, and posted() reads a notification back from the
 * shadow NotificationManager by its id. Data messages carry a JSON string under the data key,
 * whose fields the service spreads over preferences and the notification.
 */
package valvidor.ringtones.videotomp3converter.cutter.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ringtone.util.AppPrefs;
import valvidor.ringtones.videotomp3converter.cutter.activity.NewMainActivity;
import valvidor.ringtones.videotomp3converter.cutter.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Context context;
    private FirebaseNOtificationMessagingService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(FirebaseNOtificationMessagingService.class).create().get();
    }

    /**
     * Gives null when nothing was posted under that id, so the assertions that follow would fail
     * on a null notification rather than on a wrong value.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void notificationMessagePostsNotificationOpeningSplash() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        // Title and body go in under gcm.n.title and gcm.n.body; the test expects them as the
        // title and text of notification 0, whose content intent opens SplashActivity.
        bundle.putString("gcm.n.title", "New tones");
        bundle.putString("gcm.n.body", "Fresh ringtones are online");
        service.onMessageReceived(new RemoteMessage(bundle));

        Notification notification = posted(0);
        assertEquals("New tones", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fresh ringtones are online", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void updateMessageInBackgroundStoresVersionAndPostsUpdateNotification() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reports the app's only process at IMPORTANCE_SERVICE, so the service treats the app as
        // in the background and posts an update notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // The version travels in ImgUrl, and TimeStamp carries title and text joined by a question
        // mark: "Version 2.5?Cut faster" is expected to become title "Version 2.5" and text "Cut
        // faster", with AppDes kept as the description.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data",
                "{\"AppName\":\"Update Msg\",\"AppDes\":\"Faster cutting\",\"ImgUrl\":\"2.5\","
                        + "\"TimeStamp\":\"Version 2.5?Cut faster\"}").build());

        AppPrefs prefs = AppPrefs.getInstance(context);
        // Both version keys are expected to hold 2.5, the value sent in ImgUrl.
        assertEquals("2.5", prefs.getString("pref_key_latest_version", null));
        assertEquals("2.5", prefs.getString("pref_key_latest_app_version", null));
        assertEquals("Faster cutting", prefs.getString("pref_key_description", null));
        Notification notification = posted(1003);
        assertEquals("Version 2.5", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cut faster", notification.extras.getString(Notification.EXTRA_TEXT));
        // its implicit market intent cannot be altered by another app
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void foregroundMessageShowsItsTextOnTheMainScreen() {
        // Building NewMainActivity puts the app in the foreground as the service sees it; the
        // looper is idled before the toast is read so work the service posted has run.
        Robolectric.buildActivity(NewMainActivity.class).setup();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data",
                "{\"AppName\":\"Tones\",\"AppDes\":\"New arcade tones\",\"ImgUrl\":\"\",\"TimeStamp\":\"\"}").build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("New arcade tones", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTokenIsStoredAndBroadcast() {
        List<String> tokens = new ArrayList<>();
        // LocalBroadcastManager delivers through the main looper, which is why the test idles
        // after onNewToken before reading the collected tokens.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        service.onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();

        // The token is also expected in the ah_firebase shared preferences under regId.
        assertEquals("token-1", context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        assertEquals(Collections.singletonList("token-1"), tokens);
    }
}
