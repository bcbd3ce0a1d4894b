// Stands in for the phone's MediaExtractor: a WAV file (whatever its name, a video too) is one
// "audio/raw" track of 16-bit PCM; every sample is a sync sample of whole frames that fits the
// buffer it is read into.
package device;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Map;

@Implements(MediaExtractor.class)
public class DeviceMediaExtractor {
    private static final int MAX_SAMPLE = 64 * 1024;
    private WavFile wav;
    private boolean selected;
    private long position;
    private int lastRead;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        wav = WavFile.open(path);
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) throws IOException {
        setDataSource(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
    }

    @Implementation
    protected int getTrackCount() {
        return wav == null ? 0 : 1;
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, wav.sampleRate, wav.channels);
        format.setLong(MediaFormat.KEY_DURATION, wav.durationUs());
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        return format;
    }

    @Implementation
    protected void selectTrack(int index) {
        selected = true;
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected = false;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // The mode is ignored and the seek lands on the exact frame, e.g. 500,000 µs at 44,100 Hz
        // gives frame 22,050, where the phone's mode picks the sync sample before, after or
        // closest to the time.
        long frame = Math.max(0, timeUs) * wav.sampleRate / 1_000_000L;
        position = Math.min(wav.dataSize, frame * wav.frameSize());
        lastRead = 0;
    }

    private boolean atEnd() {
        return !selected || position >= wav.dataSize;
    }

    @Implementation
    protected long getSampleTime() {
        return atEnd() ? -1 : position / wav.frameSize() * 1_000_000L / wav.sampleRate;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return atEnd() ? -1 : 0;
    }

    @Implementation
    protected int getSampleFlags() {
        return atEnd() ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (atEnd()) {
            return -1;
        }
        int size = (int) Math.min(Math.min(MAX_SAMPLE, buffer.capacity() - offset), wav.dataSize - position);
        size -= size % wav.frameSize();
        ByteBuffer target = buffer.duplicate();
        target.clear().position(offset).limit(offset + size);
        try {
            while (target.hasRemaining() && wav.readData(target, position + target.position() - offset) > 0) {
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        buffer.clear().position(offset).limit(offset + size);
        lastRead = size;
        return size;
    }

    @Implementation
    protected boolean advance() {
        position += lastRead;
        lastRead = 0;
        return !atEnd();
    }

    @Implementation
    protected void release() {
        try {
            if (wav != null) {
                wav.close();
            }
        } catch (IOException ignored) {
        }
        wav = null;
    }
}
