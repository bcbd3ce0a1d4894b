/*
 * Lists the device's audio files, one tab per parent folder, and plays a chosen file, optionally
 * looping a selected start–end range. On create, a background task queries MediaStore for
 * audio/mpeg rows. It keeps those longer than 5000 ms that have a listed audio extension and fills
 * the folder maps keyed by computeFolderId; its post-execute step then builds a ViewPager with one
 * SongListFragment page per folder id. Playing a song records its tab and row in static fields,
 * shows or hides the cutter panel depending on the intent extras, and either just plays the song
 * or also starts a polling thread that updates progress and loops the range.
 * PlayMusicControllerView reports range edits through the listener callbacks, which update
 * startPosition, endPosition and the resume point shared with that thread. The player is created
 * in onStart, paused in onStop and released in onDestroy, which also ends polling.
 */
package valvidor.ringtones.videotomp3converter.cutter.newmymusic;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import ads.AdViewLoader;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.OnlineSongActivity;
import valvidor.ringtones.videotomp3converter.cutter.view.PlayMusicControllerView;

import app.music.list.MusicListAdapter;

import model.SongInfo;

import audio.AudioPlayer;
import fragment.SongListFragment;

public class MyMusicActivity extends AppCompatActivity implements PlayMusicControllerView.OnMusicPlayControllerListener {
    public static boolean isPlaying;
    /**
     * Id of the song being played, or -1 when none; being static, it outlives one activity
     * instance, so onCreate resets it.
     */
    public static int currentSongIndex = -1;
    String albumName;

    /**
     * Tab index and row index of the playing song, both -1 when nothing is selected;
     * clearSelectedRow reads them to find the row view to reset.
     */
    public static int currentFolderPosition = -1;
    public static int currentItemPosition = -1;

    private RelativeLayout loadingLayout;
    private TextView noMusicText;
    public List<SongInfo> allSongs;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MusicPagerAdapter pagerAdapter;

    /**
     * Folder ids taken from songsByFolder's key set; playSong calls indexOf on it to turn a song's
     * folder id into a tab position.
     */
    private List<Integer> folderIds ;
    /**
     * Folder id for each tab position, snapshotted from foldersById's keys by LoadSongsTask; the
     * pager adapter indexes it by position.
     */
    private Integer folderIdArray[] = null;
    /**
     * Folder id to the first FolderItem seen for that folder; its size is the tab count.
     */
    private Map<Integer,FolderItem> foldersById;

    /**
     * Folder id to the songs found in that folder, in cursor order (TITLE_KEY).
     */
    public Map<Integer, List<SongInfo>> songsByFolder;

    public AudioPlayer musicPlayer;

    private TextView playTimeText;
    private TextView endTimeText;
    private PlayMusicControllerView musicController;
    private ImageView playImage;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there.
     */
    private Handler handler = new Handler();

    /**
     * Loop range and resume point, in the units of musicPlayer.getCurrentPosition(); startPosition
     * and endPosition are also read by the polling thread.
     */
    public long startPosition;
    public long endPosition;
    private long playPosition;
    /**
     * Makes onStart create the player only once per instance.
     */
    private boolean firstStart = true;
    /**
     * Volatile so the polling thread sees onDestroy's write and leaves its loop.
     */
    private volatile boolean isRunning = true;
    /**
     * Guards against starting a second polling thread.
     */
    private boolean isPolling;

    private SimpleDateFormat timeFormat;

    Context context;

    /**
     * Returns null when the page at this position has no fragment yet.
     */
    private MusicListAdapter getListAdapterAt(int pos){
        Fragment page;
        MusicListAdapter musicListAdapter = null;

        // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>"
        page = this.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + pos);

        if (page != null) {
            Log.d("AASS","page != null Page YES Found");
            musicListAdapter = ((SongListFragment) page).musicListAdapter;
        } else {
            Log.d("AASS","page == null Page Not Found");
        }

