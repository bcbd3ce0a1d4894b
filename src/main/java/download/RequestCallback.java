package download;

/**
 * The end of a download, delivered on the main thread.
 */
public interface RequestCallback {

    void onComplete();

    /**
     * error carries no details of its own.
     */
    void onError(RequestError error);
}
