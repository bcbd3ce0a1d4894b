/*
 * Each output frame is mapped to a fractional source frame (frame × srcSampleRate /
 * dstSampleRate), and the two neighbouring source frames are read by absolute index from the
 * buffer's starting position. The input's position is only moved to its limit at the end, and the
 * output is flipped so it is ready to read.
 */
package zd;

import java.nio.ShortBuffer;

/**
 * Converts interleaved 16-bit PCM to another sample rate and channel count: linear interpolation
 * between frames, a mono source copied to every channel, several channels averaged into mono.
 */
public class Resampler {

    public ShortBuffer resample(ShortBuffer in, int srcChannelCount, int srcSampleRate, int dstSampleRate, int dstChannelCount) {
        int srcFrames = in.remaining() / srcChannelCount;
        // Output length scales by the rate ratio, with long maths so frames × rate cannot overflow
        // an int. For example, 16000 frames going from 48000 Hz to 44100 Hz give 14700 frames.
        int dstFrames = srcSampleRate == dstSampleRate ? srcFrames : (int) ((long) srcFrames * dstSampleRate / srcSampleRate);
        ShortBuffer out = ShortBuffer.allocate(dstFrames * dstChannelCount);
        int base = in.position();
        for (int frame = 0; frame < dstFrames; frame++) {
            double pos = (double) frame * srcSampleRate / dstSampleRate;
            int left = (int) pos;
            // Right is clamped to the final source frame, so interpolating the last frames never
            // reads past the end.
            int right = Math.min(left + 1, srcFrames - 1);
            double weight = pos - left;
            for (int channel = 0; channel < dstChannelCount; channel++) {
                double value = 0;
                if (dstChannelCount == 1 && srcChannelCount > 1) {
                    for (int c = 0; c < srcChannelCount; c++) {
                        value += interpolate(in, base, srcChannelCount, left, right, c, weight);
                    }
                    value /= srcChannelCount;
                } else {
                    // When there are more output channels than source channels, each extra channel
                    // repeats the last source channel.
                    value = interpolate(in, base, srcChannelCount, left, right, Math.min(channel, srcChannelCount - 1), weight);
                }
                out.put((short) Math.round(value));
            }
        }
        in.position(in.limit());
        out.flip();
        return out;
    }

    private static double interpolate(ShortBuffer in, int base, int channels, int left, int right, int channel, double weight) {
        short a = in.get(base + left * channels + channel);
        short b = in.get(base + right * channels + channel);
        return a + (b - a) * weight;
    }
}
