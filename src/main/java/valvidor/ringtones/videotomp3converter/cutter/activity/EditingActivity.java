/*
 * Loads an audio file on a background thread, draws its waveform with a start and an end marker
 * bounding a selection, plays that selection and cuts it into a new mp3. Selection and scroll
 * positions are kept as waveform pixels at the current zoom (startPos, endPos, maxPos, offset) and
 * converted to milliseconds or seconds through WaveformView only when playing or saving.
 * updateDisplay is the hub: marker and waveform callbacks change the positions and call it, it
 * eases or flings the scroll offset, moves the play cursor and lays out the markers, and
 * onWaveformDraw calls it again while motion remains. Saving turns the marker fractions into
 * microsecond times on a Track, AudioCutter writes the cut into the temp folder, and the result is
 * renamed into the output folder before the preview screen opens.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import ae.AudioSource;
import ae.FileAudioSource;
import ae.SilenceSource;

import ads.AdViewLoader;
import ads2.AdCallback;

import app.ringtone.util.AppStorage;
import app.ringtone.util.CrashHandler;
import util.audioFileInfo;

import player.AudioPlayer;

import model.Track;

import zd.AudioCutter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.view.MarkerView;
import valvidor.ringtones.videotomp3converter.cutter.view.WaveformView;

/**
 * Receives marker and waveform callbacks on the UI thread; the loader thread writes soundFile and
 * player and hands its result back through handler.
 */
