/*
 * Static helpers for an audio list screen: network checks, size and time formatting, resolving a
 * URI to a file path, finding or adding a MediaStore row for a file, and playing one track at a
 * time. Playback state is held in static fields shared by all instances. player holds the single
 * MediaPlayer, and playingIndex and playingPath name the playing row, reset to -1 and "" on pause.
 * Both play methods release the old player before making a new one, prepare it asynchronously,
 * start it when prepared and restart it on completion, so a track loops until paused.
 * getFilePathFromUri picks a branch by URI authority and scheme and hands lookups to
 * queryDataColumn.
 */
package app.ringtone.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import valvidor.ringtones.videotomp3converter.cutter.R;

public class AudioUtils {
    public static String cringtonePathKey = "cringtonepath";
    /**
     * -1 means no row is playing. The play methods set it to the list position passed in.
     */
    public static int playingIndex = -1;
    public static String playingPath = "";
    public static int lastIndex = -1;

    public static Uri lastPlayedUri;
    public static String lastPath;
    /**
     * Static, so every AudioUtils instance controls the same player.
     */
    public static MediaPlayer player;
    public static Uri pendingUri;

    /**
     * The result is isNetworkAvailable's. The toast appears only when offline and
     * showDisconnectToast is true.
     */
    public static boolean checkConnectivity(Context context, boolean showDisconnectToast) {
        Log.d("PREE", "checkConnectivity() start");
        if (isNetworkAvailable(context)) {
            Log.d("PREE", "checkConnectivity() End true");
            return true;
        } else if (showDisconnectToast) {
            Toast.makeText(context, context.getString(R.string.data_wifi_not_data), 100).show();
        }
        Log.d("PREE", "checkConnectivity() End false");
        return false;
    }

    /**
     * Rounds up to whole pixels. With density 2.75, 10 dp is 27.5 and gives 28. Zero returns
     * before the display metrics are read.
     */
    public static int dpToPx(Context context, float dp) {
        if (dp == 0.0f) {
            return 0;
        }
        return (int) Math.ceil(context.getResources().getDisplayMetrics().density * dp);
    }

    public static String formatFileSize(long size) {
        return formatFileSizeRounded(size, false);
    }

    /**
     * Uses binary units, with 1048576 = 1024² and 1073741824 = 1024³ as the MB and GB limits. With
     * allowRounded, the decimal is dropped only for a whole number: 2048 gives "2 KB" rather than
     * "2.0 KB", while 1536 gives "1.5 KB" either way. String.format uses the default locale, so
     * the decimal mark may be a comma.
     */
    public static String formatFileSizeRounded(long size, boolean allowRounded) {
        if (size < 1024) {
            return String.format("%d B", Long.valueOf(size));
        }
        if (size < 1048576) {
            float sizeKb = size / 1024.0f;
            // The fraction times ten is exactly zero only when sizeKb has no fractional part.
            if (allowRounded && ((sizeKb - ((float) ((int) sizeKb))) * 10.0f) == 0.0f) {
                return String.format("%d KB", Integer.valueOf((int) sizeKb));
            }
            return String.format("%.1f KB", Float.valueOf(sizeKb));
        } else {
            float sizeMb = (size / 1024.0f) / 1024.0f;
            if (size < 1073741824) {
                if (allowRounded && ((sizeMb - ((float) ((int) sizeMb))) * 10.0f) == 0.0f) {
                    return String.format("%d MB", Integer.valueOf((int) sizeMb));
                }
                return String.format("%.1f MB", Float.valueOf(sizeMb));
            }
            float sizeGb = sizeMb / 1024.0f;
            if (allowRounded && ((sizeGb - ((float) ((int) sizeGb))) * 10.0f) == 0.0f) {
                return String.format("%d GB", Integer.valueOf((int) sizeGb));
            }
            return String.format("%.1f GB", Float.valueOf(sizeGb));
        }
    }

    /**
     * Takes milliseconds. Hours appear only when at least one, padded to two digits. For example,
     * 3725000 ms gives hour 1, min 2, sec 5, so "01:02:05", and 65000 ms gives "01:05".
     */
    public static String formatDuration(long duration) {
        long seconds = 0;
        long min = 0;
        long hour = 0;

        seconds = (duration / 1000) % 60;
        min = (duration / (1000 * 60)) % 60 ;
        hour = duration / (1000 * 60 * 60) ;

        StringBuffer _timestamp = new StringBuffer();
        if (hour > 0) {
            if (hour == 0) {
                _timestamp.append("00");
            } else if (hour < 10) {
                _timestamp.append(String.valueOf("0" + hour));
            } else {
                _timestamp.append(String.valueOf(hour));
            }
            _timestamp.append(":");
        }
        if (min == 0) {
            _timestamp.append("00");
        } else if (min < 10) {
            _timestamp.append(String.valueOf("0" + min));
        } else {
            _timestamp.append(String.valueOf(min));
        }
        _timestamp.append(":");
        if (seconds == 0) {
            _timestamp.append("00");
        } else if (seconds < 10) {
            _timestamp.append(String.valueOf("0" + seconds));
        } else {
            _timestamp.append(String.valueOf(seconds));
        }
        return _timestamp.toString();
    }

