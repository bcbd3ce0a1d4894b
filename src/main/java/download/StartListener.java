package download;

/**
 * Called on the main thread when a download starts.
 */
public interface StartListener {

    /**
     * Runs on the main thread, so it may update views.
     */
    void onStart();
}
