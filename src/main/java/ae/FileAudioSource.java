/*
 * Decodes media through MediaDecoder, resamples each decoded chunk to the rate and channel count
 * fixed in prepare, and returns samples one at a time after a run of zero samples that covers the
 * start offset. prepare sets the target format, sets hasMore and turns the start offset into a
 * sample count. readSample serves that lead-in first, then takes from pendingBuffer, which
 * fillBuffer refills whenever it is drained. rewind clears the buffer and hasMore and resets the
 * decoder, so prepare must run again before reading.
 */
package ae;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Map;

import zd.MediaDecoder;
import zd.Resampler;
import zd.TimeConverter;

/**
 * Decodes a file into samples resampled to the rate and channel count given in prepare. The
 * stream is prefixed by silence for the start offset.
 */
public class FileAudioSource extends AudioSource {
    /**
     * Owned by this source; release passes through to it.
     */
    private final transient MediaDecoder decoder;
    /**
     * Set by prepare; cleared when a read finds no further decoded data, and by rewind.
     */
    private boolean hasMore;
    private int sampleRate;
    private int channelCount;

    /**
     * Resampled samples from the latest decoder output not yet read; null after the decoder
     * returned no output.
     */
    private transient ShortBuffer pendingBuffer;
    private transient Resampler resampler;

    /**
     * Counts lead-in zeros already returned; prepare resets it so the lead-in plays again after
     * each prepare.
     */
    private int leadInSamplesRead;
    private int leadInSamples;
    private long startOffset;

    public FileAudioSource(String contentUri, Map<String, String> headers) throws IOException {
        decoder = new MediaDecoder(contentUri, headers);
        initResampler();
    }

    /**
     * Asks the decoder for output only when the buffer is missing or drained, so readSample can
     * call this twice per read while samples remain. A negative output index means no output, and
     * the null buffer then ends the stream in readSample.
     */
    private void fillBuffer() {
        if (pendingBuffer == null || pendingBuffer.remaining() <= 0) {
            MediaDecoder.DecoderOutput output = decoder.readOutput();

            if (output.index >= 0) {
                pendingBuffer = resampler.resample(output.buffer.asShortBuffer(), decoder.getChannelCount(), decoder.getSampleRate(), sampleRate, channelCount);
                decoder.releaseOutput(output.index);
            } else {
                pendingBuffer = null;
            }
        }
    }

    private void initResampler() {
        resampler = new Resampler();
    }

    @Override
    public int getChannelCount() {
        return decoder.getChannelCount();
    }

    @Override
    public int getSampleRate() {
        return decoder.getSampleRate();
    }

    @Override
    public long getDuration() {
        // Decoder window plus lead-in, in microseconds: start 1000000, end 5000000 and offset
        // 2000000 give 6000000.
        return getDecoderEnd() - getDecoderStart() + getStartOffset();
    }

    @Override
    public short readSample() {
        if (!hasRemaining()) {
            throw new RuntimeException("Audio input has no remaining value.");
        }

        // The first leadInSamples reads return silence that covers the start offset.
        if (leadInSamplesRead < leadInSamples) {
            leadInSamplesRead++;
            return 0;
        }

        // Makes sure a sample is ready to take; a null or empty buffer yields 0 instead.
        fillBuffer();
        short output = pendingBuffer != null && pendingBuffer.remaining() > 0
                ? pendingBuffer.get()
                : (short) 0;

        // Looks ahead after the take, so hasMore turns false on the read that returns the last
        // sample rather than one read later.
        fillBuffer();
        if (pendingBuffer == null || pendingBuffer.remaining() < 1) {
            hasMore = false;
        }

        return output;
    }

    @Override
    public int getEncoding() {
        return decoder.getEncoding();
    }

    @Override
    public boolean hasRemaining() {
        return hasMore;
    }

    @Override
    public void rewind() {
        pendingBuffer = null;
        // After a rewind, prepare must be called again before reading.
        hasMore = false;

        decoder.resetPosition();
        decoder.flush();
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        // This class never reads isLooping itself, so looping of the decoded stream is up to the
        // decoder.
        decoder.setLooping(looping);
    }

    @Override
    public void prepare(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        hasMore = true;

        decoder.prepare();
        // The start offset is read here, so setStartOffset must be called before prepare to take
        // effect.
        leadInSamples = TimeConverter.durationToSamples(getStartOffset(), this.sampleRate, this.channelCount);
        leadInSamplesRead = 0;
    }

    public long getDecoderEnd() {
        return decoder.getEndTime();
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getDecoderStart() {
        return decoder.getStartTime();
    }

    public void setDecoderEnd(long timeUs) {
        decoder.setEndTime(timeUs);
    }

    public void setStartOffset(long timeUs) {
        // A negative offset is clamped to 0, which gives no lead-in.
        if (timeUs < 0) timeUs = 0;
        startOffset = timeUs;
    }

    public void setDecoderStart(long timeUs) {
        decoder.setStartTime(timeUs);
    }

    /** The file's duration in ms as the caller read it; the end is kept within it. */
    public void setDuration(long durationMs) {
        // durationMs is in milliseconds and the end in microseconds: durationMs 3000 cuts an end
        // of 5000000 to 3000000, while an end already within it is left alone.
        if (decoder.getEndTime() > durationMs * 1000) {
            decoder.setEndTime(durationMs * 1000);
        }
    }

    @Override
    public void release() {
        decoder.release();
    }

}
