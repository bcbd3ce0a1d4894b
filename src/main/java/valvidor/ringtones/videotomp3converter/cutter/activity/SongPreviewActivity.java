/*
 * Shows one saved audio file, whose path comes from the launching intent extra "F_PATH", plays it
 * with a seek bar, and lets the user set it as ringtone, notification or alarm tone, assign it to
 * a contact, share it or delete it. When that file is missing, most actions fall back to the path
 * in AudioUtils.cringtonePathKey, cached lazily in defaultFile. onCreate binds views, then
 * initHelpers reads the duration and wires the seek bar, then setupClickListeners wires the
 * buttons, so views must exist before either runs. Leaving through back, the toolbar home item or
 * the cancel button copies the file into the shared Music folder and removes the source. A rating
 * group either opens the app's store page or collects feedback that is written to Firebase
 * Realtime Database under an account email the user picks once.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.ringtone.util.AppPrefs;
import app.ringtone.util.AppStorage;
import app.ringtone.util.AudioUtils;

import ads.AdViewLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ld.AppHelper;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

import uc.FeedbackDialog;
import permission.PermissionDialog;

import xc.FeedbackData;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Screen state lives in fields shared by the listeners. The player is created on the first play
 * tap, and the fallback file is created on first use.
 */
public class SongPreviewActivity extends BaseActivity {
    /**
     * Path from the "F_PATH" extra. Every action rebuilds a File from it and checks exists()
     * again, so a file deleted meanwhile is noticed at the next tap.
     */
    String filePath;
    /**
     * Null until togglePlayback creates it. The completion listener releases the player and sets
     * this back to null, so the next play tap builds a fresh player from the start.
     */
    MediaPlayer mediaPlayer;
    String versionName;
    AppHelper appHelper;

    Uri contactUri;
    SeekBar seekbarSong;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables touch
     * views on the UI thread. onDestroy clears everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * "no_email_id" is the marker for no chosen account. openFeedback compares against it, and the
     * same value is the default when reading the stored preference.
     */
    public String emailId = "no_email_id";
    public String usersPath = "Users";
    /**
     * Content URI built by shareSoundFile. It keeps the last value between shares.
     */
    Uri shareUri;
    TextView txt_sound_name;

    TextView txtMsg,txtSoundTime, tvSubmitFeedback, tvCancelFeedback, tvStrtTime, tvEndTime;
    /**
     * Fallback file built from AudioUtils.cringtonePathKey the first time it is needed. After that
     * it is not rebuilt, even when pickContact later changes the key.
     */
    File defaultFile;
    ImageView imgPlay;

    LinearLayout llAlarm, llMessge, llContact, llRingtone, llShare;
    String fileName;
    ImageButton imgBtnDelete;
    RadioButton rbBad5;
    RadioGroup rgGroup;
    Toolbar toolbar;
    ImageView imgBack;


