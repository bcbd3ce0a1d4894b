// Stand-in for Audience Network's InterstitialAd: loads answer through AdFill (no fill offline);
// showing a loaded ad reports it displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;

import adstub.AdFill;

public class InterstitialAd implements Ad {
    private boolean loaded;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void destroy() {
        loaded = false;
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AdFill.post(() -> {
            loaded = AdFill.fill;
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No fill"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Always false in this stub, unlike Audience Network, where a loaded ad becomes invalidated
     * once it expires.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * No screen is shown: displayed and dismissed are posted back to back, where the SDK sends
     * dismissed only when the user closes the ad.
     */
    public void show() {
        loaded = false;
        AdFill.post(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        });
    }

    /** The load config and its builder in one. */
    public static class InterstitialLoadAdConfig {
        private InterstitialAdListener listener;

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
