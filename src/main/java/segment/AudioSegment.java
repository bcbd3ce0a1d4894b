package segment;

/**
 * One segment of a file to cut: its path, the file's duration (ms), the range to keep (µs) and
 * the silence before it (µs).
 */
public class AudioSegment {
    private String path;
    /**
     * duration is in ms while the range fields are in µs, so 2500 ms compares with 2,500,000 µs.
     */
    private long duration;
    /**
     * No member of this class assigns startOffset, so it stays 0.
     */
    private long startOffset;
    private long startTimeUs;
    private long endTimeUs;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    public void setStartTimeUs(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public void setEndTimeUs(long endTimeUs) {
        this.endTimeUs = endTimeUs;
    }
}