    /**
     * Needs bindViews to have run first, because it uses toolbar, txt_sound_name, txtSoundTime and
     * seekbarSong.
     */
    private void initHelpers() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appHelper = new AppHelper(this);
        // Get app version
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A missing extra, a missing file or absent duration metadata all land in the catch below.
        // showDuration is then skipped, but the seek bar listener after the try is still attached.
        try {
            filePath = getIntent().getStringExtra("F_PATH");
            Log.d("Preview", "Save Path>>>>" + filePath);

            final File savedFile = new File(filePath);
            fileName = savedFile.getName();
            long min = 0, sec = 0, hours = 0;
            // Reads duration and name from the passed file when it exists. Otherwise it reads them
            // from the AudioUtils.cringtonePathKey path.
            if (savedFile.exists()) {
                Uri songUri = Uri.parse(filePath);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(this, songUri);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Integer.parseInt throws NumberFormatException when the retriever returns null
                // for the duration key. The outer catch absorbs this.
                int millSecond = Integer.parseInt(durationStr);

                // toMinutes gives total minutes, and seconds are taken modulo 60. For 125000 ms
                // this gives min 2 and sec 125 % 60 = 5.
                min = TimeUnit.MILLISECONDS.toMinutes(millSecond);
                hours = TimeUnit.MILLISECONDS.toHours(millSecond);
                sec = TimeUnit.MILLISECONDS.toSeconds(millSecond) % 60;

                txt_sound_name.setText(fileName);
            } else {
                Uri songUri = Uri.parse(AudioUtils.cringtonePathKey);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(this, songUri);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int millSecond = Integer.parseInt(durationStr);

                min = TimeUnit.MILLISECONDS.toMinutes(millSecond);
                hours = TimeUnit.MILLISECONDS.toHours(millSecond);
                sec = TimeUnit.MILLISECONDS.toSeconds(millSecond) % 60;
                File file = new File(AudioUtils.cringtonePathKey);
                txt_sound_name.setText(file.getName());

            }


            // Only minutes and seconds are displayed here. The end label is overwritten with
            // formatTime output once playback starts.
            showDuration(min, sec);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Seek bar units are tenths of a second, because togglePlayback sets the max to the
        // duration divided by 100.
        seekbarSong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                float time = (float) progress / 1000;

                float timeInSeconds = (float) Math.ceil(time);


                // Converts bar units back to milliseconds for the start label. For example,
                // progress 45 becomes 4500 ms and "00:00:04".
                String timer = formatTime(progress * 100L);
                tvStrtTime.setText(timer);

                // Calculate the position of the progress indicator based on the seek bar progress
                float positionRatio = (float) progress / seekBar.getMax();
                int thumbOffset = seekBar.getThumbOffset();
                int xPosition = Math.round(positionRatio * (seekBar.getWidth() - 2 * thumbOffset));

                // While a player exists but is paused, any change snaps the bar back to the
                // player's position and keeps the play icon. Dragging therefore only moves
                // playback while audio is running.
                if (progress > 0) {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        imgPlay.setImageDrawable(ContextCompat.getDrawable(SongPreviewActivity.this, R.drawable.new_ic_play));
                        // Player position in milliseconds divided by 100 gives bar units. For
                        // example, 30000 ms becomes 300.
                        int Progress = SongPreviewActivity.this.mediaPlayer.getCurrentPosition() / 100;
                        seekbarSong.setProgress(Progress);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No need to handle this event, but it's required
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only while playing. Progress 300 becomes seekTo(30000) ms.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    int seekTo = seekBar.getProgress();
                    mediaPlayer.seekTo(seekTo * 100);
                }
            }
        });

    }

    /**
     * Every tone action first pauses playback. It then needs the write-settings permission from
     * Settings.System.canWrite, and without it shows PermissionDialog and stops.
     */
    private void setupClickListeners(){

        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ratings one to four open the feedback dialog. Rating five goes straight to the
                // store page.
                switch (checkedId) {
                    case R.id.rbBad1:
                        showFeedbackDialog();
                        break;
                    case R.id.rbBad2:
                        showFeedbackDialog();
                        break;

                    case R.id.rbBad3:
                        showFeedbackDialog();
                        break;
                    case R.id.rbBad4:
                        showFeedbackDialog();
                        break;
                    case R.id.rbBad5:
                        openPlayStore(SongPreviewActivity.this);
                        break;
                }
            }
        });
        tvSubmitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the rating choice on submit. Only rbBad5 goes to the store, and any
                // other state, including no selection, opens the feedback dialog.
                if (rbBad5.isChecked()) {
                    openPlayStore(SongPreviewActivity.this);
                    return;
                }
                showFeedbackDialog();
            }
        });

        tvCancelFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so cancelling here also moves the file into the
                // Music folder and finishes the screen.
                onBackPressed();
            }
        });
        imgPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                togglePlayback();
            }

        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


        llMessge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
                if (!Settings.System.canWrite(SongPreviewActivity.this)) {
                    new PermissionDialog().show(getSupportFragmentManager(), "PermissionDilogBottomsheet");
                    return;
                }
                // Uses only the passed path. Unlike the ringtone action, the notification action
                // has no fallback to defaultFile.
                if (new File(filePath).exists()) {
                    // Save
                    saveSucceeded = AppStorage.setDefaultTone(new File(filePath).getAbsolutePath(), model.ToneType.NOTIFICATION, SongPreviewActivity.this);

                    showSaveResult(saveSucceeded);


                }
                else {
                    Toast.makeText(SongPreviewActivity.this,
                            getString(R.string.path_not_exist),
                            Toast.LENGTH_LONG).show();
                }


            }
        });

        llAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
                if (!Settings.System.canWrite(SongPreviewActivity.this)) {
                    new PermissionDialog().show(getSupportFragmentManager(), "PermissionDilogBottomsheet");
                    return;
                }
                if (new File(filePath).exists()) {
                    // Save
                    saveSucceeded = AppStorage.setDefaultTone(new File(filePath).getAbsolutePath(), model.ToneType.ALARM, SongPreviewActivity.this);

                    showSaveResult(saveSucceeded);

                }
                else {
                    Toast.makeText(SongPreviewActivity.this,
                            getString(R.string.path_not_exist),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareSoundFile already pauses a playing player itself, so pausePlayback
                // afterwards only matters when nothing was playing.
                shareSoundFile();
                pausePlayback();
            }
        });


        imgBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet is not modal to code, so playback pauses right away while the
                // dialog is still open.
                showDeleteDialog();
                pausePlayback();

            }
        });

        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
                if (!Settings.System.canWrite(SongPreviewActivity.this)) {
                    new PermissionDialog().show(getSupportFragmentManager(), "PermissionDilogBottomsheet");
                    return;
                }
                // checkWritePermission returns false while contacts access is still pending. The
                // user must tap again after granting before the contact picker opens.
                if (checkWritePermission()) {
                    //Ask the contact provider
                    pickContact();
                } else return;
            }
        });

        llRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TagDisp", "tvDefault savepath : " + new File(AudioUtils.cringtonePathKey).exists());
                pausePlayback();
                if (!Settings.System.canWrite(SongPreviewActivity.this)) {
                    new PermissionDialog().show(getSupportFragmentManager(), "PermissionDilogBottomsheet");
                    return;
                }
                if (defaultFile == null)
                    defaultFile = new File(AudioUtils.cringtonePathKey);
                // Prefers the passed file, then defaultFile. If neither exists, only the short
                // "Def Err" toast is shown.
                if (new File(filePath).exists()) {
                    // The ringtone toast reports success without looking at the return value of
                    // setDefaultTone.
                    AppStorage.setDefaultTone(filePath, model.ToneType.RINGTONE, SongPreviewActivity.this);
                    Toast.makeText(SongPreviewActivity.this, getString(R.string.tone_success), Toast.LENGTH_LONG).show();
                } else if (defaultFile.exists()) {
                    AppStorage.setDefaultTone(defaultFile.getAbsolutePath(), model.ToneType.RINGTONE, SongPreviewActivity.this);
                    Toast.makeText(SongPreviewActivity.this, getString(R.string.tone_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SongPreviewActivity.this, "Def Err", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * View ids come from the activity_song_preview layout set in onCreate. This must run before
     * initHelpers and setupClickListeners, which dereference these fields.
     */
    private void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        txt_sound_name = findViewById(R.id.txt_sound_name);
        txtSoundTime = findViewById(R.id.txtSoundTime);
        imgBtnDelete = findViewById(R.id.imgBtnDelete);
        imgPlay = findViewById(R.id.imgPlay);
        txtMsg = findViewById(R.id.txtMsg);
        llAlarm = findViewById(R.id.llAlarm);
        llMessge = findViewById(R.id.llMessge);
        llRingtone = findViewById(R.id.llRingtone);
        llContact = findViewById(R.id.llContact);
        llShare = findViewById(R.id.llShare);
        seekbarSong = findViewById(R.id.seekbarSong);
        tvStrtTime = findViewById(R.id.tvStrtTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        imgBack = findViewById(R.id.imgBack);
        rbBad5= findViewById(R.id.rbBad5);
        tvSubmitFeedback= findViewById(R.id.tvSubmitFeedback);
        tvCancelFeedback= findViewById(R.id.tvCancelFeedback);
        rgGroup= findViewById(R.id.rgGroup);
    }
    /**
     * Hands both contacts permissions to BaseActivity's requestSecondPermissions. The grant
     * outcome is read later through isSecondPermissionGranted.
     */
    private void requestContactsPermission() {
        requestSecondPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Chooses the audio path to assign and stores it in AudioUtils.cringtonePathKey.
     * onActivityResult reads the key back under request code 22 after the user picks a contact.
     */
    private void pickContact() {
        Intent intent;
        if (new File(filePath).exists()) {
            contactUri = Uri.parse(filePath);
            AudioUtils.cringtonePathKey = filePath;
            intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        } else {
            if (defaultFile == null)
                defaultFile = new File(AudioUtils.cringtonePathKey);

            if (defaultFile.exists()) {
                contactUri = Uri.parse(defaultFile.getAbsolutePath());
                AudioUtils.cringtonePathKey = defaultFile.getAbsolutePath();
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            } else {
                // When neither file exists, the key is rewritten to defaultFile's absolute path,
                // which was itself built from the old key.
                contactUri = Uri.parse(AudioUtils.cringtonePathKey);
                AudioUtils.cringtonePathKey = defaultFile.getAbsolutePath();
                intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

            }
        }
        // Request code 22 is the one onActivityResult matches to apply CUSTOM_RINGTONE to the
        // picked contact.
        startActivityForResult(intent, 22);


    }

    /**
     * Bottom sheet with cancel and delete buttons, inflated from dilog_delete with the
     * HomebottomDialog style.
     */
    private void showDeleteDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.HomebottomDialog);

        // Set the content
        View sheet = getLayoutInflater().inflate(R.layout.dilog_delete, null);
        dialog.setContentView(sheet);
        TextView tvCancel = sheet.findViewById(R.id.tvCancel);
        TextView tvDelete = sheet.findViewById(R.id.tvDelete);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Log.e("deletepath ", " >> " + filePath);
                    // The boolean from delete() is ignored, and a second exists() check decides
                    // the message. Only a real removal shows the success text and finishes the
                    // activity.
                    if (new File(filePath).exists()) {
                        new File(filePath).delete();
                        if (new File(filePath).exists()) {

                            Toast.makeText(SongPreviewActivity.this, "Delete Err", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SongPreviewActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // Same deletion and re-check for the fallback file when the passed path is
                        // gone.
                        if (defaultFile == null)
                            defaultFile = new File(AudioUtils.cringtonePathKey);
                        if (defaultFile.exists())
                            defaultFile.delete();
                        if (defaultFile.exists()) {
                            Toast.makeText(SongPreviewActivity.this, "Delete Err", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SongPreviewActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    // Reached after finish() as well, so the sheet is dismissed before the
                    // activity goes away. An exception skips it and leaves the sheet open.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Display the dialog
        dialog.show();
    }

    /**
     * Does nothing when filePath is null. Otherwise it builds a FileProvider content URI for the
     * first usable file and opens a share chooser.
     */
    private void shareSoundFile() {

        if (filePath != null) {
            // Pause playback before sharing the sound file
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // With a player that is playing, togglePlayback ends in pause(), which stops the
                // sound before the chooser appears.
                togglePlayback();
            }
            try {

                if (new File(filePath).exists()) {
                    // The authority string must match the FileProvider declared for this package.
                    // Otherwise, or for a file outside its paths such as a missing fallback,
                    // getUriForFile throws IllegalArgumentException, and nothing is shared.
                    shareUri = FileProvider.getUriForFile(SongPreviewActivity.this, "valvidor.ringtones.videotomp3converter.cutter.fileprovider", new File(filePath));
                } else if (defaultFile != null && defaultFile.exists()) {
                    shareUri = FileProvider.getUriForFile(SongPreviewActivity.this, "valvidor.ringtones.videotomp3converter.cutter.fileprovider", defaultFile);
                } else {
                    // Last resort: builds the URI from the cringtonePathKey file even when it does
                    // not exist. A failure there goes to the catch below.
                    if (defaultFile == null)
                        defaultFile = new File(AudioUtils.cringtonePathKey);
                    shareUri = FileProvider.getUriForFile(SongPreviewActivity.this,
                            "valvidor.ringtones.videotomp3converter.cutter.fileprovider",
                            defaultFile);
                }


                if (shareUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The text extra joins the app name, the share text resource and a store
                    // listing address built from this package name.
                    intent.putExtra(Intent.EXTRA_TEXT,
                            getString(R.string.app_name)
                                    + " - " + getString(R.string.share_txt)
                                    + "https://play.google.com/store/apps/details?id="
                            + getPackageName());
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject));
                    // Lets the receiving app open the content URI without holding storage
                    // permission itself.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // FileProvider reports the MIME type from the file extension, so the receiver
                    // gets an audio type for a known audio suffix.
                    intent.setDataAndType(shareUri, getContentResolver().getType(shareUri));
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_sound_file)));

                }
            } catch (Resources.NotFoundException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Finds the MediaStore audio row whose DATA column equals the file's absolute path and returns
     * its content URI. If there is no row but the file exists, it inserts one holding only the
     * path. Otherwise it returns null.
     */
    private Uri getMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // The row id is appended to the audio collection URI. For example, id 57 gives
            // EXTERNAL_CONTENT_URI followed by "/57".
            return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            return context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        // A null here makes uri.toString() in onActivityResult throw. The catch there swallows it,
        // so no ringtone is set and no toast is shown.
        return null;
    }
/**
 * On the first call, creates the player from the first existing source: the passed path, then
 * cringtonePathKey, then defaultFile. It then resets the completion listener, the bar maximum, the
 * end label and the refresh loop, and finally toggles between start and pause.
 */
private void togglePlayback() {
    if (mediaPlayer == null) {
        if (new File(filePath).exists()) {
            // MediaPlayer.create returns null when the source cannot be prepared. The player stays
            // null, and the block below is skipped.
            mediaPlayer = MediaPlayer.create(this, Uri.parse(filePath));
        } else if (new File(AudioUtils.cringtonePathKey).exists()) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(AudioUtils.cringtonePathKey));
        } else if (defaultFile != null) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(defaultFile.getAbsolutePath()));
        }
    }
    if (mediaPlayer != null) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mediaPlayer = null;
                    imgPlay.setImageResource(R.drawable.new_ic_play);
                    seekbarSong.setProgress(0);
                    tvStrtTime.setText("0:00");
                }
            }
        });


        // Bar maximum in tenths of a second. For example, a 125000 ms track gives a max of 1250.
        seekbarSong.setMax(mediaPlayer.getDuration() / 100);
        if (mediaPlayer != null) {
            tvEndTime.setText(formatTime(mediaPlayer.getDuration()));

        }

        // Refresh the seek bar and elapsed time every 100 ms
        SongPreviewActivity.this.runOnUiThread(new Runnable() {

            @Override

            public void run() {

                if (mediaPlayer != null) {


                    // Called from the UI thread, so runOnUiThread runs this at once. Later passes
                    // come from handler.postDelayed every 100 ms.
                    int Progress = SongPreviewActivity.this.mediaPlayer.getCurrentPosition() / 100;

                    seekbarSong.setProgress(Progress);

                    float time = (float) SongPreviewActivity.this.mediaPlayer.getCurrentPosition() / 1000;

                    float timeInSeconds = (float) Math.ceil(time);
                    // The label shows the raw position through formatTime. For example, 4500 ms
                    // gives "00:00:04".
                    String timer = formatTime( SongPreviewActivity.this.mediaPlayer.getCurrentPosition());
                    tvStrtTime.setText(timer);
                }

                // The runnable reposts itself every 100 ms until onDestroy removes it, even after
                // the player is nulled. Every togglePlayback call with a player present runs it
                // again and so starts another chain.
                handler.postDelayed(this, 100);

            }

        });

    }
    // Runs after any setup above. A new player is not yet playing, so the first tap starts it and
    // shows the pause icon.
    if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgPlay.setImageResource(R.drawable.new_ic_play);
        } else {
            mediaPlayer.start();
            imgPlay.setImageResource(R.drawable.new_ic_pause);
        }

    }
}



    // Copies the file into the shared Music folder and deletes the original
    private void moveFileToMusic(File file, Context context) throws IOException {

        // From Android Q onward, inserts a MediaStore row under Music/appFolderName and streams
        // the bytes into it. Older versions create the folders under external storage, register
        // the target path, and copy with file channels.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName);

                Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUri("external"), contentValues);
                InputStream in;
                try {

                    in = new FileInputStream(file);
                    // Mode "rwt" opens the new item for writing and truncates any existing
                    // content.
                    ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "rwt");
                    OutputStream out = new FileOutputStream(fileDescriptor.getFileDescriptor());

                    FileChannel inChannel = ((FileInputStream) in).getChannel();
                    FileChannel outChannel = ((FileOutputStream) out).getChannel();
                    // Copies the whole source in one transferTo call. The original is deleted only
                    // after both streams close without an exception; a failure keeps it.
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    in.close();
                    out.flush();
                    out.close();
                    if (file.exists()) {
                        file.delete();
                        Log.e("isFileExist", "" + file.exists());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the inner catch, so the row is updated with IS_PENDING 0 whether or
                // not the copy succeeded.
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(uri, contentValues, null, null);
                Log.e("moveFile", "File created successfully");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("moveFile", "Fail to create file");
            }

        } else {
            // mkdir creates one level at a time, so the Music folder is made before the app folder
            // inside it.
            File musicFolder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_MUSIC);

            if (!musicFolder.exists()) {
                musicFolder.mkdir();
            }
            Log.e("moveFile", musicFolder.getAbsolutePath() + "  " + musicFolder.exists());

            File appFolder = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName);

            if (appFolder.exists()) {
                //do nothing
            } else {
                appFolder.mkdir();
            }
            Log.e("moveFile", appFolder.getAbsolutePath() + "  " + appFolder.exists());


            ContentValues contentValues = new ContentValues(7);
            String targetPath = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName + File.separator + file.getName();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            // The DATA column records the target path before the bytes are written there.
            contentValues.put(MediaStore.MediaColumns.DATA, targetPath);

            Uri sdCardFile = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            FileChannel src = null;
            FileChannel dst = null;
            try {
                // Opening the output stream creates or truncates the target file before any bytes
                // are copied. The finally block closes both channels even if the copy throws.
                dst = new FileOutputStream(targetPath).getChannel();
                src = new FileInputStream(file).getChannel();
                src.transferTo(0, src.size(), dst);
                src.close();
                file.delete();
            } finally {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }


            }
        }

    }

    /**
     * Shown for ratings one to four and for submit without the top rating. The tag "FeedBack"
     * identifies it in the fragment manager.
     */
    private void showFeedbackDialog() {
        new FeedbackDialog(this).show(getSupportFragmentManager(), "FeedBack");
    }

    /**
     * With no stored email, launches the account picker under request 1001. onActivityResult saves
     * the chosen name and calls back in, so the second pass reaches sendFeedback, which takes its
     * data from FeedbackDialog.feedbackData.
     */
    public void openFeedback(FeedbackData feedback) {
        Log.e("BODYY", "openFeedback" + feedback);
        try {
            emailId = AppPrefs.getInstance(this).getString("pref_key_email_id", "no_email_id");
            if (emailId.equalsIgnoreCase("no_email_id")) {

                // Shows only Google accounts, and the true flag always shows the chooser, even
                // when only one account exists.
                Intent intent = AccountPicker.newChooseAccountIntent(
                        null,
                        null,
                        new String[]{"com.google"},
                        true,
                        null,
                        null,
                        null,
                        null);

                startActivityForResult(intent, 1001);
            } else {
                sendFeedback();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the shared feedback object to Users/<timestamp> in the default Firebase database. The
     * key has day, month, year, hour, minute and second, so two sends within the same second
     * target the same child, and the later setValue replaces the earlier one.
     */
    private void sendFeedback() {


        Log.e("BODYY", "emailId : " + emailId);
        FeedbackData feedback = FeedbackDialog.feedbackData;
        // The email is written into the static feedback object shared with FeedbackDialog before
        // it is stored.
        feedback.email = emailId;

        // Used as the child key if date formatting throws.
        String currentDateandTime = "not_found";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss a");
            currentDateandTime = sdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }

        DatabaseReference tempRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentDateandTime);
        // The write is asynchronous, and these listeners run after the server answers. A failure
        // also finishes the activity.
        tempRef.setValue(feedback).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(SongPreviewActivity.this, "feedback send successfully", Toast.LENGTH_SHORT).show();
                Log.d("feedback", "feedback send successfully");
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(SongPreviewActivity.this, "Something wrong, try after sometime", Toast.LENGTH_SHORT).show();
                Log.d("feedback", "feedback not send successfully " + e.getMessage());
                finish();
            }
        });

        // Shown immediately, before the write completes, so it can appear alongside the later
        // failure toast.
        Toast.makeText(this, "Feedback successfully send.", Toast.LENGTH_SHORT).show();

    }

    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgPlay.setImageResource(R.drawable.new_ic_play);
        }
    }

    /**
     * Outcome of the last notification or alarm setDefaultTone call, read only by the toast
     * choice.
     */
    boolean saveSucceeded;

    /**
     * Values are not zero-padded. For example, min 2 and sec 5 show as "2:5".
     */
    private void showDuration(long min, long sec) {
        try {
            txtSoundTime.setText(String.valueOf(min) + ":" + String.valueOf(sec));
            tvEndTime.setText(String.valueOf(min) + ":" + String.valueOf(sec));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A true result shows tone_success, and a false result shows save_error.
     */
    private void showSaveResult(boolean succeeded) {
        Toast.makeText(this, succeeded ? getString(R.string.tone_success) : getString(R.string.save_error), Toast.LENGTH_LONG).show();
    }


    /**
     * Returns true only when contacts permission is already granted and this app may write system
     * settings. Otherwise it either requests contacts access or opens the write-settings screen
     * for this package, then returns false.
     */
    public boolean checkWritePermission() {
        if (!isSecondPermissionGranted()) {
            requestContactsPermission();

            // Checks again right after the request. The permission answer arrives later, so this
            // is false unless access was already granted.
            if (!isSecondPermissionGranted())
                return false;
        }

        if (!Settings.System.canWrite(SongPreviewActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * Opens the app's page through the market scheme in a new cleared task. If no app handles that
     * scheme, ActivityNotFoundException is caught and a toast is shown.
     */
    public void openPlayStore(Context context) {
        Intent intent =

                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |

                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {

            Toast.makeText(context, context.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 22 carries the picked contact in data.getData(). Its CUSTOM_RINGTONE is set to
        // the MediaStore URI of the path pickContact stored in cringtonePathKey, which needs
        // contacts write access.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            try {

                String playFilePath = AudioUtils.cringtonePathKey;
                File f = new File(playFilePath);
                Uri uri = getMediaUri(this, new File(f.getAbsolutePath()));
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());

                getContentResolver().update(data.getData(), values, null, null);
                Toast.makeText(this, R.string.ringtone_assing_text, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            String accountName = null;
            try {
                accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                emailId = accountName;
                AppPrefs appPrefs = AppPrefs.getInstance(this);
                appPrefs.putString("pref_key_email_id", accountName);
                openFeedback(FeedbackDialog.feedbackData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("feedback", "Account  " + accountName);
        } else {
            //recreate activity
            finish();
            startActivity(getIntent());
        }
    }


    /**
     * Moves the passed file, or the fallback when it is gone, into the Music folder before
     * closing. It calls finish() instead of the superclass method.
     */
    @Override
    public void onBackPressed() {
        Log.e("onBackPressed", "delete");
        try {
            File fileToMove;
            if (new File(filePath).exists())
                fileToMove = new File(filePath);
            else {
                if (defaultFile == null)
                    defaultFile = new File(AudioUtils.cringtonePathKey);
                fileToMove = defaultFile;
            }
            moveFileToMusic(fileToMove, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();

    }
    /**
     * The layout must be set before bindViews, and bindViews must come before initHelpers and
     * setupClickListeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_preview);
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        AdViewLoader adViewLoader = AdViewLoader.getInstance(SongPreviewActivity.this);
        // Loads a banner into ad_view_container. The string is the tag passed to the shared
        // AdViewLoader.
        adViewLoader.showBannerAd(adContainer, "tag_for_banner_mediation_song_preview_activity", SongPreviewActivity.this);
        bindViews();
        initHelpers();
        setupClickListeners();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar home arrow takes the same path as back, including the move into the
            // Music folder.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses, but does not release, the player when the screen loses focus. A later play tap
     * resumes from the same position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgPlay.setImageResource(R.drawable.new_ic_play);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Removes every pending callback on handler, which ends the 100 ms refresh chains started by
     * togglePlayback.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Formats milliseconds as hours, minutes and seconds, with seconds as the remainder after
     * whole minutes. For example, 125000 ms gives hours 0, minutes 2 and seconds 125 - 120 = 5, so
     * "00:02:05".
     */
    public String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

}
