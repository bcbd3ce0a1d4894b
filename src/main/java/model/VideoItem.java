package model;

import android.net.Uri;

/**
 * A video of the device's media store, as the video picker lists it. Its Uri is the video's
 * content Uri: the thumbnail, the check and the converter all use it.
 */
public class VideoItem {
    private int id;
    private String title;
    private String path;
    private String displayName;
    private Uri uri;
    private long duration;
    private String folderPath;
    private boolean selected;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The video's file path. */
    public String getUrl() {
        return path;
    }

    /**
     * Named for the thumbnail, but this is the video's content Uri, the same one the check and the
     * converter use.
     */
    public Uri getImageUri() {
        return uri;
    }

    public long getDuration() {
        return duration;
    }
}
