package model;

/**
 * One track of a cut or merge: its file, its range, the silence before it and its volume. Times
 * are in µs in the editors; in the merger they are in ms.
 */
public class Track {
    /**
     * A plain static counter: ids are unique only while tracks are created on one thread, and they
     * restart at 0 in a new process.
     */
    private static long nextId;

    /** Stable and unique per track, for the drag list. */
    public final long id = nextId++;
    /** The track's own file. */
    public String path;
    /** The file the track was cut from, which its editor opens; null when it has none. */
    public String uri;
    public String title;
    /** The file the track was cut from; empty when it has none. */
    public String sourcePath;
    public long duration;
    public long startTime;
    public long endTime;
    public long startOffset;
    /** The range shown on the track's range bar. */
    public int start;
    public int end;
    /** Percent, 0 to 100. */
    public int volume = 100;
    public int type;
    public int fadeIn;
    public int fadeOut;
    public boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Track setTitle(String title) {
        this.title = title;
        return this;
    }

    public Track setType(int type) {
        this.type = type;
        return this;
    }

    public Track setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** The uri sent with a track is its own file's path. */
    public Track setUri(String uri) {
        this.path = uri;
        return this;
    }

    public Track setFromTime(long fromTime) {
        startTime = fromTime;
        // Narrowed to int for the range bar, so times above Integer.MAX_VALUE wrap. In µs that is
        // about 2147 s, nearly 36 minutes.
        start = (int) fromTime;
        return this;
    }

    public Track setToTime(long toTime) {
        endTime = toTime;
        // Same narrowing as setFromTime.
        end = (int) toTime;
        return this;
    }

    public Track setOffset(int offset) {
        // The int offset widens to long with no loss.
        startOffset = offset;
        return this;
    }

    public Track setFadeIn(int fadeIn) {
        this.fadeIn = fadeIn;
        return this;
    }

    public Track setFadeOut(int fadeOut) {
        this.fadeOut = fadeOut;
        return this;
    }

    public Track setAssociatedPath(String associatedPath) {
        sourcePath = associatedPath;
        // Sets both fields, so the editor opens the source file while sourcePath records it.
        uri = associatedPath;
        return this;
    }
}
