package ae;

/**
 * A source read one 16-bit sample at a time. prepare must be called before hasRemaining or
 * readSample are used.
 */
public abstract class AudioSource {
    private float volume = 1;
    private boolean looping;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        // Clamped to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        this.volume = Math.max(0, Math.min(volume, 1));
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public abstract void prepare(int sampleRate, int channelCount);

    public abstract void rewind();

    public abstract int getEncoding();

    public abstract int getChannelCount();

    public abstract int getSampleRate();

    public abstract long getDuration();

    public abstract boolean hasRemaining();

    public abstract short readSample();

    /** Frees what the source holds open; nothing for a source that holds nothing. */
    public void release() {
    }
}
