/*
 * Data holder for one song, filled through setters and read through getters. The path, title, uri
 * and duration have matching getters, while artist and album can only be set. The selected flag is
 * read back through isSelectionFixed.
 */
package model;

import android.net.Uri;

/**
 * A song of the device's media store in "My music". id is its media store id.
 */
public class SongInfo {
    private int id;
    private String path;
    private String title;
    private String artist;
    private Uri uri;
    private long duration;
    private String album;
    /**
     * Written by setSelected and read only by isSelectionFixed, so both names refer to this one
     * field.
     */
    private boolean selected;

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isSelectionFixed() {
        return selected;
    }
}
