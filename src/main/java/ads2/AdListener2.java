package ads2;

import android.view.View;

/**
 * FallbackAd events. The error methods get a message string that may be null.
 */
public interface AdListener2 {
    void onAdClicked();

    void onAdClosed();

    void onAdShown(View view);

    void onDialogError(String e);

    void onLaunchError(String e);

    void onLoadFailed(String e);
}
