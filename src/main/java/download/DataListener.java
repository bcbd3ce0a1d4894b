package download;

/**
 * Receives the bytes written so far, on the main thread, as a download runs.
 */
public interface DataListener {

    /**
     * totalBytes is -1 when the server announced no size.
     */
    void onProgress(Progress progress);
}
