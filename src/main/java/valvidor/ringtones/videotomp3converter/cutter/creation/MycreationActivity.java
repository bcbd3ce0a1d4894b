/*
 * Lists the audio files the app saved under its music folder, lets the user play one track at a
 * time or delete one, and shows a slider of promotional banners above the list. onCreate finds the
 * views and calls setupContent, which queries MediaStore through queryAudioFiles and hands the
 * result to a CreationAdapter. The adapter can then call back into the public methods
 * playSelected, togglePlayPause and showDeleteDialog. Banner data comes from saved JSON, which is
 * refreshed by a Retrofit call that stores the load time and then re-enters loadMoreApps with
 * refresh disabled, so one load triggers at most one fetch. The AudioPlayer is created in the
 * first onStart, so the playback methods and onStop expect onStart to have run already, and
 * savedPosition carries the pause point between pausing and resuming.
 */
package valvidor.ringtones.videotomp3converter.cutter.creation;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import app.ringtone.util.AdsResponseParser;
import app.ringtone.util.AppListProvider;
import app.ringtone.util.AppPrefs;
import app.ringtone.util.AudioUtils;
import app.ringtone.util.MediaDeleteHelper;

import api.ApiClient;

import ads.AdViewLoader;

import app.adapter.BannerSliderAdapter;

import app.creation.CreationAdapter;

import model.AudioEntry;
import xc.BannerItem;

