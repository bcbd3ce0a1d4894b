// Stand-in for Google Mobile Ads' initialization.OnInitializationCompleteListener.
package initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
