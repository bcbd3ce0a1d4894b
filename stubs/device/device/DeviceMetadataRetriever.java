// Stands in for the phone's MediaMetadataRetriever: the duration of a WAV file (a video too),
// read from its header; a file that isn't one is refused as the platform refuses it.
package device;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class DeviceMetadataRetriever {
    private long durationUs = -1;

    @Implementation
    protected void setDataSource(String path) {
        try (WavFile wav = WavFile.open(path)) {
            durationUs = wav.durationUs();
        } catch (IOException e) {
            throw new IllegalArgumentException("setDataSource failed: " + path, e);
        }
    }

    @Implementation
    protected void setDataSource(String uri, Map<String, String> headers) {
        setDataSource(uri);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        setDataSource(uri.toString());
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        // Every key but duration gives null here, unlike the platform.
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && durationUs >= 0) {
            return String.valueOf(durationUs / 1000);
        }
        return null;
    }
}
