package audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * The online songs' player: a MediaPlayer over a file path or an http URL, prepared on the
 * calling thread. play, pause and seekTo do nothing until a source is prepared.
 */
public class AudioPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private String dataSource;
    private boolean prepared;

    public AudioPlayer(Context context) {
    }

    /** Replaces the current source; null when it can't be opened. */
    public void setDataSource(String source) {
        mediaPlayer.reset();
        prepared = false;
        dataSource = source;
        try {
            mediaPlayer.setDataSource(source);
        } catch (IOException | RuntimeException e) {
            Log.e("AudioPlayer", "Can't open " + source, e);
            dataSource = null;
        }
    }

    public Object getDataSource() {
        return dataSource;
    }

    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    public void prepare() {
        if (dataSource == null) {
            return;
        }
        try {
            mediaPlayer.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            Log.e("AudioPlayer", "Can't prepare " + dataSource, e);
        }
    }

    public void play() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long ms) {
        if (prepared) {
            mediaPlayer.seekTo((int) ms);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** The position in ms, 0 before a source is prepared. */
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }
}
