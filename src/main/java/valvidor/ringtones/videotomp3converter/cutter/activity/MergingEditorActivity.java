/*
 * Lets the user pick a range of one audio file on a scrollable, zoomable waveform, play it back,
 * and save that range as a new file for the merger screen. onCreate reads the input path and an
 * optional edit-mode range from the intent, builds the views, and then decodes the file on a
 * background thread; the result is posted back to the main thread through the shared handler.
 * Marker and waveform callbacks change startPos, endPos and offset, all in waveform pixels, and
 * each change ends in updateUi, which redraws the waveform and lays out both markers. onSave turns
 * the pixel range into a timed track, cutAudio writes it through the cutter, and finishSave starts
 * MergerActivity with the range so the entry can be edited again.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import ae.AudioSource;
import ae.FileAudioSource;
import ae.SilenceSource;

import ads.AdViewLoader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import app.ringtone.util.AppStorage;
import app.ringtone.util.CrashHandler;
import util.audioFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import player.AudioPlayer;
import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.view.MarkerView;
import valvidor.ringtones.videotomp3converter.cutter.view.WaveformView;

import model.Track;
import zd.AudioCutter;

/**
 * Listens to both marker views and the waveform view, so every touch, drag, key and draw event
 * from them arrives in the callbacks below and becomes a change to the shared position fields.
 */
