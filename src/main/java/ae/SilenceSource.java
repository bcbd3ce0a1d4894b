/*
 * Yields only zero samples, as many as TimeConverter gives for the duration at the rate and
 * channel count passed to prepare. With looping on, the counter refills when it reaches zero, so
 * hasRemaining stays true; otherwise reads stop after that many samples. Rate, channel count and
 * encoding are reported as -1.
 */
package ae;

import zd.TimeConverter;

public class SilenceSource extends AudioSource {
    public final long duration;
    private int totalSamples;
    private int remainingSamples;

    public SilenceSource(long duration) {
        this.duration = duration;
    }

    @Override
    public int getChannelCount() {
        return -1;
    }

    @Override
    public int getSampleRate() {
        return -1;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public short readSample() {
        if (!hasRemaining()) {
            throw new RuntimeException("Audio input has no remaining value.");
        }
        remainingSamples--;
        if (isLooping() && remainingSamples == 0) {
            remainingSamples = totalSamples;
        }
        return 0;
    }

    @Override
    public int getEncoding() {
        return -1;
    }

    @Override
    public boolean hasRemaining() {
        return remainingSamples > 0;
    }

    @Override
    public void rewind() {
        // After a rewind nothing is readable until prepare runs again.
        remainingSamples = 0;
    }

    @Override
    public void prepare(int sampleRate, int channelCount) {
        // The count depends on rate and channel count, so reading before prepare throws at once.
        remainingSamples = TimeConverter.durationToSamples(duration, sampleRate, channelCount);
        // Kept so a looping source can refill remainingSamples to the prepared count.
        totalSamples = remainingSamples;
    }

}
