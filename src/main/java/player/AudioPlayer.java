/*
 * Streams 16-bit PCM from a shared sample buffer into a streaming AudioTrack. start launches a
 * writer thread that copies slices from playbackStart onward. pause and seekTo move playbackStart,
 * and stopThread ends and joins that thread. playbackStart counts frames (one sample per channel),
 * and getPosition turns it plus the track's head into milliseconds.
 */
package player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import app.ringtone.util.AppStorage;

/**
 * Plays the decoded samples of a sound file from a position (ms) through an AudioTrack. A thread
 * writes the samples; when it reaches the end, the completion listener is called on the main
 * thread.
 */
public class AudioPlayer {

    public interface PlaybackCompletionListener {
        void onPlaybackComplete();
    }

    private final ShortBuffer samples;
    private final int sampleRate;
    private final int channels;
    private final int numSamples;
    private final AudioTrack track;
    private final ByteBuffer buffer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int playbackStart;
    private Thread playThread;
    private volatile boolean keepPlaying;
    private PlaybackCompletionListener listener;

    public AudioPlayer(AppStorage soundFile, float speed) {
        samples = soundFile.getSamples();
        sampleRate = soundFile.getSampleRate();
        channels = soundFile.getChannels();
        numSamples = soundFile.getNumSamples();
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The buffer holds at least 100 ms of audio (rate × channels × 2 bytes ÷ 10); for example,
        // 44100 Hz stereo gives 17640 bytes.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), sampleRate * channels * 2 / 10);
        buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.nativeOrder());
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        // Speed scales the output rate; for example, speed 1.5 at 44100 Hz plays at 66150 Hz.
        track.setPlaybackRate((int) (sampleRate * speed));
    }

    public void setCompletionListener(PlaybackCompletionListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public void start() {
        if (isPlaying()) {
            return;
        }
        keepPlaying = true;
        // Discards data queued but not yet played, so the new run starts at playbackStart.
        track.flush();
        track.play();
        playThread = new Thread(() -> {
            // Converts frames to an index into the interleaved samples.
            int position = playbackStart * channels;
            while (keepPlaying && position < numSamples * channels) {
                // Count is in shorts: half the byte capacity, capped at what is left.
                int count = Math.min(buffer.capacity() / 2, numSamples * channels - position);
                // The limit is set before the position because position() throws if it would pass
                // the current limit.
                samples.limit(position + count).position(position);
                buffer.clear();
                // Copies exactly count shorts to the start of the byte buffer through a short view
                // of it.
                buffer.asShortBuffer().put(samples);
                // Only the filled bytes are sent, even on a short final chunk.
                buffer.limit(count * 2);
                // The blocking write paces the loop to playback speed.
                track.write(buffer, count * 2, AudioTrack.WRITE_BLOCKING);
                position += count;
            }
            // Only a natural end calls the listener; stopThread clears the flag, so pause and stop
            // stay silent.
            if (keepPlaying) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onPlaybackComplete();
                    }
                });
            }
        });
        playThread.start();
    }

    public void pause() {
        if (isPlaying()) {
            track.pause();
            // Milliseconds are converted back to frames; for example, 2500 ms at 44100 Hz gives
            // 110250.
            playbackStart = getPosition() * sampleRate / 1000;
            stopThread();
        }
    }

    public void stop() {
        if (isPlaying() || isPaused()) {
            track.stop();
            stopThread();
        }
    }

    public void release() {
        // The writer thread is joined before the track is freed.
        stop();
        track.release();
    }

    /** Moves to ms; playing goes on from there. */
    public void seekTo(int ms) {
        boolean wasPlaying = isPlaying();
        stop();
        // The long product avoids int overflow (60000 ms × 48000 exceeds int range); the result is
        // clamped to 0..numSamples frames.
        playbackStart = Math.max(0, Math.min(numSamples, (int) ((long) ms * sampleRate / 1000)));
        if (wasPlaying) {
            start();
        }
    }

    /** The position in ms. */
    public int getPosition() {
        // The long keeps frames × 1000 in range; for example, 44100 frames at 44100 Hz gives 1000
        // ms.
        return (int) ((playbackStart + (long) track.getPlaybackHeadPosition()) * 1000 / sampleRate);
    }

    private void stopThread() {
        // The loop sees the flag after its current write and exits; the interrupt status is
        // restored if the join is interrupted.
        keepPlaying = false;
        try {
            playThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
