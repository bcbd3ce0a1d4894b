/*
 * Posts notifications that open SplashActivity when tapped. showNotificationMessage is the entry:
 * it skips empty messages, and for an image URL that passes a web URL check it downloads the
 * bitmap and posts a big-picture notification, falling back to a plain one when no bitmap comes
 * back; with no URL it posts a plain one. On Android O and later both show methods first create
 * the notification channel if it does not exist yet. Both show methods post with id 1002, so each
 * new notification replaces the one shown before.
 */
package notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.SplashActivity;

public class NotificationHelper {
    /**
     * Default system notification sound, set on every notification built by this class.
     */
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private Context context;
    private static String logTag = "a";

    public NotificationHelper(Context context) {
        this.context = context;
    }


    /**
     * Returns false if any foreground process lists this app's package name, and true otherwise,
     * including when no process matches at all.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isInBack = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBack = false;
                    }
                }
            }
        }

        return isInBack;
    }

    /**
     * Wraps the picture in BigPictureStyle, with bigText as the expanded title and subText, its
     * HTML markup turned to plain text, as the summary; the unexpanded content text keeps subText
     * as given.
     */
    public void showImageNotification(Bitmap remote_picture, NotificationCompat.Builder builder, int smallIcon, String bigText, String subText,
                                      PendingIntent intent, Uri path) {
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(bigText);
        notiStyle.setSummaryText(Html.fromHtml(subText).toString());
        notiStyle.bigPicture(remote_picture);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From O on, importance comes from the channel; below O the builder's priority does that
        // job, which is why only the else branch sets PRIORITY_HIGH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Looked up first and created only when missing; Android keeps a channel's importance
            // and vibration once created, so edits to these values do not reach existing installs.
            NotificationChannel notificationChannel = manager.getNotificationChannel("my_package_channel_1");
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level

                notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", importance);
                notificationChannel.setDescription("my_package_first_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0});
                manager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builde = new NotificationCompat.Builder(context, "my_package_channel_1"); //Set the first parameter to the channel id just registered
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TOP with SINGLE_TOP reuses a running SplashActivity and clears what is above
            // it instead of stacking a new one; request code 0 is used for every such intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_MUTABLE);
            // Of the two setLargeIcon calls the later wins, so the large icon is the smallIcon
            // resource decoded; setWhen stamps the time of posting.
            builde.setContentTitle(bigText) //Set the notification title
                    .setContentText(subText) //Set the notification content
                    .setSmallIcon(R.drawable.ic_logo) //Set the notification small icon
                    .setColor(Color.WHITE) // notification icon background color for Android 5.0 and above
                    .setAutoCancel(true) //After the message is clicked, it automatically disappears
                    .setContentIntent(pendingIntent) //Set the message click intent, the PendingIntent implementation generally steps into the Activity
                    .setStyle(notiStyle)
                    .setLargeIcon((Bitmap) null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                    .setSound(soundUri)
                    .setVibrate(new long[]{0});
            manager.notify(1002, builde.build());
        } else {

            NotificationCompat.Builder builde = new NotificationCompat.Builder(context, "my_package_channel_1"); //Set the first parameter to the channel id just registered
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_MUTABLE);

            builde.setContentTitle(bigText) //Set the notification title
                    .setContentText(subText) //Set the notification content
                    .setSmallIcon(R.drawable.ic_logo) //Set the notification small icon
                    .setColor(Color.WHITE) // notification icon background color for Android 5.0 and above
                    .setAutoCancel(true) //After the message is clicked, it automatically disappears
                    .setStyle(notiStyle)
                    .setContentIntent(pendingIntent) //Set the message click intent, the PendingIntent implementation generally steps into the Activity
                    .setLargeIcon((Bitmap) null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                    .setSound(soundUri)
                    .setVibrate(new long[]{0})
                    .setPriority(Notification.PRIORITY_HIGH);

            manager.notify(1002, builde.build());
        }
    }


    /**
     * Builds the same notification as showImageNotification but with no style, so only the title
     * and content text show.
     */
    public void showTextNotification(NotificationCompat.Builder builder, int smallIcon, String bigText, String subText,
                                     PendingIntent intent, Uri path) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = manager.getNotificationChannel("my_package_channel_1");
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level

                notificationChannel = new NotificationChannel("my_package_channel_1", "my_package_channel", importance);
                notificationChannel.setDescription("my_package_first_channel");
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0});
                manager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builde = new NotificationCompat.Builder(context, "my_package_channel_1"); //Set the first parameter to the channel id just registered
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_MUTABLE);
            builde.setContentTitle(bigText) //Set the notification title
                    .setContentText(subText) //Set the notification content
                    .setSmallIcon(R.drawable.ic_logo) //Set the notification small icon
                    .setColor(Color.WHITE) // notification icon background color for Android 5.0 and above
                    .setAutoCancel(true) //After the message is clicked, it automatically disappears
                    .setContentIntent(pendingIntent) //Set the message click intent, the PendingIntent implementation generally steps into the Activity
                    .setLargeIcon((Bitmap) null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                    .setSound(soundUri)
                    .setVibrate(new long[]{0});
            manager.notify(1002, builde.build());
        } else {

            NotificationCompat.Builder builde = new NotificationCompat.Builder(context, "my_package_channel_1"); //Set the first parameter to the channel id just registered
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_MUTABLE);

            builde.setContentTitle(bigText) //Set the notification title
                    .setContentText(subText) //Set the notification content
                    .setSmallIcon(R.drawable.ic_logo) //Set the notification small icon
                    .setColor(Color.WHITE) // notification icon background color for Android 5.0 and above
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent) //Set the message click intent, the PendingIntent implementation generally steps into the Activity
                    .setLargeIcon((Bitmap) null)
                    .setWhen(Calendar.getInstance().getTimeInMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                    .setSound(soundUri)
                    .setVibrate(new long[]{0})
                    .setPriority(Notification.PRIORITY_HIGH);

            manager.notify(1002, builde.build());
        }


    }


    /**
     * Connects over HTTP or HTTPS on the calling thread and blocks until the image is read.
     * Returns null when BitmapFactory cannot decode the stream or an IOException occurs; the
     * connection is disconnected in every case.
     */
    public Bitmap downloadBitmap(String url) {
        Log.d("NNN", "getBitmapFromURL() called");
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it also ends in the
            // catch and returns null.
            URL url_check = new URL(url);
            connection = (HttpURLConnection) url_check.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            Log.d("NNN", "OK Bmp Created...");
            String bmpY = (myBitmap == null) ? "myBitmap == null" : "myBitmap != null";
            Log.d("NNN", bmpY);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            String temp = "Err Gen Bitmap:";
            Log.d("NNN", temp + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }


    /**
     * Passes a null image URL, so this always takes the plain-text path.
     */
    public void showSimpleNotification(String title, String message, Intent resultIntent) {
        showNotificationMessage(title, message, resultIntent, null);
    }

    public void showNotificationMessage(String title, String message, Intent resultIntent, String imageUrl) {

        Log.d(logTag, "showNotificationMessage Call : " + message);
        // TextUtils.isEmpty is true for null as well as "", so both post nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Sets flags on the caller's own Intent object.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");


        Log.d(logTag, "showNotificationMessage Title : " + title);
        Log.d("NNN", "imageUrl = >>" + imageUrl + "<<");

        if (!TextUtils.isEmpty(imageUrl)) {
            // Only strings longer than four characters that match Patterns.WEB_URL are downloaded;
            // any other non-empty string, "abc" for one, returns here without posting.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Log.d("NNN", "In IF Step 2");
                Bitmap bitmap = downloadBitmap(imageUrl);
                // A failed or undecodable download still posts the message, as plain text.
                if (bitmap != null) {
                    Log.d("NNN", "bitmap != null");
                    showImageNotification(bitmap, builder, R.drawable.ic_logo, title, message, resultPendingIntent, alarmSound);
                } else {
                    Log.d("NNN", "bitmap == null");
                    showTextNotification(builder, R.drawable.ic_logo, title, message, resultPendingIntent, alarmSound);
                }

            } else {
                Log.d("NNN", "In ELSE Step 2");
                return;
            }
        } else {
            Log.d("NNN", "In ELSE Step 1");
            // Null or empty imageUrl goes straight to the plain-text notification.
            showTextNotification(builder, R.drawable.ic_logo, title, message, resultPendingIntent, alarmSound);
        }
    }


}
