package valvidor.ringtones.videotomp3converter.cutter.video.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The pager of the video picker's folder tabs. */
public class CustomViewPager extends ViewPager {

    /**
     * Behaves as a plain ViewPager; this class adds nothing to it.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
