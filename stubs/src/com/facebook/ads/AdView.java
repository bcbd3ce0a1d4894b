// Stand-in for Audience Network's banner AdView: a plain FrameLayout whose load answers through
// AdFill (no fill offline).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adstub.AdFill;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing here; Audience Network's destroy releases the banner.
     */
    public void destroy() {
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        AdFill.post(() -> {
            if (AdFill.fill) {
                config.listener.onAdLoaded(this);
            } else {
                config.listener.onError(this, new AdError("No fill"));
            }
        });
    }

    /** The load config and its builder in one. */
    public static class AdViewLoadConfig {
        private AdListener listener;

        public AdViewLoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