public class MergingEditorActivity extends BaseActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    /**
     * Background thread that decodes the input file; onDestroy joins it before the player is
     * released.
     */
    private Thread loadThread;
    private Thread saveThread;
    TextView infoNameText, zoomInText, zoomOutText;
    ImageView playButton;
    Button saveButton;
    ImageButton replayButton, rewindButton, ffwdButton;
    /**
     * loadActive is returned by the loader's progress callback, and false asks the decode to stop.
     * loadCancelled marks a user cancel, so the loader thread finishes the activity instead of
     * showing the waveform.
     */
    private boolean loadActive;
    private boolean loadCancelled;
    private ProgressDialog loadingDialog;
    private AlertDialog alertDialog;
    /**
     * Decoded audio, assigned by the loader thread and null until a load succeeds; the waveform
     * and every new AudioPlayer are built from it.
     */
    private AppStorage soundFile;
    private File inputFile;
    String inputPath;
    private WaveformView waveform;
    private MarkerView startMarker, endMarker;
    private TextView infoText;
    private String durationInfo = "";
    /**
     * Positions in waveform pixels at the current zoom: maxPos is the full waveform width,
     * startPos and endPos are the selection edges, and the paddings and margins are pixel shifts
     * for placing the marker views, scaled by density in initViews.
     */
    private int maxPos, startPos, endPos, startMarkerPadding, endMarkerPadding, markerTopMargin, markerBottomMargin;
    /**
     * The visible flags record the alpha last given to each marker, so updateUi changes it only on
     * a transition. scrolling is true while a finger is down on the waveform or a marker; it
     * blocks setOffset and the offset animation.
     */
    private boolean startMarkerVisible, endMarkerVisible, markerDragging, scrolling;
    /**
     * viewWidth is the waveform's measured width, refreshed on each draw. offset is the pixel at
     * the view's left edge and targetOffset the pixel updateUi eases toward. playbackStart and
     * playbackEnd are in milliseconds.
     */
    private int viewWidth, offset, targetOffset, flingVelocity, playbackStart, playbackEnd;
    private int prevStartPos, prevEndPos;
    /**
     * Captured when a touch starts, so drags and scrolls are computed from the touch-down state
     * instead of being accumulated step by step.
     */
    private int dragStartStartPos, dragStartEndPos, scrollStartOffset;
    private long touchDownTime;
    private float dragStartX;
    /**
     * density converts dp to pixels. playbackSpeed is passed to every AudioPlayer and forwarded to
     * the merger; in edit mode it comes from the intent.
     */
    private float density, playbackSpeed = 1.0f;
    private Handler handler;
    private boolean playing;
    private AudioPlayer player;
    private String errorMessage;
    String title, artist, displayName;
    private long lastProgressTime;
    private AudioCutter cutter = null;//Audio Cutter objct
    private List<Track> tracks = new ArrayList<>();//LIST OF AUDIO TRACKS
    /**
     * Edit-mode range in ms and scroll offset read from the intent; applyEditSettings turns the
     * range into pixels once the waveform exists.
     */
    int initialStartPos, initialEndPos, initialOffset;
    private boolean editMode = false;
    /**
     * File that the saved result supersedes; finishSave deletes it after a successful save when it
     * is not empty.
     */
    String oldPath = "";


    /**
     * This method returns the format in which a time value should be displayed in the UI.
     */
    private String formatTime(double seconds) {
        // Rounds the fraction to hundredths. For example, 7.25 gives (int)(25.0 + 0.5) = 25 cents
        // and is shown as 7.25.
        int cents = (int) (100.0 * (seconds - (int) seconds) + 0.5);
        // A fraction of about .995 or more rounds to 100 cents, which carries into the whole
        // seconds. For example, 3.996 gives 100 cents, then 4 seconds and 0 cents, shown as 4.00.
        if (cents >= 100) {
            seconds++;
            cents -= 100;
            if (cents < 10) cents *= 10;
        }
        // One-digit cents are padded with a zero, so 5 cents shows as .05 and not as .5.
        if (cents < 10) {
            return (int) seconds + ".0" + cents;
        } else {
            return (int) seconds + "." + cents;
        }
    }

    /**
     * Formats a waveform pixel position as seconds, or returns an empty string when no sound file is loaded.
     */
    private String formatPosition(int pos) {
        if (waveform != null && waveform.hasSoundFile()) {
            return formatTime(waveform.pixelsToSeconds(pos));
        } else {
            return "";
        }
    }

    /**
     * Player position in ms where playback was paused, or -1 when the next play should start from
     * the start marker.
     */
    int pausedPosition = -1;

    /**
     * Replay button: forgets any pause point and plays from the start marker. If something is
     * already playing, startPlayback only stops it.
     */
    private View.OnClickListener playStartListener = new View.OnClickListener() {
        public void onClick(View sender) {
            pausedPosition = -1;
            startPlayback(startPos);
        }
    };

    /**
     * While playing, jumps back 5000 ms but not before the window start. When stopped, it focuses
     * the start marker, which scrolls the view to it.
     */
    private View.OnClickListener rewindListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                int newPos = player.getPosition() - 5000;
                if (newPos < playbackStart) newPos = playbackStart;
                player.seekTo(newPos);
            } else {
                startMarker.requestFocus();
                onMarkerFocus(startMarker);
            }
        }
    };

    /**
     * While playing, jumps ahead 5000 ms, capped at the window end. When stopped, it focuses the
     * end marker and scrolls to it.
     */
    private View.OnClickListener ffwdListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                int newPos = 5000 + player.getPosition();
                if (newPos > playbackEnd) newPos = playbackEnd;
                player.seekTo(newPos);
            } else {
                endMarker.requestFocus();
                onMarkerFocus(endMarker);
            }
        }
    };

    /**
     * Moves the start marker to the current playback position, converted from ms to pixels; does
     * nothing when stopped.
     */
    private View.OnClickListener setStartListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                startPos = waveform.msToPixel(player.getPosition());
                updateUi();
            }
        }
    };

    /**
     * Moves the end marker to the current playback position and then stops playback, so the new
     * end is where listening ended.
     */
    private View.OnClickListener setEndListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (playing) {
                endPos = waveform.msToPixel(player.getPosition());
                updateUi();
                stopPlayback();
            }
        }
    };

    /**
     * Blocks the calling thread until the given thread ends; an interrupt ends the wait early and
     * is ignored.
     */
    private void joinThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise, each with a matching
     * accessibility description.
     */
    private void updatePlayButton() {
        if (playing) {
            playButton.setImageResource(R.drawable.new_ic_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(R.drawable.new_ic_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }


    /**
     * Runs on the main thread after a successful load. It binds the decoded audio to the waveform,
     * resets scrolling and any fling, places the default or edit-mode markers, and fills the info
     * line.
     */
    private void onSoundFileLoaded() {
        waveform.setSoundFile(soundFile);
        waveform.setDensity(density);
        maxPos = waveform.getMaxPos();
        prevStartPos = -1;
        prevEndPos = -1;
        scrolling = false;
        offset = 0;
        targetOffset = 0;
        flingVelocity = 0;
        // The default markers are set first; in edit mode applyEditSettings then replaces them
        // with the stored range.
        setDefaultMarkers();
        if (editMode) applyEditSettings();

        // The selection is cut back to the file's length for shorter audio.
        if (endPos > maxPos) endPos = maxPos;
        // The info line joins format, sample rate, bitrate and the full length, which is formatted
        // from maxPos in seconds.
        durationInfo = soundFile.getFormatName() + ", "
                + soundFile.getSampleRate() + " Hz, "
                + soundFile.getBitrate() + " kbps, "
                + formatPosition(maxPos)
                + " " + getResources().getString(R.string.time_seconds);
        infoText.setText(durationInfo);
        updateUi();
    }

    /**
     * Restores the zoom level saved before the views were re-created.
     */
    private void restoreZoom(int zoomLevel) {
        // Focusing the start marker first sets the scroll target to it, before the saved zoom
        // level is applied.
        startMarker.requestFocus();
        onMarkerFocus(startMarker);
        waveform.setZoomLevel(zoomLevel);
        waveform.setDensity(density);
        updateUi();
    }

    /**
     * Every result dialog, success or error, closes the editor when OK is pressed.
     */
    private void onDialogOk(DialogInterface dialog, int id) {
        finish();
    }

    /**
     * Reads title and artist for the display name, shows a non-cancelable progress dialog, and
     * decodes the file on loadThread. Progress and the final result come back through the listener
     * and the handler.
     */
    private void loadSoundFile() {
        inputFile = new File(inputPath);
        audioFileInfo audioFileInfo = new audioFileInfo(this, inputPath);
        title = audioFileInfo.title;
        artist = audioFileInfo.artist;
        // The display name is the title, with " - " and the artist appended when an artist is
        // known.
        displayName = title;
        if (artist != null && artist.length() > 0) {
            displayName += " - " + artist;
        }
        setToolbarTitle(getString(R.string.ringtone_maker));
        // Starting the throttle clock here means the first progress update waits at least 100 ms.
        lastProgressTime = AppStorage.getTimeMillis();
        loadActive = true;
        loadCancelled = false;
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingDialog.setTitle(R.string.progress_dialog_loading);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                loadActive = false;
                loadCancelled = true;
            }
        });
        loadingDialog.show();

        // Called from the decoding thread. Dialog updates are throttled to one per 100 ms, and
        // returning loadActive lets onDestroy stop the decode.
        final AppStorage.ProgressListener progressListener = new AppStorage.ProgressListener() {

            @Override
            public boolean onProgress(double fractionComplete) {
                long now = AppStorage.getTimeMillis();
                if (now - lastProgressTime > 100) {
                    // fractionComplete runs from 0 to 1 and is scaled to the dialog maximum; for
                    // example, 0.42 of the default maximum of 100 sets 42.
                    loadingDialog.setProgress((int) (loadingDialog.getMax() * fractionComplete));
                    lastProgressTime = now;
                }
                return loadActive;
            }

            @Override
            public boolean onStart(int progress) {
                return false;
            }
        };

        loadThread = new Thread() {
            public void run() {
                try {
                    // Runs on loadThread. A null result means the file could not be decoded, and
                    // the error text is then chosen from the file name's last extension.
                    soundFile = AppStorage.loadFile(inputFile.getAbsolutePath(), progressListener, MergingEditorActivity.this);
                    if (soundFile == null) {
                        loadingDialog.dismiss();
                        // For example, "clip.final.xyz" splits into three parts and the message
                        // names "xyz"; a name without a dot gives one part and the no-extension
                        // message.
                        String name = inputFile.getName().toLowerCase();
                        String[] components = name.split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(R.string.no_extension_error);
                        } else {
                            err = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        final String finalErr = err;
                        // Dialogs have to be shown on the main thread, so the error is posted
                        // through the handler.
                        Runnable runnable = () -> showLoadError(finalErr);
                        handler.post(runnable);
                        return;
                    }
                    resetLoadState();
                    // The player is created here on the loader thread, before onSoundFileLoaded
                    // runs; startPlayback returns early until this assignment happens.
                    player = new AudioPlayer(soundFile, playbackSpeed);
                } catch (final Exception e) {
                    // Any exception while loading puts the not-found message in the info line and
                    // shows a read-error dialog whose OK finishes the activity.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    errorMessage = e.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            errorMessage = getResources().getString(R.string.song_not_exist);
                            infoText.setText(errorMessage);
                        }
                    });
                    Runnable runnable = new Runnable() {
                        public void run() {
                            showResultDialog(e, getResources().getText(R.string.read_error));
                        }
                    };
                    handler.post(runnable);
                    return;
                }
                // After a load the waveform is set up only if loading was not stopped in the
                // meantime; after a user cancel the activity finishes instead.
                loadingDialog.dismiss();
                if (loadActive) {
                    Runnable runnable = new Runnable() {
                        public void run() {
                            onSoundFileLoaded();
                        }
                    };
                    handler.post(runnable);
                } else if (loadCancelled) {
                    finish();
                }
            }

            // Passes a non-null exception, so showResultDialog uses the error title and sets a
            // cancelled result.
            private void showLoadError(final String finalErr) {
                showResultDialog(new Exception(), finalErr);
            }
        };
        loadThread.start();
    }

    /**
     * Binds the views and listeners and reads the screen density. It runs in onCreate and again
     * after a configuration change, so soundFile may already be loaded when it runs.
     */
    private void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // Paddings and margins are given in dp and scaled to pixels; updateUi uses them to shift
        // each marker view away from its selection edge.
        startMarkerPadding = (int) (46 * density);
        endMarkerPadding = (int) (48 * density);
        markerTopMargin = (int) (10 * density);
        markerBottomMargin = (int) (10 * density);

        playButton = findViewById(R.id.imgPlayButton);
        saveButton = findViewById(R.id.appBtnsave);
        replayButton = findViewById(R.id.imgReplayAudi);
        zoomInText = findViewById(R.id.txtZoomIN);
        zoomOutText = findViewById(R.id.txtZoomOut);
        zoomInText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onZoomIn();
            }
        });

        zoomOutText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onZoomOut();
            }
        });

        replayButton.setOnClickListener(playStartListener);
        // Toggles between pause and resume. A pause stores the position in pausedPosition, and the
        // next click resumes from there instead of restarting at the start marker.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("Isplaying_E", ">>>" + playing);
                Log.e("Isplaying_E", "pauseMusic >>>" + pausedPosition);
                Log.e("Isplaying_E", "intStartPos >>>" + startPos);
                if (player != null && player.isPlaying()) {
                    Log.e("Isplaying_E", "if >>>");
                    playing = false;
                    // The position is read before pausing, so a resume can seek back to exactly
                    // this point.
                    pausedPosition = player.getPosition();
                    player.pause();
                    playButton.setContentDescription(getResources().getText(R.string.play));
                    updatePlayButton();
                } else {
                    Log.e("Isplaying_E", "else >>>");
                    if (pausedPosition == -1) {
                        playButton.setImageResource(R.drawable.new_ic_pause);
                        playButton.setContentDescription(getResources().getText(R.string.pause));
                        startPlayback(startPos);
                    } else {
                        playing = true;
                        updatePlayButton();
                        // Resuming after a pause: the playback window ends at the start marker,
                        // the end marker or the end of the file, depending on where the paused
                        // position falls. The paused position is in ms, the markers in pixels.
                        playbackStart = pausedPosition;
                        if (waveform.msToPixel(pausedPosition) < startPos) {
                            playbackEnd = waveform.pixelToMs(startPos);
                        } else {
                            if (waveform.msToPixel(pausedPosition) > endPos) {
                                playbackEnd = waveform.pixelToMs(maxPos);
                            } else {
                                playbackEnd = waveform.pixelToMs(endPos);
                            }
                        }
                        // A completion listener is set again, so reaching the end of the new
                        // window stops playback and resets the button.
                        player.setCompletionListener(new AudioPlayer.PlaybackCompletionListener() {
                            @Override
                            public void onPlaybackComplete() {
                                stopPlayback();
                            }
                        });
                        // Seeking comes before start, so playback resumes at the pause point and
                        // not at the player's current position.
                        player.seekTo(pausedPosition);
                        player.start();
                        updateUi();
                    }
                }
            }
        });

        rewindButton = findViewById(R.id.imgRewindButton);
        rewindButton.setOnClickListener(rewindListener);
        ffwdButton = findViewById(R.id.imgFfwdButton);
        ffwdButton.setOnClickListener(ffwdListener);
        infoNameText = findViewById(R.id.txt_sound_name);

        updatePlayButton();


        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);
        infoText = findViewById(R.id.info);
        infoText.setText(durationInfo);

        maxPos = 0;
        prevStartPos = -1;
        prevEndPos = -1;

        // After a configuration change the audio may already be loaded; the waveform is bound to
        // it unless it reports being initialised already.
        if (soundFile != null && !waveform.isInitialized()) {
            waveform.setSoundFile(soundFile);
            waveform.setDensity(density);
            maxPos = waveform.getMaxPos();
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
        // In edit mode the stored range is applied again, so a rebuilt layout keeps the range from
        // the intent.
        if (editMode == true) {
            applyEditSettings();
        }

        updateUi();
    }

    /**
     * Returns the duration in ms from the file's metadata. If that fails or gives 0, it falls back
     * to a MediaPlayer, and it returns 0 if both fail.
     */
    private long getDurationMs(String path) {
        long durationMs = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(this, Uri.parse(path));
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing or empty metadata value counts as 0, which triggers the fallback below.
            durationMs = !TextUtils.isEmpty(duration) ? Long.parseLong(duration) : 0;
            mmr.release();
        } catch (Throwable e) {
        } finally {
            // The fallback sits in finally, so it also runs after a metadata exception, which the
            // empty catch swallows.
            if (durationMs <= 0) {
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(path));
                if (mp != null) {
                    try {
                        durationMs = mp.getDuration();
                    } finally { // Ensure that mp.release() is called
                        mp.release();
                    }
                }
            }
        }
        return durationMs;
    }

    /**
     * Acts as a toggle: a call while playing only stops. Otherwise it rebuilds the player and
     * plays from the given pixel to the end of the window that pixel falls in.
     */
    private synchronized void startPlayback(int position) {
        if (playing) {
            stopPlayback();
            return;
        }

        if (player == null) {
            //we have not loaded the sound file yet
            return;
        }

        // The previous player is released and replaced by one at the current playbackSpeed before
        // any seek.
        player.release();
        player = null;

        resetLoadState();
        player = new AudioPlayer(soundFile, playbackSpeed);
        try {
            // For example, a pixel between the markers plays to the end marker, a pixel before the
            // start marker plays up to the start marker, and a pixel past the end marker plays to
            // the end of the file.
            playbackStart = waveform.pixelToMs(position);
            if (position < startPos)
                playbackEnd = waveform.pixelToMs(startPos);
            else if (position > endPos) playbackEnd = waveform.pixelToMs(maxPos);
            else playbackEnd = waveform.pixelToMs(endPos);

            player.setCompletionListener(new AudioPlayer.PlaybackCompletionListener() {
                @Override
                public void onPlaybackComplete() {
                    stopPlayback();
                }
            });
            // playing is set before start, so the updateUi call below already moves the playback
            // cursor and follows it.
            playing = true;
            player.seekTo(playbackStart);
            player.start();
            updateUi();
            updatePlayButton();
            MyApplication.getInstance().adsHelper.logEvent("EditorActivity", "Play");
            updatePlayButton();
        } catch (final Exception e) {
            Log.d("Tag", "MERGING" + e.getMessage());
            showErrorDialog(e, R.string.play_error);
        }
    }

    /**
     * Pauses rather than stops the player, hides the playback cursor by passing -1, and resets the
     * button. It leaves the player alone when it is not playing.
     */
    private synchronized void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        waveform.setPlayback(-1);
        playing = false;
        updatePlayButton();
    }

    /**
     * Destination of the current save; set in cutAudio and read in finishSave.
     */
    File outputFile;

    /**
     * Builds one cutter input per track in list order, configures and starts the cutter, and shows
     * its progress. Completion comes back through the listener and reaches finishSave on the main
     * thread.
     */
    private void cutAudio() throws IOException {
        if (playing) stopPlayback();
        // The selection has to span at least 100 pixels; otherwise a toast asks for a longer range
        // and nothing is written.
        if ((endPos - startPos) >= 100) {
            // createTempFile reserves a unique name in the output directory, with a timestamp in
            // its prefix.
            final File newFile = File.createTempFile("RING_" + System.currentTimeMillis(), ".mp3", AppStorage.getOutputDir());
            outputFile = new File(AppStorage.getOutputDir(), newFile.getName());
            Log.e("outPut", String.valueOf(outputFile));
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.cutting_audio));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            try {
                cutter = new AudioCutter(outputFile.getAbsolutePath());
                for (Track track : tracks) {
                    AudioSource audioSource;
                    // A track with a path becomes a file source with its start offset and decoder
                    // start and end times; a track without a path becomes a silence source.
                    if (track.path != null) {
                        FileAudioSource fileAudioSource = new FileAudioSource(track.path, null);
                        fileAudioSource.setStartOffset(track.startOffset);
                        fileAudioSource.setDecoderStart(track.startTime);
                        fileAudioSource.setDecoderEnd(track.endTime);
                        audioSource = fileAudioSource;
                    } else {
                        // Create a silence audio source for a track without a file
                        audioSource = new SilenceSource(5000000L);
                    }
                    Gson gson = new Gson();
                    Log.d("TagCheck", "audioInput->" + gson.toJson(audioSource));
                    cutter.addInput(audioSource);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing is saved without all its sources: the user is told, and may try again.
                if (cutter != null) cutter.release();
                Toast.makeText(this, this.getString(R.string.save_error), Toast.LENGTH_LONG).show();
                return;
            }
            cutter.setMode(AudioCutter.CutMode.SEQUENTIAL);
            cutter.setListener(new AudioCutter.CutProgressListener() {
                                           @Override
                                           public void onProgress(double progress) {
                                               // The dialog is updated through runOnUiThread; a
                                               // progress of 0.5 sets it to 50.
                                               runOnUiThread(() -> progressDialog.setProgress((int) (progress * 100)));
                                           }

                                           @Override
                                           public void onComplete() {
                                               runOnUiThread(() -> finishSave(newFile, progressDialog));
                                           }
                                       }

            );
            // The dialog is shown only after prepare and start both succeed. If either throws an
            // IOException, the cutter is released and no dialog appears.
            try {
                cutter.prepare();
                cutter.start();
                progressDialog.show();
            } catch (IOException e) {
                cutter.release();
            }
        } else {
            Toast.makeText(this, "Please select atleast 1 sec", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread once the cutter completes. Only after a successful rename is the
     * oldPath file deleted and the merger opened; a failed rename leaves the dialog up and shows a
     * save-error toast.
     */
    private void finishSave(File newFile, ProgressDialog progressDialog) {
        if (outputFile.renameTo(newFile)) {
            progressDialog.setProgress(100);
            progressDialog.dismiss();
            Log.e("EXITSPATH::", " merger >< " + oldPath);
            if (!oldPath.equals("")) {
                if (new File(oldPath).exists()) {
                    Log.e("EXITSPATH::", " exits >< " + new File(oldPath).exists());
                    new File(oldPath).delete();
                }
            }
            launchMergerActivity(newFile.getAbsolutePath());
            finish();
        } else {
            Toast.makeText(this, this.getString(R.string.save_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Selects seconds 0 to 5, converted to pixels at the current zoom.
     */
    private void setDefaultMarkers() {
        startPos = waveform.secondsToPixels(0.0);
        endPos = waveform.secondsToPixels(5.0);
    }

    /**
     * These extra keys match the ones onCreate reads in edit mode. The range saved is passed in
     * ms, as the merger keeps it, with the source duration in ms; pos is the merger's entry that
     * the new file replaces.
     */
    private void launchMergerActivity(String output) {
        Log.d("ONLINE", "from_time >" + waveform.getStart());
        Log.d("ONLINE", "to_time >" + waveform.getEnd());
        Log.d("ONLINE", "offset >" + waveform.getOffset());
        Intent intent = new Intent(this, MergerActivity.class);
        intent.putExtra("uri", output);
        intent.putExtra("asso_path", inputPath);
        intent.putExtra("speed", playbackSpeed);
        // onSave keeps the track times in microseconds, because it scales the metadata duration by
        // 1000, so dividing by 1000 gives ms. For example, an endTime of 4000000 is sent as 4000.
        intent.putExtra("from_time", tracks.get(0).startTime / 1000);
        intent.putExtra("to_time", tracks.get(0).endTime / 1000);
        intent.putExtra("offset", waveform.getOffset());
        // The duration is read again from the source file, in ms.
        intent.putExtra("duration", getDurationMs(inputPath));
        // pos is copied from this activity's own intent, and is -1 when that intent has none.
        intent.putExtra("pos", getIntent().getIntExtra("pos", -1));
        startActivity(intent);
    }

    /**
     * Sets a scroll target and redraws; updateUi then moves offset toward the target a step at a
     * time.
     */
    private void scrollToPosition(int pos) {
        setOffset(pos);
        updateUi();
    }

    /**
     * Scrolls so the end marker sits in the middle of the view, within setOffset's limits.
     */
    private void centerEndMarker() {
        scrollToPosition(endPos - viewWidth / 2);
    }

    /**
     * Sets the same target as centerEndMarker but does not redraw; the caller redraws.
     */
    private void setOffsetToEnd() {
        setOffset(endPos - viewWidth / 2);
    }

    /**
     * Requests are ignored while a drag or scroll is in progress. The target is clamped so its
     * centre stays within the audio. For example, with maxPos 1000 and viewWidth 400, the
     * largest target is 800. The lower clamp comes last, so a file narrower than half the view
     * ends at 0.
     */
    private void setOffset(int targetPosition) {
        if (scrolling) {
            return;
        }
        targetOffset = targetPosition;
        if (targetOffset + viewWidth / 2 > maxPos) targetOffset = maxPos - viewWidth / 2;
        if (targetOffset < 0) targetOffset = 0;
    }

    /**
     * Scrolls so the start marker sits in the middle of the view, within setOffset's limits.
     */
    private void centerStartMarker() {
        scrollToPosition(startPos - viewWidth / 2);
    }

    /**
     * Sets the same target as centerStartMarker but does not redraw; the caller redraws.
     */
    private void setStartMarkerOffset() {
        setOffset(startPos - viewWidth / 2);
    }

    /**
     * Puts the markers on the track's stored range, kept in ms, and scrolls to its stored offset.
     */
    private void applyEditSettings() {
        startPos = waveform.msToPixel(initialStartPos);
        endPos = waveform.msToPixel(initialEndPos);
        // offset and targetOffset are set together, so updateUi jumps straight to the stored
        // scroll instead of easing toward it.
        offset = initialOffset;
        targetOffset = offset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed before anything else, so failures during setup also reach
        // it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        initActivity(savedInstanceState, R.layout.activity_editing, false);
        AdViewLoader.getInstance(this).showBannerAd(findViewById(R.id.ad_view_container), "tag_for_banner_mediation_merger_editor_activity", this);
        player = null;
        playing = false;
        alertDialog = null;
        loadingDialog = null;
        loadThread = null;
        saveThread = null;
        // The intent supplies the input path, an optional file to delete after saving, and in edit
        // mode the speed, the range in ms and the offset.
        final Intent intent = getIntent();
        inputPath = intent.getStringExtra("uri");


        if (intent.hasExtra("oldPath")) {
            oldPath = intent.getStringExtra("oldPath");
        }
        Log.e("fileNm", inputPath);
        editMode = intent.getBooleanExtra("is_edit", false);
        if (editMode == true) {
            playbackSpeed = intent.getFloatExtra("speed", 1);
            // The long extras are narrowed to int; the range stays in ms until applyEditSettings
            // converts it.
            initialStartPos = (int) intent.getLongExtra("from_time", 0);
            initialEndPos = (int) intent.getLongExtra("to_time", 0);
            initialOffset = (int) intent.getLongExtra("offset", 0);
        }

        soundFile = null;
        markerDragging = false;
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so work posted by the loader and the callbacks runs there.
        handler = new Handler();

        // Views have to exist before loadSoundFile, whose results go into the waveform and info
        // views.
        initViews();
        handler.postDelayed(updateRunnable, 100);
        loadSoundFile();
        // displayName was set by loadSoundFile on this thread, before its background load started.
        infoNameText.setText(displayName);
    }

    /**
     * Runs every 100 ms on the main thread, rescheduling itself until onDestroy removes it.
     */
    private Runnable updateRunnable = new Runnable() {
        public void run() {
            if (startPos != prevStartPos) {
                prevStartPos = startPos;
            }
            if (endPos != prevEndPos) {
                prevEndPos = endPos;
            }
            handler.postDelayed(updateRunnable, 100);
        }
    };

    @Override
    protected void onDestroy() {
        Log.v("Ringdroid", "EditActivity OnDestroy");
        // Clearing loadActive makes the next progress callback return false, which asks the
        // decoder to stop before the join below waits for it.
        loadActive = false;
        handler.removeCallbacks(updateRunnable);
        // Joining blocks the main thread until the loader and save threads have ended.
        joinThread(loadThread);
        joinThread(saveThread);
        loadThread = null;
        saveThread = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // The player is stopped only if it is playing or paused, and is then released in both
        // cases.
        if (player != null) {
            if (player.isPlaying() || player.isPaused()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        super.onDestroy();
    }


    private void showErrorDialog(Exception exception, int id) {
        showResultDialog(exception, getResources().getText(id));
    }

    /**
     * A non-null exception selects the error title and sets a cancelled result; null selects the
     * success title. In both cases OK finishes the activity.
     */
    private void showResultDialog(Exception exception, CharSequence message) {
        CharSequence title;
        if (exception != null) {
            title = getResources().getText(R.string.save_error);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            title = getResources().getText(R.string.success);
        }
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, id) -> onDialogOk(dialog, id)).setCancelable(false).show();
    }

    private void resetLoadState() {
    }

    /**
     * Space toggles playback from the start marker; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            startPlayback(startPos);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Limits a pixel position to [0, maxPos].
     */
    private int clampPosition(int pos) {
        if (pos < 0) return 0;
        if (pos > maxPos) return maxPos;
        return pos;
    }


    /**
     * Runs on each change and on every waveform draw while something moves. It follows the
     * playback cursor, advances a fling or the eased scroll by one step, passes the positions to
     * the waveform, and lays out the marker views.
     */
    private synchronized void updateUi() {
        if (playing) {
            // While playing, the target keeps the cursor centred in the view, and playback stops
            // once the position reaches playbackEnd.
            int now = player.getPosition();
            int playbackPixel = waveform.msToPixel(now);
            waveform.setPlayback(playbackPixel);
            setOffset(playbackPixel - viewWidth / 2);
            MyApplication.getInstance().adsHelper.logEvent("EditorActivity", "now===" + now);
            if (now >= playbackEnd || (now >= 1000) && playbackEnd == 1022) {
                stopPlayback();
            }
        }

        if (!scrolling) {
            // A fling moves the offset by velocity/30 per frame, and the velocity shrinks by 80
            // each frame. For example, 400 moves 13 px, then 320 moves 10 px, and so on until it
            // is within 80 of zero and becomes 0.
            if (flingVelocity != 0) {
                int offsetDelta = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }
                offset += offsetDelta;
                // Reaching either end stops the fling; the right limit keeps the view centre
                // inside the audio, as setOffset does.
                if (offset + viewWidth / 2 > maxPos) {
                    offset = maxPos - viewWidth / 2;
                    flingVelocity = 0;
                }
                if (offset < 0) {
                    offset = 0;
                    flingVelocity = 0;
                }
                // The target follows the fling, so the eased scroll does not pull the view back
                // afterwards.
                targetOffset = offset;
            } else {
                // Without a fling, offset moves toward targetOffset by a tenth of the gap, and by
                // at least 1 px. For example, a gap of 200 moves 20, and the next frame moves 18
                // of the remaining 180.
                int offsetDelta = targetOffset - offset;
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
        waveform.setParameters(startPos, endPos, offset);
        waveform.invalidate();
        startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " " + formatPosition(startPos));
        endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " " + formatPosition(endPos));
        // A marker's x is its pixel position minus the scroll offset and its padding. A marker
        // scrolled fully past the left edge is made transparent and parked at x 0; when it
        // returns, a posted runnable restores its alpha.
        int startX = startPos - offset - startMarkerPadding;
        if ((startX + startMarker.getWidth() >= 0)) {
            if (!startMarkerVisible) {
                handler.postDelayed(new Runnable() {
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
        // The end marker follows the same rule, but its x is also shifted left by its own width
        // and right by endMarkerPadding.
        int endX = endPos - offset - endMarker.getWidth() + endMarkerPadding;
        if ((endX + endMarker.getWidth() >= 0)) {
            if (!endMarkerVisible) {
                handler.postDelayed(new Runnable() {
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
        // Markers are placed through margins: the start marker sits markerTopMargin below the top,
        // and the end marker sits markerBottomMargin above the waveform's measured bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(startX, markerTopMargin, -startMarker.getWidth(), -startMarker.getHeight());
        startMarker.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(endX, waveform.getMeasuredHeight() - endMarker.getHeight() - markerBottomMargin, -startMarker.getWidth(), -startMarker.getHeight());
        endMarker.setLayoutParams(params);
    }

    /**
     * Restores the first-five-second selection, drops any pause point, scrolls back toward the
     * start, and stops playback.
     */
    public void onReset(View sender) {
        setDefaultMarkers();
        pausedPosition = -1;
        targetOffset = 0;
        updateUi();
        stopPlayback();
    }

    /**
     * Turns the selection into a single track whose times are scaled from the metadata duration,
     * then starts the cut. MediaMetadataRetriever reports this duration in ms.
     */
    public void onSave(View sender) throws IOException {
        resetLoadState();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(inputPath);
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // parseInt throws when the duration is missing, and the exception leaves onSave before
        // anything is cut.
        int duration = Integer.parseInt(durationStr);

        // This holds the ms duration times 1000, which makes it microseconds; for example, 30000
        // ms becomes 30000000.
        long msDuration = duration * 1000L;
        mmr.release();

        double start = waveform.pixelsToSeconds(startPos);
        double end = waveform.pixelsToSeconds(endPos);
        int startFrame = waveform.secondsToFrames(start);
        int endFrame = waveform.secondsToFrames(end);
        int durations = (int) (end - start + 0.5);

        System.out.println("startTime=" + start);
        System.out.println("endTime=" + end);
        System.out.println("startFrame=" + startFrame);
        System.out.println("endFrame=" + endFrame);
        System.out.println("durationq=" + durations);

        Log.e("DIFFRENCE", " >>>>" + durations);
        // Selection edges as a fraction of the full waveform width. For example, start 333 of
        // 1000 frames gives 0.333.
        float startP = (float) ((waveform.getStart() * 100f / waveform.getMaxPos()) / 100.0f);
        System.out.println("start=" + startP);
        float endP = (float) ((waveform.getEnd() * 100f / waveform.getMaxPos()) / 100.0f);
        System.out.println("end=" + endP);
        // The list is cleared, so it holds exactly this one track when the cut begins.
        tracks.clear();
        Track track = new Track();
        track.path = inputPath;
        track.duration = msDuration;
        // The fractions scale the microsecond duration; for example, 0.25 and 0.5 of 30000000 give
        // 7500000 and 15000000.
        track.startTime = (long) (startP * msDuration);
        track.endTime = (long) (endP * msDuration);
        tracks.add(track);
        cutAudio();
    }

    /**
     * Sets the scroll target that centres the focused marker, then redraws 100 ms later so the
     * eased scroll begins.
     */
    @Override
    public void onMarkerFocus(MarkerView marker) {
        markerDragging = false;
        if (marker == startMarker) {
            setStartMarkerOffset();
        } else {
            setOffsetToEnd();
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                updateUi();
            }
        }, 100);
    }

    /**
     * Ends a key-driven move, so onWaveformDraw starts easing the scroll again.
     */
    @Override
    public void onMarkerKeyUp() {
        markerDragging = false;
        updateUi();
    }

    /**
     * scrolling is cleared first because setOffset ignores requests while it is set; the released
     * marker is then centred.
     */
    @Override
    public void onMarkerTouchEnd(MarkerView marker) {
        scrolling = false;
        if (marker == startMarker) {
            centerStartMarker();
        } else {
            centerEndMarker();
        }
    }

    @Override
    public void onMarkerDraw() {
    }

    /**
     * Stores the touch x and both edges, so onMarkerDragged moves the markers relative to these
     * values.
     */
    @Override
    public void onMarkerTouchStart(MarkerView marker, float x) {
        scrolling = true;
        dragStartX = x;
        dragStartStartPos = startPos;
        dragStartEndPos = endPos;
    }

    @Override
    public void onMarkerEnter(MarkerView markerView) {

    }

    /**
     * Stops any fling and records the touch x, the offset and the time, which the scroll and
     * touch-end handlers read.
     */
    @Override
    public void onWaveformTouchStart(float x) {
        scrolling = true;
        dragStartX = x;
        scrollStartOffset = offset;
        flingVelocity = 0;
        touchDownTime = AppStorage.getTimeMillis();
    }

    @Override
    public void onWaveformScroll(float x) {
        // The offset follows the finger: moving left raises it. For example, start offset 200,
        // down at x 300, now at x 250 gives 250. This clamp is [0, maxPos], which differs from
        // setOffset's limit.
        int newOffset = (int) (scrollStartOffset + (dragStartX - x));
        offset = clampPosition(newOffset);
        updateUi();
    }

    /**
     * A touch shorter than 300 ms counts as a tap at view x plus offset. While playing, a tap
     * inside the window seeks there and a tap outside it stops; when stopped, a tap starts
     * playback from that pixel.
     */
    @Override
    public void onWaveformTouchEnd() {
        scrolling = false;
        // The target is set to where the finger stopped, so the eased scroll does not jump back.
        targetOffset = offset;
        if (AppStorage.getTimeMillis() - touchDownTime < 300) {
            if (playing) {
                final int seekMsec = waveform.pixelToMs((int) (dragStartX + offset));
                if (seekMsec >= playbackStart && seekMsec < playbackEnd) player.seekTo(seekMsec);
                else stopPlayback();

            } else {
                startPlayback((int) (dragStartX + offset));
            }
        }
    }

    /**
     * Moves from the drag-start values by the total finger movement. Dragging the start shifts the
     * whole selection, each edge clamped on its own; dragging the end keeps it at or after the
     * start. For example, edges 100 and 300 dragged by -150 become 0 and 150.
     */
    @Override
    public void onMarkerDragged(MarkerView marker, float x) {
        float delta = x - dragStartX;
        if (marker == startMarker) {
            startPos = clampPosition((int) (dragStartStartPos + delta));
            endPos = clampPosition((int) (dragStartEndPos + delta));
        } else {
            endPos = clampPosition((int) (dragStartEndPos + delta));
            if (endPos < startPos) endPos = startPos;
        }
        updateUi();
    }

    /**
     * Key-driven move by a number of pixels. Moving the start shifts the end by the start's actual
     * shift after clamping. The end moves alone, but if it already equals the start it pushes both
     * edges left together.
     */
    @Override
    public void onMarkerDraggedLeft(MarkerView marker, int pixels) {
        markerDragging = true;
        if (marker == startMarker) {
            int oldStart = startPos;
            startPos = clampPosition(startPos - pixels);
            endPos = clampPosition(endPos - (oldStart - startPos));
            centerStartMarker();
        }
        if (marker == endMarker) {
            if (endPos == startPos) {
                startPos = clampPosition(startPos - pixels);
                endPos = startPos;
            } else {
                endPos = clampPosition(endPos - pixels);
            }
            centerEndMarker();
        }
        updateUi();
    }

    @Override
    public void onWaveformFling(float velocityX) {
        scrolling = false;
        targetOffset = offset;
        // The sign is flipped so the fling direction matches the scroll direction used in
        // onWaveformScroll. scrolling is cleared so updateUi animates it.
        flingVelocity = (int) (-velocityX);
        updateUi();
    }

    @Override
    public void onMarkerDraggedRight(MarkerView marker, int pixels) {
        // Moving the start right shifts the whole selection; moving the end right extends it. Both
        // are capped at maxPos.
        markerDragging = true;
        if (marker == startMarker) {
            int oldStart = startPos;
            startPos += pixels;
            if (startPos > maxPos) startPos = maxPos;
            // The end follows the actual start shift, but each end is capped at maxPos on its
            // own. Near the right edge the selection can shrink.
            endPos += (startPos - oldStart);
            if (endPos > maxPos) endPos = maxPos;
            centerStartMarker();
        }
        if (marker == endMarker) {
            endPos += pixels;
            if (endPos > maxPos) endPos = maxPos;
            centerEndMarker();
        }
        updateUi();
    }

    /**
     * Each draw refreshes viewWidth. While a scroll is easing, playback runs or a fling moves, it
     * calls updateUi, which invalidates the waveform again, so the animation continues frame by
     * frame until all three settle.
     */
    @Override
    public void onWaveformDraw() {
        viewWidth = waveform.getMeasuredWidth();
        if (targetOffset != offset && !markerDragging) updateUi();
        else if (playing) {
            updateUi();
        } else if (flingVelocity != 0) {
            updateUi();
        }

    }

    /**
     * The waveform rescales its own positions when zooming, so every pixel field is read back from
     * it instead of being converted here.
     */
    @Override
    public void onZoomIn() {
        waveform.zoomIn();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxPos = waveform.getMaxPos();
        offset = waveform.getOffset();
        targetOffset = offset;
        updateUi();
    }

    /**
     * Same as onZoomIn, for zooming out.
     */
    @Override
    public void onZoomOut() {
        waveform.zoomOut();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxPos = waveform.getMaxPos();
        offset = waveform.getOffset();
        targetOffset = offset;
        updateUi();
    }

    /**
     * Sets the application's backPressed flag before the default back handling.
     */
    @Override
    public void onBackPressed() {
        MyApplication.backPressed = true;
        super.onBackPressed();
    }

    /**
     * Saves the zoom level, rebuilds the views, and restores that zoom 500 ms later through the
     * handler.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("Ringdroid", "EditActivity onConfigurationChanged");
        int saveZoomLevel = waveform.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        initViews();
        handler.postDelayed(() -> restoreZoom(saveZoomLevel), 500);
    }

    /**
     * Leaving the screen pauses playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

}
