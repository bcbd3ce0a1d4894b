/*
 * Shows online ringtone categories as tabs of a ViewPager and plays a chosen ringtone through one
 * AudioPlayer. Categories come from a server response that parseAndCacheSongs writes into
 * AssetCacheFiles, or from that cache when it is recent or the request fails; refreshSongs decides
 * which source to use, and loadCachedCategories passes the cached list to setupTabs. Each tab's
 * RingtoneListFragment can call playSong, which loads the sound on the main handler. When the
 * screen was opened from merging, playSong also shows the cutter panel and starts a background
 * thread that moves the progress bar and loops between loopStart and loopEnd, which the controller
 * view sets through the listener callbacks. The player is built in onStart, so player methods must
 * not run before the first onStart.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import ads.AdViewLoader;

import api.ApiClient;

import audio.AudioPlayer;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.ringtone.util.AppPrefs;
import app.ringtone.util.AssetCacheFiles;
import app.ringtone.util.AudioUtils;
import app.ringtone.util.CrashHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.view.Indicator;
import valvidor.ringtones.videotomp3converter.cutter.view.PlayMusicControllerView;

import model.Category;
import model.RingtoneItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ringtone.fragments.RingtoneListFragment;

public class OnlineSongActivity extends AppCompatActivity implements PlayMusicControllerView.OnMusicPlayControllerListener {

    String tag = "TAGOnlineMusicActivity";
    /**
     * Makes onStart build the player only once, so a stop and restart of the activity keeps the
     * same player and its loaded sound.
     */
    private boolean isFirstStart = true;
    public AudioPlayer player;
    public long loopStart;
    public long loopEnd;
    /**
     * Formats a millisecond count as minutes and seconds. The zone is GMT so that, for example,
     * 75000 ms reads 01:15; a local zone with a half-hour offset would shift the minutes.
     */
    private SimpleDateFormat timeFormat;
    /**
     * Read from the intent in onCreate. It chooses between the cutter panel with progress and
     * quiet playback, and it is handed to every list fragment.
     */
    public boolean fromMerging = false;
    private ImageView playIcon;
    private TextView playTimeText;
    private TextView endTimeText;
    private PlayMusicControllerView musicController;
    /**
     * The position resumePlayback seeks to. pausePlayer, onStartTimeChanged and onLoopRestart set
     * it, and playSong resets it to 0.
     */
    private long seekPosition;
    /**
     * Loop condition of the progress thread; onDestroy clears it so the thread ends after its
     * current sleep.
     */
    private boolean isRunning = true;
    /**
     * Guards against a second progress thread, since playSong may run many times.
     */
    private boolean progressStarted = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ImageView backButton;
    TextView titleText;
    RelativeLayout loadingLayout;
    LinearLayout retryLayout;
    TextView retryText;
    ArrayList<Category> categories;
    public static boolean sessionFlag;
    /**
     * Built on the main thread with the activity, so runnables posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    RelativeLayout cutterMainLayout;

    /**
     * With a cached tab file, it fills categories and builds the tabs; without one, it swaps the
     * loading view for the retry view. If the file exists but parses to null, categories is left
     * empty and neither view changes.
     */
    private void loadCachedCategories() {
        String tabJson = AssetCacheFiles.readTabJson();
        if (tabJson != null) {
            ArrayList<Category> parsed = AssetCacheFiles.parseCategories(tabJson);
            categories = new ArrayList<>();
            categories.clear();
            if (parsed != null) {
                categories.addAll(parsed);
                setupTabs();
                return;
            }
            return;
        }

        retryLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Picks a country id from the network country code and requests the category data. On success,
     * it caches the response and calls refreshSongs(false), which then finds a cache younger than
     * three hours and loads it through loadCachedCategories.
     */
    private void fetchOnlineSongs() {

        String countryID = "";
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = manager.getNetworkCountryIso();
            Log.e("countryCodeValue", countryCodeValue);
            // getNetworkCountryIso gives a two-letter code, so a case-insensitive compare matches
            // both in and IN. Any exception while reading it reaches the catch, which sends both
            // ids joined by a comma.
            if (countryCodeValue.equalsIgnoreCase("In")) {
                countryID = "281";
            } else {
                countryID = "282";
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryID = "281,282";
        }

        // Retrofit delivers these callbacks on the Android main thread, so they may change views
        // directly.
        ApiClient.getClient(this).create(ApiClient.ApiService.class).getCategoryData("98", "0", countryID, "2018-10-08 22:26:23")
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            try {
                                // The timestamp is written before parsing. A body that fails to
                                // parse still counts as a fresh load for three hours, and
                                // refreshSongs(false) then shows whatever cache already exists.
                                AppPrefs.getInstance(OnlineSongActivity.this).putString("pref_last_load_time_ringtone", String.valueOf(System.currentTimeMillis()));
                                // Turns the Gson tree into org.json by writing it to a string and
                                // reading it back, because parseAndCacheSongs takes a JSONObject.
                                JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                                parseAndCacheSongs(jsonObject,OnlineSongActivity.this);
                                Log.e("RetrofitResponce", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even after a JSONException, so the screen still leaves the
                            // loading state.
                            refreshSongs(false);
                        } else {
                            // An error status is handled as a failed request: the cache, or the
                            // retry view.
                            loadCachedCategories();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        loadCachedCategories();
                    }
                });
    }

    /**
     * Callers set seekPosition before this runs. play comes before seekTo, so playback starts and
     * then jumps to the stored position.
     */
    private void resumePlayback() {
        player.play();
        player.seekTo(seekPosition);
    }

    /**
     * The formatter must exist before any controller callback formats a time. refreshSongs(true)
     * then starts the first load.
     */
    private void initialize() {
        Log.e("sdasadas", ">>>" + fromMerging);
        timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        refreshSongs(true);
    }

    /**
     * Keeps pager and tabs in step both ways: a swipe selects the matching tab, and a tab tap
     * moves the pager.
     */
    private void setupListeners() {
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Retrying calls fetchOnlineSongs directly, so it skips the cache-age check in
        // refreshSongs. Without a network connection, the retry view stays up and a toast explains
        // why.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioUtils audioUtils = new AudioUtils();
                if (audioUtils.isAnyNetworkConnected(OnlineSongActivity.this)) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    retryLayout.setVisibility(View.GONE);
                    fetchOnlineSongs();
                } else {
                    Toast.makeText(OnlineSongActivity.this, "" + getResources().getString(R.string.no_internet_connection_found_check_your_n_connection_or_try_again), Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Must run before initialize, since refreshSongs can reach loadCachedCategories, which shows
     * the retry or loading views.
     */
    private void bindViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.rltLoading);
        retryLayout = (LinearLayout) findViewById(R.id.lltRetry);
        retryText = (TextView) findViewById(R.id.txtRetry);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        backButton = (ImageView) findViewById(R.id.imgBack);
        titleText = (TextView) findViewById(R.id.txtTitle);
        cutterMainLayout = (RelativeLayout) findViewById(R.id.rl_cuttor_main);

    }

    /**
     * With a cache, every later call loads it; the first call loads it while it is three hours old
     * or less, and otherwise fetches. Without a cache, the first call fetches and later calls show
     * retry. toHours truncates: a load 3 h 59 min ago gives 3, so the cache still counts as fresh,
     * while 18,000,000 ms gives 5 and triggers a fetch. If the preference was never written, the
     * fallback string is used as the last load time.
     */
    private void refreshSongs(boolean isFirstCall) {
        String offlineCat = AssetCacheFiles.readTabJson();
        Log.e("offlineCat", "offlineCat : " + offlineCat);
        if (offlineCat != null) {
            long curTimeStamp = System.currentTimeMillis();
            Log.e("curTimeStamp", curTimeStamp + "");
            String lastLoadTimeStampLong = AppPrefs.getInstance(this).getString("pref_last_load_time_ringtone", "1570007491990");
            Date d1 = new Date(curTimeStamp);
            Date d2 = new Date(Long.parseLong(lastLoadTimeStampLong));
            long diff = d1.getTime() - d2.getTime();
            long diffOfHours = TimeUnit.MILLISECONDS.toHours(diff);
            // The cache is reloaded from the server only on the first call once it is older than three hours
            if (diffOfHours > 3) {
                if (!isFirstCall) {
                    loadCachedCategories();
                    return;
                }
            } else {
                loadCachedCategories();
                return;
            }
        } else {
            if (!isFirstCall) {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        fetchOnlineSongs();
    }

    /**
     * The play button toggles only once a data source is set. A tap before any song is chosen does
     * nothing.
     */
    private void setupPlayer() {
        playIcon = (ImageView) findViewById(R.id.img_play_music);
        FrameLayout playButton = (FrameLayout) findViewById(R.id.btn_play_music);
        musicController = (PlayMusicControllerView) findViewById(R.id.music_controller_view);
        musicController.setOnMusicPlayControllerListener(this);
        playTimeText = (TextView) findViewById(R.id.txt_play_time);
        endTimeText = (TextView) findViewById(R.id.txt_end_time);
        TextView musicTitle = (TextView) findViewById(R.id.music);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.getDataSource() != null) {
                    if (player.isPlaying()) {
                        pausePlayer();
                        return;
                    } else {
                        resumePlayback();
                        return;
                    }
                }
            }
        });
    }


    /**
     * Delegates to the player, which exists only after onStart.
     */
    public boolean isPlaying() {
        if (player.isPlaying())
            return true;
        else if (player.isPlaying())
            return false;
        return false;
    }

    /**
     * Stores the list indexes in AudioUtils statics so resetPlayingItemView can later find the
     * highlighted row. It resets the seek position so the new song starts from 0, then sets up the
     * sound with or without the cutter panel.
     */
    public void playSong(RingtoneItem ringItem, int lastIndex, int playingIndex) {

        AudioUtils.playingIndex = playingIndex;
        AudioUtils.lastIndex = lastIndex;
        seekPosition = 0;
        if (fromMerging) {
            if (cutterMainLayout.getVisibility() == View.GONE) {
                cutterMainLayout.setVisibility(View.VISIBLE);
                // The slide-up animation runs only when the panel changes from hidden to shown,
                // not on every later song.
                Animation slideUp = AnimationUtils.loadAnimation(OnlineSongActivity.this, R.anim.anim_slide_up);
                slideUp.setInterpolator(new LinearInterpolator());
                cutterMainLayout.setAnimation(slideUp);
            }
            startPlaybackWithProgress(ringItem);
        } else {
            cutterMainLayout.setVisibility(View.GONE);
            startPlaybackQuiet(ringItem);
        }
        // The setup above is only posted to the handler, so this play call runs before it. The
        // posted runnable then prepares the new source and plays again through resumePlayback.
        player.play();
    }

    /**
     * Saves the paused position so resumePlayback continues from the same point.
     */
    public void pausePlayer() {
        player.pause();
        seekPosition = player.getCurrentPosition();
    }

    /**
     * Setting the offscreen limit to the category count keeps every page attached, so each page's
     * list stays built while other tabs are shown.
     */
    public void setupTabs() {
        Log.e("setLayout", "setLayout");
        CategoryPagerAdapter layoutsPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), OnlineSongActivity.this);
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setAdapter(layoutsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        Log.e("beforeSetLayout", "" + tabLayout.getTabCount());

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // setupWithViewPager has already created the tabs from getPageTitle; each tab is now
            // given the inflated layout as its custom view.
            tabLayout.getTabAt(i).setCustomView(layoutsPagerAdapter.createTabView(i));
        }
        tabLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Holds no copy of the categories; every call reads the activity's list as it stands.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {

        Context context;

        public CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

        @Override
        public int getCount() {
            Log.e("CategorySize", "" + categories.size());
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when there are no categories, although getCount is then 0 and the pager
            // does not ask for pages.
            if (categories == null || categories.size() <= 0)
                return null;
            return RingtoneListFragment.newInstance(categories.get(position), position, fromMerging);
        }

        /**
         * Inflating with a null parent drops the layout parameters of the XML root, so the tab
         * sizes the view itself.
         */
        public View createTabView(int position) {

            View view = LayoutInflater.from(OnlineSongActivity.this).inflate(R.layout.wallpaper_category_items, null);
            TextView tv = (TextView) view.findViewById(R.id.tvThemeName);
            tv.setText(categories.get(position).getName());
            return view;
        }

    }

    /**
     * Expects a data array of categories, each with Id, Cat_Name and a themes array, plus
     * sound_path and thumb_small_path prefixes. For each category except MoreApps, it saves the
     * category's themes under the category name and adds the category to a tab list and every
     * theme to a combined searchlist file. A JSONException, such as a missing key, ends the loop,
     * but files already written stay.
     */
    public static void parseAndCacheSongs(JSONObject jsonObject, Context mContext) {
        try {
            JSONArray list = jsonObject.getJSONArray("data");
            JSONArray tabJsonArray = new JSONArray();
            JSONArray whatNewJsonArray = new JSONArray();
            String MP3_URL = jsonObject.getString("sound_path");
            String MP3_IMG_URL = jsonObject.getString("thumb_small_path");

            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObj = list.getJSONObject(i);
                String catId = jsonObj.getString("Id");
                String catName = jsonObj.getString("Cat_Name");

                Log.e("CATNAME ::", " if :: " + catName);
                if (!catName.equalsIgnoreCase("MoreApps")) {
                    Log.e("CATNAME ::", " else :: " + catName);
                    // The count is optional: it is copied only when the key exists, and an empty
                    // string is treated as absent.
                    String themeTotalCount = "";
                    if (jsonObj.has("themes_total_count")) {
                        themeTotalCount = jsonObj.getString("themes_total_count");
                    }
                    JSONObject cat = new JSONObject();
                    cat.put("Id", catId);
                    // Cached tab entries store the name under Category_Name, not the server's
                    // Cat_Name key.
                    cat.put("Category_Name", catName);
                    if (!themeTotalCount.equals("")) {
                        cat.put("themes_total_count", themeTotalCount);
                    }
                    tabJsonArray.put(cat);
                    JSONArray songListArray = jsonObj.getJSONArray("themes");

                    // Turn the relative file names into full URLs
                    for (int j = 0; j < songListArray.length(); j++) {
                        JSONObject theme = songListArray.getJSONObject(j);

                        // Absent or null fields are left untouched. put changes the theme object
                        // inside songListArray, so both saved arrays carry the full URLs. For
                        // example, prefix P/ and file a.mp3 become P/a.mp3.
                        if (theme.has("SoundFile") && !theme.isNull("SoundFile"))
                            theme.put("SoundFile", MP3_URL + theme.getString("SoundFile"));
                        if (theme.has("Thumnail_Small") && !theme.isNull("Thumnail_Small"))
                            theme.put("Thumnail_Small", MP3_IMG_URL + theme.getString("Thumnail_Small"));
                    }

                    AssetCacheFiles.saveThemeCatJson(songListArray.toString(), catName);
                    Log.e("TotalTheme", songListArray.toString());
                    // Runs after the URL rewrite, so the combined search list also holds full
                    // URLs.
                    for (int j = 0; j < songListArray.length(); j++) {
                        whatNewJsonArray.put(songListArray.getJSONObject(j));
                    }

                }

                // Both writes sit inside the outer loop, including passes that skip MoreApps. Each
                // pass rewrites the files with everything gathered so far, and the last pass
                // leaves the complete lists.
                AssetCacheFiles.saveTabJson(tabJsonArray.toString());
                AssetCacheFiles.saveThemeCatJson(whatNewJsonArray.toString(), "searchlist");
                Log.e("WhatsNewJson", whatNewJsonArray.toString());
            }

        } catch (JSONException e) {
            Log.e("RetrofitResponce", "Error.. " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Player setup, reading the length and updating the controller all run on the main thread
     * through the handler. The length is passed as both arguments of setTimeRange. For example, a
     * metadata string of 183000 gives a range of 183000 ms.
     */
    public void startPlaybackWithProgress(final RingtoneItem item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.setDataSource(item.getSoundUrl());
                player.setLooping(true);
                player.prepare();
                resumePlayback();
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                String durationStr = null;
                try {
                    mmr.setDataSource(item.getSoundUrl());
                    durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // A source the retriever cannot read, or without that metadata, gives a length of 0.
                long timeInMillisec = durationStr == null ? 0 : Long.parseLong(durationStr);
                Log.e("ONLINE", "timeInMillisec >" + timeInMillisec);
                try {
                    // release is declared to throw IOException; this code rethrows it unchecked.
                    mmr.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                musicController.setTimeRange(timeInMillisec, timeInMillisec);
                musicController.refresh();
            }
        });
        // Updates the progress once a second and jumps back to the loop start at the loop end; one
        // thread serves every later play
        if (progressStarted) return;
        progressStarted = true;
        // The thread calls setPlayProgress directly, but the time text is changed only through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    musicController.setPlayProgress(player.getCurrentPosition());
                    // The check runs once a second. With loopStart 10000 and loopEnd 30000, a tick
                    // that reads 30400 seeks back to 10000, so playback can run up to about a
                    // second past the end.
                    if (player.getCurrentPosition() >= loopEnd) {
                        Log.i("TAG", "start : " + loopStart);
                        player.seekTo(loopStart);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playTimeText.setText(timeFormat.format(player.getCurrentPosition()) + " - ");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Same setup as startPlaybackWithProgress, but without reading the length or starting the
     * progress thread, because the cutter panel is hidden in this mode.
     */
    public void startPlaybackQuiet(final RingtoneItem item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                player.setDataSource(item.getSoundUrl());
                player.setLooping(true);
                player.prepare();
                resumePlayback();
            }
        });
    }

    /**
     * Finds the fragment for the playing page by its pager tag. It maps the adapter index to a
     * child by subtracting the first visible position: lastIndex 7 with first visible 5 gives
     * child 2. If the row has scrolled off, the index is out of range, getChildAt returns null,
     * and the method returns.
     */
    public void resetPlayingItemView() {
        if (AudioUtils.playingIndex == -1) {
            return;
        }
        try {
            // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + AudioUtils.playingIndex);
            if (fragment == null) {
                return;
            }
            // The tag points to a page this adapter created, and every such page is a
            // RingtoneListFragment.
            RingtoneListFragment ringtoneListFragment = (RingtoneListFragment) fragment;
            if (AudioUtils.lastIndex == -1) {
                return;
            } else if (ringtoneListFragment.recyclerView.getLayoutManager() == null) {
                return;
            }

            View v = ringtoneListFragment.recyclerView.getChildAt
                    (AudioUtils.lastIndex - ((LinearLayoutManager) ringtoneListFragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

            Log.d("UUU", "B IF index = " + AudioUtils.lastIndex);
            if (v == null) {
                Log.d("UUU", "IN IF v == null");
                return;
            }

            try {
                // A row missing any of these views, or holding one of another type, is caught
                // here, so the outer handler and onResume continue.
                Log.d("UUU", "IN IF v != null");

                ((ImageView) v.findViewById(R.id.image_content)).setSelected(false);
                ((ImageView) v.findViewById(R.id.ivPopularPlayPause)).setImageResource(R.drawable.new_ic_play);
                ((Indicator) v.findViewById(R.id.indicator)).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.tvUseMusic)).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_gradiant_use_normal));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The crash handler is installed first. setContentView must come before any findViewById.
     * fromMerging is read before initialize, so fragments built from the first load get the right
     * mode. A failure in initialize is caught, so the player views and listeners are still wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler applies to every thread in the process, including the progress
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(OnlineSongActivity.this));

        setContentView(R.layout.activity_online_song);
        fromMerging = getIntent().getBooleanExtra("isComeFromMerging", false);
        AdViewLoader.getInstance(this).showBannerAd((FrameLayout) findViewById(R.id.ad_view_container), "tag_for_banner_mediation_online_song_activity", OnlineSongActivity.this);
        bindViews();
        try {
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupPlayer();
        setupListeners();
    }

    /**
     * Clearing isRunning lets the progress thread stop after its current sleep, and the player is
     * then released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the static player kept in AudioUtils, which is separate from this activity's player
     * field.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (AudioUtils.player != null && AudioUtils.player.isPlaying()) {
                AudioUtils.player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * resetPlayingItemView runs before the indexes are cleared because it needs them to find the
     * row; -1 then marks that nothing is playing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (AudioUtils.player != null && AudioUtils.player.isPlaying()) {
                AudioUtils.player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            resetPlayingItemView();

            AudioUtils.playingIndex = -1;
            AudioUtils.lastIndex = -1;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * onStart always runs before onStop and before any user tap, so player is non-null for them.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isFirstStart) {
            player = new AudioPlayer(this);
            isFirstStart = false;
        }
    }

    /**
     * Stopping pauses and stores the position, so a later play tap resumes from the same point.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player.isPlaying()) {
            pausePlayer();
        }
    }

    /**
     * Starts again from the loop start rather than from the last paused position.
     */
    @Override
    public void onLoopRestart() {
        seekPosition = loopStart;
        resumePlayback();
    }

    /**
     * The progress thread reads the new loopEnd on its next tick.
     */
    @Override
    public void onEndTimeChanged(long endTime) {
        loopEnd = endTime;
        Log.e("SSSSSSSSS", "e >.>" + endTime);
        endTimeText.setText(timeFormat.format(endTime));
    }

    /**
     * Playback does not move now; storing seekPosition makes the next resume start at the new loop
     * start.
     */
    @Override
    public void onStartTimeChanged(long startTime) {
        loopStart = startTime;
        Log.e("SSSSSSSSS", " >.>" + startTime);
        seekPosition = startTime;
        playTimeText.setText(timeFormat.format(startTime) + " - ");
    }

    @Override
    public void onPauseRequested() {
        pausePlayer();
    }
}
