/*
 * Maps each AudioRecordView.AlignTo constant's ordinal to a switch index; BOTTOM maps to 1 and
 * every other constant stays 0.
 */
package app.display;

import com.visualizer.amplitude.AudioRecordView;

public final class AudioRecordViewSwitchMap {
    public final static int[] audioRecordViewPositionMap = new int[AudioRecordView.AlignTo.values().length];

    static {
        audioRecordViewPositionMap[AudioRecordView.AlignTo.BOTTOM.ordinal()] = 1;
    }

}
