// Stands in for the phone's media store (authority "media"): audio and video rows in SQLite, kept
// in step with the files on the device's shared storage at each query (new files are added, gone
// ones dropped, changed ones re-read), rows the app inserts get a file, and a deleted row's file
// is deleted.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final Map<String, String> MIME_TYPES = Map.ofEntries(
            Map.entry("mp3", "audio/mpeg"), Map.entry("wav", "audio/x-wav"), Map.entry("m4a", "audio/mp4"),
            Map.entry("aac", "audio/aac"), Map.entry("ogg", "audio/ogg"), Map.entry("amr", "audio/amr"),
            Map.entry("mp4", "video/mp4"), Map.entry("3gp", "video/3gpp"), Map.entry("mkv", "video/x-matroska"),
            Map.entry("webm", "video/webm"));
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The rows live in memory only and are gone after shutdown, where the phone's media store
        // keeps them across restarts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT, _data TEXT,"
                + " _display_name TEXT, title TEXT, title_key TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " duration INTEGER, _size INTEGER, mime_type TEXT, relative_path TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, resolution TEXT, is_music INTEGER, is_ringtone INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /** content://media/<volume>/<audio|video>/media[/<id>] */
    private static String mediaType(Uri uri) {
        // The second segment is taken as the kind of row, so only audio and video uris of this
        // form are served, where the phone also serves images, downloads and its files collection.
        return uri.getPathSegments().get(1);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    private static Uri collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return new Uri.Builder().scheme("content").authority(uri.getAuthority())
                .path(String.join("/", segments.subList(0, 3))).build();
    }

    /** The rows of the uri's kind (and id), then the caller's selection. */
    private static String where(Uri uri, String selection) {
        return "media_type=?" + (isItem(uri) ? " AND _id=?" : "") + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(mediaType(uri));
        if (isItem(uri)) {
            args.add(uri.getLastPathSegment());
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        scan();
        return db.query("files", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", mediaType(uri));
        File root = Environment.getExternalStorageDirectory();
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            String folder = row.containsKey(MediaStore.MediaColumns.RELATIVE_PATH) ? row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    : mediaType(uri).equals("video") ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_MUSIC;
            File file = new File(new File(root, folder), row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                    ? row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : row.getAsString(MediaStore.MediaColumns.TITLE));
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        String name = file.getName();
        putDefault(row, MediaStore.MediaColumns.DISPLAY_NAME, name);
        putDefault(row, MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // The title key is just the lowercased title, where the phone stores a collation key; for
        // "Song.wav" the title is "Song" and the key "song".
        putDefault(row, MediaStore.Audio.Media.TITLE_KEY, row.getAsString(MediaStore.MediaColumns.TITLE).toLowerCase(Locale.ROOT));
        putDefault(row, MediaStore.MediaColumns.MIME_TYPE, mimeType(name));
        putDefault(row, MediaStore.MediaColumns.RELATIVE_PATH, relativePath(root, file));
        putDefault(row, MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        putDefault(row, MediaStore.Audio.Media.ALBUM, MediaStore.UNKNOWN_STRING);
        putDefault(row, MediaStore.Audio.Media.IS_MUSIC, mediaType(uri).equals("audio") ? "1" : "0");
        // Every row gets album id 0, where the phone gives each album its own id.
        row.put(MediaStore.Audio.Media.ALBUM_ID, 0);
        row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toLowerCase(Locale.ROOT).hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        long now = System.currentTimeMillis();
        row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, now);
        readFile(row, file);
        return ContentUris.withAppendedId(collection(uri), db.insert("files", null, row));
    }

    private static void putDefault(ContentValues row, String column, String value) {
        if (!row.containsKey(column)) {
            row.put(column, value);
        }
    }

    private static String mimeType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return MIME_TYPES.getOrDefault(extension, "application/octet-stream");
    }

    private static String relativePath(File root, File file) {
        String parent = file.getParent();
        return parent.startsWith(root.getPath()) ? parent.substring(root.getPath().length()).replaceFirst("^/", "") + "/" : null;
    }

    /** Size, modification time and (for a WAV file) duration of the row's file. */
    private static void readFile(ContentValues row, File file) {
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        // Only a WAV file gets a duration here, and any other file, an mp3 or mp4 too, gets 0,
        // where the phone reads the duration of each format it knows.
        try (WavFile wav = WavFile.open(file.getPath())) {
            row.put(MediaStore.MediaColumns.DURATION, wav.durationUs() / 1000);
        } catch (IOException e) {
            row.put(MediaStore.MediaColumns.DURATION, 0);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, where(uri, selection), whereArgs(uri, selectionArgs), null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return db.delete("files", where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) {
            return "vnd.android.cursor.dir/" + mediaType(uri);
        }
        try (Cursor cursor = db.query("files", new String[]{MediaStore.MediaColumns.MIME_TYPE}, where(uri, null), whereArgs(uri, null), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, where(uri, null), whereArgs(uri, null), null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** Brings the rows in step with the audio and video files on shared storage. */
    private void scan() {
        List<String> known = new ArrayList<>();
        try (Cursor cursor = db.query("files", new String[]{"_id", MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                String[] id = {cursor.getString(0)};
                if (!file.exists()) {
                    db.delete("files", "_id=?", id);
                } else if (file.length() != cursor.getLong(2)) {
                    ContentValues row = new ContentValues();
                    readFile(row, file);
                    db.update("files", row, "_id=?", id);
                }
                known.add(file.getPath());
            }
        }
        File root = Environment.getExternalStorageDirectory();
        List<File> folders = new ArrayList<>(List.of(root));
        while (!folders.isEmpty()) {
            File[] files = folders.remove(0).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String kind = mimeType(file.getName()).split("/")[0];
                if (file.isDirectory() && !file.equals(new File(root, "Android"))) {
                    folders.add(file);
                } else if ((kind.equals("audio") || kind.equals("video")) && !known.contains(file.getPath())) {
                    ContentValues row = new ContentValues();
                    row.put(MediaStore.MediaColumns.DATA, file.getPath());
                    insert(Uri.parse("content://media/external/" + kind + "/media"), row);
                }
            }
        }
    }
}
