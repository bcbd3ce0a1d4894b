// Stand-in for Audience Network's NativeAdBase, the common part of NativeAd and NativeBannerAd:
// loads answer through AdFill (no fill offline). The stand-in's ad has a title and a call to
// action only.
package com.facebook.ads;

import adstub.AdFill;

public abstract class NativeAdBase implements Ad {
    public NativeLoadAdConfig buildLoadAdConfig() {
        return new NativeLoadAdConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        AdFill.post(() -> {
            if (AdFill.fill) {
                config.listener.onMediaDownloaded(this);
                config.listener.onAdLoaded(this);
            } else {
                config.listener.onError(this, new AdError("No fill"));
            }
        });
    }

    public void unregisterView() {
    }

    /**
     * These texts are fixed here; in Audience Network they come from the loaded ad.
     */
    public String getAdvertiserName() {
        return "Test ad";
    }

    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** The load config and its builder in one. */
    public static class NativeLoadAdConfig {
        private NativeAdListener listener;

        public NativeLoadAdConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