    /**
     * Integer division drops the milliseconds, so 125900 ms gives 125 s, 2 minutes and 5 seconds,
     * so "2:05". Minutes are not wrapped into hours: 3700000 ms gives "61:40". Locale.US keeps the
     * digits ASCII.
     */
    public static String formatMinutesSeconds(long totalSecondsMillis) {
        long seconds = totalSecondsMillis / 1000;
        int minutes = (int) (seconds / 60);
        return String.format(Locale.US, "%d:%02d", Integer.valueOf(minutes), Integer.valueOf(((int) Math.ceil((double) seconds)) - (minutes * 60)));
    }

    /**
     * try-with-resources closes the cursor on every path. It returns the _data value of the first
     * row, or null when the cursor is null or empty. getColumnIndexOrThrow throws
     * IllegalArgumentException if the provider has no _data column.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            return null;
        }
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            Uri contentUri;
            if (isExternalStorageDocument(uri)) {
                // The document id has the form "primary:Music/a.mp3", which maps to the external
                // storage root plus "/Music/a.mp3". Other volumes fall through to the final return
                // null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is numeric, or on newer versions "raw:" and the file's
                // path, or "msf:" and the id of its media store row.
                String id = DocumentsContract.getDocumentId(uri);
                if (id.startsWith("raw:")) {
                    // Strips the four-character "raw:" prefix to leave the path itself.
                    return id.substring(4);
                } else if (id.startsWith("msf:")) {
                    return queryDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id.substring(4)});
                }
                // A plain id is parsed with Long.valueOf, so a non-numeric id without a known
                // prefix throws NumberFormatException.
                return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
            } else if (isMediaDocument(uri)) {
                // The media document id has the form "audio:42", whose type chooses the table and
                // whose number becomes the _id argument.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // An unknown media type is a case this does not handle.
                    return null;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // For this photos authority, the last path segment is returned in place of a _data
                // lookup.
                return uri.getLastPathSegment();
            }
            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Casts context to Activity, so other Context types throw ClassCastException. It reads the
     * _data column of the first row.
     */
    public static String getDataPathFromActivityUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = ((Activity) context).getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        cursor.moveToFirst();
        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        cursor.close();
        return path;
    }

    /**
     * Finds the audio row whose DATA column equals the absolute path and returns its content URI,
     * for example id 42 gives EXTERNAL_CONTENT_URI/42.
     */
    public static Uri getAudioUriForFile(Context context, File file) {
        String path = file.getAbsolutePath();

        Cursor audio = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? ", new String[]{path}, null);

        if (audio != null && audio.moveToFirst()) { //entry found
            int id = audio.getInt(audio.getColumnIndex(MediaStore.MediaColumns._ID));
            audio.close();
            Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri finalUri = Uri.withAppendedPath(baseUri, "" + id);
            return finalUri;
        } else { //no entry yet, insert one if the file exists
            if(file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                // insert returns the new row's URI, or null if the provider declines.
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Any active network counts, as given by a non-null getActiveNetworkInfo.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
        }
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Unlike isNetworkAvailable, this is an instance method. It scans every network for the
     * CONNECTED state rather than asking for the active one.
     */
    public boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            for (int i = 0; i < netInfos.length; i ++)
                if (netInfos[i].getState() == NetworkInfo.State.CONNECTED)
                    return true;
        }
        return false;
    }

    /**
     * isPlaying true starts path at position. False pauses the current player and clears the
     * playing markers.
     */
    public void playAudio(String path, boolean isPlaying, final int position) {
        if (isPlaying) {
            Log.e("rePlayAudio", String.valueOf(path));
            if (path == null) {
                return;
            }
            playingIndex = position;
            playingPath = path;

            // The old player is released before player is reassigned, so only one MediaPlayer
            // exists at a time.
            releasePlayer(player);
            player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                });
                // Restarting on completion makes the track loop until a pause call.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // prepareAsync returns at once, and onPrepared starts playback. An IOException
                // from setDataSource is printed, and the new, unprepared player stays in player.
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Pausing keeps the player. The next play call releases it.
            playingIndex = -1;
            playingPath = "";

            try {
                // player is still null if nothing has been played yet.
                if (player != null) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same steps and shares the same static state as playAudio.
     */
    public void playAudioInContext(final Context context, String path, boolean isPlaying, final int position) {
        if (isPlaying) {
            Log.e("rePlayAudio", String.valueOf(path));
            if (path == null) {
                return;
            }
            playingIndex = position;
            playingPath = path;

            releasePlayer(player);
            player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                player.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            playingIndex = -1;
            playingPath = "";

            try {
                if (player != null) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops, then releases. Exceptions, such as stop on a player that never prepared, are only
     * logged. The static player field is not cleared here, so the play methods assign a new player
     * right after.
     */
    public void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                Log.d("ERR", "stopPlaying() = " +e.getMessage());
            }
        }
    }
}
