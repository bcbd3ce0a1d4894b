/*
 * Lets the user pick a time range of a video, preview it and extract that range's audio to a file,
 * with a chosen format, sample rate and bitrate. onCreate reads the intent extras, binds the
 * views, fills the three spinners and starts playback. Once the VideoView is prepared, its
 * duration drives the timeline handles and the time labels. A runnable that posts itself again on
 * the timeline view moves the progress marker, and a Timer stops playback at the range end. The
 * save button runs ExtractAudioTask, and on success an interstitial whose close callback opens the
 * preview screen.
 */
package valvidor.ringtones.videotomp3converter.cutter.video.videoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.gson.Gson;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.ringtone.util.AudioExtractor;
import app.ringtone.util.AppStorage;
import app.ringtone.util.AudioUtils;

import model.AudioFormatItem;
import model.SampleRateItem;
import model.BitrateItem;

import ads2.AdCallback;

import ads.AdViewLoader;

import adapter.FormatAdapter;
import adapter.SampleRateAdapter;
import adapter.BitrateAdapter;

import adhandle.AdHandle;

import trim.TrimOption;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.SongPreviewActivity;
import valvidor.ringtones.videotomp3converter.cutter.video.trim.CustomVideoTimelinePlayView;

public class VideoToAudioActivity extends LocalizationActivity {
    PowerSpinnerView formatSpinner;
    PowerSpinnerView sampleRateSpinner;
    PowerSpinnerView bitrateSpinner;
    VideoView videoView;
    ArrayList<AudioFormatItem> formats;
    ArrayList<SampleRateItem> sampleRates;
    LinearLayout formatLayout;
    ImageView playButton;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private Uri videoUri;
    private File videoFile;
    /**
     * Selected range bounds in milliseconds, computed as timeline fractions times durationMs; the
     * extraction task passes them to the extractor and the playback timer stops at endMs.
     */
    private long startMs, endMs;
    /**
     * Set from the MediaPlayer in onVideoPrepared and zero until then, so range math before
     * preparation yields zero times.
     */
    private float durationMs;
    private long selectedDuration, estimatedSize, videoSize;
    private Timer timer;
    private Runnable progressRunnable;
    private TextView currentTimeView;
    TextView startTimeView;
    TextView endTimeView;
    private Bundle extras;

    private AdHandle firstAdHandle, secondAdHandle;

    ImageView backButton;
    /**
     * Written in onPause only while the video is playing and used by onResume to seek; it starts
     * at 0.
     */
    public int resumePosition;

    RelativeLayout videoLayout;
    CustomVideoTimelinePlayView timelineView;
    /**
     * These defaults match the first entry of each spinner list, and a successful extraction sets
     * them back to these values.
     */
    private String outputExtension = "mp3";
    private String sampleRate = "8000";
    private String bitrate = "32";

    ProgressDialog waitDialog;
    String outputPath;
    /**
     * Written on the background thread in doInBackground and read on the UI thread in
     * onPostExecute; it is the only way the outcome reaches the UI.
     */
    boolean extractFailed;
    ArrayList<BitrateItem> bitrates;
    private TrimOption trimOption;

    Button saveButton;

