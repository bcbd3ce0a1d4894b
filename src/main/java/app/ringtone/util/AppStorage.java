package app.ringtone.util;

import model.ToneType;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import zd.MediaDecoder;

/**
 * A sound file decoded to 16-bit PCM in memory, with the peak gain of each frame of samples for
 * the waveform. Also the app's working folders and the setting of a file as the default ringtone,
 * notification or alarm sound.
 */
public class AppStorage {
    private static final String TAG = "AppStorage";
    /**
     * Matched against the lower-cased text after the last dot only.
     */
    private static final List<String> EXTENSIONS = Arrays.asList("mp3", "wav", "aac", "m4a", "3gp", "3gpp", "amr", "ogg");
    /**
     * One waveform gain per 1024 samples of each channel.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Relative to the root of external storage.
     */
    private static final String APP_FOLDER = "Android/data/valvidor.ringtones.videotomp3converter.cutter/files/Sonora Mp3 Merger";

    public interface ProgressListener {
        /** Reports the fraction decoded so far; returning false stops the loading. */
        boolean onProgress(double fractionComplete);

        boolean onStart(int max);
    }

    private String formatName;
    private int sampleRate;
    private int channels;
    private int numSamples;
    private int bitrate;
    private ShortBuffer samples;
    private int[] frameGains;

    /**
     * Decodes the file on the calling thread. Returns null when its extension is not a sound
     * format; throws when the file is missing or can't be decoded.
     */
    public static AppStorage loadFile(String path, ProgressListener listener, Context context) throws IOException {
        File file = new File(path);
        String name = file.getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        // A name with no dot, or one ending in a dot, is not taken as a sound.
        if (dot < 0 || !EXTENSIONS.contains(name.substring(dot + 1))) {
            return null;
        }
        // The extension is checked first, so a missing file of another type gives null, not an
        // exception.
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        AppStorage sound = new AppStorage();
        sound.formatName = name.substring(dot + 1).toUpperCase(Locale.ROOT);
        // listener may be null.
        sound.decode(file, listener);
        return sound;
    }

