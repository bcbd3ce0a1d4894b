/*
 * Receives push messages and refreshed tokens, and turns them into local notifications, local
 * broadcasts and stored preferences. onMessageReceived first drops any data payload that has a
 * songly_image key, then shows the notification part through showNotification and passes the JSON
 * text in the data value to handlePushData. handlePushData reads four fields and branches on
 * whether the app is in the background and whether the title is "Update Msg". In the background,
 * an update message goes through checkForAppUpdate, which compares versions and calls
 * showAppUpdateNotification. Other background messages go to NotificationHelper, and a foreground
 * message only stores values and broadcasts.
 */
package valvidor.ringtones.videotomp3converter.cutter.notification.service;

import androidx.core.app.NotificationCompat;

import notification.NotificationHelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ringtone.util.AppPrefs;

import java.util.Map;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseNOtificationMessagingService extends FirebaseMessagingService {

    /**
     * Default notification sound, used only by showNotification.
     */
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private NotificationHelper notificationHelper;

    /**
     * updateAppVersion is parsed before the try block, so a non-numeric value throws
     * NumberFormatException to the caller; handlePushData's catch then logs it. Both version
     * strings are compared as floats, e.g. "2.5" against an installed "2.4" gives 2.5 > 2.4, which
     * shows the notification.
     */
    public static void checkForAppUpdate(String updateAppVersion, Context mActivity, String message) {
        float playStoreVersionCode = Float.parseFloat(updateAppVersion);

        String title = mActivity.getResources().getString(R.string.update_app_title);
        String desc = mActivity.getResources().getString(R.string.update_app_msg);
        // The message may carry "title?description"
        if ((message.contains("?"))) {
            // "New version?Faster cutting" splits into title "New version" and description "Faster
            // cutting"; "a?b?c" gives three parts and keeps the resource strings.
            String[] messages = message.split("\\?");
            if (messages.length == 2) {
                try {
                    title = messages[0];
                    desc = messages[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            float currentAppVersionName = Float.parseFloat(pInfo.versionName);
            Log.d("VER", "playStoreVersionCode = " + playStoreVersionCode);
            Log.d("VER", "currentAppVersionName = " + currentAppVersionName);

            // Written before the comparison, so the latest announced version is stored even when
            // no notification follows.
            AppPrefs.getInstance(mActivity).setString("pref_key_latest_version", updateAppVersion);
            if (playStoreVersionCode > currentAppVersionName) {
                showAppUpdateNotification(mActivity, R.drawable.ic_logo, title, desc);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification opens this package's store page through a market URI. It is posted under id
     * 1003, so a newer update notice replaces an older one that is still showing.
     */
    public static void showAppUpdateNotification(Context mContext, int smallIcon, String title, String desc) {

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only on the first call; later calls reuse it, keeping any
            // settings the user changed.
            if (notificationManager.getNotificationChannel("com.photo.slideshow.birthdaywishes.appupdate_id") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("com.photo.slideshow.birthdaywishes.appupdate_id", "com.photo.slideshow.birthdaywishes.appupdate", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("com.photo.slideshow.birthdaywishes_appupdate_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notification = new NotificationCompat.Builder(mContext, "com.photo.slideshow.birthdaywishes.appupdate_id");
            Intent resultIntent = null;
            try {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
            } catch (ActivityNotFoundException noMarketForUri) {
                resultIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
            }
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.setContentTitle(title)
                    .setContentText(desc)
                    .setSmallIcon(smallIcon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(null)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_logo))
                    .setVibrate(new long[]{0});
        } else {
            // Before Android O there are no channels, so the priority set at the end of this chain
            // decides how prominently the notice appears; 1 matches
            // NotificationCompat.PRIORITY_HIGH.
            notification = new NotificationCompat.Builder(mContext, "com.photo.slideshow.birthdaywishes.appupdate_id");

            Intent resultIntenti = null;
            try {
                resultIntenti = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
            } catch (ActivityNotFoundException noMarketForUri) {
                resultIntenti = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
            }
            resultIntenti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, resultIntenti, PendingIntent.FLAG_IMMUTABLE);

            notification.setContentTitle(title)
                    .setContentText(desc)
                    .setSmallIcon(smallIcon)
                    .setColor(Color.WHITE)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(null)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_logo))
                    .setVibrate(new long[]{0})
                    .setPriority(1);
        }

        // The same id on every call means at most one update notification is visible.
        notificationManager.notify(1003, notification.build());
    }

    /**
     * Stores the token under "regId" in the private "ah_firebase" preferences; commit writes
     * synchronously before returning.
     */
    private void saveRegistrationId(String regId) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", regId);
        editor.commit();
    }

    /**
     * Logs the token; nothing is sent from here.
     */
    private void sendRegistrationToServer(String token) {
        Log.e("Firebase", "sendRegistrationToServer: " + token);
    }

    /**
     * A message can carry both a notification part and a data part, and then both paths below run.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("JSON OBJECT", remoteMessage.toString());
        Log.e("Firebase", remoteMessage.toString());

        try {
            // A parse failure in this block is only logged, and processing goes on to the
            // notification and data parts.
            if (remoteMessage.getData().size() > 0) {
                Log.d("Firebase", "Message data payload: " + remoteMessage.getData());

                Map<String, String> mData = remoteMessage.getData();
                JSONObject jsonObject = new JSONObject(mData);

                Log.e("JSON OBJECT", jsonObject.toString());

                // Payloads carrying songly_image are ignored
                if (jsonObject.has("songly_image")) {
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("Firebase", "On Update Error " + e.getMessage());
            e.printStackTrace();
        }

        if (remoteMessage.getNotification() != null) {
            Log.e("Firebase", "Notification Body: " + remoteMessage.getNotification().getBody() + " Title : " + remoteMessage.getNotification().getTitle());
            showNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // handlePushData expects the parsed fields wrapped under a "data" key, so they are wrapped
        // again here.
        if (remoteMessage.getData().size() > 0) {
            Log.e("Firebase", "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The fields arrive as a JSON object text in the "data" value. A payload without
                // it fails here, and the exception is only logged.
                JSONObject json = new JSONObject().put("data", new JSONObject(remoteMessage.getData().get("data")));
                handlePushData(json);
            } catch (Exception e) {
                Log.e("Firebase", "Exception: " + e.getMessage());
            }
        }

    }


    /**
     * Saves the new token, logs it and broadcasts "registrationComplete" inside the app with the
     * token as the "token" extra.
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

    /**
     * Tapping opens SplashActivity. Id 0 is used for every call, so each new message replaces the
     * previous one from this method.
     */
    public void showNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(title).setContentText(message).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, channel "10001" is registered on every call. Registering an
        // existing id again does not reset the lights or vibration that the user changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("10001", "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setChannelId("10001");
            notificationManager.createNotificationChannel(mChannel);

        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Any of AppName, AppDes, ImgUrl or TimeStamp missing makes getString throw, and the first
     * catch logs it, so nothing is shown or stored. For update messages ImgUrl holds the version
     * number and TimeStamp holds the "title?description" text.
     */
    private void handlePushData(JSONObject data) {
        Log.e("Firebase", "push json: " + data.toString());
        try {
            JSONObject dataObject = data.getJSONObject("data");

            String title = dataObject.getString("AppName");
            String message = dataObject.getString("AppDes");
            String imageUrl = dataObject.getString("ImgUrl");
            String timestamp = dataObject.getString("TimeStamp");
            boolean isAppInBackground = NotificationHelper.isAppInBackground(getApplicationContext());
            // In the foreground no notification is posted for any title; the message only goes out
            // as a "pushNotification" local broadcast.
            if (!isAppInBackground) {
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                NotificationHelper notificationUtils = new NotificationHelper(getApplicationContext());
                // Stores the announced version and its description, then broadcasts
                // MyApplication.appUpdateActionName so that open screens can react.
                if (title.equals("Update Msg")) {
                    saveLatestAppVersion(imageUrl);
                    saveLatestAppFeature(message);

                    Intent latestAppIntent = new Intent(MyApplication.appUpdateActionName);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(latestAppIntent);
                }
            } else {
                Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);

                if (title.equals("Update Msg")) {
                    // setStringAndCommit writes synchronously; the calls after it store the same
                    // version again plus the feature text.
                    AppPrefs.getInstance(FirebaseNOtificationMessagingService.this).setStringAndCommit(
                            "pref_key_latest_app_version", imageUrl);
                    AppPrefs.getInstance(FirebaseNOtificationMessagingService.this).setStringAndCommit(
                            "pref_key_description", message);

                    saveLatestAppVersion(imageUrl);
                    saveLatestAppFeature(message);

                    checkForAppUpdate(imageUrl, getApplicationContext(), timestamp);
                } else {
                    // An empty ImgUrl gives a plain notification; otherwise the image URL goes to
                    // the big-picture variant.
                    if (TextUtils.isEmpty(imageUrl)) {
                        showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
                    } else {
                        showBigImageNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Firebase", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("Firebase", "Exception: " + e.getMessage());
        }
    }

    private void saveLatestAppVersion(String latestVersion) {
        AppPrefs.getInstance(getApplicationContext()).setString("pref_key_latest_app_version", latestVersion);
    }

    private void saveLatestAppFeature(String latestAppFeature) {
        AppPrefs.getInstance(getApplicationContext()).setString("pref_key_latest_app_feature", latestAppFeature);
    }

    /**
     * NEW_TASK with CLEAR_TASK makes a tap start SplashActivity in a fresh task. The
     * notificationHelper field is replaced on each call.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showSimpleNotification(title, message, intent);
    }

    /**
     * Same intent flags as showNotificationMessage, with the image URL passed on to
     * NotificationHelper.
     */
    private void showBigImageNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        Log.d("Firebase", "showNotificationMessageWithBigImage Call");
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationMessage(title, message, intent, imageUrl);
    }
}
