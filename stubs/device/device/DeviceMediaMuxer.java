// Stands in for the phone's MediaMuxer: whatever the container and codec asked for, it writes a
// WAV file of the 16-bit PCM samples written to its track, with the track's rate and channels.
package device;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

@Implements(MediaMuxer.class)
public class DeviceMediaMuxer {
    private RandomAccessFile file;
    private int sampleRate;
    private int channels;
    private long dataSize;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        file = new RandomAccessFile(path, "rw");
        file.setLength(0);
        file.write(new byte[44]);
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Each track gets index 0 and replaces the rate and channels of any track added before,
        // where the phone gives each added track its own index.
        return 0;
    }

    @Implementation
    protected void start() {
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        byte[] bytes = new byte[info.size];
        ByteBuffer source = buffer.duplicate();
        source.limit(info.offset + info.size).position(info.offset);
        source.get(bytes);
        try {
            file.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataSize += bytes.length;
    }

    @Implementation
    protected void stop() {
        try {
            file.seek(0);
            file.write(WavFile.header(sampleRate, channels, dataSize));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected void release() {
        try {
            file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
