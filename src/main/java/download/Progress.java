package download;

/**
 * Bytes of a running download: written so far, and the total the server announced (-1 when it
 * announced none).
 */
public class Progress {
    public long currentBytes;
    /**
     * -1 when unknown, so check it before dividing to get a percentage.
     */
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
