// Stand-in for AudioRecordView (com.visualizer.amplitude, not served by the registry): a view with
// its bar alignment, the only member the app/display copy uses.
package com.visualizer.amplitude;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AudioRecordView extends View {
    public enum AlignTo {
        CENTER, BOTTOM
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