public class EditingActivity extends BaseActivity implements
        MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * Time of the last waveform touch-down; onWaveformTouchEnd treats touches shorter than 300 ms
     * as taps.
     */
    private long touchDownTime;
    /**
     * Display density from setupViews; it scales the marker insets and offsets and is passed to
     * the waveform view.
     */
    private float density;
    /**
     * Pixel distance between a marker's position and its drawn edge, used when placing the marker
     * views in updateDisplay.
     */
    private int startMarkerInset;
    private int endMarkerInset;
    private int markerTopOffset;
    private int markerBottomOffset;
    private Thread loadThread;
    private Thread backgroundThread;
    private long lastProgressTime;
    /**
     * Returned by the load progress listener, so setting it false makes the loader stop; onDestroy
     * clears it before joining the thread.
     */
    private boolean keepLoading;
    /**
     * Set only by the progress dialog's cancel listener; when loading stops with this set, the
     * activity finishes.
     */
    private boolean loadCancelled;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    String TAG = "EditingActivity";
    private String inputPath;
    private File inputFile;
    String displayName;
    private String title;
    private String artist;

    private WaveformView waveformView;
    TextView txtSoundName;

    ImageView imgPlayButton;

    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView infoView;
    private String infoCaption = "";

    /**
     * Decoded audio from AppStorage.loadFile, assigned on the loader thread and null until loading
     * succeeds.
     */
    private AppStorage soundFile;

    private String errorMessage;

    private float playbackSpeed = 1.0f;
    private ImageButton replayButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    Button saveButton;

    TextView zoomInView;

    TextView zoomOutView;

    /**
     * Set by onMarkerDraggedLeft and onMarkerDraggedRight, cleared on focus and key-up; while set,
     * onWaveformDraw does not keep easing the offset.
     */
    private boolean markerDragged;
    /**
     * Measured waveform width, refreshed in every onWaveformDraw; it stays 0 before the first
     * draw, so centring on a marker uses a half-width of 0.
     */
    private int width;
    /**
     * Selection bounds and track length in waveform pixels; clampPosition keeps drag results
     * within 0..maxPos.
     */
    private int endPos;
    private int startPos;
    private int maxPos;
    private boolean startMarkerVisible;
    private boolean endMarkerVisible;
    /**
     * Last marker positions copied by progressRunnable; -1 means nothing has been copied since
     * loading or setup.
     */
    private int prevStartPos;
    private int prevEndPos;
    /**
     * offset is the pixel shown at the waveform's left edge; targetOffset is where updateDisplay
     * eases it toward a step at a time.
     */
    private int offset;
    private int targetOffset;
    private boolean touchDragging;
    /**
     * Touch-down x of the current marker or waveform drag; later x values are measured against it.
     */
    private float touchStart;
    private int touchInitialOffset;
    /**
     * Fling speed in pixels per second; updateDisplay turns it into per-frame steps and decays it
     * to zero.
     */
    private int flingVelocity;
    /**
     * Bounds of the current playback in milliseconds; updateDisplay stops playback once the
     * position reaches playEndMs.
     */
    private int playStartMs;
    private int playEndMs;
    private Handler handler;
    private boolean playing;
    private AudioPlayer player = null;
    private int touchInitialStartPos;
    private int touchInitialEndPos;
    private AudioCutter audioCutter = null;
    private List<Track> tracks = new ArrayList<Track>();

    Uri ringtoneUri;
    String pendingFilePath;
    /**
     * Playback position saved by the play button's pause; -1 means the next press starts at the
     * start marker instead of resuming.
     */
    int pausedAt = -1;
    boolean unusedFlag = false;
    File tempFile;
    String outputFileName;
    /**
     * Copied from the CHECK_FROM extra and used by adCallback to choose the TITLE passed to the
     * preview.
     */
    String checkFrom;


    /**
     * Blocks the calling thread until the given thread ends; an interrupt ends the wait early and
     * is ignored.
     */
    private void joinThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Shows pause while playing and play otherwise, with a matching content description.
     */
    private void updatePlayButton() {
        if (playing) {
            imgPlayButton.setImageResource(R.drawable.new_ic_pause);
            imgPlayButton.setContentDescription(getResources().getText(R.string.pause));
        } else {
            imgPlayButton.setImageResource(R.drawable.new_ic_play);
            imgPlayButton.setContentDescription(getResources().getText(R.string.play));

        }
    }

    /**
     * Runs on the UI thread, posted by the loader once the file is decoded, and resets scroll,
     * fling and drag state for the new waveform.
     */
    private void finishLoading() {
        waveformView.setSoundFile(soundFile);
        waveformView.setDensity(density);
        maxPos = waveformView.getMaxPos();
        Log.e("maxposs", String.valueOf(maxPos));
        prevStartPos = -1;
        prevEndPos = -1;
        touchDragging = false;
        offset = 0;
        targetOffset = 0;
        flingVelocity = 0;
        // Places the markers at 0 s and 5 s, so a clip shorter than 5 s needs the clamp below:
        // with maxPos 300 and 5 s mapping to pixel 450, endPos becomes 300.
        setDefaultMarkers();

        if (endPos > maxPos) {
            endPos = maxPos;
        }

        // The length term converts maxPos - 0.5, which the int cast truncates to maxPos - 1 (300
        // gives 299).
        infoCaption = soundFile.getFormatName() + ", " +
                soundFile.getSampleRate() + " Hz, " +
                soundFile.getBitrate() + " kbps, " +
                formatPixelTime((int) (maxPos - 0.5)) + " " +
                getResources().getString(R.string.time_seconds);
        Log.e("TagCaption","cap : "+infoCaption);
        infoView.setText(infoCaption);
        updateDisplay();
    }

    /**
     * Formats seconds with two rounded decimals: 3.456 gives lead 3 and fraction (int)(45.6 + 0.5)
     * = 46, so "3.46"; 1.05 gives fraction 5, padded to "1.05".
     */
    private String formatSeconds(double time) {
        int lead = (int) time;
        int fraction = (int) (100 * (time - lead) + 0.5);
        // A fraction that rounds up to 100 carries into the whole part: 2.999 gives (int)(99.9 +
        // 0.5) = 100, so lead 3, fraction 0 and "3.00".
        if (fraction >= 100) {
            lead++;
            fraction -= 100;
            if (fraction < 10) {
                fraction *= 10;
            }
        }
        return fraction < 10 ? lead + ".0" + fraction : lead + "." + fraction;
    }

    /**
     * Returns an empty string until the waveform view has a sound file and can convert pixels.
     */
    private String formatPixelTime(int pixels) {
        if (waveformView != null && waveformView.isInitialized()) {
            return formatSeconds(waveformView.pixelsToSeconds(pixels));
        }
        return "";
    }

    /**
     * Pauses rather than releases the player and leaves pausedAt unchanged; setPlayback(-1)
     * removes the play cursor.
     */
    private synchronized void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        waveformView.setPlayback(-1);
        playing = false;
        updatePlayButton();
    }

    /**
     * Runs after a configuration change, once setupViews has rebuilt the views; it focuses the
     * start marker so the view scrolls to it before the saved zoom is reapplied.
     */
    private void restoreZoom(int zoomLevel) {
        startMarker.requestFocus();
        onMarkerFocus(startMarker);
        waveformView.setZoomLevel(zoomLevel);
        waveformView.setDensity(density);
        updateDisplay();
    }

    private void onErrorDialogOk(DialogInterface dialog, int whichButton) {
        finish();
    }

    private void showError(Exception e, int messageResourceId) {
        showResultDialog(e, getResources().getText(messageResourceId));
    }

    /**
     * A non-null exception picks the error title and sets RESULT_CANCELED; either way the dialog
     * cannot be dismissed except through OK, which finishes the activity.
     */
    private void showResultDialog(final Exception finalException, CharSequence message) {
        CharSequence title;
        if (finalException != null) {
            title = getResources().getText(R.string.save_error);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.success);
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> onErrorDialogOk(dialog, whichButton))
                .setCancelable(false)
                .show();
    }

    private void prepareEditing() {

    }

    /**
     * Reads title and artist for the display name, shows a progress dialog and decodes the file on
     * loadThread; all UI work the loader triggers is posted back to the UI thread.
     */
    private void loadSoundFile() {

        inputFile = new File(inputPath);

        // Loading the sound file can take time. Spin up a progress dialog
        // to make it clear to the user that we're busy.
        audioFileInfo audioFileInfo = new audioFileInfo(EditingActivity.this, inputPath);
        title = audioFileInfo.title;
        artist = audioFileInfo.artist;

        // An empty or null artist leaves the title alone, so "Song" with artist "Band" reads "Song
        // - Band", and without an artist just "Song".
        if (artist != null && artist.length() > 0) {
            displayName = title + " - " + artist;
        } else {
            displayName = title;
        }

        setToolbarTitle(getString(R.string.ringtone_maker));

        // Seeds the throttle clock so the first progress update waits more than 100 ms after
        // loading starts.
        lastProgressTime = AppStorage.getTimeMillis();
        keepLoading = true;
        loadCancelled = false;

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.progress_dialog_loading);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                keepLoading = false;
                loadCancelled = true;
            }
        });

        progressDialog.show();

        // Called from the loader thread; updates the dialog at most once every 100 ms and returns
        // keepLoading so the load stops once it turns false.
        AppStorage.ProgressListener listener = new AppStorage.ProgressListener() {
            @Override
            public boolean onProgress(double frac) {
                long currTime = AppStorage.getTimeMillis();

                if (currTime - lastProgressTime > 100) {
                    progressDialog.setProgress(
                            (int) (progressDialog.getMax() * frac));
                    lastProgressTime = currTime;
                }
                return keepLoading;
            }

            @Override
            public boolean onStart(int max) {
                return false;
            }
        };

        // The loader body; each exit path dismisses the progress dialog and reports back through
        // handler or runOnUiThread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {


                try {
                    soundFile = AppStorage.loadFile(inputFile.getAbsolutePath(), listener, EditingActivity.this);

                    // A null result means the file could not be decoded; the message names its
                    // extension, taken as the text after the last dot.
                    if (soundFile == null) {
                        progressDialog.dismiss();
                        // "clip.xyz" splits into ["clip", "xyz"] and reports "xyz"; a name without
                        // a dot gives one piece and the no-extension message.
                        String[] components = inputFile.getName().toLowerCase().split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(
                                    R.string.no_extension_error);
                        } else {
                            err = getResources().getString(
                                    R.string.bad_extension_error) + " " +
                                    components[components.length - 1];
                        }
                        final String finalErr = err;
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                showResultDialog(new Exception(), finalErr);
                            }
                        };
                        handler.post(runnable);
                        return;
                    }

                    prepareEditing();
                    player = new AudioPlayer(soundFile,playbackSpeed);

                } catch (final Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    errorMessage = e.toString();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorMessage = getResources().getString(R.string.song_not_exist);
                            infoView.setText(errorMessage);
                        }
                    });

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            Log.e("TAGPLAYMUSIC", "File not avail....." + e.getMessage());
                            showResultDialog(e, getResources().getText(R.string.read_error));

                        }
                    };
                    handler.post(runnable);

                    return;
                }
                // Only a load that ran to the end with keepLoading still true builds the waveform;
                // a stopped load finishes the activity only if the dialog was cancelled.
                progressDialog.dismiss();
                if (keepLoading) {
                    Runnable runnable2 = new Runnable() {
                        @Override
                        public void run() {
                            finishLoading();
                        }
                    };
                    handler.post(runnable2);
                } else {
                    if (loadCancelled) {
                        finish();
                    }
                }
            }
        };
        // Kept in loadThread so onDestroy can wait for it after clearing keepLoading.
        loadThread = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        loadThread.start();
    }


    /**
     * Called from onCreate and again from onConfigurationChanged; it looks up the views, attaches
     * listeners and resets the marker state.
     */
    private void setupViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Marker geometry scales with density: at 2.0 the insets are 92 and 96 pixels and both
        // vertical offsets 20.
        startMarkerInset = (int) (46 * density);
        endMarkerInset = (int) (48 * density);
        markerTopOffset = (int) (10 * density);
        markerBottomOffset = (int) (10 * density);

        imgPlayButton = findViewById(R.id.imgPlayButton);
        replayButton = findViewById(R.id.imgReplayAudi);
        txtSoundName = findViewById(R.id.txt_sound_name);
        replayButton.setOnClickListener(replayClickListener);

        rewindButton = findViewById(R.id.imgRewindButton);
        rewindButton.setOnClickListener(rewindClickListener);
        forwardButton = findViewById(R.id.imgFfwdButton);
        forwardButton.setOnClickListener(forwardClickListener);

        saveButton = findViewById(R.id.appBtnsave);
        zoomInView = findViewById(R.id.txtZoomIN);
        zoomOutView = findViewById(R.id.txtZoomOut);

        zoomInView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onZoomIn();
            }
        });

        zoomOutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onZoomOut();
            }
        });

        // Toggles playback; a pause keeps the player and stores its position in pausedAt so the
        // next press resumes there instead of restarting.
        imgPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View sender) {
                Log.e("Isplaying_E", ">>>" + playing);
                Log.e("Isplaying_E", "pauseMusic >>>" + pausedAt);
                Log.e("Isplaying_E", "intStartPos >>>" + startPos);
                if (player != null && player.isPlaying()) {
                    Log.e("Isplaying_E", "if >>>");

                    playing = false;
                    pausedAt = player.getPosition();
                    player.pause();
                    imgPlayButton.setContentDescription(getResources().getText(R.string.play));
                    updatePlayButton();
                } else {
                    Log.e("Isplaying_E", "else >>>");
                    // With no saved pause position, playback starts at the start marker through
                    // startPlaybackAt.
                    if (pausedAt == -1) {
                        imgPlayButton.setImageResource(R.drawable.new_ic_pause);
                        imgPlayButton.setContentDescription(getResources().getText(R.string.pause));
                        startPlaybackAt(startPos);
                    } else {
                        // Resumes on the existing player; the end point follows the
                        // startPlaybackAt rule: a pause before the start marker plays up to it,
                        // one after the end marker plays to the end of the track, otherwise it
                        // plays to the end marker.
                        playing = true;
                        updatePlayButton();
                        playStartMs = pausedAt;
                        if (waveformView.msToPixel(pausedAt) < startPos) {
                            playEndMs = waveformView.pixelToMs(startPos);
                        } else if (waveformView.msToPixel(pausedAt) > endPos) {
                            playEndMs = waveformView.pixelToMs(maxPos);
                        } else {
                            playEndMs = waveformView.pixelToMs(endPos);
                        }

                        player.setCompletionListener(new AudioPlayer.PlaybackCompletionListener() {
                            @Override
                            public void onPlaybackComplete() {
                                stopPlayback();
                            }
                        });

                        player.seekTo(pausedAt);
                        player.start();
                        updateDisplay();

                    }
                }
            }
        });

        // onClick cannot throw checked exceptions, so an IOException from saving is rethrown
        // unchecked and reaches the crash handler installed in onCreate.
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveRingtone();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        updatePlayButton();

        waveformView = findViewById(R.id.waveform);
        waveformView.setListener(this);

        infoView = findViewById(R.id.info);
        infoView.setText(infoCaption);

        // Positions are reset before the views are reused; after a configuration change the
        // already loaded sound file is handed to a waveform view that has none.
        maxPos = 0;
        prevStartPos = -1;
        prevEndPos = -1;

        if (soundFile != null && !waveformView.hasSoundFile()) {
            waveformView.setSoundFile(soundFile);
            waveformView.setDensity(density);
            maxPos = waveformView.getMaxPos();
        }

        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        updateDisplay();
    }

    /**
     * Clears any saved pause position and restarts at the start marker, though startPlaybackAt
     * only stops playback if it is already running.
     */
    private OnClickListener replayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            pausedAt = -1;
            startPlaybackAt(startPos);
        }
    };

    /**
     * While playing, jumps back 5000 ms but not before playStartMs; when stopped, focuses the
     * start marker, which scrolls the view to it.
     */
    private OnClickListener rewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playing) {
                int newPos = player.getPosition() - 5000;
                if (newPos < playStartMs)
                    newPos = playStartMs;
                player.seekTo(newPos);
            } else {
                startMarker.requestFocus();
                onMarkerFocus(startMarker);
            }
        }
    };


    /**
     * While playing, jumps ahead 5000 ms but not past playEndMs; when stopped, focuses the end
     * marker.
     */
    private OnClickListener forwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playing) {
                int newPos = player.getPosition() + 5000;
                if (newPos > playEndMs)
                    newPos = playEndMs;
                player.seekTo(newPos);
            } else {
                endMarker.requestFocus();
                onMarkerFocus(endMarker);
            }
        }
    };

    /**
     * While playing, moves the start marker to the current playback position converted to pixels.
     */
    private OnClickListener setStartClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playing) {
                startPos = waveformView.msToPixel(player.getPosition());
                updateDisplay();
            }
        }
    };

    /**
     * While playing, moves the end marker to the playback position and then stops playback.
     */
    private OnClickListener setEndClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playing) {
                endPos = waveformView.msToPixel(player.getPosition());
                updateDisplay();
                stopPlayback();
            }
        }
    };

    /**
     * Acts as a toggle: if already playing it only stops; it does nothing if no player exists yet,
     * as before loading finishes or after it fails.
     */
    private synchronized void startPlaybackAt(int startPos) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (player == null) {
            return;
        }

        // The old player is released and a new one is built from soundFile on each start.
        player.release();
        player = null;

        prepareEditing();

        player = new AudioPlayer(soundFile,playbackSpeed);

        try {
            // The parameter shadows the field: startPos is the pixel to play from, this.startPos
            // the start marker.
            playStartMs = waveformView.pixelToMs(startPos);

            // With markers at 100 and 400, starting at pixel 50 plays to 100, starting at 500
            // plays to maxPos, and starting at 200 plays to 400.
            if (startPos < this.startPos) {
                playEndMs = waveformView.pixelToMs(this.startPos);
            } else if (startPos > this.endPos) {
                playEndMs =
                        waveformView.pixelToMs(maxPos);
            } else {
                playEndMs =
                        waveformView.pixelToMs(endPos);
            }

            player.setCompletionListener(new AudioPlayer.PlaybackCompletionListener() {
                @Override
                public void onPlaybackComplete() {
                    stopPlayback();
                }
            });

            // playing is set before seeking and starting so the updateDisplay call below already
            // moves the play cursor.
            playing = true;
            player.seekTo(playStartMs);
            player.start();
            updateDisplay();
            updatePlayButton();
            MyApplication.getInstance().adsHelper.logEvent("EditorActivity", "Play");
        } catch (Exception e) {
            showError(e, R.string.play_error);
            return;
        }
    }

    /**
     * Builds a single Track covering the selection and hands it to cutAudio.
     */
    public void saveRingtone() throws IOException {
        prepareEditing();

        // The metadata duration is in milliseconds; multiplying by 1000 gives microseconds, so
        // "30000" becomes 30,000,000.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(inputPath);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long duration = Integer.parseInt(durationStr) * 1000L;
        mmr.release();

        System.out.println("mWaveformView.getStart()=" + waveformView.getStart());
        System.out.println("mWaveformView.getEnd()=" + waveformView.getEnd());
        System.out.println("mWaveformView.maxPos()=" + waveformView.getMaxPos());
        System.out.println("mWaveformView.getOffset()=" + waveformView.getOffset());

        double startTime = waveformView.pixelsToSeconds(startPos);
        double endTime = waveformView.pixelsToSeconds(endPos);
        int startFrame = waveformView.secondsToFrames(startTime);
        int endFrame = waveformView.secondsToFrames(endTime);
        System.out.println("startTime=" + startTime);
        System.out.println("endTime=" + endTime);
        System.out.println("startFrame=" + startFrame);
        System.out.println("endFrame=" + endFrame);
        System.out.println("durationq=" + (int) (endTime - startTime + 0.5));
        // The fractions come from the waveform view's own start and end over its maxPos, and the
        // *100 and /100 cancel: a start of 150 with maxPos 600 gives 0.25.
        float start = (waveformView.getStart() * 100f / waveformView.getMaxPos()) / 100f;
        System.out.println("start=" + start);
        float end = (waveformView.getEnd() * 100f / waveformView.getMaxPos()) / 100f;
        System.out.println("end=" + end);
        Log.e("saassaads", "start >>>" + start);
        Log.e("saassaads", "end >>>" + end);
        Log.e("saassaads", "hWaveformView start >>>" + waveformView.getStart());
        Log.e("saassaads", "hWaveformView end >>>" + waveformView.getEnd());
        Log.e("saassaads", "hWaveformView maxPos >>>" + waveformView.getMaxPos());

        // Clearing first leaves exactly one track, so the cut always covers the current selection
        // only.
        tracks.clear();
        Track track = new Track();
        track.path = inputPath;
        track.duration = duration;
        // Fractions times the microsecond duration: 0.25 of 30,000,000 gives a start time of
        // 7,500,000.
        track.startTime = (long) ((track.duration) * (start));
        track.endTime = (long) ((track.duration) * (end));
        tracks.add(track);

        cutAudio();
    }

    /**
     * Stops playback, then writes the selection through AudioCutter into the temp folder; the
     * listener moves the file to the output folder on completion.
     */
    private void cutAudio() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
        if (playing) {
            stopPlayback();
        }
        Log.e("TagSaveNew", "start : " + startPos + " End : " + endPos);
        // The selection must span at least 100 waveform pixels; a shorter one only shows a toast.
        if (endPos - startPos >= 100) {
            Log.e("TagSaveNew", "if : ");
            saveButton.setEnabled(false);
            // The output name is the sound name text plus the timestamp, as
            // "Song_20240101_120000.mp3"; an empty name keeps the previous outputFileName.
            if (txtSoundName.getText().toString() != null && !txtSoundName.getText().toString().equals("")) {
                outputFileName = txtSoundName.getText().toString() + "_" + timeStamp + ".mp3";
            }
            if (!AppStorage.getOutputDir().exists()) {
                AppStorage.getOutputDir().mkdirs();
            }
            if (!AppStorage.getTempDir().exists()) {
                AppStorage.getTempDir().mkdirs();
            }
            File outputDir = AppStorage.getOutputDir();
            File outputFile = new File(outputDir, outputFileName);
            // An existing file of the same name stops the save with a toast instead of being
            // overwritten.
            if (outputFile.exists()) {
                Toast.makeText(this, getString(R.string.exist), Toast.LENGTH_LONG).show();
                return;
            }
            if (!AppStorage.getTempDir().exists()) {
                AppStorage.getTempDir().mkdirs();
            }
            // The cut is written to the temp folder first and moved to the output folder when done
            tempFile = new File(AppStorage.getTempDir(), outputFileName);
            ProgressDialog cutProgressDialog = new ProgressDialog(this);
            cutProgressDialog.setMessage(getResources().getString(R.string.cutting_audio));
            cutProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            cutProgressDialog.setCancelable(false);
            cutProgressDialog.setIndeterminate(false);
            cutProgressDialog.setProgress(0);
            try {
                // Removes any leftover temp file of the same name before the cutter writes to it.
                tempFile.delete();
                audioCutter = new AudioCutter(tempFile.getAbsolutePath());
                for (Track track : tracks) {
                    String path = track.path;
                    AudioSource input;
                    // A track with a path is decoded between its startTime and endTime; a track
                    // without one adds a SilenceSource.
                    if (path != null) {
                        FileAudioSource fileInput = new FileAudioSource(path, null);
                        input = fileInput;
                        fileInput.setStartOffset(track.startOffset);
                        fileInput.setDecoderStart(track.startTime);
                        fileInput.setDecoderEnd(track.endTime);
                        Log.e("saassaads", "longStartTime end >>>" + track.startTime);
                        Log.e("saassaads", "longEndTime maxPos >>>" + track.endTime);
                    } else {
                        input = new SilenceSource(5000000L);
                    }
                    Log.d("TagCheck", "audioInput->" + new Gson().toJson(input));
                    audioCutter.addInput(input);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioCutter.setMode(AudioCutter.CutMode.SEQUENTIAL);
            // The cutter reports progress and completion from its own callbacks; each one hops to
            // the UI thread because it touches the dialog, toasts and the save button.
            audioCutter.setListener(new AudioCutter.CutProgressListener() {
                private void onCutFinished(File targetFile, ProgressDialog dialog) {
                    // A successful rename moves the cut from the temp folder into the output
                    // folder; failure deletes the temp file and shows an error toast.
                    boolean renamed = tempFile.renameTo(targetFile);
                    saveButton.setEnabled(true);
                    if (renamed) {
                        dialog.setProgress(100);
                        dialog.dismiss();
                        Toast.makeText(EditingActivity.this,
                                EditingActivity.this.getResources().getString(R.string.save_success),
                                Toast.LENGTH_SHORT).show();
                        // savedFile must be set before the interstitial is shown, because
                        // adCallback.onClosed reads it to open the preview.
                        savedFile = targetFile;
                        MyApplication.getInstance().finalResultAction = adCallback;
                        MyApplication.getInstance().showFinalResultInterstitial(EditingActivity.this);
                    } else {
                        Log.e(TAG, "else.... ");
                        dialog.dismiss();
                        tempFile.delete();
                        Toast.makeText(EditingActivity.this,
                                EditingActivity.this.getString(R.string.save_error),
                                Toast.LENGTH_LONG).show();
                    }
                }

                private void updateProgress(ProgressDialog dialog, double fraction) {
                    // Scales the cutter's 0..1 fraction to the dialog's 0..100 range: 0.42 shows
                    // 42.
                    dialog.setProgress((int) (fraction * 100.0));
                }

                @Override
                public void onProgress(double fraction) {
                    runOnUiThread(() -> updateProgress(cutProgressDialog, fraction));
                }

                @Override
                public void onComplete() {
                    runOnUiThread(() -> onCutFinished(outputFile, cutProgressDialog));
                }
            });
            // The dialog is only shown once prepare and start succeed; an IOException releases the
            // cutter without showing it.
            try {
                audioCutter.prepare();
                audioCutter.start();
                cutProgressDialog.show();
            } catch (IOException e) {
                audioCutter.release();
            }
        } else {
            Log.e("TagSaveNew", "else : ");
            Toast.makeText(this, "Please select atleast 1 sec", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMarkerFocus(MarkerView marker) {
        markerDragged = false;
        if (marker == startMarker) {
            setOffsetForStartMarker();
        } else {
            setOffsetForEndMarker();
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateDisplay();
            }
        };
        handler.postDelayed(runnable, 100);
    }

    @Override
    public void onMarkerDraw() {
    }

    @Override
    public void onMarkerTouchStart(MarkerView beingDragged, float x) {
        touchDragging = true;
        touchStart = x;
        touchInitialStartPos = startPos;
        touchInitialEndPos = endPos;
    }

    /**
     * Only sets the target; the offset moves there on later updateDisplay calls.
     */
    private void setOffsetForStartMarker() {
        setOffset(startPos - width / 2);
    }

    private void setOffsetForEndMarker() {
        setOffset(endPos - width / 2);
    }

    private void scrollToStartMarker() {
        scrollTo(startPos - width / 2);
    }

    private void scrollToEndMarker() {
        scrollTo(endPos - width / 2);
    }

    /**
     * Sets the target and redraws at once, starting the easing animation.
     */
    private void scrollTo(int offset) {
        setOffset(offset);
        updateDisplay();
    }

    @Override
    public void onMarkerEnter(MarkerView beingDragged) {
    }

    private void setDefaultMarkers() {
        // Selection defaults to the first five seconds at the current zoom.
        startPos = waveformView.secondsToPixels(0.0);
        endPos = waveformView.secondsToPixels(5.0);
    }

    /**
     * Ignored while a finger is down so the view does not scroll under it; otherwise the target is
     * kept within 0 and maxPos - width / 2.
     */
    private void setOffset(int offset) {
        if (touchDragging) {
            return;
        }
        this.targetOffset = offset;
        int halfWidth = width / 2;
        // With maxPos 1000 and width 400, a target of 900 becomes 800 and a target of -50 becomes
        // 0; if maxPos is under half the width the result is also 0.
        if ((this.targetOffset + halfWidth) > maxPos) {
            this.targetOffset = (maxPos - halfWidth);
        }

        if (this.targetOffset < 0) {
            this.targetOffset = 0;
        }
    }

    /**
     * Limits a pixel position to 0..maxPos; drag, zoom and scroll results pass through it.
     */
    private int clampPosition(int pos) {
        if (pos < 0) {
            return 0;
        }
        if (pos > maxPos) {
            return maxPos;
        }
        return pos;
    }

    /**
     * Central redraw, synchronized with the start and stop of playback; each invalidate leads to
     * onWaveformDraw, which calls this again while the scroll is moving or audio plays.
     */
    private synchronized void updateDisplay() {
        // While playing, the cursor follows the player and the view is asked to keep it centred.
        if (playing) {
            int now = player.getPosition();
            int playbackPixel = waveformView.msToPixel(now);
            waveformView.setPlayback(playbackPixel);
            setOffset(playbackPixel - width / 2);

            MyApplication.getInstance().adsHelper.logEvent("EditorActivity", "now===" + now);
            // Reaching playEndMs ends playback here, in addition to the player's completion
            // listener.
            if (now >= playEndMs) {
                stopPlayback();
            } else if (now >= 1000 && playEndMs == 1022) {
                stopPlayback();
            }
        }
        if (!touchDragging) {
            int offsetDelta;
            // A fling moves the offset by velocity / 30 per frame and cuts the velocity by 80 each
            // frame: 1000 moves 33 pixels and leaves 920.
            if (flingVelocity != 0) {
                offsetDelta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                offset += offsetDelta;
                // Hitting either end of the track stops the fling at that edge.
                if ((offset + width / 2) > maxPos) {
                    offset = maxPos - width / 2;
                    flingVelocity = 0;
                }

                if (offset < 0) {
                    offset = 0;
                    flingVelocity = 0;
                }
                targetOffset = offset;
            } else {
                // Without a fling the offset eases toward the target by a tenth of the gap, at
                // least one pixel: a gap of 200 moves 20, then 18, and the last 10 pixels one at a
                // time.
                offsetDelta = targetOffset - offset;
                if (offsetDelta > 10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta > 0) {
                    offsetDelta = 1;
                } else if (offsetDelta < -10) {
                    offsetDelta = offsetDelta / 10;
                } else if (offsetDelta < 0) {
                    offsetDelta = -1;
                } else {
                    offsetDelta = 0;
                }
                offset += offsetDelta;
            }
        }
        waveformView.setParameters(startPos, endPos, offset);
        waveformView.invalidate();

        startMarker.setContentDescription(
                getResources().getText(R.string.start_marker) + " " +
                        formatPixelTime(startPos));
        endMarker.setContentDescription(
                getResources().getText(R.string.end_marker) + " " +
                        formatPixelTime(endPos));

        // Screen x of the start marker; once it is entirely left of the view it is hidden with
        // alpha 0 and pinned at x 0.
        int startX = startPos - offset - startMarkerInset;
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                // Showing it again is posted to the handler rather than done inside this layout
                // pass.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            startX = 0;
        }

        // The end marker's right edge is aligned to endPos, so its width is subtracted before
        // adding its inset.
        int endX = endPos - offset - endMarker.getWidth() + endMarkerInset;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                startX,
                markerTopOffset,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        startMarker.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The end marker is placed at the bottom of the waveform, its height plus
        // markerBottomOffset above the waveform's lower edge.
        params.setMargins(
                endX,
                waveformView.getMeasuredHeight()
                        - endMarker.getHeight() - markerBottomOffset,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        endMarker.setLayoutParams(params);
    }

    @Override
    public void onMarkerDraggedLeft(MarkerView marker, int pixels) {
        markerDragged = true;
        if (marker == startMarker) {
            int previousStart = startPos;
            startPos = clampPosition(startPos - pixels);
            endPos = clampPosition(endPos - (previousStart - startPos));
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            // When both markers coincide, moving the end moves both so they stay together.
            if (endPos == startPos) {
                endPos = startPos = clampPosition(startPos - pixels);
            } else {
                endPos = clampPosition(endPos - pixels);
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public void onMarkerDraggedRight(MarkerView marker, int pixels) {
        markerDragged = true;
        if (marker == startMarker) {
            int previousStart = startPos;
            startPos += pixels;
            if (startPos > maxPos) {
                startPos = maxPos;
            }
            endPos += (startPos - previousStart);
            if (endPos > maxPos) {
                endPos = maxPos;
            }
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            endPos += pixels;
            if (endPos > maxPos) {
                endPos = maxPos;
            }
            scrollToEndMarker();
        }
        updateDisplay();
    }

    @Override
    public void onMarkerDragged(MarkerView marker, float x) {
        float dragDistance = x - touchStart;
        // Dragging the start marker moves the whole selection; dragging the end marker changes
        // only the end, which cannot pass the start.
        if (marker == startMarker) {
            startPos = clampPosition((int) (touchInitialStartPos + dragDistance));
            endPos = clampPosition((int) (touchInitialEndPos + dragDistance));
        } else {
            endPos = clampPosition((int) (touchInitialEndPos + dragDistance));
            if (endPos < startPos) {
                endPos = startPos;
            }
        }
        updateDisplay();
    }

    @Override
    public void onMarkerKeyUp() {
        markerDragged = false;
        updateDisplay();
    }

    @Override
    public void onMarkerTouchEnd(MarkerView marker) {
        touchDragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public void onWaveformDraw() {
        width = waveformView.getMeasuredWidth();
        if ((targetOffset != offset && !markerDragged) || playing ||
                flingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void onZoomIn() {
        waveformView.zoomIn();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.getMaxPos();
        offset = waveformView.getOffset();
        targetOffset = offset;
        updateDisplay();
    }

    @Override
    public void onZoomOut() {
        waveformView.zoomOut();
        startPos = waveformView.getStart();
        endPos = waveformView.getEnd();
        maxPos = waveformView.getMaxPos();
        offset = waveformView.getOffset();
        targetOffset = offset;
        updateDisplay();
    }

    @Override
    public void onWaveformTouchStart(float x) {
        touchDragging = true;
        touchStart = x;
        touchInitialOffset = offset;
        flingVelocity = 0;
        touchDownTime = AppStorage.getTimeMillis();
    }

    @Override
    public void onWaveformScroll(float x) {
        offset = clampPosition((int) (touchInitialOffset + (touchStart - x)));
        updateDisplay();
    }

    @Override
    public void onWaveformTouchEnd() {
        touchDragging = false;
        targetOffset = offset;

        long elapsedMsecs = AppStorage.getTimeMillis() - touchDownTime;
        // A touch under 300 ms is a tap on the pixel touchStart + offset.
        if (elapsedMsecs < 300) {
            if (playing) {
                int seekMs = waveformView.pixelToMs(
                        (int) (touchStart + offset));
                // While playing, a tap inside the playing range seeks there and a tap outside
                // stops playback; while stopped, it starts playback from the tapped pixel.
                if (seekMs >= playStartMs && seekMs < playEndMs) {
                    player.seekTo(seekMs);
                } else {
                    stopPlayback();
                }
            } else {
                startPlaybackAt(((int) (touchStart + offset)));
            }
        }
    }

    @Override
    public void onWaveformFling(float velocityX) {
        touchDragging = false;
        targetOffset = offset;
        // Negated so that swiping left, a negative velocity, scrolls toward later audio.
        flingVelocity = (int) (-velocityX);
        updateDisplay();
    }

    @Override
    public void onBackPressed() {
        // Sets the application-wide exit flag before the default back handling.
        MyApplication.exitRequested = true;
        super.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("Ringdroid", "EditActivity onConfigurationChanged");
        // The zoom level is read before setupViews and reapplied 500 ms later through restoreZoom.
        int zoomLevel = waveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        setupViews();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                restoreZoom(zoomLevel);
            }
        };
        handler.postDelayed(runnable, 500);
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Installed as the default handler for uncaught exceptions on every thread, including the
        // loader.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(EditingActivity.this));
        player = null;
        playing = false;
        alertDialog = null;
        progressDialog = null;
        loadThread = null;
        backgroundThread = null;
        Intent intent = getIntent();
        checkFrom = intent.getStringExtra("CHECK_FROM");
        // The uri extra holds a file path; the value "record" skips loading.
        inputPath = intent.getStringExtra("uri");
        Log.e("TagFROM", "mFilename : " + inputPath);

        soundFile = null;
        markerDragged = false;

        // The handler must exist before setupViews, because updateDisplay can post marker
        // visibility changes to it.
        handler = new Handler();
        super.initActivity(icicle, R.layout.activity_editing, false);
        // Empties the temp folder at each start so leftovers from earlier cuts are removed.
        if (AppStorage.getTempDir().exists() && AppStorage.getTempDir().isDirectory()) {
            for (String tempName : AppStorage.getTempDir().list()) {
                new File(AppStorage.getTempDir(), tempName).delete();
            }
        }
        setupViews();
        AdViewLoader.getInstance(EditingActivity.this).showBannerAd(
                findViewById(R.id.ad_view_container),"tag_for_banner_mediation_editing_activity", EditingActivity.this);
        MyApplication.getInstance().loadFinalResultInterstitial(EditingActivity.this);
        // Starts the self-reposting progressRunnable, which onDestroy removes.
        handler.postDelayed(progressRunnable, 100);

        if (!inputPath.equals("record")) {
            loadSoundFile();
        }

        // displayName is set by loadSoundFile; with the record path it has not been set.
        txtSoundName.setText(displayName);

    }

    @Override
    protected void onDestroy() {
        Log.v("Ringdroid", "EditActivity OnDestroy");
        keepLoading = false;

        joinThread(loadThread);
        joinThread(backgroundThread);
        loadThread = null;
        backgroundThread = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // A player that is playing or paused is stopped before release.
        if (player != null) {
            if (player.isPlaying() || player.isPaused()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        // Removing the runnable ends its 100 ms reposting.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Space toggles playback from the start marker, as startPlaybackAt stops if already
        // playing.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            startPlaybackAt(startPos);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reposts itself every 100 ms for the life of the activity, copying the marker positions into
     * prevStartPos and prevEndPos.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (startPos != prevStartPos) {
                prevStartPos = startPos;
            }
            if (endPos != prevEndPos) {
                prevEndPos = endPos;
            }
            handler.postDelayed(progressRunnable, 100);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        Log.e("TagIntent", "call main : " + requestCode + " code : " + resultCode);
        if (requestCode == 1) {
            Log.e("TagIntent", "in one");
            finish();
        } else if (requestCode == 22 && resultCode == RESULT_OK) {
            try {
                new File(pendingFilePath);
                ContentValues values = new ContentValues();
                values.put("custom_ringtone", ringtoneUri.toString());
                getContentResolver().update(dataIntent.getData(), values, null, null);

                Toast.makeText(this, R.string.ringtone_assing_text, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TagIntent", "Err : " + e.getMessage());
            }
        } else {
            Intent i = new Intent(EditingActivity.this, NewMainActivity.class).putExtra("DISP_RATE", "2");
            startActivity(i);
            finish();
        }

    }

    /**
     * Restores the 0 to 5 s selection, forgets the pause position and scrolls back to the start
     * before stopping playback.
     */
    public void onReset(View view) {
        setDefaultMarkers();
        pausedAt = -1;
        targetOffset = 0;
        updateDisplay();
        stopPlayback();
    }

    /**
     * Once the final-result ad is closed, or none is shown, the saved file is shown in the preview
     * screen. A "3" in CHECK_FROM is passed on as TITLE "3"; anything else becomes "2".
     */
    public AdCallback adCallback = new AdCallback() {
        @Override
        public void onClosed() {
            Intent intent = new Intent(EditingActivity.this, SongPreviewActivity.class);
            intent.putExtra("F_PATH", savedFile.getAbsolutePath());

            if (checkFrom != null && checkFrom.equalsIgnoreCase("3")) {
                intent.putExtra("TITLE", "3");
            } else {
                intent.putExtra("TITLE", "2");
            }
            Log.e("TagSaveNew", "Success redirect : " + savedFile.getAbsolutePath());

            startActivity(intent);
            finish();

        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onOpened() {

        }

        @Override
        public void onLoaded() {

        }
    };

    /**
     * Set when a cut is renamed into the output folder; adCallback passes its path to the preview
     * screen.
     */
    File savedFile;

}
