package adhandle;

/** An ad a screen holds while it shows; destroy releases it when the screen goes. */
public interface AdHandle {
    /**
     * Called when the screen that holds the ad goes away.
     */
    void destroy();
}