import audio.AudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.view.EmptyRecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MycreationActivity extends AppCompatActivity {
    RelativeLayout loadingLayout;
    public AudioPlayer player;
    public EmptyRecyclerView recyclerView;
    public CreationAdapter adapter;
    public ArrayList<AudioEntry> audioList;
    private LinearLayout emptyView;
    private Context context;
    /**
     * Ensures the player is built only on the first onStart; later onStart calls after an onStop
     * reuse the same player.
     */
    private boolean firstStart = true;
    /**
     * Position read from the player when pausing. stopPlayback and playSelected reset it to 0 so
     * that the next start begins at the top of the track.
     */
    private long savedPosition;
    /**
     * Holds the title of the track last passed to playSelected, or "-1" when nothing is selected.
     */
    public String selectedId = "-1";
    ImageView backButton;
    TextView whoopsText;

    SliderView sliderView;
    BannerSliderAdapter sliderAdapter;
    public ArrayList<BannerItem> moreApps;

    RelativeLayout moreAppsLayout;

    /**
     * Builds a new adapter over the current audioList on every call, and hides the loading overlay
     * only once the adapter is attached. audioList is passed as is, including the null that
     * queryAudioFiles returns for zero rows.
     */
    public void setupRecyclerAdapter() {
        Log.d("EPEP", "settingAdapter() called");
        adapter = new CreationAdapter(context, audioList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        loadingLayout.setVisibility(View.GONE);

    }

    /**
     * Releases the player and forgets the pause point, but the player field keeps its reference.
     */
    public void stopPlayback() {
        player.release();
        savedPosition = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_new);
        context = this;
        loadingLayout = findViewById(R.id.rl_load_sound_blank);
        emptyView = findViewById(R.id.rl_novideo);
        recyclerView = findViewById(R.id.rv_recycler_view);
        backButton = findViewById(R.id.img_back);
        sliderView = findViewById(R.id.imageSlider);
        whoopsText = findViewById(R.id.tvWhoops);
        moreAppsLayout = findViewById(R.id.rltRingTone);
        whoopsText.setText("No Music Creation");

        AdViewLoader.getInstance(this).showBannerAd((FrameLayout) findViewById(R.id.ad_view_container), "tag_for_banner_mediation_my_creation", this);

        setupContent();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    /**
     * Banners load first, independent of the list. The empty view is registered before the adapter
     * is set, so the list can switch to it as soon as data arrives.
     */
    private void setupContent() {
        loadMoreApps(true);
        audioList = queryAudioFiles();
        recyclerView.setEmptyView(emptyView);
        recyclerView.setHasFixedSize(false);
        setupRecyclerAdapter();
    }

    // Shows cached banners unless they are older than 6 hours and a refresh is allowed
    private void loadMoreApps(boolean fetchIfOlderThan6h) {
        // A null result means no banner JSON has been stored under this key yet.
        String jsonAppList = AppListProvider.getSavedJson("MoreApps");
        if (moreApps == null) {
            moreApps = new ArrayList<>();
        }
        // Clearing first keeps a second call, such as the one after a fetch, from duplicating
        // banners.
        moreApps.clear();
        if (jsonAppList == null) {
            // With nothing cached, a fetch happens only if refresh is allowed and a network is
            // available; otherwise the banner section is hidden.
            if (fetchIfOlderThan6h && AudioUtils.isNetworkAvailable(this)) {
                fetchRemoteAds();
            } else {
                moreAppsLayout.setVisibility(View.GONE);
            }
        } else {
            // Milliseconds since the last stored load time, which is saved as a decimal string of
            // epoch millis. For example, a load 7 hours ago gives 25,200,000 ms, which toHours
            // turns into 7.
            long lastAdsLoadedTime = System.currentTimeMillis() - Long.parseLong(AppPrefs.getInstance(this).getString("PREF_LAST_LOAD_TIME_ADS", "1570007491990"));
            long hours = TimeUnit.MILLISECONDS.toHours(lastAdsLoadedTime);
            // Whole hours are truncated, so 6h59m yields 6 and still shows the cache. Only 7 or
            // more whole hours with refresh allowed trigger a fetch.
            if (hours > 6 && fetchIfOlderThan6h) {
                fetchRemoteAds();
            } else {
                moreAppsLayout.setVisibility(View.VISIBLE);
                // requireNonNull throws if the cached JSON parses to null.
                moreApps.addAll(Objects.requireNonNull(AppListProvider.parseBannerItems(jsonAppList)));
                setupSlider();
            }
        }
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires. Only an approved system delete removes the row at
     * deletePosition.
     */
    public ActivityResultLauncher<IntentSenderRequest> deleteLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
        result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                audioList.remove(this.deletePosition);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                Toast.makeText(this, "Delete Message Sucessfull", Toast.LENGTH_SHORT).show();
            }
        });

    /**
     * Index into audioList, set by showDeleteDialog before any system delete request, so the
     * launcher callback knows which row to drop.
     */
    int deletePosition;

    /**
     * Maps the network country ISO to an id: "in" in any case gives "281", any other code gives
     * "282", and any exception gives "281,282". It then requests the app list asynchronously, and
     * both callbacks re-enter loadMoreApps with refresh off.
     */
    private void fetchRemoteAds() {
        String countryId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            countryId = telephonyManager.getNetworkCountryIso();
            Log.e("countryCodeValue", countryId);

            if (countryId.equalsIgnoreCase("In")) {
                countryId = "281";
            } else {

                countryId = "282";
            }

        } catch (Exception e) {
            e.printStackTrace();
            countryId = "281,282";

        }

        String chanel = "98";
        String chanelId = "0";
        ApiClient.ApiService service = ApiClient.getClient(this).create(ApiClient.ApiService.class);
        Call<JsonObject> call = service.getAppList(chanel, chanelId, countryId, "2018-10-08 22:26:23");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // On network failure, falls back to whatever is cached; with refresh off this
                // either shows the cache or hides the section.
                loadMoreApps(false);
            }

            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // A non-successful HTTP response does nothing, leaving the banner section as it
                // was.
                if (response.isSuccessful()) {
                    try {
                        // Re-serializes the Gson tree so the parser can receive an org.json
                        // object.
                        JSONObject jObj = new JSONObject(new Gson().toJson(response.body()));
                        (new AdsResponseParser()).parse(jObj, MycreationActivity.this);
                        Log.e("slide", ">>>" + jObj.toString());
                        // The load time is stored only when parsing throws no JSONException. This
                        // is the value loadMoreApps compares against the 6-hour limit.
                        AppPrefs.getInstance(MycreationActivity.this).putString("PREF_LAST_LOAD_TIME_ADS", String.valueOf(System.currentTimeMillis()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passing false makes this reload show fresh data and prevents another fetch.
                    loadMoreApps(false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before onStart ever created the player.
        if (player != null) player.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a player exists but is idle, clears the selection and notifies the adapter so the
        // list can redraw. Any exception here is only logged.
        try {
            if (player != null) {
                if (!player.isPlaying()) {
                    selectedId = "-1";
                    if (player.isPlaying()) {
                        savePlaybackState();
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            player = new AudioPlayer(this);
            firstStart = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses and records the position only if audio is playing; player is dereferenced without
        // a null check, relying on onStart.
        if (player.isPlaying()) savePlaybackState();
    }

    private void savePlaybackState() {
        player.pause();
        savedPosition = player.getCurrentPosition();
    }

    /**
     * Starts playback and then jumps to the stored pause point, which is 0 for a fresh track.
     */
    private void restorePlaybackState() {
        player.play();
        player.seekTo(savedPosition);
    }

    /**
     * Records the row index, then shows a bottom sheet. Delete first tries a direct
     * ContentResolver delete and removes the row at once on success. If the system throws
     * SecurityException, the delete is handed to MediaDeleteHelper with deleteLauncher, and the
     * row is removed only in the launcher callback. postion must still index the same row when
     * removal happens.
     */
    public void showDeleteDialog(Uri uri, int postion) {
        this.deletePosition = postion;
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.HomebottomDialog);
        // The cast holds because onCreate stores this activity in context.
        LayoutInflater inflater = ((MycreationActivity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.dilog_delete, null);
        dialog.setContentView(view);
        TextView cancelButton = view.findViewById(R.id.tvCancel);
        TextView deleteButton = view.findViewById(R.id.tvDelete);
        deleteButton.setOnClickListener(v -> {
            try {
                dialog.dismiss();

                final ContentResolver contentResolver = context.getContentResolver();
                try {
                    contentResolver.delete(uri, null, null);
                    audioList.remove(postion);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                } catch (SecurityException securityException) {
                    MediaDeleteHelper.getInstance().with(context).requestDelete(deleteLauncher, uri);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Returns audio rows under the app's music folder, newest DATE_TAKEN first and limited to rows
     * flagged IS_MUSIC. The result is an empty list if the cursor is null or any exception is
     * thrown, and null if the query matches zero rows.
     */
    public ArrayList<AudioEntry> queryAudioFiles() {
        final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ALBUM_ID};
        String selection = "";
        String path = "";
        Uri contentUri = uri;
        // RELATIVE_PATH exists only from Android Q, so Q and later match the relative folder,
        // while older releases match the absolute file path in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            selection = MediaStore.MediaColumns.RELATIVE_PATH + " like ? ";
            path = Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName;
        } else {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Audio.Media.DATA + " like ? ";
            path = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator
                + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName;
        }
        // Wildcards on both sides let the LIKE match a trailing separator or deeper subfolders;
        // for example, RELATIVE_PATH "Music/<folder>/" contains "Music/<folder>".
        String[] selectionArgs = {"%" + path + "%"};
        ArrayList<AudioEntry> audioEntries = new ArrayList<>();
        try {
            Cursor cursor = getContentResolver().query(
                contentUri, projection, selection,
                selectionArgs, MediaStore.Audio.Media.DATE_TAKEN + " DESC");

            if (cursor == null) {
                return audioEntries;
            }
            Log.e("cursor", "" + cursor.getCount());
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            // Add all songs to the tracks ArrayList
            while (cursor.moveToNext()) {

                String title, artist;
                long duration;
                // Firstly to get the ID from cursor
                long thisId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                // The row Uri is built on EXTERNAL_CONTENT_URI and later serves both playback and
                // deletion.
                Uri rowUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, thisId);
                duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                // IS_MUSIC is in the projection, so the plain getColumnIndex lookup finds it. Rows
                // with 0 are skipped entirely.
                boolean isMusic = (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0);
                if (isMusic) {
                    // A blank title or the "<unknown>" placeholder is shown as "unknown".
                    if (title.equals("<unknown>") || title.equals("")) {
                        title = "unknown";
                    }
                    if ("<unknown>".equals(artist) || "".equals(artist)) {
                    }
                    // Then store that data into object and  store it inside the arraylist
                    AudioEntry audioEntry = new AudioEntry();
                    audioEntry.setUri(rowUri);
                    audioEntry.setTitle(title);
                    audioEntry.setDuration(duration);
                    audioEntries.add(audioEntry);
                }
            }
            Log.e("getAllAudio", "close");
            cursor.close();
        } catch (Exception e) {
            Log.e("exxxxxxxxx", " --> " + e.getMessage());
            e.printStackTrace();
        }

        return audioEntries;
    }

    /**
     * Reports the player's current playing state and throws if the player has not been created.
     */
    public boolean isPlaying() {
        if (player.isPlaying()) {
            return true;
        } else if (player.isPlaying()) {
            return false;
        }
        return false;
    }

    /**
     * Marks the track as selected by title, so two tracks with the same title share one selection.
     * This call's play() runs before the posted runnable, which then sets the source, prepares and
     * plays from position 0.
     */
    public void playSelected(AudioEntry audioEntry) {
        String title = audioEntry.getTitle();
        selectedId = title;
        savedPosition = 0;
        startPlayback(audioEntry);
        player.play();
    }

    private void startPlayback(AudioEntry selectedTrack) {
        // A no-argument Handler binds to the calling thread's looper, so the runnable runs later
        // on that same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.setDataSource(selectedTrack.getUri());
                player.prepare();
                restorePlaybackState();
            }
        });
    }

    /**
     * Pausing stores the position and resuming seeks back to it; this expects a track to have been
     * prepared by playSelected.
     */
    public void togglePlayPause() {
        if (player.isPlaying()) savePlaybackState();
        else restorePlaybackState();
    }

    private void setupSlider() {
        sliderAdapter = new BannerSliderAdapter(this, moreApps);
        sliderView.setSliderAdapter(sliderAdapter);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM);
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        // With a single banner, infinite scrolling is turned off; otherwise the slider auto-cycles
        // in the direction given by the value 2.
        if (moreApps.size() == 1) {
            sliderView.setInfiniteAdapterEnabled(false);
        } else {
            sliderView.setAutoCycleDirection(2);
        }

        try {
            // The delay comes from a stored string, defaulting to "6" seconds. A non-numeric value
            // is caught, and the slider keeps its own delay before auto-cycling starts.
            int timerFromApi = Integer.parseInt(AppPrefs.getInstance(this).getString("pref_slider_timer", "6"));
            Log.d("SliderTime", "SLider Time : " + timerFromApi);
            sliderView.setScrollTimeInSec(timerFromApi); //set scroll delay in seconds :
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        sliderView.startAutoCycle();
    }

}
