// Stand-in for Audience Network's AdOptionsView: a plain LinearLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    /**
     * The ad and layout are ignored here, so no AdChoices icon shows, unlike Audience Network's
     * view.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
    }
}
