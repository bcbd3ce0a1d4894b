/*
 * Callbacks from FallbackAd for a load failure, a shown view, a click, a close and launch or
 * dialog errors.
 */
package ads2;

import android.view.View;

public interface FallbackAdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdShown(View view);

    void onDialogError(String error);

    void onLaunchError(String error);

    void onLoadFailed(String error);
}
