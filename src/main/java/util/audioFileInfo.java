package util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * The title and artist of an audio file, from the media store's row for its path. A file the
 * store doesn't know is titled by its name without the extension; an unknown artist is null.
 */
public class audioFileInfo {
    public String title;
    public String artist;

    public audioFileInfo(Context context, String path) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            // Only the first row is read, and a null cursor is treated as no row.
            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
                artist = cursor.getString(1);
            }
        }
        if (title == null || title.isEmpty()) {
            String name = new File(path).getName();
            // "song.final.mp3" gives "song.final"; a name without a dot is kept whole.
            title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        }
        // The media store's marker for an unknown artist becomes null.
        if (MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = null;
        }
    }
}