    MediaMetadataRetriever metadataRetriever = null;
    int pendingIndex = 1;
    /**
     * Static, so shared across instances; setBitrate and setSampleRate both write percent and
     * lastValue, which hold whichever was set last.
     */
    static String lastValue;
    /**
     * Read from the "IsVideoTrimmer" extra; a value of 1 hides the format row.
     */
    int isVideoTrimmer = 0;
    static int percent = 29;
    static int selectedFormatIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: bindViews must run before initialize and loadVideo, which read the
        // bound views, and listeners are attached only after the video has been started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_to_audio);
        AdViewLoader.getInstance(this).showBannerAd((FrameLayout) findViewById(R.id.ad_view_container), "tag_for_banner_mediation_video_to_audio_act", this);
        MyApplication.getInstance().loadFinalResultInterstitial(this);
        extras = getIntent().getExtras();
        trimOption = new Gson().fromJson(extras.getString("trim_video_option"), TrimOption.class);
        bindViews();
        initialize();
        loadVideo();
        setListeners();
    }

    private void setListeners() {
        // Disabling the button keeps a second tap from starting a second extraction; only the
        // failure branch of onPostExecute turns it back on, since success leaves the screen.
        saveButton.setOnClickListener(v -> {
            saveButton.setEnabled(false);
            new ExtractAudioTask().execute();
        });
        videoLayout.setOnClickListener(view -> togglePlayback());
        backButton.setOnClickListener(view -> onBackPressed());
    }

    private void bindViews() {
        formatSpinner = findViewById(R.id.ps_formate);
        sampleRateSpinner = findViewById(R.id.ps_frequency);
        startTimeView = findViewById(R.id.tv_start_time);
        currentTimeView = findViewById(R.id.tv_currunt_time);
        endTimeView = findViewById(R.id.tv_end_time);
        bitrateSpinner = findViewById(R.id.ps_qulity);
        formatLayout = findViewById(R.id.ly_formate);
        backButton = findViewById(R.id.img_back);
        videoLayout = findViewById(R.id.ly_video);
        videoView = findViewById(R.id.videoView);
        playButton = findViewById(R.id.playBtn);
        timelineView = findViewById(R.id.timelineView);
        saveButton = findViewById(R.id.appBtnsave);
    }

    private void setupVideoPlayer() {
        videoSize = videoFile.length();
        // onVideoPrepared is the point where the duration becomes known, so timeline setup waits
        // for it.
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setDrawingCacheEnabled(true);
        videoView.setVideoURI(videoUri);
    }

    private void setupTimeline() {
        // The minimum gap is 5000 ms expressed as a fraction of the duration, e.g. a 20000 ms
        // video gives 0.25; videos shorter than 6000 ms skip this call.
        if (durationMs >= 6000) {
            timelineView.setMinProgressDiff(5000 / durationMs);
        }
        timelineView.setMaxProgressDiff(durationMs);
        timelineView.setRange(0L, videoSize);
        timelineView.setDelegate(new CustomVideoTimelinePlayView.TimelineListener() {
            @Override
            public void onLeftProgressChanged(float progress) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                timelineView.setProgress(0);
                updateTimeLabels();

            }

            @Override
            public void onTouchStarted() {

            }

            @Override
            public void onTouchEnded() {
                // Seeks to the left handle once dragging ends, e.g. left progress 0.25 on a 20000
                // ms video gives 5000 ms.
                videoView.seekTo((int) (durationMs * timelineView.getLeftProgress()));
            }

            @Override
            public void onRightProgressChanged(float progress) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                timelineView.setProgress(0);
                updateTimeLabels();
            }
        });
        timelineView.setVideoPath(videoUri);
        updateTimeLabels();
    }

    private void loadVideo() {
        // The URI comes from the "trim_video_uri" extra and is also resolved to a file path,
        // because both the file size and the extractor need a File.
        videoUri = Uri.parse(getIntent().getStringExtra("trim_video_uri"));
        videoFile = new File(AudioUtils.getFilePathFromUri(this, videoUri));
        // A one-element array lets the lambda keep the last position across runs, since captured
        // locals must be effectively final.
        final long[] currentPosition = {0};
        progressRunnable = () -> updatePlayback(currentPosition);
        setupVideoPlayer();
        playButton.setVisibility(View.INVISIBLE);
        // Created so that togglePlayback has a timer to cancel if the user pauses before ever
        // pressing play.
        timer = new Timer();
        videoView.start();
        // Posted before preparation, this run returns early because nothing is playing yet.
        timelineView.post(progressRunnable);

    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        // durationMs must be set before setupTimeline and resetRange, which both multiply or
        // divide by it.
        durationMs = mediaPlayer.getDuration();
        setupTimeline();
        resetRange();
        // Playback begins once prepared, so the progress updates start (again) here.
        timelineView.post(progressRunnable);
    }

    private void updatePlayback(long[] currentPosition) {
        // At most one update is pending, and none once the video is paused or stopped; what
        // starts playback posts it again.
        timelineView.removeCallbacks(progressRunnable);
        if ((videoView == null) || !videoView.isPlaying()) {
            return;
        }
        currentPosition[0] = videoView.getCurrentPosition();
        startTimeView.setText(AudioUtils.formatDuration(currentPosition[0]));
        syncTimelineProgress();
        // While playing, reschedules itself about every 17 ms, roughly 60 updates per second, to
        // keep the label and marker in step with playback.
        timelineView.postDelayed(progressRunnable, 17);
    }

    /**
     * Maps the playback position into the selected range so the marker runs from 0 to 1 between
     * the handles. For example, position 7500 of 10000 gives 0.75; with handles at 0.5 and 1.0
     * that becomes (0.75 - 0.5) / 0.5 = 0.5. Values are clamped to 0 and 1, and when the timeline
     * is hidden the plain fraction of the whole video is used.
     */
    private void syncTimelineProgress() {
        float progress;
        if (videoView != null) {
            progress = (float) videoView.getCurrentPosition() / videoView.getDuration();
            if (timelineView.getVisibility() == View.VISIBLE) {
                progress -= timelineView.getLeftProgress();
                if (progress < 0) {
                    progress = 0f;
                }
                progress /= (timelineView.getRightProgress() - timelineView.getLeftProgress());
                if (progress > 1) {
                    progress = 1f;
                }
            }
        } else {
            progress = 0.0f;
        }
        timelineView.setProgress(progress);
    }

    private void updateTimeLabels() {
        // Rounds up, e.g. left progress 0.3333 on 9000 ms gives 2999.7, which becomes 3000 ms.
        startMs = (long) Math.ceil(timelineView.getLeftProgress() * durationMs);
        endMs = (long) Math.ceil(timelineView.getRightProgress() * durationMs);
        String formattedStartTime = AudioUtils.formatDuration(startMs);
        String formattedEndTime = AudioUtils.formatDuration(endMs);
        currentTimeView.setText(AudioUtils.formatDuration((endMs - startMs)));

        startTimeView.setText(formattedStartTime);
        endTimeView.setText(formattedEndTime);
    }

    /**
     * Puts the handles at the full video and recomputes the times with the same rounding as
     * updateTimeLabels.
     */
    private void resetRange() {
        timelineView.setLeftProgress(0);
        timelineView.setRightProgress(1.0f);
        startMs = (long) Math.ceil(timelineView.getLeftProgress() * durationMs);
        endMs = (long) Math.ceil(timelineView.getRightProgress() * durationMs);
        selectedDuration = endMs - startMs;
        // Estimates the output size in proportion to the selected share of the video, e.g. 3000 ms
        // out of 10000 ms of a 10 MB file gives about 3 MB; with the full range it equals
        // videoSize.
        estimatedSize = (int) (videoSize * (selectedDuration / (float) durationMs));
        String info = String.format(Locale.US, "%s, ~%s", AudioUtils.formatMinutesSeconds(selectedDuration), AudioUtils.formatFileSize(estimatedSize));
        String formattedStartTime = AudioUtils.formatDuration(startMs);
        String formattedEndTime = AudioUtils.formatDuration(endMs);
        currentTimeView.setText(AudioUtils.formatDuration((endMs - startMs)));
        startTimeView.setText(formattedStartTime);
        endTimeView.setText(formattedEndTime);
    }

    private void initialize() {
        currentTimeView.bringToFront();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Bundle.getInt returns 0 when the key is absent, so the format row stays visible by
        // default.
        isVideoTrimmer = getIntent().getExtras().getInt("IsVideoTrimmer");

        if (isVideoTrimmer == 1) {
            formatLayout.setVisibility(View.GONE);
        }

        metadataRetriever = new MediaMetadataRetriever();
        prefsEditor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        populateFormats();
        populateBitrates();
        populateSampleRates();
    }

    /**
     * The value is later parsed with Integer.valueOf in the extraction task, so it must be a plain
     * decimal string; the spinner shows the same text.
     */
    public void setBitrate(String value, int percentage) {
        Log.d("getData::", "getData: " + value + " Percentage " + percentage);
        bitrate = value;
        bitrateSpinner.setText(bitrate);
        percent = percentage;
        lastValue = value;

    }

    /**
     * The format string becomes the output file's extension, and the id is kept in a static field
     * shared across instances.
     */
    public void setFormat(String format, int id) {
        outputExtension = format;
        formatSpinner.setText(outputExtension);
        selectedFormatIndex = id;
        Log.d("getExtension", "getExtension: "+ selectedFormatIndex);

    }

    /**
     * The spinner label gets "Hz" appended, but the field keeps the bare number because the
     * extraction task parses it as an integer.
     */
    public void setSampleRate(String value, int percentage) {
        Log.d("getData::", "getData: " + value + " Percentage " + percentage);
        sampleRate = value;
        sampleRateSpinner.setText(sampleRate + "Hz");
        percent = percentage;
        lastValue = value;

    }


    @Override
    protected void onDestroy() {
        // Each handle is released only if it was set, before the superclass teardown.
        if (firstAdHandle != null) {
            firstAdHandle.destroy();
        }
        if (secondAdHandle != null) {
            secondAdHandle.destroy();
        }
        super.onDestroy();
    }

    /**
     * Either pauses, cancelling the timer and showing the play button, or starts playback with a
     * new timer that ends it at endMs.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            timer.cancel();
            videoView.pause();
            playButton.setVisibility(View.VISIBLE);
        } else {

            // A cancelled java.util.Timer cannot take new tasks, so each start needs a fresh
            // Timer.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                long position;

                @Override
                public void run() {
                    position = videoView.getCurrentPosition();
                    String startTime = AudioUtils.formatMinutesSeconds(position);
                    String endTime = AudioUtils.formatMinutesSeconds(endMs);
                    runOnUiThread(this::updateUi);
                    // With endMs at 8000, the first tick reading 8000 ms or more cancels the timer
                    // and rewinds; ticks are 100 ms apart, so playback can run slightly past the
                    // end.
                    if (position >= endMs) {
                        timer.cancel();
                        runOnUiThread(this::finishPlayback);
                    }

                }

                private void updateUi() {

                }

                private void finishPlayback() {
                    videoView.pause();
                    // Rewinds to the range start so the next play covers the same range, and the
                    // end label gets a leading minus sign.
                    videoView.seekTo((int) startMs);
                    String newStartTime = AudioUtils.formatDuration(startMs);
                    String newEndTime = "-" + AudioUtils.formatDuration(endMs);
                    startTimeView.setText(newStartTime);
                    endTimeView.setText(newEndTime);
                }
            }, 0, 100); // update every 0.1 seconds
            videoView.start();
            // The marker updates stop rescheduling when playback pauses, so each restart posts the
            // runnable again.
            timelineView.post(progressRunnable);
            playButton.setVisibility(View.GONE);
        }
    }

    public void populateBitrates() {
        // Six bitrates, 32 to 320, with ids 0 to 5; the first matches the default bitrate field.
        bitrates = new ArrayList<>();
        BitrateItem bitrateItem = new BitrateItem();
        bitrateItem.setId(0);
        bitrateItem.setValue("32");
        bitrates.add(bitrateItem);
        BitrateItem bitrateItem1 = new BitrateItem();
        bitrateItem1.setId(1);
        bitrateItem1.setValue("64");
        bitrates.add(bitrateItem1);
        BitrateItem bitrateItem2 = new BitrateItem();
        bitrateItem2.setId(2);
        bitrateItem2.setValue("128");
        bitrates.add(bitrateItem2);
        BitrateItem bitrateItem3 = new BitrateItem();
        bitrateItem3.setId(3);
        bitrateItem3.setValue("192");
        bitrates.add(bitrateItem3);
        BitrateItem bitrateItem4 = new BitrateItem();
        bitrateItem4.setId(4);
        bitrateItem4.setValue("256");
        bitrates.add(bitrateItem4);
        BitrateItem bitrateItem5 = new BitrateItem();
        bitrateItem5.setId(5);
        bitrateItem5.setValue("320");
        bitrates.add(bitrateItem5);

        Log.d("pixalModels::", "Resolutiondialog: " + bitrates.size());

        BitrateAdapter bitRateAdapter = new BitrateAdapter(VideoToAudioActivity.this, bitrates, bitrateSpinner, new BitrateAdapter.BitrateAdapterListener() {
        }, 2);
        bitrateSpinner.setSpinnerAdapter(bitRateAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position only if the video was playing, otherwise the last saved value stays.
        if (videoView.isPlaying()) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // Runs after onCreate as well, with resumePosition still 0, and it also restarts a
            // video that was paused with the play toggle.
            if (!videoView.isPlaying()) {
                videoView.seekTo(resumePosition);
                videoView.start();
                timelineView.post(progressRunnable);
            }
        }
    }

    public void populateFormats() {
        // The ids are 0, 1 and 3, so for m4a the id is not its position in the list.
        formats = new ArrayList<>();
        AudioFormatItem formatModel = new AudioFormatItem();
        formatModel.setId(0);
        formatModel.setValue("mp3");
        formats.add(formatModel);
        AudioFormatItem formatModel2 = new AudioFormatItem();
        formatModel2.setId(1);
        formatModel2.setValue("aac");
        formats.add(formatModel2);
        AudioFormatItem formatModel3 = new AudioFormatItem();
        formatModel3.setId(3);
        formatModel3.setValue("m4a");
        formats.add(formatModel3);

        FormatAdapter formatAdapter = new FormatAdapter(VideoToAudioActivity.this, formats, formatSpinner, new FormatAdapter.FormatAdapterListener() {
        }, 2);
        formatSpinner.setSpinnerAdapter(formatAdapter);
    }

    public void populateSampleRates() {
        // Five sample rates from 8000 to 48000 Hz, with ids 0 to 4; the first matches the default
        // sampleRate field.
        sampleRates = new ArrayList<>();
        SampleRateItem sampleRateItem = new SampleRateItem();
        sampleRateItem.setId(0);
        sampleRateItem.setValue("8000");
        sampleRates.add(sampleRateItem);
        SampleRateItem sampleRateItem2 = new SampleRateItem();
        sampleRateItem2.setId(1);
        sampleRateItem2.setValue("16000");
        sampleRates.add(sampleRateItem2);
        SampleRateItem sampleRateItem3 = new SampleRateItem();
        sampleRateItem3.setId(2);
        sampleRateItem3.setValue("22050");
        sampleRates.add(sampleRateItem3);
        SampleRateItem sampleRateItem4 = new SampleRateItem();
        sampleRateItem4.setId(3);
        sampleRateItem4.setValue("44100");
        sampleRates.add(sampleRateItem4);
        SampleRateItem sampleRateItem5 = new SampleRateItem();
        sampleRateItem5.setId(4);
        sampleRateItem5.setValue("48000");
        sampleRates.add(sampleRateItem5);

        SampleRateAdapter sampleRateAdapter = new SampleRateAdapter(VideoToAudioActivity.this, sampleRates, sampleRateSpinner, new SampleRateAdapter.SampleRateAdapterListener() {
        });
        sampleRateSpinner.setSpinnerAdapter(sampleRateAdapter);

    }

    /**
     * onPreExecute shows waitDialog on the UI thread, doInBackground runs the extraction off it,
     * and onPostExecute dismisses the dialog and acts on extractFailed.
     */
    private final class ExtractAudioTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {

                final String fname = videoFile.getName();
                // The output keeps the video's base name with the chosen extension, e.g.
                // "clip.mp4" with "aac" becomes "clip.aac". A name without a dot makes substring
                // throw, which the outer catch turns into a failure.
                String audioFName = fname.substring(0, fname.lastIndexOf('.'));
                outputPath = AppStorage.getOutputDir() + File.separator + audioFName + "." + outputExtension;
                Log.e("SSSSSSSSSSSSSSSSS", "==>" + outputPath);
                Log.e("SSSSSSSSSSSSSSSSS", "mbitrate ==>" + outputPath);
                Log.e("SSSSSSSSSSSSSSSSS", "mextension ==>" + outputPath);

                try {
                    AudioExtractor extractor = new AudioExtractor();
                    // Integer.valueOf throws NumberFormatException for a non-numeric bitrate or
                    // sample rate; the outer catch records that as a failure too.
                    extractor.extract(videoFile.getPath(), outputPath, startMs, endMs, true, false, Integer.valueOf(bitrate), Integer.valueOf(sampleRate));
                    extractFailed = false;
                } catch (IOException e) {
                    extractFailed = true;
                    e.printStackTrace();
                }
            } catch (Exception e) {
                extractFailed = true;
                Log.e("TagErrrrrr", "err : " + e.getMessage());
                e.printStackTrace();
            }
            // The result string is the same in every case; the outcome travels through
            // extractFailed.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Both branches dismiss waitDialog, which onPreExecute created before the
                // background work began.
                if (extractFailed) {
                    waitDialog.dismiss();
                    saveButton.setEnabled(true);
                    Toast.makeText(VideoToAudioActivity.this, "Video file not supported !", Toast.LENGTH_SHORT).show();
                } else {
                    waitDialog.dismiss();
                    Toast.makeText(VideoToAudioActivity.this, getResources().getString(R.string.song_extract_done), Toast.LENGTH_SHORT).show();
                    // Sets the settings back to the defaults that match each spinner list's first
                    // entry.
                    outputExtension = "mp3";
                    sampleRate = "8000";
                    bitrate = "32";
                    Log.e("VideoTrim", "offln uriPath ==> " + AudioUtils.getAudioUriForFile(VideoToAudioActivity.this, new File(outputPath)));
                    Log.e("VideoTrim", "Path ==> " + outputPath);
                    // The preview screen opens from callback.onClosed. In this class, only
                    // that path moves on from this screen after a successful extraction.
                    MyApplication.getInstance().finalResultAction = callback;
                    MyApplication.getInstance().showFinalResultInterstitial(VideoToAudioActivity.this);
                }
            } catch (Exception e) {
                Log.e("TagErrrrrr", "err post : " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog = new ProgressDialog(VideoToAudioActivity.this);
            waitDialog.setMessage(getResources().getString(R.string.please_wait));
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
    }

    /**
     * Hands the finished file to the preview screen, then finishes this activity so that going
     * back does not return to the converter.
     */
    public AdCallback callback = new AdCallback() {
        @Override
        public void onClosed() {
            // The preview screen receives the output path as "F_PATH" and the fixed title code
            // "4".
            Intent i = new Intent(VideoToAudioActivity.this, SongPreviewActivity.class);
            i.putExtra("F_PATH", outputPath);
            i.putExtra("TITLE", "4");
            startActivity(i);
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
}
