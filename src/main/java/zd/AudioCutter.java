/*
 * Encodes the added sources one after another into a single AAC track of an MPEG-4 file. Calls
 * must come in order: addInput and the setters, then prepare, which picks the shared sample rate
 * and channel count, prepares each source to them and starts the encoder, then start or process.
 * process alternates between filling encoder input buffers with interleaved 16-bit samples pulled
 * from the sources and draining encoded output into the muxer. The volatile released flag is
 * shared between the working loop and release, so a release from another thread ends the loop on
 * its next pass.
 */
package zd;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import ae.AudioSource;

/**
 * Joins sources one after another into one AAC track of an MPEG-4 file: each source is read at
 * the sample rate set (else the largest among them) and their largest channel count and scaled by
 * its volume. prepare sets up the sources, encoder and muxer; start runs the work on its own
 * thread, reporting progress from 0 to 1 and completion once the muxer is released.
 */
public class AudioCutter {
    private static final String TAG = "AudioCutter";
    /**
     * Each dequeue waits at most 10 ms, so the loop keeps alternating between feeding input and
     * draining output.
     */
    private static final long TIMEOUT_US = 10_000;

    public enum CutMode {SEQUENTIAL}

    public interface CutProgressListener {
        void onProgress(double progress);

        void onComplete();
    }

    private final List<AudioSource> inputs = new ArrayList<>();
    private final MediaMuxer muxer;
    private MediaCodec encoder;
    private CutProgressListener listener;
    private int bitrate = 128_000;
    private int sampleRate;
    /**
     * Zero means unset, and prepare then keeps the rate it found among the sources.
     */
    private int outputRate;
    private int channelCount;
    private long totalDuration;
    /**
     * Stays -1 until the encoder reports its output format, which guards both sample writes and
     * muxer.stop in release.
     */
    private int muxerTrack = -1;
    /**
     * Volatile because release can run on another thread while process loops on the worker thread.
     */
    private volatile boolean released;

    public AudioCutter(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void addInput(AudioSource input) {
        inputs.add(input);
    }

    /** Sources are always joined in the order they were added. */
    public void setMode(CutMode mode) {
    }

    public void setListener(CutProgressListener listener) {
        this.listener = listener;
    }

    /** The encoder's bitrate in bits per second; 128 kbps unless set. */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /** The output's sample rate in Hz; the sources' largest unless set. */
    public void setSampleRate(int sampleRate) {
        outputRate = sampleRate;
    }

    public void prepare() throws IOException {
        // These defaults hold only when no source reports a positive sample rate.
        sampleRate = 44100;
        channelCount = 2;
        boolean fromInputs = false;
        for (AudioSource input : inputs) {
            if (input.getSampleRate() > 0) {
                // The first source with a positive rate sets both values and later ones can only
                // raise them: sources at 22050 Hz mono and 48000 Hz stereo give 48000 Hz, 2
                // channels.
                sampleRate = fromInputs ? Math.max(sampleRate, input.getSampleRate()) : input.getSampleRate();
                channelCount = fromInputs ? Math.max(channelCount, input.getChannelCount()) : input.getChannelCount();
                fromInputs = true;
            }
        }
        sampleRate = outputRate > 0 ? outputRate : sampleRate;
        totalDuration = 0;
        for (AudioSource input : inputs) {
            // Every source gets the same rate and channel count before its duration is summed; the
            // progress formula treats the sum as microseconds.
            input.prepare(sampleRate, channelCount);
            totalDuration += input.getDuration();
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    public void start() {
        // A RuntimeException is logged and triggers release, so the listener gets no onComplete
        // after a failure.
        new Thread(() -> {
            try {
                process();
            } catch (RuntimeException e) {
                Log.e(TAG, "cut failed", e);
                release();
            }
        }).start();
    }

    /** Encodes every source in order and writes the file; runs on the calling thread. */
    public void process() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long writtenFrames = 0;
        int current = 0;
        boolean inputDone = false;
        boolean outputDone = false;
        double reported = 0;
        while (!outputDone && !released) {
            if (!inputDone) {
                int index = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = encoder.getInputBuffer(index).order(ByteOrder.nativeOrder());
                    buffer.clear();
                    // The timestamp comes from the frames written so far: 44100 frames at 44100 Hz
                    // give 1,000,000 µs.
                    long time = writtenFrames * 1_000_000L / sampleRate;
                    // The buffer is filled only while one whole frame (2 bytes per channel) fits,
                    // moving on to the next source once the current one is exhausted, so sources
                    // join without a gap.
                    while (current < inputs.size() && buffer.remaining() >= 2 * channelCount) {
                        AudioSource input = inputs.get(current);
                        if (!input.hasRemaining()) {
                            current++;
                            continue;
                        }
                        for (int channel = 0; channel < channelCount; channel++) {
                            // If a source runs out partway through a frame, the remaining channels
                            // of that frame are filled with silence.
                            buffer.putShort(input.hasRemaining() ? (short) (input.readSample() * input.getVolume()) : 0);
                        }
                        writtenFrames++;
                    }
                    // End of stream rides on the buffer that carries the last samples.
                    inputDone = current == inputs.size();
                    encoder.queueInputBuffer(index, 0, buffer.position(), time, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // For example, 22050 frames at 44100 Hz against a total of 2,000,000 µs gives
                    // 0.25.
                    double progress = inputDone || totalDuration == 0 ? 1.0 : Math.min(1.0, writtenFrames * 1_000_000.0 / sampleRate / totalDuration);
                    // Progress is reported only in steps of at least 1%, plus once at the end.
                    if (listener != null && (progress - reported >= 0.01 || inputDone)) {
                        reported = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // The format arrives before any encoded data; the muxer can only start after its track
            // is added.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxerTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer buffer = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && muxerTrack >= 0) {
                    // Restricts the buffer to the valid bytes reported in info.
                    buffer.position(info.offset).limit(info.offset + info.size);
                    muxer.writeSampleData(muxerTrack, buffer, info);
                }
                encoder.releaseOutputBuffer(index, false);
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
        // After a release during the work, return without releasing again or reporting completion.
        if (released) {
            return;
        }
        // The muxer is stopped and released first, so the file is finalized before the listener
        // hears onComplete.
        release();
        if (listener != null) {
            listener.onComplete();
        }
    }

    /** Stops the work and frees the sources, encoder and muxer. */
    public synchronized void release() {
        // Synchronized and guarded by the flag, so a second call, for example from the failure
        // handler after an outside release, frees nothing twice.
        if (released) {
            return;
        }
        released = true;
        for (AudioSource input : inputs) {
            input.release();
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
        }
        // muxer.stop is called only if the muxer was started, which happens once a track is added.
        if (muxerTrack >= 0) {
            muxer.stop();
        }
        muxer.release();
    }
}