    private void decode(File file, ProgressListener listener) throws IOException {
        MediaDecoder decoder = new MediaDecoder(file.getAbsolutePath(), null);
        try {
            decoder.prepare();
            sampleRate = decoder.getSampleRate();
            channels = decoder.getChannelCount();
            // Initial capacity estimated from the end time: end time × rate / 1,000,000 ×
            // channels. An end time of 3,000,000 at 44100 Hz stereo gives 264600 shorts. The
            // minimum of 1 keeps the buffer from being empty.
            long expected = Math.max(1, decoder.getEndTime() * sampleRate / 1_000_000L * channels);
            samples = ShortBuffer.allocate((int) expected);
            for (MediaDecoder.DecoderOutput output = decoder.readOutput(); output.index >= 0; output = decoder.readOutput()) {
                ShortBuffer chunk = output.buffer.asShortBuffer();
                if (samples.remaining() < chunk.remaining()) {
                    // Grows to twice the capacity plus the chunk, so a single growth always makes
                    // room: a capacity of 1000 with a 300-short chunk becomes 2300.
                    ShortBuffer larger = ShortBuffer.allocate(samples.capacity() * 2 + chunk.remaining());
                    // Flipped so put copies only what was written so far.
                    samples.flip();
                    samples = larger.put(samples);
                }
                samples.put(chunk);
                // Released only after its bytes are copied, since chunk is a view of the decoder's
                // buffer.
                decoder.releaseOutput(output.index);
                // The estimate can fall short, so the fraction is capped at 1. A false from the
                // listener stops decoding and keeps what was read.
                if (listener != null && !listener.onProgress(Math.min(1.0, samples.position() / (double) expected))) {
                    break;
                }
            }
        } finally {
            // Released even when decoding throws.
            decoder.release();
        }
        // From here, limit is the number of shorts read.
        samples.flip();
        // Samples per channel: 2000 interleaved stereo shorts are 1000.
        numSamples = samples.limit() / channels;
        // Average kbps from file size and duration: 480,000 bytes over 441000 samples at 44100 Hz
        // give 480000 × 8 × 44100 / 441000 / 1000 = 384.
        bitrate = numSamples == 0 ? 0 : (int) (file.length() * 8L * sampleRate / numSamples / 1000);
        // Rounds up so a partial last frame counts: 2500 samples give 3 frames.
        int numFrames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            int peak = 0;
            for (int i = frame * SAMPLES_PER_FRAME; i < Math.min(numSamples, (frame + 1) * SAMPLES_PER_FRAME); i++) {
                int sum = 0;
                for (int channel = 0; channel < channels; channel++) {
                    sum += Math.abs(samples.get(i * channels + channel));
                }
                // The channels are averaged before the peak is taken.
                peak = Math.max(peak, sum / channels);
            }
            // The square root compresses the range: a peak of 32767 gives 181, a peak of 100 gives
            // 10.
            frameGains[frame] = (int) Math.sqrt(peak);
        }
    }

    /** The file's extension in capitals, such as "MP3". */
    public String getFormatName() {
        return formatName;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** Samples per channel. */
    public int getNumSamples() {
        return numSamples;
    }

    /** The average bitrate of the file in kbps. */
    public int getBitrate() {
        return bitrate;
    }

    /** The interleaved samples, from the start. */
    public ShortBuffer getSamples() {
        // A new read-only view on each call, so callers can move its position without disturbing
        // each other.
        return samples.asReadOnlyBuffer();
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return frameGains.length;
    }

    public int[] getFrameGains() {
        // The array itself, not a copy.
        return frameGains;
    }

    /** A monotonic clock in ms. */
    public static long getTimeMillis() {
        // Based on nanoTime, so it is only good for measuring intervals, not for clock time.
        return System.nanoTime() / 1_000_000;
    }

    /** ms as mm:ss. */
    public static String formatTime(int ms) {
        // Minutes do not wrap into hours: 3,725,000 ms gives "62:05".
        return String.format(Locale.US, "%02d:%02d", ms / 60_000, ms / 1000 % 60);
    }

    /** Where cuts and converted files are saved. */
    public static File getOutputDir() {
        return appDir("Output");
    }

    /** Where files are written before they are moved to their folder. */
    public static File getTempDir() {
        return appDir("Temp");
    }

    public static File getMergedDir() {
        return appDir("Merged");
    }

    private static File appDir(String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_FOLDER), name);
        // The result of mkdirs is not checked, so the folder may still be missing after this.
        dir.mkdirs();
        return dir;
    }

    /**
     * Makes the file the default sound of the type (RINGTONE, NOTIFICATION or ALARM): its
     * MediaStore row, added when missing, is flagged for that use and set in RingtoneManager.
     * Returns false when that fails.
     */
    public static boolean setDefaultTone(String path, ToneType type, Context context) {
        // Any type other than NOTIFICATION or ALARM, null included, is treated as RINGTONE.
        String flag = MediaStore.Audio.Media.IS_RINGTONE;
        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
        if (type == ToneType.NOTIFICATION) {
            flag = MediaStore.Audio.Media.IS_NOTIFICATION;
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == ToneType.ALARM) {
            flag = MediaStore.Audio.Media.IS_ALARM;
            ringtoneType = RingtoneManager.TYPE_ALARM;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(flag, true);
        // The row is found by an exact match of the path string in DATA.
        try (Cursor cursor = resolver.query(collection, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            Uri uri;
            if (cursor != null && cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                resolver.update(uri, values, null, null);
            } else {
                // A new row gets only the path and the flag.
                values.put(MediaStore.Audio.Media.DATA, path);
                uri = resolver.insert(collection, values);
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, uri);
            // False when insert gave no row.
            return uri != null;
        } catch (RuntimeException e) {
            Log.e(TAG, "setting " + type + " failed", e);
            return false;
        }
    }
}
