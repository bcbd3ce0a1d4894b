/*
 * Shows a bottom-sheet preview of one audio file and lets the user play it and apply it as
 * ringtone, alarm, notification or contact tone, or share it. onViewCreated reads the four
 * argument strings, binds views and listeners, then calls bindSongData, which starts playback at
 * once through togglePlayback. While audio plays, a handler runnable reposts itself every 100 ms
 * to move the seek bar and elapsed-time label; seek bar units are 100 ms, so its maximum is the
 * duration divided by 100. The ringtone path copies the file into the app folder and registers it
 * with MediaStore on a worker thread. Contact picking and the write-settings request are started
 * through the host activity, and onPause and onDestroy pause or release the shared MediaPlayer.
 */
package app.ringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.ringtone.util.AppListProvider;
import app.ringtone.util.AppStorage;
import app.ringtone.util.AudioUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.NewMainActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.Indicator;

import model.ToneType;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Handles clicks for play/pause, share and close through onClick; the other buttons get their own
 * lambdas in setupClickListeners.
 */
public class PlayRingtoneDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Host context stored in onAttach; it is used for toasts and drawables, and cast to Activity
     * or NewMainActivity in several places, so those paths need such a host.
     */
    Context context;

    SeekBar seekBar;
    TextView startCounter;
    TextView endCounter;
    TextView songTitle, titleView;
    TextView songSubtitle;
    ImageView playPauseButton;
    LinearLayout ringtoneButton, alarmButton, messageButton, contactButton, shareButton;
    ImageView closeButton;
    ImageView closeImage;
    TextView ringtoneLabel, shareLabel, alarmLabel, contactLabel;

    /**
     * Holds a URI parsed from the tone path chosen in pickContact.
     */
    Uri contactUri;
    private Indicator animationIndicator;
    /**
     * Fallback tone file built on first use from AudioUtils.cringtonePathKey; once created it is
     * kept, so later changes to that key do not replace it.
     */
    File defaultSaveFile;
    /**
     * Every posted runnable here is a progress update; removeCallbacksAndMessages(null) cancels
     * all of them at once.
     */
    private Handler handler = new Handler();

    /**
     * Null until the first togglePlayback and set back to null when playback completes, which
     * sends the next tap down the create branch.
     */
    private MediaPlayer player;
    /**
     * Records in onPause whether audio was playing at that moment.
     */
    private boolean wasPlaying = true;

    String songPath, songName, songThumb, username;
    /**
     * Result of the most recent notification or alarm setDefaultTone call, passed to
     * showSaveResult.
     */
    boolean saved;
    int requestCode = 101;
    private LinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, for the bottomDialog
        // theme to apply.
        this.setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not cancelable, so outside touches and Back do nothing by default; the key listener in
        // onViewCreated brings back dismissal on Back only.
        setCancelable(false);
        View rootView = inflater.inflate(R.layout.play_ringtone_bottom_dialog,
                container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the 100 ms update loop before the player is released.
        handler.removeCallbacksAndMessages(null);
        if (player!=null){
            player.stop();
            player.release();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        if (player!=null){
            // Pauses only a playing player; wasPlaying records which case applied.
            if (player.isPlaying()){
                wasPlaying = true;
                player.pause();
            }else {
                wasPlaying = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("isDialogNull", getDialog() + "");

        // After a pause, shows the play icon and resyncs the bar to the player position in 100 ms
        // units, e.g. 12,345 ms gives progress 123, then hides the playing animation.
        if (player != null && !player.isPlaying()) {
            playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_play));
            final int mCurrentPosition = player.getCurrentPosition() / 100;
            seekBar.setProgress(mCurrentPosition);
            animationIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the four strings in the argument bundle so they survive fragment recreation; the keys
     * must match those read in readArguments. If building the bundle throws, the method returns
     * null.
     */
    public static PlayRingtoneDialog newInstance(String filePath, String mSongName, String mSongThumb, String userName) {
        PlayRingtoneDialog dialog = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("songName", mSongName);
            bundle.putString("songPath", filePath);
            bundle.putString("songThumb", mSongThumb);
            bundle.putString("username", userName);
            dialog = new PlayRingtoneDialog();
            dialog.setArguments(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read first, because the subtitle uses username and bindSongData uses
        // songPath further down.
        readArguments(getArguments());
        if (getDialog() != null) {

            // Because the dialog is not cancelable, this listener is the only way Back closes it;
            // returning true consumes the key so nothing else handles it.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        dismiss();
                        return true; // pretend we've processed it
                    } else
                        return false; // pass on to be processed as normal

                }
            });
        }

        seekBar = view.findViewById(R.id.seekbarSong);
        startCounter = view.findViewById(R.id.tvStartCounter);
        endCounter = view.findViewById(R.id.tvEndCounter);

        songTitle = view.findViewById(R.id.tvSongName);

        playPauseButton = view.findViewById(R.id.ivPlayPause);
        ringtoneButton = view.findViewById(R.id.llRingtone);
        alarmButton = view.findViewById(R.id.llAlarm);
        messageButton = view.findViewById(R.id.llMessge);
        contactButton = view.findViewById(R.id.llContact);
        shareButton = view.findViewById(R.id.llShare);
        animationIndicator = view.findViewById(R.id.animation);

        ringtoneLabel = view.findViewById(R.id.tvRingtone);
        shareLabel = view.findViewById(R.id.tvShare);
        alarmLabel = view.findViewById(R.id.tvAlarm);
        contactLabel = view.findViewById(R.id.tvContact);


        closeButton = view.findViewById(R.id.ivClose);
        titleView = view.findViewById(R.id.txtTitle);
        closeImage = view.findViewById(R.id.img_close);


        songSubtitle = view.findViewById(R.id.tvSongSubTitle);
        // The subtitle is the user name prefixed with @.
        songSubtitle.setText("@" + username);

        rootLayout = view.findViewById(R.id.root_layout);

        // The sheet is sized on show, when the layout has been measured, so rootLayout reports a
        // real height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
                expandBottomSheet(dialog);
            }
        });


        // Listeners are attached before bindSongData starts playback, so the controls work from
        // the first frame.
        setupClickListeners();
        bindSongData(songPath);

    }


    /**
     * With a null bundle every field stays null, and bindSongData then skips playback, the title
     * and the thumbnail.
     */
    private void readArguments(Bundle arg) {

        try {
            if (arg != null) {
                songPath = arg.getString("songPath");
                songName = arg.getString("songName");
                songThumb = arg.getString("songThumb");
                username = arg.getString("username");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Looks up the material library's design_bottom_sheet container, sets its height to the
     * measured content height and forces the expanded state, so the whole layout shows without
     * dragging. Called before measurement, the height would be 0.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        com.google.android.material.bottomsheet.BottomSheetBehavior<FrameLayout> behavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(bottomSheet);

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        if (layoutParams != null) {
            layoutParams.height = rootLayout.getMeasuredHeight();
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
    }


    private void setupClickListeners() {
        // The close image and the title view both just dismiss the sheet.
        closeImage.setOnClickListener(v -> dismiss());

        titleView.setOnClickListener(v -> dismiss());

        // Sets the notification tone only if the file still exists, toasting the outcome; the
        // preview is paused in either case.
        messageButton.setOnClickListener(v -> {
            if (new File(songPath).exists()) {
                saved = AppStorage.setDefaultTone(new File(songPath).getAbsolutePath(), ToneType.NOTIFICATION, context);
                showSaveResult(saved);
            } else {
                Toast.makeText(context, getString(R.string.path_not_exist), Toast.LENGTH_LONG).show();
            }

            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        });


        // Same flow as the notification button, with ToneType.ALARM.
        alarmButton.setOnClickListener(v -> {
            if (new File(songPath).exists()) {
                saved = AppStorage.setDefaultTone(new File(songPath).getAbsolutePath(), ToneType.ALARM, context);
                showSaveResult(saved);
            } else {
                Toast.makeText(context, getString(R.string.path_not_exist), Toast.LENGTH_LONG).show();
            }

            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }

            }
        });

        // Pauses first, then asks the host activity to check contacts permission; when that
        // returns false nothing more happens here.
        contactButton.setOnClickListener(v -> {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }

            }
            if (((NewMainActivity) context).checkContactsPermission()) {
                pickContact();
            }
        });

        // Tries songPath first, then the fallback file from AudioUtils.cringtonePathKey, and shows
        // a short error toast when neither file exists. Playback is paused before any of this.
        ringtoneButton.setOnClickListener(v -> {
            Log.e("TagDisp", "tvDefault savepath : " + new File(AudioUtils.cringtonePathKey).exists());
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }

            }
            // Built once and reused by pickContact as well.
            if (defaultSaveFile == null) {
                defaultSaveFile = new File(AudioUtils.cringtonePathKey);
            }

            if (new File(songPath).exists()) {
                AppStorage.setDefaultTone(songPath, ToneType.RINGTONE, context);
                Toast.makeText(context, getString(R.string.tone_success), Toast.LENGTH_LONG).show();
            } else if (!defaultSaveFile.exists()) {
                Toast.makeText(context, "Def Err", Toast.LENGTH_SHORT).show();
            } else {
                AppStorage.setDefaultTone(defaultSaveFile.getAbsolutePath(), ToneType.RINGTONE, context);
                Toast.makeText(context, getString(R.string.tone_success), Toast.LENGTH_LONG).show();
            }
        });

        playPauseButton.setOnClickListener(this);

        seekBar.setClickable(false);

        shareButton.setOnClickListener(this);

        closeButton.setOnClickListener(this);

        // Progress values are in 100 ms units, matching setMax(duration / 100) in togglePlayback.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float secondsLeftF = (float) progress / 1000;
                int secondsLeft = (int) Math.ceil(secondsLeftF);
                // The start label is updated on every progress change, whether from the user or
                // from the update loop.
                String runTimer = formatTime(progress);

                startCounter.setText(runTimer);

                double proportion = (double) progress / (double) seekBar.getMax();
                int offset = seekBar.getThumbOffset();
                int seekWidth = seekBar.getWidth();
                int val = (int) Math.round(proportion * (seekWidth - 2 * offset));

                // While paused, any movement snaps the bar back to the player position and keeps
                // the play icon, so dragging alone cannot move the shown position.
                if (progress > 0 && player != null && !player.isPlaying()) {
                    playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_play));
                    final int mCurrentPosition = player.getCurrentPosition() / 100;
                    seekBar.setProgress(mCurrentPosition);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only while playing; for example, progress 250 seeks to 25,000
                // ms.
                if (player != null) {
                    if (player.isPlaying()) {
                        // progress is kept in steps of 100 ms
                        player.seekTo(seekBar.getProgress() * 100);
                    }
                }
            }
        });
    }

    /**
     * Picks the tone path to hand over through the static AudioUtils.cringtonePathKey: songPath if
     * the file exists, else the fallback file if it exists, else the previous key. Each branch
     * then launches the same contact picker.
     */
    private void pickContact() {
        Intent intent;
        if (new File(songPath).exists()) {
            Log.e("TagContacts", "iff : " + songPath);
            // Parsing a plain file path gives a URI with no scheme, only a path.
            contactUri = Uri.parse(songPath);
            AudioUtils.cringtonePathKey = songPath;
            intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        } else {
            if (defaultSaveFile == null) {
                defaultSaveFile = new File(AudioUtils.cringtonePathKey);
            }

            if (defaultSaveFile.exists()) {
                contactUri = Uri.parse(defaultSaveFile.getAbsolutePath());
                AudioUtils.cringtonePathKey = defaultSaveFile.getAbsolutePath();
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            } else {
                contactUri = Uri.parse(AudioUtils.cringtonePathKey);
                AudioUtils.cringtonePathKey = defaultSaveFile.getAbsolutePath();
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            }
        }
        // Request code 22 identifies the contact-pick result. Like 111, it is started from the
        // hosting activity, which sets the picked contact's ringtone.
        getActivity().startActivityForResult(intent, 22);

    }

    /**
     * When the app may not write system settings, this opens the system settings screen and
     * returns false, so the caller stops; the user has to tap again once it is granted.
     */
    private boolean hasWriteSettingsPermission() {
        if (!Settings.System.canWrite(context)) {
            //permission is not granted
            requestWriteSettings();
            return false;
        }

        return true;
    }


    /**
     * The package: data URI opens the write-settings page for this app.
     */
    private void requestWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        getActivity().startActivityForResult(intent, 111);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPlayPause:
                // Any exception from playback is caught here, so a tap on play never crashes the
                // dialog.
                try {
                    togglePlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llRingtone:
                // Stores the path in the application-wide statusMessage before the ringtone is
                // set.
                MyApplication.statusMessage = songPath;
                setRingtone();
                break;
            case R.id.llShare:
                shareAudio(songPath);
                break;
            case R.id.ivClose:
                dismiss();
                break;
        }
    }


    /**
     * Formats milliseconds as hours, minutes and leftover seconds; e.g. 125,000 ms gives 0 h, 2
     * min and 125 − 120 = 5 s, so "00:02:05".
     */
    public String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",

                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Has three branches: pause a playing player, create and start a new one when it is null, or
     * resume a paused one. The create and resume branches each set the completion listener, set
     * the seek bar maximum and restart the update loop.
     */
    private void togglePlayback() {
        // Use try/catch block to avoid thread crashes from IllegalStateExceptions
        // if the media player is in an invalid state.
        try {
            // First check if the media player exists and if it's currently playing audio.
            if ((player != null) && player.isPlaying()) {
                // Pause playback if audio is playing.
                player.pause();

                // Cancelling the loop freezes the bar and the label while paused; the resume
                // branch starts a new loop.
                handler.removeCallbacksAndMessages(null);
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_play));
                animationIndicator.setVisibility(View.GONE);
            } else if (player == null) {
                // MediaPlayer.create returns a player that is already prepared, so start() can
                // follow without a separate prepare step; it returns null for a file it cannot
                // prepare, and then nothing plays.
                player = MediaPlayer.create(context, Uri.parse(songPath));
                if (player == null) {
                    return;
                }
                player.start();

                // On completion the handler is cleared, the player is reset and dropped, and the
                // bar returns to 0, so the next tap creates a new player and starts from the
                // beginning.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {

                        handler.removeCallbacksAndMessages(null);

                        player.stop();
                        player.reset();

                        player = null;

                        seekBar.setProgress(0);
                        startCounter.setText("0:00");

                        handler.removeCallbacksAndMessages(null);
                        playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_play));
                        animationIndicator.setVisibility(View.GONE);
                    }

                });

                // Get duration of media to set as total duration of seekbar.
                int duration = player.getDuration();
                // A 30,500 ms file gives a maximum of 305, the same units the update loop writes.
                seekBar.setMax(duration / 100);

                // The end label uses the same formatTime layout as the elapsed label.
                endCounter.setText(formatTime(player.getDuration()));


                ((Activity) context).runOnUiThread(new Runnable() {
                    // runOnUiThread runs this at once when already on the UI thread. The runnable
                    // then reposts itself every 100 ms, even when player is null, until
                    // removeCallbacksAndMessages stops it on pause, completion or destroy.
                    public void run() {

                        if (player != null) {
                            // The position is divided by 100 to match the seek bar units; 12,345
                            // ms becomes 123.
                            int mCurrentPosition = player.getCurrentPosition() / 100;
                            seekBar.setProgress(mCurrentPosition);

                            float secondsCompleted = (float) player.getCurrentPosition() / 1000;
                            int secondsLeft = (int) Math.ceil(secondsCompleted);
                            String runTimer = formatTime(player.getCurrentPosition());

                            startCounter.setText(runTimer);

                        }

                        handler.postDelayed(this, 100);
                    }
                });

                playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_pause));

            } else {
                // Resume playback when the media player exists but is not playing.
                player.start();

                // A fresh completion listener is set on each resume, with the same reset behaviour
                // as in the create branch.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {

                        handler.removeCallbacksAndMessages(null);

                        player.stop();
                        player.reset();

                        player = null;

                        seekBar.setProgress(0);
                        startCounter.setText("0:00");

                        handler.removeCallbacksAndMessages(null);
                        playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_play));
                        animationIndicator.setVisibility(View.GONE);
                    }

                });

                // Get duration of media to set as total duration of seekbar.
                int duration = player.getDuration();
                seekBar.setMax(duration / 100);

                // In this branch the end label is "0:" plus whole seconds, e.g. 30,500 ms shows
                // "0:30".
                endCounter.setText("0:" + (player.getDuration() / 1000));


                ((Activity) context).runOnUiThread(new Runnable() {
                    // A new update loop is needed because pausing removed the previous one.
                    public void run() {

                        if (player != null) {
                            int mCurrentPosition = player.getCurrentPosition() / 100;
                            seekBar.setProgress(mCurrentPosition);

                            float secondsCompleted = (float) player.getCurrentPosition() / 1000;
                            int secondsLeft = (int) Math.ceil(secondsCompleted);
                            String runTimer = formatTime(player.getCurrentPosition());

                            startCounter.setText(runTimer);

                        }

                        handler.postDelayed(this, 100);
                    }
                });

                playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_pause));

            }

        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
    }

    /**
     * This creates newOuputPath if needed and then copies inputPath to outputPath in 1 KB chunks.
     * Failures are logged, and the answer tells the caller whether the copy succeeded.
     */
    private static boolean copyFile(String inputPath, String outputPath, String newOuputPath) {


        // Every failure is logged under this tag and ends in a false return.
        String TAG = "tag";
        InputStream in = null;
        OutputStream out = null;

        try {
            //create output directory if it doesn't exist
            File dir = new File(newOuputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, and only the bytes actually read are written, so a
            // 2,500-byte file is written as 1,024, 1,024 and 452 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The streams are closed and nulled on success; any exception skips to the catch
            // blocks and the method returns false.
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;
            return true;
        } catch (FileNotFoundException fnfe1) {
            Log.e(TAG, fnfe1.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return false;
    }


    /**
     * Copies the file into the ringtone folder and sets it as the default ringtone on a background thread.
     */
    public static void setAsRingtone(final String path, final Context context) {

        // File copying and media store work run off the main thread. The success or failure toast
        // is posted back to the UI thread, which requires the context to be an Activity.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // With a null path nothing is copied and no toast is shown.
                    if (path != null) {
                        // The copy always goes to the same file name under the app folder, so each
                        // call overwrites the previous copy.
                        String ringtonePath = MyApplication.appFolder + File.separator + "Ringtone" + File.separator + "ringtone.mp3";
                        File newRingtone = new File(ringtonePath);
                        String outputNewRingtonePath = MyApplication.appFolder + File.separator + "Ringtone";

                        // A failed copy becomes an IOException, so the catch below shows the
                        // failure toast.
                        if (!copyFile(path, ringtonePath, outputNewRingtonePath)) {
                            throw new IOException("Not copied: " + path);
                        }

                        Log.d("Ringtone", "path : " + path);

                        // On Android 10 and later the bytes are written through a new MediaStore
                        // row; earlier versions register the copied file by its path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            saveRingtoneForAndroidQ(newRingtone, context);
                        } else {
                            ContentValues values = new ContentValues();
                            // The DATA column points the MediaStore row at the copied file on
                            // disk.
                            values.put(MediaStore.MediaColumns.DATA, newRingtone.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, "" + newRingtone.getName());
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

                            // Chooses the internal or external audio table to match the file's
                            // path.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath("file://" + newRingtone.getAbsolutePath());

                            // Removes any row already pointing at this path, so repeated calls do
                            // not add duplicate entries for the same file.
                            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\""
                                    + newRingtone.getAbsolutePath() + "\"", null);

                            // Insert it into the database
                            Uri newUri = context.getContentResolver().insert(uri, values);
                            // A null insert result is turned into an exception, so the default
                            // ringtone is never set to a null URI here.
                            if (newUri == null) {
                                throw new IOException("Not registered: " + newRingtone);
                            }
                            // Needs write-settings permission, which the click path checks before
                            // this thread starts.
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

                            Log.d("Ringtone", "New Uri : " + newUri);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The success toast is posted to the UI thread because this
                                    // code runs on the worker thread; the Android 10+ path shows
                                    // its own toast inside saveRingtoneForAndroidQ.
                                    Toast.makeText(context, context.getString(R.string.rintone_seted), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Every failure, including the rethrow from saveRingtoneForAndroidQ, ends in
                    // the same failure toast.
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.unable_to_set_ringtone), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts playback as soon as a path is present, then fills the title and loads the thumbnail;
     * only IllegalStateException is caught here.
     */
    private void bindSongData(String path) {
        Log.e("testplayringtone", "setPlayerData : " + path);

        try {
            if (path != null) {

                Log.e("testplayringtone", "not null call : ");
                // player is still null on first bind, so this takes the create branch of
                // togglePlayback.
                togglePlayback();
                if (player != null) {
                    playPauseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.new_ic_pause));
                }
            }

            if (songName != null) {
                songTitle.setText(songName);
            }

            if (songThumb != null) {
                // Glide loads the thumbnail into a custom target, and the image becomes the play
                // button's background; the empty onLoadCleared leaves that background in place.
                Glide.with(context)
                        .load(songThumb)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable drawable) {

                            }

                            @Override
                            public void onResourceReady(Drawable icon, Transition<? super Drawable> transition) {
                                playPauseButton.setBackground(icon);
                            }
                        });

            }
        } catch (IllegalStateException e) {
            Log.e("Erronplaysong", e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Requires a path and write-settings permission before starting the worker thread; errors
     * raised while starting it show a failure toast here, and errors inside the thread are
     * reported by setAsRingtone itself.
     */
    private void setRingtone() {
        try {
            if (songPath != null) {
                try {

                    if (hasWriteSettingsPermission()) {
                        if (songPath != null) {
                            Log.e("rrpath", songPath);
                            setAsRingtone(songPath, context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("rrpath", e.getMessage());
                    Toast.makeText(context, getString(R.string.unable_to_set_ringtone), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a ringtone row into the external audio table, streams the file's bytes into it
     * through the resolver, then makes that row the default ringtone. Any failure is rethrown to
     * setAsRingtone.
     */
    public static void saveRingtoneForAndroidQ(File tempSoundFile, Context context) throws IOException {
        Log.d("Ringtone", "version  " + Build.VERSION_CODES.Q);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, tempSoundFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri newUri = context.getContentResolver().insert(uri, values);

        try (OutputStream outputStream = context.getContentResolver().openOutputStream(newUri)) {
            // The whole file is read into one array sized from its length, so it is held in memory
            // at once.
            int size = (int) tempSoundFile.length();
            byte[] bytes = new byte[size];
            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(tempSoundFile));
                buf.read(bytes, 0, bytes.length);
                buf.close();
                outputStream.write(bytes);
                outputStream.close();
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so the caller's catch shows the failure toast.
            throw e;
        }
        // The default ringtone points at the newly inserted row once the bytes are copied into it;
        // a failed insert or copy throws before this.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, context.getString(R.string.rintone_seted), Toast.LENGTH_SHORT).show();
            }
        });
        Log.d("Ringtone", "New Uri : " + newUri);

    }


    /**
     * Shares the file through a FileProvider content URI rather than a file path, and grants read
     * permission so the receiving app can open it.
     */
    public void shareAudio(String path) {
        File selectedPath = new File(path);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The text extra holds a promotional message with a link built from this app's package
        // name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, " " + ("Get Popular Ringtone at Tone Hub https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Tone Hub : Sparkle Clip Studio");

        // The authority string must match the provider declared in the manifest, and getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "valvidor.ringtones.videotomp3converter.cutter.fileprovider", selectedPath));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_audio)));

    }


    private void showSaveResult(boolean success) {
        // Picks the success or save-error string from the flag.
        Toast.makeText(this.context, getString(success ? R.string.tone_success : R.string.save_error), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later use of context depends on this running first; Android calls onAttach before
        // onCreate and onCreateView.
        this.context = context;
    }
}
