// Stands in for the phone's VideoView: Robolectric's keeps the calls (start, pause, seek, position);
// like the phone, this one also prepares the video it is given (a WAV file under a video name)
// and reports it prepared, with its duration, on the main looper.
package device;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

@Implements(VideoView.class)
public class DeviceVideoView extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(realView.getContext(), uri);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            // A failure is silent here; the platform's VideoView reports it to its
            // OnErrorListener.
            return;
        }
        setDuration(player.getDuration());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(player);
            }
        });
    }
}
