package model;

import android.net.Uri;

/**
 * An audio file of the device's media store, as the creations and ringtone screens list it.
 */
public class AudioEntry {
    private Uri uri;
    private String title;
    private long duration;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Another name for the title. Both getters return the same field, so setTitle changes both.
     */
    public String getMusicName() {
        return title;
    }

    public long getDuration() {
        return duration;
    }
}
