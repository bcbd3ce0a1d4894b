package audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * One song at a time on a MediaPlayer, for the song lists: set a source (a file path, a URL or a
 * content Uri), prepare it, then play, pause and seek. Until a source is prepared, play, pause and
 * seek do nothing; setting a new source or releasing drops the old one, and the player can be
 * given a source again after release.
 */
public class AudioPlayer {
    private final Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only after a source was opened without error; the other methods check it.
     */
    private Object dataSource;
    /**
     * True only once prepare has succeeded for the current source.
     */
    private boolean prepared;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Object getDataSource() {
        return dataSource;
    }

    public synchronized void setDataSource(String path) {
        open(path);
    }

    public synchronized void setDataSource(Uri uri) {
        open(uri);
    }

    private void open(Object source) {
        // The old player is released first, so two never exist at once.
        release();
        mediaPlayer = new MediaPlayer();
        try {
            if (source instanceof Uri) {
                mediaPlayer.setDataSource(context, (Uri) source);
            } else {
                mediaPlayer.setDataSource((String) source);
            }
            // Set only after setDataSource succeeds, so a failed open leaves no source and prepare
            // does nothing.
            dataSource = source;
        } catch (IOException | RuntimeException e) {
            Log.e("AudioPlayer", "Cannot open " + source, e);
        }
    }

    public synchronized void setLooping(boolean looping) {
        if (dataSource != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public synchronized void prepare() {
        if (dataSource != null && !prepared) {
            try {
                // Synchronous: the calling thread blocks until the source is ready, which for a
                // URL includes buffering.
                mediaPlayer.prepare();
                prepared = true;
            } catch (IOException | RuntimeException e) {
                Log.e("AudioPlayer", "Cannot prepare " + dataSource, e);
            }
        }
    }

    public synchronized void play() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void seekTo(long positionMs) {
        if (prepared) {
            // Cast to int, which holds positions up to about 24 days.
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public synchronized boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public synchronized long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Can be called more than once, and before any source is set.
     */
    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        dataSource = null;
        prepared = false;
    }
}
