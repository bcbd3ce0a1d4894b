// Stands in for the phone as a whole: installs the media store and contacts providers (closing
// those of the test before, and FileProvider's roots, which were that test's folders) and lets MediaPlayer read a file's duration from the file. The tests call install() before each test and
// the start command before it starts the app; the media shadows are registered in
// robolectric.properties.
package device;

import android.content.ContentProvider;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Device {
    private static final List<ContentProvider> providers = new ArrayList<>();

    public static void install() {
        for (ContentProvider provider : providers) {
            provider.shutdown();
        }
        providers.clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        providers.add(Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY));
        providers.add(Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (WavFile wav = WavFile.open(ReflectionHelpers.getField(source, "dataSource"))) {
                // Every source is read as a WAV file here, while the phone's player also decodes
                // other formats.
                return new ShadowMediaPlayer.MediaInfo((int) (wav.durationUs() / 1000), 0);
            } catch (IOException e) {
                return null;
            }
        });
    }
}
