package download;

/**
 * Called on the main thread when a download is paused.
 */
public interface PauseListener {

    /**
     * Runs on the main thread, so it may update views.
     */
    void onPause();
}