        return musicListAdapter;

    }

    /**
     * Turns a song path into the id addSongToFolder filed it under, by hashing its parent folder
     * the same way; used by playSong.
     */
    private int getFolderIdFromPath(String path){
        File f = new File(path);
        File parent = f.getParentFile();
        int folderId;

        folderId = computeFolderId(parent.getAbsolutePath(), parent.getName());

        return folderId;
    }

    // Folder key: hash code of the hex MD5 of "path/name"
    public static int computeFolderId(String path, String name) {

        // The key repeats the folder name after the full path, e.g. parent /sdcard/Music gives
        // "/sdcard/Music/Music"; every caller must build it the same way for ids to match.
        String key = path + File.separator + name;
        byte[] digest = null;
        try {
            digest = MessageDigest.getInstance("MD5").digest(
                    key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        // Lower-case hex, two digits per byte; the padding keeps a byte like 0x0a as "0a" rather
        // than "a", so equal digests give equal strings.
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int i = b & 0xFF;
            if (i < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(i));
        }

        // Folds the 32-character hex string to an int with String.hashCode, whose result is fixed
        // by its definition, so a folder gets the same id on every load.
        return hex.toString().hashCode();
    }

    private SongInfo createSongInfo(int id,String title,String artist,Uri uri,long duration,String albumName,String path){
        SongInfo song = new SongInfo();

        song.setId(id);
        song.setPath(path);

        song.setTitle(title);
        song.setArtist(artist);
        song.setUri(uri);
        song.setDuration(duration);
        song.setAlbum(albumName);
        song.setSelected(false);

        return song;
    }

    /**
     * Called per cursor row by queryAudioFiles; keeps only files whose path ends in one of the
     * listed extensions, in any letter case, and files each under its parent folder's id.
     */
    private void addSongToFolder(int is_music,boolean inOut, String title, String artist ,Uri contentUri, int musicId, long duration,String _data){

        // A title or artist of "<unknown>" or empty is shown as "unknown".
        boolean hasTitle = !title.equals("<unknown>") && !title.equals("");
        String tmpTitle = hasTitle ? title : "unknown";

        hasTitle = !"<unknown>".equals(artist) && !"".equals(artist);
        String tmpArtist = hasTitle ? artist : "unknown";

        if (_data.toLowerCase().endsWith(".mp3")||
                _data.toLowerCase().endsWith(".ogg")||
                _data.toLowerCase().endsWith(".wav")||
                _data.toLowerCase().endsWith(".m4a")||
                _data.toLowerCase().endsWith(".aac")) {

            // The song carries the activity's albumName field, not an album read from the row.
            SongInfo song = createSongInfo(musicId,tmpTitle,tmpArtist,contentUri,duration,albumName,_data);
            loadedSongs.add(song);

            int folderId;
            File file = new File(_data);

            File parent = file.getParentFile();

            folderId = computeFolderId(parent.getAbsolutePath(), parent.getName());
            // Both branches put only when the id is absent, so the first FolderItem for a folder
            // is kept and later songs reuse it.
            if (foldersById != null && foldersById.size() == 0) {
                foldersById.put(folderId, new FolderItem(parent.getName(), parent.getAbsolutePath()));
            } else if (foldersById.get(folderId)==null) {
                foldersById.put(folderId, new FolderItem(parent.getName(), parent.getAbsolutePath()));
            }

            // Same absent-only rule for the song list, so all songs from one folder land in one
            // list.
            if(songsByFolder.size() == 0){
                songsByFolder.put(folderId, new ArrayList<SongInfo>());
            } else if(songsByFolder.get(folderId) == null) {
                songsByFolder.put(folderId, new ArrayList<SongInfo>());
            }

            songsByFolder.get(folderId).add(song);
        }
    }

    /**
     * Rebuilds both folder maps from scratch on every call. Songs are collected into loadedSongs
     * and songsByFolder, and loadedSongs is returned. It returns null only when the cursor has no
     * rows.
     */
    public List<SongInfo> queryAudioFiles() {

        foldersById = new ConcurrentHashMap<>();
        songsByFolder = new ConcurrentHashMap<Integer, List<SongInfo>>();
        // These Video column constants name the same columns as the Audio ones, so the projection
        // works on the audio table.
        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.ALBUM_ID,
        };
        List<SongInfo> tempAudioList = new ArrayList<SongInfo>();
        Uri uri;

        try {

            // On Android 10 (Q) and later the external volume URI is built explicitly; earlier
            // versions use the fixed external content URI.
            uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            final String sortOrder = MediaStore.Audio.AudioColumns.TITLE_KEY;
            // Only rows whose MIME type is audio/mpeg are returned; addSongToFolder then filters
            // by file extension as well.
            final String selection = MediaStore.Audio.Media.MIME_TYPE + " = ? ";

            final String[] selectionArgs = {"audio/mpeg"};

            Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if (c.getCount() == 0) {
                c.close();
                return null;
            }

            while (c.moveToNext()) {

                int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String tmpTitle = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                String tmpArtist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                // The playable URI is always the external content URI plus the row id, whichever
                // query URI was used.
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                // MediaStore gives duration in milliseconds; it is read as int and widened to
                // long.
                long duration = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                int isMusic = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));

                long mCurAlbumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                final Uri mArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumUri = ContentUris.withAppendedId(mArtworkUri, mCurAlbumId);

                String _data = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                Log.e("dddddddddddd","kkkkkk_t  : "+tmpTitle);
                Log.e("dddddddddddd","kkkkkk_D  : "+duration);
                Log.e("dddddddddddd","kkkkkk_S  : "+size);

                // Skips files of 5000 ms or less: a 4.8 s clip (4800) is dropped, a 6 s one (6000)
                // is kept.
                if (duration > 5000) {
                    addSongToFolder(isMusic, true,tmpTitle, tmpArtist, contentUri, id, duration, _data);
                }
            }

            Log.e("getAllAudio", "close");
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadedSongs is a field this method appends to without clearing it.
        return loadedSongs;
    }

    /**
     * Returns musicPlayer.isPlaying(); the player must already exist, so onStart has to have run.
     */
    public boolean isMusicPlaying(){
        if (musicPlayer.isPlaying()) {
            return true;
        }
        musicPlayer.isPlaying();
        return false;
    }

    /**
     * Binds the play button, time labels and range controller; the activity registers as the
     * controller's listener, so range edits arrive in onStartTimeChanged and onEndTimeChanged.
     * Runs in onCreate and again after loading.
     */
    private void initPlayerViews(){
        playImage = (ImageView) findViewById(R.id.img_play_music);
        FrameLayout playButton = (FrameLayout) findViewById(R.id.btn_play_music);

        musicController = (PlayMusicControllerView) findViewById(R.id.music_controller_view);
        musicController.setOnMusicPlayControllerListener(this);

        playTimeText = (TextView) findViewById(R.id.txt_play_time);
        endTimeText = (TextView) findViewById(R.id.txt_end_time);
        TextView musicTitle = (TextView) findViewById(R.id.music);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a song has been set as the data source.
                if (musicPlayer.getDataSource() != null) {
                    if (musicPlayer.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
        });
    }

    /**
     * Saves where playback stopped so startPlayback can resume there, e.g. pausing at 42000 sets
     * playPosition to 42000.
     */
    private void pausePlayback() {
        musicPlayer.pause();
        playPosition = musicPlayer.getCurrentPosition();
    }

    /**
     * Seeks after play() to playPosition: 0 for a fresh song, the range start after
     * onStartTimeChanged or onLoopRestart, or the paused position.
     */
    private void startPlayback() {
        musicPlayer.play();
        musicPlayer.seekTo(playPosition);
    }

    public void togglePlayback() {
        if (musicPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Runs on the main thread after loading and needs foldersById and folderIdArray filled by
     * LoadSongsTask; either branch hides the loading overlay at the end.
     */
    public void setupViewPager() {


        viewPager = (ViewPager) findViewById(R.id.viewpager);

        if (foldersById != null && foldersById.size() > 0 ) {
            noMusicText.setVisibility(View.GONE);

            pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(),context);

            // Keeps every folder page alive, so findFragmentByTag in getListAdapterAt and
            // clearSelectedRow can find any tab's fragment.
            viewPager.setOffscreenPageLimit(foldersById.size());
            viewPager.setAdapter(pagerAdapter);

            tabLayout = findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);

            // Replaces each tab's default label with the view from getTabView.
            for(int i=0; i<tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
            }

            tabLayout.getTabAt(0).select();
        } else {
            noMusicText.setVisibility(View.VISIBLE);
            Toast.makeText(context, getString(R.string.no_music_found), Toast.LENGTH_SHORT).show();
        }
        Log.e("GetIndex","offLoading");
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Folder display name and absolute path; only the name is read, for tab titles.
     */
    class FolderItem {
        String path;
        String name;

        public FolderItem(String name, String path) {
            this.name = name;
            this.path = path;
        }
        public String getName() {
            return name;
        }
    }

    class MusicPagerAdapter extends FragmentPagerAdapter {

        Context context;

        MusicPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets its folder id as "dirid" and its tab position as "TabIndex"; the
            // fragment is built with a reference to this activity.
            Fragment fragment = new SongListFragment(MyMusicActivity.this);
            Bundle args = new Bundle();
            args.putInt("dirid", folderIdArray[position]);
            args.putInt("TabIndex", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per distinct parent folder; folderIdArray has the same length, since
            // LoadSongsTask sizes it from foldersById.
            return foldersById.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return foldersById.get(folderIdArray[position]).getName();
        }

        /**
         * Tab label view from wallpaper_category_items showing the folder name; it is inflated
         * without a parent because TabLayout attaches it.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(MyMusicActivity.this.context).inflate(R.layout.wallpaper_category_items, null);
            TextView tvThemeName = (TextView) view.findViewById(R.id.tvThemeName);
            tvThemeName.setText(foldersById.get(folderIdArray[position]).getName());

            return view;
        }
    }

    /**
     * Loads songs off the main thread, then builds the UI back on it; queryAudioFiles and the key
     * snapshots finish before setupViewPager reads them.
     */
    class LoadSongsTask extends AsyncTask{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            allSongs = queryAudioFiles();
            // When there are no rows, queryAudioFiles returns null but has already reset both maps
            // to empty, so these snapshots are empty and setupViewPager shows the no-music text.
            folderIds = new ArrayList<>(songsByFolder.keySet());
            if (foldersById != null) {
                folderIdArray = foldersById.keySet().toArray(new Integer[foldersById.size()]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            initPlayerViews();
            setupViewPager();
        }
    }

    /**
     * Every song accepted by addSongToFolder across all folders; queryAudioFiles returns this
     * list.
     */
    List<SongInfo> loadedSongs =  new ArrayList<SongInfo>();

    /**
     * Plain playback: on the main thread, sets the song as source and starts it from playPosition,
     * without the polling thread.
     */
    public void prepareSong(final SongInfo song) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                musicPlayer.setDataSource(song.getUri());
                musicPlayer.prepare();

                startPlayback();
            }
        });
    }

    /**
     * Playback for the cutter flow: same as prepareSong, then sets the controller's time range
     * from the song duration and redraws it.
     */
    public void startPlayerUpdates(final SongInfo songInfo) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                musicPlayer.setDataSource(songInfo.getUri());
                musicPlayer.prepare();

                startPlayback();

                musicController.setTimeRange(songInfo.getDuration(),songInfo.getDuration());

                musicController.refresh();
            }
        });

        // Polls about once per second until onDestroy clears isRunning. When the position reaches
        // endPosition, it jumps back to startPosition to loop the chosen range. It reads the
        // player and the range, not the song, so the first song starts the one thread for all.
        if (isPolling) {
            return;
        }
        isPolling = true;
        new Thread(new Runnable() {
            public void run() {

                while (isRunning) {

                    // Reads the player from this background thread once per pass.
                    musicController.setPlayProgress(musicPlayer.getCurrentPosition());
                    // Loop example: with startPosition 10000 and endPosition 30000, a tick reading
                    // 30400 seeks back to 10000; checking once a second lets playback pass the end
                    // by up to about a second.
                    if(musicPlayer.getCurrentPosition() >= endPosition){
                        Log.i("TAG","start : "+startPosition);
                        musicPlayer.seekTo(startPosition);
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Runs on the UI thread via runOnUiThread, since views may only change
                            // there; shows the position as mm:ss followed by " - ".
                            playTimeText.setText(timeFormat.format(musicPlayer.getCurrentPosition()) + " - ");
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
     * The controller asks to replay the range, so the resume point becomes the range start and
     * playback restarts there.
     */
    @Override
    public void onLoopRestart() {
        playPosition = startPosition;
        startPlayback();
    }

    /**
     * New range end from the controller; the polling thread uses it on its next tick.
     */
    @Override
    public void onEndTimeChanged(long endPosition) {
        this.endPosition = endPosition;
        Log.e("SSSSSSSSS","e >.>"+this.endPosition);
        endTimeText.setText(timeFormat.format(endPosition));
    }

    /**
     * The new range start also becomes the resume point, so the next startPlayback begins there.
     */
    @Override
    public void onStartTimeChanged(long startPosition) {
        this.startPosition = startPosition;
        Log.e("SSSSSSSSS"," >.>"+this.startPosition);
        playPosition = startPosition;
        playTimeText.setText(timeFormat.format(startPosition) + " - ");
    }

    @Override
    public void onPauseRequested() {
        pausePlayback();
    }

    /**
     * Entry point for a tapped row: records the song's tab, found through its folder id, and its
     * row, shows or hides the cutter panel, refreshes that tab's list and starts playback from 0.
     */
    public void playSong(SongInfo song,int position){

        int folderId = getFolderIdFromPath(song.getPath());
        currentFolderPosition = folderIds.indexOf(folderId);
        currentItemPosition = position;
        // The cutter panel is shown only in the merge or upload flows, sliding up if it was
        // hidden.
        if(isComeFromMerging || isComeFromUpload){

            if(cutterMainLayout.getVisibility() == View.GONE){

                cutterMainLayout.setVisibility(View.VISIBLE);
                Animation slide_up = AnimationUtils.loadAnimation(context, R.anim.anim_slide_up);

                slide_up.setInterpolator(new LinearInterpolator());
                cutterMainLayout.setAnimation(slide_up);
            }
        }else{

            cutterMainLayout.setVisibility(View.GONE);
        }
        currentSongIndex = song.getId();
        MusicListAdapter adapter = getListAdapterAt(currentFolderPosition);
        adapter.notifyDataSetChanged();

        // Fresh song, so startPlayback seeks to 0.
        playPosition = 0;
        // The merge and upload flows also get the range controller and polling thread.
        if(isComeFromMerging || isComeFromUpload){
            startPlayerUpdates(song);
        }else{
            prepareSong(song);
        }

        musicPlayer.play();
    }

    /**
     * Range-cutting panel; hidden on resume and when leaving for online songs, shown by playSong
     * in the merge or upload flows.
     */
    public RelativeLayout cutterMainLayout;
    ImageView backButton;
    ImageView myMusicButton;
    /**
     * Set from intent extras in setupTitleAndLoadSongs; they choose the title, the cutter panel
     * and which playback path playSong takes.
     */
    public boolean isComeFromMerging = false;
    public boolean isComeFromUpload = false;
    TextView titleText;
    /**
     * Clears the highlight on the playing row in its tab, if that row's view is on screen.
     */
    public void clearSelectedRow() {

        if(currentFolderPosition == -1){
            return;
        }

        Fragment page;

        page = this.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":" + (currentFolderPosition ));

        if (page != null) {
            SongListFragment slf = ((SongListFragment) page);
            if (slf.recyclerView.getLayoutManager() == null){
                return;
            }
            if(currentItemPosition == -1){
                return;
            }
            if(slf.recyclerView == null){
                return;
            }
            // RecyclerView children are only the laid-out rows, so the adapter position is shifted
            // by the first visible one: row 12 with row 9 first visible is child 3. A row scrolled
            // away gives null.
            View v = slf.recyclerView.getChildAt(currentItemPosition - ((LinearLayoutManager) slf.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

            if (v == null) {
                Log.d("UUU","IN IF v == null");
                return;
            }
            // Resets the row's selection state and hides its indicator and use-song control; a
            // failure is only logged.
            try {
                v.findViewById(R.id.img_content).setSelected(false);
                v.findViewById(R.id.llUseSong).setSelected(false);
                v.findViewById(R.id.txt_use_song).setSelected(false);
                v.findViewById(R.id.indicator).setVisibility(View.GONE);
                v.findViewById(R.id.llUseSong).setVisibility(View.GONE);
            } catch (Exception e) {
                Log.d("LocalMusic","E : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void initViews(){
        // Formats a millisecond count as minutes:seconds; GMT keeps the local offset out, e.g.
        // 75000 gives "01:15".
        timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_activity);
        noMusicText = (TextView) findViewById(R.id.tv_no_music_found);
        titleText = (TextView) findViewById(R.id.txtTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        myMusicButton = (ImageView) findViewById(R.id.imgBtnMyMusic);
        cutterMainLayout = (RelativeLayout) findViewById(R.id.rl_cuttor_main);
    }

    /**
     * Reads the flow flags, sets the title, shows the loading overlay and starts LoadSongsTask;
     * setupViewPager hides the overlay when loading ends.
     */
    private void setupTitleAndLoadSongs(){
        isComeFromMerging = MyMusicActivity.this.getIntent().getBooleanExtra("isComeFromMerging",false);
        isComeFromUpload = MyMusicActivity.this.getIntent().getBooleanExtra("isComeFromUpload",false);
        // The upload flow hides the button that opens online songs.
        if(isComeFromUpload){
          myMusicButton.setVisibility(View.GONE);
        }
        if(isComeFromMerging){
            titleText.setText(R.string.merger_title);
        }else{
            titleText.setText(R.string.cutter_title);
        }
        loadingLayout.setVisibility(View.VISIBLE);
        new LoadSongsTask().execute();
    }

    private void setupClickListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        myMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a song is playing, pauses it, hides the cutter panel and clears the selection
                // before OnlineSongActivity opens.
                if(musicPlayer != null && musicPlayer.isPlaying())
                {
                    pausePlayback();
                    cutterMainLayout.setVisibility(View.GONE);
                    clearSelectedRow();
                    currentFolderPosition = -1;
                    currentItemPosition = -1;
                    currentSongIndex = -1;
                }
                // The merge flag is forwarded as an extra; the upload flag is not.
                if(isComeFromMerging){
                    startActivity(new Intent(MyMusicActivity.this, OnlineSongActivity.class).putExtra("isComeFromMerging",true));
                }else{
                    startActivity(new Intent(MyMusicActivity.this, OnlineSongActivity.class));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_music);
        context = MyMusicActivity.this;
        // Static selection state may remain from an earlier instance, so it is reset here.
        currentFolderPosition = -1;
        currentItemPosition = -1;
        currentSongIndex = -1;

        AdViewLoader.getInstance(this).showBannerAd((FrameLayout) findViewById(R.id.ad_view_container),"tag_for_banner_mediation_local_music_act",this);
        // initViews must run first, since the following calls use the views it finds.
        initViews();
        setupTitleAndLoadSongs();
        initPlayerViews();
        setupClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the polling thread's loop after its current sleep.
        isRunning = false;
        try {
            if (musicPlayer != null)
                musicPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();
        try {

                // Each return to the foreground hides the cutter panel and drops the selection;
                // any failure here is only printed.
                cutterMainLayout.setVisibility(View.GONE);
                clearSelectedRow();
                currentFolderPosition = -1;
                currentItemPosition = -1;
                currentSongIndex = -1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player is built once; later onStart calls after onStop reuse it.
        if(firstStart){
            musicPlayer = new AudioPlayer(context);
            firstStart = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing here also stores the position for resuming.
        if (musicPlayer.isPlaying()) {
            pausePlayback();
        }
    }
}
