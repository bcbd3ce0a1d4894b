package ads2;

/**
 * Lifecycle callbacks for an ad: click, close, load failure and successful load.
 */
public interface AdCallback {
    void onAdClicked();

    void onAdClosed();

    void onAdFailed();

    void onAdLoaded();
}
