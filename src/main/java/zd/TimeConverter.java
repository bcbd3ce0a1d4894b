package zd;

/**
 * Converts between time and interleaved 16-bit sample counts.
 */
public class TimeConverter {

    /**
     * The number of interleaved samples (shorts) that last durationUs at the given rate and channel
     * count. For example, 1,000,000 µs at 44100 Hz stereo gives 88200.
     */
    public static int durationToSamples(long durationUs, int sampleRate, int channelCount) {
        // Whole frames are taken before multiplying, so the result is always a multiple of
        // channelCount.
        return (int) (durationUs * sampleRate / 1_000_000L) * channelCount;
    }
}
