package app.ringtone.util;

import java.io.IOException;

import ae.FileAudioSource;
import zd.AudioCutter;

/**
 * Writes the sound of a video between two times into an audio file, encoded at the given
 * bitrate and sample rate.
 */
public class AudioExtractor {

    /**
     * Runs on the calling thread. Only the audio is written, so useAudio and useVideo don't change
     * the result. bitrate is in kbps, sampleRate in Hz.
     */
    public void extract(String srcPath, String dstPath, long startMs, long endMs, boolean useAudio, boolean useVideo, int bitrate, int sampleRate) throws IOException {
        FileAudioSource source = new FileAudioSource(srcPath, null);
        // Times go to the source multiplied by 1000: 1500 ms becomes 1,500,000.
        source.setDecoderStart(startMs * 1000);
        source.setDecoderEnd(endMs * 1000);
        AudioCutter cutter = new AudioCutter(dstPath);
        cutter.addInput(source);
        // kbps to bits per second: 128 becomes 128000.
        cutter.setBitrate(bitrate * 1000);
        cutter.setSampleRate(sampleRate);
        try {
            cutter.prepare();
        } catch (IOException | RuntimeException e) {
            // A failed prepare releases the cutter before the error is passed on.
            cutter.release();
            throw e;
        }
        cutter.process();
    }
}
