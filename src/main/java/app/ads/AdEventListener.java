/*
 * Callback that receives text labels when native ads load, fail or are clicked.
 */
package app.ads;

public interface AdEventListener {
    void logLoad(String TAG_LOAD);
    void logFailure(String TAG_TAILED);
    void logClick(String TAG_CLICK);
}
