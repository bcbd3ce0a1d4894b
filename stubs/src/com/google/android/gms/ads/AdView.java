// Stand-in for Google Mobile Ads' AdView, a plain FrameLayout.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adstub.AdFill;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored, like setAdSize, so the banner stays an empty frame even when a load succeeds.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        AdFill.post(() -> {
            if (AdFill.fill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }
}
