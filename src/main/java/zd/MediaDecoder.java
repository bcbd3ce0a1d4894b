/*
 * Opens a source with MediaExtractor, selects its first audio track and configures a decoder for
 * it. prepare seeks to the start time and starts the codec; each readOutput call then feeds
 * compressed samples until one lies past the end time and returns the next decoded buffer trimmed
 * to the time window. Each returned index must go back through releaseOutput. With looping on,
 * reaching the end seeks back to the start and flushes the codec instead of ending. Sample rate,
 * channel count and encoding begin as the track's values and follow the codec's reported output
 * format.
 */
package zd;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * Decodes the first audio track of a file to 16-bit PCM between a start and an end time (µs),
 * trimmed to the sample. The end time is set with setEndTime and read back with getEndTime.
 */
public class MediaDecoder {
    /**
     * 10 ms wait per dequeue.
     */
    private static final long TIMEOUT_US = 10_000;

    public static class DecoderOutput {
        /** The codec's output buffer index; negative at the end of the stream. */
        public final int index;
        /**
         * A native-order slice holding only the kept frames; null at the end of the stream, and
         * valid until its index is released.
         */
        public final ByteBuffer buffer;

        DecoderOutput(int index, ByteBuffer buffer) {
            this.index = index;
            this.buffer = buffer;
        }
    }

    private final MediaExtractor extractor;
    private final MediaCodec codec;
    /**
     * In µs from the track format, or 0 if absent, in which case the setters clamp both start and
     * end to 0.
     */
    private final long duration;
    private int sampleRate;
    private int channelCount;
    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    private long startTime;
    private long endTime;
    private boolean looping;
    private boolean started;
    private boolean inputDone;
    private boolean outputDone;
    /**
     * Shared between dequeue and trim, so trim must run right after the dequeue that filled it.
     */
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public MediaDecoder(String contentUri, Map<String, String> headers) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(contentUri, headers);
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = trackFormat;
            }
        }
        // The extractor is released before throwing, since the caller gets no object to release.
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track in " + contentUri);
        }
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        endTime = duration;
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
    }

    /** Seeks to the start time and starts the codec once. */
    public void prepare() {
        resetPosition();
        if (!started) {
            codec.start();
            started = true;
        }
    }

    public void resetPosition() {
        // Seeking to the previous sync sample lands at or before startTime so decoding can begin
        // cleanly; trim then drops the frames before startTime.
        extractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        inputDone = false;
        outputDone = false;
    }

    public void flush() {
        if (started) {
            codec.flush();
        }
    }

    public DecoderOutput readOutput() {
        while (true) {
            // When looping, the position is reset and the codec flushed, dropping pending buffers,
            // so decoding resumes from startTime.
            if (outputDone) {
                if (!looping) {
                    return new DecoderOutput(-1, null);
                }
                resetPosition();
                flush();
            }
            if (!inputDone) {
                feedInput();
            }
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                // Updating these keeps trim's frame size and timing in step with what the codec
                // actually produces.
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    encoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }
            } else if (index >= 0) {
                // The end-of-stream buffer may still hold data; it is returned if non-empty, and
                // the next call then ends or loops.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputDone = true;
                }
                ByteBuffer buffer = trim(codec.getOutputBuffer(index));
                // Buffers left empty by trim are released at once, so callers only receive buffers
                // that hold frames.
                if (buffer.hasRemaining()) {
                    return new DecoderOutput(index, buffer);
                }
                codec.releaseOutputBuffer(index, false);
            }
        }
    }

    private void feedInput() {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
        long time = extractor.getSampleTime();
        // Input ends at the extractor's end or at the first sample past endTime; that sample is
        // read but queued with zero size.
        if (size < 0 || time > endTime) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputDone = true;
        } else {
            codec.queueInputBuffer(index, 0, size, time, 0);
            extractor.advance();
        }
    }

    /** Keeps only the frames of the buffer that fall within [startTime, endTime). */
    private ByteBuffer trim(ByteBuffer buffer) {
        // A frame counts 2 bytes per channel, as for 16-bit PCM.
        int frameSize = 2 * channelCount;
        long first = framesAt(info.presentationTimeUs);
        int frames = info.size / frameSize;
        // At 44100 Hz stereo, a buffer at 1,000,000 µs with 1024 frames and startTime 1,010,000
        // gives first 44100 and from 441; endTime 2,000,000 gives 44100, capped to 1024.
        long from = Math.min(frames, Math.max(0, framesAt(startTime) - first));
        long to = Math.max(from, Math.min(frames, framesAt(endTime) - first));
        // The limit is set before the position so the position never exceeds the limit.
        buffer.limit(info.offset + (int) to * frameSize);
        buffer.position(info.offset + (int) from * frameSize);
        // A slice starts big-endian, so the native order is set again.
        return buffer.slice().order(ByteOrder.nativeOrder());
    }

    private long framesAt(long timeUs) {
        // Rounds to the nearest frame: 1,010,000 µs at 44100 Hz is frame 44541.
        return Math.round(timeUs * (double) sampleRate / 1_000_000);
    }

    /**
     * Every index returned by readOutput must come back here so the codec can reuse the buffer.
     */
    public void releaseOutput(int index) {
        codec.releaseOutputBuffer(index, false);
    }

    public int getEncoding() {
        return encoding;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    /** The end time in µs. */
    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long timeUs) {
        // Clamped to 0 through duration.
        startTime = Math.max(0, Math.min(timeUs, duration));
    }

    /** Sets the end time in µs. */
    public void setEndTime(long timeUs) {
        endTime = Math.max(0, Math.min(timeUs, duration));
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void release() {
        // The codec is stopped only if prepare started it.
        if (started) {
            codec.stop();
        }
        codec.release();
        extractor.release();
    }
}
