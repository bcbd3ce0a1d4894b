package ads2;

/**
 * Lifecycle callbacks for an ad: successful load, open, load failure and close. The managers
 * call onClosed after a close, a failed show or when nothing can be shown: it continues the
 * caller's flow.
 */
public interface AdCallback {
    void onOpened();

    void onClosed();

    void onFailed();

    void onLoaded();
}
