package model;

/**
 * One theme of the online catalogue: built from the cached JSON by AssetCacheFiles, then given its
 * local path and download state by the screens that list it. title is also the file base name.
 */
public class RingtoneItem {
    public String title;
    public String downloadUrl;
    public String thumbnailSmall;
    public String songPath;
    public long soundSize;
    public boolean isPlaying;
    public boolean isDownloaded;
    public boolean isDownloading;
    /** Download progress in whole percent. */
    public long progress;
    private String themeInfo;

    public void setThemeInfo(String themeInfo) {
        this.themeInfo = themeInfo;
    }

    public String getName() {
        return title;
    }

    /**
     * Same as getName: the title is also the file base name.
     */
    public String getFileName() {
        return title;
    }

    /**
     * getArtist and getArtistName both return themeInfo.
     */
    public String getArtist() {
        return themeInfo;
    }

    public String getArtistName() {
        return themeInfo;
    }

    public String getImageUrl() {
        return thumbnailSmall;
    }

    public String getSoundUrl() {
        return downloadUrl;
    }

    public String getPath() {
        return songPath;
    }

    /** Every item comes from the server; none is a local file. */
    public boolean isLocal() {
        // Every item is treated as remote.
        return false;
    }

    /** Every item is a theme; none is a section header. */
    public boolean isSection() {
        return false;
    }
}
