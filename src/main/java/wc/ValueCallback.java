package wc;

/**
 * Hands one value to its receiver, such as a row position to the screen that acts on it.
 */
public interface ValueCallback<T> {
    /**
     * Receives one value per call.
     */
    void onValue(T value);
}
