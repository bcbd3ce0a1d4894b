// Stand-in for the Google native templates' TemplateView: a plain FrameLayout.
package com.mbitadsdk.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import adstyles.TemplateStyle;
import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(TemplateStyle styles) {
    }

    /**
     * Ignored; native templates fill their views from it.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
