/*
 * Shows a picked audio file with its name and duration, lets the user play and seek it, copies it
 * into the device's Music folder and uploads it to Firebase Storage under a chosen Google account.
 * onCreate binds the views, then setupSong reads the "F_PATH" intent extra, falling back to
 * AudioUtils.cringtonePathKey when that file is missing, fills the labels and copies the file, and
 * then setListeners wires the buttons. The account name is kept both in emailId and in AppPrefs
 * under "pref_key_email_id", and the account picker result writes both. An upload is allowed only
 * when the stored last-upload time is more than 24 whole hours old, and a successful upload
 * records the new time and closes the screen.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.ringtone.util.AppPrefs;
import app.ringtone.util.AudioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import dialogs.LoadingDialog;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;

public class UploadSongActivity extends BaseActivity {


    Toolbar toolbar;
    TextView txtSoundName;
    TextView txtSoundTime; //CutTime
    TextView txtMsg;
    TextView tvStartTime; //strtTime
    TextView tvEndTime; // endTime
    TextView txtEmail; // Edit Text
    ImageView imgPlay; //player
    ImageView imgBack; // back
    /**
     * Path from the "F_PATH" extra; songName is its file name, or the fallback ringtone's name
     * when this file does not exist.
     */
    String songPath;
    String songName;
    /**
     * Created lazily by togglePlayback and set back to null on completion and on destroy, so a
     * null value means the next play tap builds a new player.
     */
    MediaPlayer mediaPlayer;
    /**
     * Set only when songPath is missing, to the AudioUtils.cringtonePathKey file; togglePlayback
     * uses it as its last source.
     */
    File fallbackFile;
    SeekBar seekbarSong;
    AppCompatButton btnUploadSong;
    EditText edtUserName;
    /**
     * Built with the activity on the main thread, so the progress runnable it reposts runs on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Holds the placeholder "no_email_id" until an account has been picked; both the upload click
     * handler and ensureAccountThenUpload test for that value.
     */
    String emailId;
    String accountName;

    private void setupSong() {

        emailId = AppPrefs.getInstance(this).getString("pref_key_email_id", "no_email_id");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        try {
            // A missing extra gives null, and new File(null) throws, which the outer catch
            // absorbs; the seekbar listener below is set either way because it sits outside that
            // try.
            songPath = getIntent().getStringExtra("F_PATH");
            Log.d("Preview", "Save Path>>>>" + songPath);
            songName = new File(songPath).getName();

            Log.d("Song :: ", "Name :: " + songName);
            if (new File(songPath).exists()) {
                Uri uri = Uri.parse(songPath);
                MediaMetadataRetriever mediaMetaData = new MediaMetadataRetriever();
                mediaMetaData.setDataSource(this, uri);
                // extractMetadata returns the duration as a millisecond string; a null result
                // makes parseInt throw into the outer catch.
                int duration = Integer.parseInt(mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));


                // These are the whole minutes and the seconds left over. For 95,300 ms they are 1
                // and 35.
                long min = TimeUnit.MILLISECONDS.toMinutes(duration);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;


                txtSoundName.setText(songName);
                showDuration(min, seconds);
            } else {
                // Same steps as above but for the fallback ringtone, whose name then replaces
                // songName, so uploads are labelled with it.
                Uri uri = Uri.parse(AudioUtils.cringtonePathKey);
                MediaMetadataRetriever mediaMetaData = new MediaMetadataRetriever();
                mediaMetaData.setDataSource(this, uri);
                int duration = Integer.parseInt(mediaMetaData.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));


                long min = TimeUnit.MILLISECONDS.toMinutes(duration);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;


                songName = new File(AudioUtils.cringtonePathKey).getName();
                txtSoundName.setText(songName);
                showDuration(min, seconds);
            }

            try {
                File fileToCopy;

                if (new File(songPath).exists()) {
                    fileToCopy = new File(songPath);
                } else {
                    if (fallbackFile == null) {
                        fallbackFile = new File(AudioUtils.cringtonePathKey);
                    }
                    fileToCopy = fallbackFile;
                }
                // The shown file is copied into Music each time this screen is created; a copy
                // failure is only logged.
                copyToMusicFolder(fileToCopy, this);
            } catch (IOException e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        seekbarSong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Seekbar progress counts 100 ms steps, so it is turned into milliseconds for
                // formatTime.
                String s = formatTime(progress * 100L);
                tvStartTime.setText(s);

                double percent = progress / (double) sb.getMax();
                int offset = sb.getThumbOffset();
                int seekWidth = sb.getWidth();
                int val = (int) Math.round(percent * (seekWidth - 2 * offset));
                // While paused, a progress change is pulled back to the player's position, so
                // dragging only moves playback while the player is running.
                if (progress > 0 && mediaPlayer != null && !mediaPlayer.isPlaying()) {

                    imgPlay.setImageDrawable(ContextCompat.getDrawable(UploadSongActivity.this, R.drawable.new_ic_play));

                    int step = mediaPlayer.getCurrentPosition() / 100;
                    seekbarSong.setProgress(step);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // A seek is applied only during playback; with a paused or absent player the drag
                // has no effect.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // seekbar progress is counted in steps of 100 ms
                    mediaPlayer.seekTo(seekBar.getProgress() * 100);


                }
            }
        });
    }

    private void setListeners() {
        btnUploadSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: a user name, then a picked account, then the 24-hour limit.
                if (edtUserName.getText().toString().isEmpty()) {
                    Toast.makeText(UploadSongActivity.this, "Please enter your user name", Toast.LENGTH_SHORT).show();
                } else {
                    if (!emailId.equalsIgnoreCase("no_email_id")) {
                        String curTimeStamp = String.valueOf(System.currentTimeMillis());
                        Log.e("curTimeStamp", curTimeStamp + "");
                        // When no upload time has been saved yet, a fixed stored default is used
                        // instead.
                        String prevUploadedTime = AppPrefs.getInstance(UploadSongActivity.this).getString("pref_sound_upload_time", "1570007491990");
                        Date date1 = new Date(Long.parseLong(curTimeStamp));
                        Date date2 = new Date(Long.parseLong(prevUploadedTime));
                        long diff = date1.getTime() - date2.getTime();
                        // toHours truncates, so the gap must reach 25 whole hours: 24.5 hours
                        // gives 24 and is refused, while 25 hours gives 25 and passes.
                        if (TimeUnit.MILLISECONDS.toHours(diff) > 24) {
                            pausePlayback();
                            ensureAccountThenUpload();
                        } else {
                            Toast.makeText(UploadSongActivity.this, R.string.upload_sound_time, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UploadSongActivity.this, "Please enter your Email id", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers only Google accounts and always shows the chooser; the result comes back
                // in onActivityResult under request code 1001.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                startActivityForResult(intent, 1001);
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayback();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UploadSongActivity.this.onBackPressed();
            }
        });


    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);

        txtSoundName = findViewById(R.id.txt_sound_name);
        txtSoundTime = findViewById(R.id.txtSoundTime);


        imgPlay = findViewById(R.id.imgPlay);

        txtMsg = findViewById(R.id.txtMsg);
        seekbarSong = findViewById(R.id.seekbarSong);

        tvStartTime = findViewById(R.id.tvStrtTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        imgBack = findViewById(R.id.imgBack);

        btnUploadSong = findViewById(R.id.btnUploadSong);
        edtUserName = findViewById(R.id.edtUserName);
        // The view with id edtEdittext is used as a tappable label that opens the account picker
        // and shows the chosen account.
        txtEmail = findViewById(R.id.edtEdittext);

    }

    private void togglePlayback() {

        // Sources are tried in order: the intent path, then the fallback ringtone if it exists,
        // then fallbackFile; MediaPlayer.create returns null when it cannot prepare a source, and
        // then nothing below runs.
        if (mediaPlayer == null) {
            Uri uri;
            if (new File(songPath).exists()) {
                uri = Uri.parse(songPath);
                mediaPlayer = MediaPlayer.create(this, uri);
            } else if (new File(AudioUtils.cringtonePathKey).exists()) {
                uri = Uri.parse(AudioUtils.cringtonePathKey);
                mediaPlayer = MediaPlayer.create(this, uri);
            } else {
                if (fallbackFile != null) {
                    uri = Uri.parse(fallbackFile.getAbsolutePath());
                    mediaPlayer = MediaPlayer.create(this, uri);
                }
            }
        }
        if (mediaPlayer != null) {

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The finished player is released rather than rewound, so the next tap goes
                    // through the creation branch again and starts from zero.
                    if (player != null) {
                        player.stop();
                        player.release();
                        mediaPlayer = null;
                        imgPlay.setImageResource(R.drawable.new_ic_play);
                        seekbarSong.setProgress(0);
                        tvStartTime.setText("0:00");


                    }
                }
            });

            // The bar counts 100 ms steps, so a 95,300 ms track gives a maximum of 953.
            seekbarSong.setMax(mediaPlayer.getDuration() / 100);
            // Replaces the unpadded text from showDuration with formatTime's hh:mm:ss form.
            tvEndTime.setText(formatTime(mediaPlayer.getDuration()));

            // This runnable reposts itself every 100 ms on the handler. Each toggle replaces the
            // loop of the toggle before; the loop skips its update while mediaPlayer is null and
            // ends when the screen is destroyed.
            handler.removeCallbacksAndMessages(null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        int step = mediaPlayer.getCurrentPosition() / 100;
                        seekbarSong.setProgress(step);
                        String s = formatTime(mediaPlayer.getCurrentPosition());

                        tvStartTime.setText(s);
                    }
                    handler.postDelayed(this, 100);
                }
            });

        }

        // A newly created player is not playing, so the first tap starts it; later taps alternate
        // between pause and start.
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

    /**
     * Takes one of two paths by API level: from Android 10 (Q) the file goes through a new
     * MediaStore row under Music/appFolderName; before that the folders are created on external
     * storage, a row with the absolute DATA path is inserted and the bytes are copied to that
     * path.
     */
    private void copyToMusicFolder(File fileToCopy, Context context) throws IOException {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileToCopy.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator +
                        MyApplication.appFolderName);
                // The row is created first and then receives the bytes through its file
                // descriptor.
                Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                try {
                    FileInputStream inStream = new FileInputStream(fileToCopy);

                    ParcelFileDescriptor parcelFileDescriptor =
                            context.getContentResolver().openFileDescriptor(uri, "rwt");
                    FileOutputStream outStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                    FileChannel inChannel = inStream.getChannel();
                    FileChannel outChannel = outStream.getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    inStream.close();
                    outStream.flush();
                    outStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                values.clear();
                // Sets IS_PENDING to 0 on the new row; this runs even when the byte copy above
                // failed, because that failure is caught inside.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(uri, values, null, null);
                Log.e("moveFile", "File created successfully");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("moveFile", "Fail to create file");
            }
        } else {
            // mkdir creates only one level, so Music is made before the app folder inside it.
            File musicFile = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC);
            if (!musicFile.exists()) {
                musicFile.mkdir();
            }
            Log.e("moveFile", musicFile.getAbsolutePath() + "  " + musicFile.exists());


            File appMusicFolder = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC + File.separator +
                    MyApplication.appFolderName);

            if (!appMusicFolder.exists()) {
                appMusicFolder.mkdir();
            }
            Log.e("moveFile", appMusicFolder.getAbsolutePath() + "  " + appMusicFolder.exists());
            ContentValues values = new ContentValues(7);
            String fpath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC
                    + File.separator + MyApplication.appFolderName + File.separator + fileToCopy.getName();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileToCopy.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.DATA, fpath);
            // The MediaStore row is inserted before the bytes are written to fpath.
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            FileChannel outChannel = null;
            FileChannel inChannel = null;
            try {
                outChannel = new FileOutputStream(fpath).getChannel();
                inChannel = new FileInputStream(fileToCopy).getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
                inChannel.close();
            } finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    /**
     * Reads the account from AppPrefs again; without one it opens the picker, whose result only
     * stores the account, so the user must tap upload again afterwards.
     */
    private void ensureAccountThenUpload() {
        try {
            emailId = AppPrefs.getInstance(this).getString("pref_key_email_id", "no_email_id");
            if (emailId.equalsIgnoreCase("no_email_id")) {
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                startActivityForResult(intent, 1001);
            } else {
                // Passes the intent path; uploadFile switches to the fallback ringtone itself when
                // that file does not exist.
                uploadFile(songPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgPlay.setImageResource(R.drawable.new_ic_play);
        }
    }

    /**
     * Prints the numbers without padding: 1 and 35 give "1:35", and 1 and 5 give "1:5".
     */
    private void showDuration(long min, long sec) {
        try {

            txtSoundTime.setText(String.valueOf(min) + ":" + String.valueOf(sec));
            tvEndTime.setText(String.valueOf(min) + ":" + String.valueOf(sec));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadFile(String path) {
        if (path != null) {
            FileInputStream stream = null;
            try {
                // The file shown: the intent path, or the ringtone fallback when it does not exist.
                stream = new FileInputStream(new File(path).exists() ? new File(path) : new File(AudioUtils.cringtonePathKey));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Reached when neither the intent path nor the fallback file can be opened.
                Toast.makeText(this, "Nothing to upload", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("Bucket_NAme :: ", "Bucket = " + FirebaseApp.getInstance().getOptions().getStorageBucket());
            StorageMetadata metadata = new StorageMetadata.Builder().setContentType("audio/*").build();
            // The object name is the account, a slash, then the user name in spaced parentheses
            // and the song name: account acc, user user1 and song a.mp3 give "acc/( user1 )
            // a.mp3".
            String firebaseFolder = emailId + "/(" + " " + edtUserName.getText().toString() + " " + ")" + " " + songName;
            StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://upload-bucket.example").child(firebaseFolder);
            LoadingDialog progressDialog = new LoadingDialog(this);
            // The dialog cannot be cancelled, so the screen stays blocked until the success or
            // failure listener dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            UploadTask uploadTask = storageReference.putStream(stream, metadata);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Stores the upload time that the 24-hour check in setListeners compares
                    // against.
                    AppPrefs.getInstance(UploadSongActivity.this).putString("pref_sound_upload_time", String.valueOf(System.currentTimeMillis()));
                    Toast.makeText(UploadSongActivity.this, "File Uploaded ", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    // Closes the screen after a successful upload; on failure the screen stays
                    // open, so the user can try again.
                    onBackPressed();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    progressDialog.dismiss();
                    Toast.makeText(UploadSongActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                }
            });


        } else {
            Toast.makeText(this, "Nothing to upload", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives hours, total minutes and leftover seconds, each padded to two digits: 95,300 ms gives
     * "00:01:35".
     */
    public String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))

        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {


            Log.d("feedback :: ", "Account  onActivityResult if");
            Log.d("feedback :: ", "path  " + MyApplication.getInstance().path);

            try {
                // resultCode is not checked; if data is null, the exception is caught and the
                // previous account stays in place. The picked name is saved to AppPrefs, so later
                // visits skip the picker.
                emailId = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                AppPrefs.getInstance(this).putString("pref_key_email_id", accountName);

                txtEmail.setText(accountName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("onBackPressed", "delete");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_song);

        // Views must be bound before setupSong fills them and before setListeners attaches
        // handlers, since neither checks for null.
        bindViews();
        setupSong();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the screen, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Works like pausePlayback: the player is kept, so the next play tap continues from the
        // paused position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            imgPlay.setImageResource(R.drawable.new_ic_play);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress loop ends and the player is released with the screen.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
