/*
 * Lists the device's MP4 videos from the media store, groups them by folder, and shows each folder
 * as a tab of a view pager. onCreate binds the views and calls startLoading, which runs
 * LoadVideosTask. Its background step picks the scoped or legacy loader by SDK level. The loader
 * rebuilds the shared folders and videosByFolder maps, and its flat list goes into videos; the
 * step then puts the folder keys in order in folderIds. On the UI thread populateTabs then builds
 * FolderPagerAdapter, which looks up every page and tab label through folderIds and folders, so
 * both must hold the same keys before the adapter is set.
 */
package valvidor.ringtones.videotomp3converter.cutter.video;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import ads.AdViewLoader;

import app.ringtone.util.AudioUtils;

import fragments.VideoListFragment;

import model.VideoItem;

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

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.video.view.CustomViewPager;

public class GetVideoActivity extends AppCompatActivity {
    /**
     * Flat list from the last load, newest first; replaced by the background task, and set to null
     * when the query returns zero rows.
     */
    public List<VideoItem> videos;
    Context context;
    ImageView backButton;
    boolean isPaused = false;// set once the activity has been paused

    /**
     * Projection shared by both loaders; columns are looked up by name, so their order here does
     * not matter.
     */
    private static String[] videoColumns = {
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_TAKEN,
    };

    /**
     * Joins parent and name with the file separator, takes the MD5 digest as 32 lowercase hex
     * characters, and returns that string's hashCode as the folder key. Each byte is masked to
     * 0..255 and padded to two digits, so 0x0a becomes "0a" and -1 becomes "ff". The same two
     * strings always give the same key, which lets every row of one folder collect under one
     * entry.
     */
    public static int computeFolderId(String folderParent, String folderName) {
        String folderPath = folderParent + File.separator + folderName;
        byte[] bytes;
        try {
            bytes = MessageDigest.getInstance("MD5").digest(folderPath.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int c = b & 0xff;
            if (c < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(c));
        }
        return sb.toString().hashCode();
    }

    /**
     * Tab data for one folder: the name used for labels, and the full path of the first video seen
     * there, which with newest-first sorting is its newest video.
     */
    class FolderItem {
        String folderName;
        String path;

        public FolderItem(String folderName, String path) {
            this.folderName = folderName;
            this.path = path;
        }

        public String getFolderName() {
            return folderName;
        }
    }

    private FolderPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;

    private RelativeLayout loadingLayout;
    private TextView noVideoText;

    /**
     * Folder key to that folder's videos in query order; the loaders fill it on the background
     * thread, hence the concurrent map.
     */
    public Map<Integer, List<VideoItem>> videosByFolder = null;
    /**
     * Folder key to move to the first tab; defaults to -1 and is read only when folderIds is
     * ordered.
     */
    public int selectedFolderId = -1;
    /**
     * Folder keys in tab order; pager position i stands for folderIds.get(i).
     */
    private ArrayList<Integer> folderIds = null;
    private Map<Integer, FolderItem> folders = null;

    /**
     * Builds an unselected item; both loaders pass the title as both title and display name, and
     * the full file path as both path and folder path.
     */
    private VideoItem createVideoItem(int id, String title, String displayName, Uri uri, long duration,
                                      String folderPath, String data) {
        VideoItem videoItem = new VideoItem();
        videoItem.setId(id);
        videoItem.setTitle(title);
        videoItem.setPath(data);//path
        videoItem.setDisplayName(displayName);//file name
        videoItem.setUri(uri);//uri of file
        videoItem.setDuration(duration);//duration of file
        videoItem.setFolderPath(folderPath);
        videoItem.setSelected(false);//selected
        return videoItem;
    }

    /**
     * Loader used on Android Q and later. It returns an empty list when the query yields no cursor
     * but null when it yields zero rows; an exception during the scan is printed, and the items
     * gathered so far are returned.
     */
    public List<VideoItem> loadVideosScoped() {
        Uri videoUri;
        folders = new ConcurrentHashMap<>();
        videosByFolder = new ConcurrentHashMap<>();
        List<VideoItem> videos = new ArrayList<>();
        // From Q on, the external volume's URI is built by name; older levels use the fixed
        // constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // Newest first, so the flat list and each folder's list keep that order.
        String sortByOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        Cursor cursor = null;
        try {

            ContentResolver contentResolver = getContentResolver();
            cursor = contentResolver.query(videoUri, //
                    videoColumns, // select
                    null, // where
                    null, // where args.
                    sortByOrder);

            if (cursor == null) {
                return videos;
            }
            int count = cursor.getCount();

            if (count == 0) {
                cursor.close();
                return null;
            }
            while (cursor.moveToNext()) {
                int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String videoTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                int bucketDisplayNameIndex = cursor.getColumnIndex("bucket_display_name");
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                String bucketName = cursor.getString(bucketDisplayNameIndex);
                String bucketId = cursor.getString(bucketIdIndex);
                String displayName = cursor.getString(nameIndex);
                String durationText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                Log.i("STORAGE", "duration : " + displayName);
                String bucketIdValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                // The item URI is always EXTERNAL_CONTENT_URI plus the row id, whichever URI was
                // queried.
                Uri videoItemUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);

                Log.i("viewCursourCount", cursor.getCount() + "::" + bucketName + "::" + data + "::" + bucketId + "::" + bucketIdValue);

                // String.replace removes every match of the file name, so /sd/Movies/clip.mp4
                // yields /sd/Movies/ with the trailing separator kept.
                File file = new File(data);
                // path of the containing folder, with the file name stripped
                String folderPath = data.replace(file.getName(), "");
                Log.i("viewDiewctory", "::VVV:: " + folderPath);
                // A row is kept only if the file exists on disk, its name ends in lowercase .mp4,
                // and a duration is present; a non-numeric duration throws in parseLong and ends
                // the scan through the catch.
                if (file.exists() && file.getName().endsWith(".mp4")) {
                    if (durationText != null) {
                        long duration = Long.parseLong(durationText);
                        VideoItem videoItem = createVideoItem(videoId, videoTitle, videoTitle,
                                videoItemUri, duration, data, data);
                        videos.add(videoItem);


                        // Key from the stripped path and the bucket name; for example, /sd/Movies/
                        // and Movies hash the string /sd/Movies//Movies.
                        int folderId = computeFolderId(folderPath, bucketName);
                        // Both branches add the folder only when its key is absent, so each folder
                        // keeps the path of its first, newest, video.
                        if (folders.size() == 0) {
                            folders.put(folderId, new FolderItem(bucketName, data));
                        } else if (folders.get(folderId) == null) {
                            folders.put(folderId, new FolderItem(bucketName, data));
                        }
                        // Creates the folder's list on first sight and appends otherwise, so each
                        // list keeps the newest-first order.
                        if (videosByFolder.size() == 0) {
                            videosByFolder.put(folderId, new ArrayList<VideoItem>());
                            videosByFolder.get(folderId).add(videoItem);
                        } else if (videosByFolder.get(folderId) == null) {
                            videosByFolder.put(folderId, new ArrayList<VideoItem>());
                            videosByFolder.get(folderId).add(videoItem);
                        } else {
                            videosByFolder.get(folderId).add(videoItem);
                        }
                    }
                }
            }


            Log.e("getAllAudio", "close");
            // Closed here on success and in the catch on failure; the early returns above happen
            // only with a null cursor or after closing it.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_video);
        context = this;

        // Hands the ad container, a mediation tag string and this activity to AdViewLoader.
        AdViewLoader.getInstance(GetVideoActivity.this).showBannerAd((FrameLayout) findViewById(R.id.ad_view_container), "tag_for_banner_mediation_video_list_act", GetVideoActivity.this);


        dateFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        backButton = (ImageView) findViewById(R.id.imgBack);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_load_sound_activity);
        noVideoText = (TextView) findViewById(R.id.tv_no_music_found);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Loading starts only after every view is bound, because the task's result step uses
        // loadingLayout, noVideoText, viewPager and tabLayout.
        startLoading();

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loader for levels below Q. It has the same empty-list and null returns and the same catch as
     * the scoped loader, but it resolves a file path from the item URI through AudioUtils and keys
     * folders by the parent directory instead of the bucket name.
     */
    public List<VideoItem> loadVideosLegacy() {
        ContentResolver contentResolver;
        Cursor cursor = null;
        folders = new ConcurrentHashMap<>();
        videosByFolder = new ConcurrentHashMap<>();
        List<VideoItem> videos = new ArrayList<>();
        String sortByOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        try {
            contentResolver = getContentResolver();
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, //
                    videoColumns, // select
                    null, // where
                    null, // where args.
                    sortByOrder);
            if (cursor == null) {
                return videos;
            }
            int count = cursor.getCount();
            if (count == 0) {
                cursor.close();
                return null;
            }
            while (cursor.moveToNext()) {

                int videoId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String videoTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                int bucketDisplayNameIndex = cursor.getColumnIndex("bucket_display_name");
                bucketDisplayNameIndex = cursor.getColumnIndex("bucket_display_name");
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

                String bucketName = cursor.getString(bucketDisplayNameIndex);
                String bucketId = cursor.getString(bucketIdIndex);
                String durationText = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                String bucketIdValue = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                Uri videoItemUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                String path = AudioUtils.getDataPathFromActivityUri(GetVideoActivity.this, videoItemUri);
                Log.i("viewDiewctory", "::::");
                // Existence is tested on the resolved path, while the .mp4 test and the folder key
                // use the DATA column.
                if (new File(path).exists() && data.endsWith(".mp4")) {
                    if (durationText != null) {
                        long duration = Long.parseLong(durationText);
                        VideoItem videoItem = createVideoItem(videoId, videoTitle, videoTitle,
                                videoItemUri, duration, data, data);
                        videos.add(videoItem);
                        Log.i("viewCursourCount", cursor.getCount() + "::" + bucketName + "::" + data + "::" + bucketId + "::" + bucketIdValue);

                        File fileVideo = new File(data);
                        File parentFolder = fileVideo.getParentFile();
                        // Key from the parent's absolute path and its own name; for example,
                        // /sd/Movies and Movies hash /sd/Movies/Movies.
                        int folderId = computeFolderId(parentFolder.getAbsolutePath(), parentFolder.getName());
                        Log.i("viewDiewctory", folders.size() + "::::");

                        if (folders.size() == 0) {
                            folders.put(folderId, new FolderItem(parentFolder.getName(), data));
                        } else if (folders.get(folderId) == null) {
                            folders.put(folderId, new FolderItem(parentFolder.getName(), data));
                        }

                        // Makes sure a list exists for the key, so the single add below always has
                        // a target.
                        if (videosByFolder.size() == 0) {
                            videosByFolder.put(folderId, new ArrayList<VideoItem>());
                        } else if (videosByFolder.get(folderId) == null) {
                            videosByFolder.put(folderId, new ArrayList<VideoItem>());
                        }


                        videosByFolder.get(folderId).add(videoItem);
                    }
                }

            }
            Log.e("getAllAudio", "close");
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    private SimpleDateFormat dateFormat;

    /**
     * Shows the loading overlay and starts the task; populateTabs hides the overlay again on every
     * path.
     */
    public void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        new GetVideoActivity.LoadVideosTask().execute();
    }

    /**
     * Untyped AsyncTask: doInBackground fills the activity's shared fields, and onPostExecute runs
     * on the UI thread after it returns.
     */
    class LoadVideosTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                videos = loadVideosScoped();
            } else {
                videos = loadVideosLegacy();
            }
            // Rebuilt on each run, so tab order reflects only the folders just loaded.
            folderIds = new ArrayList<Integer>();

            // The keys come from a ConcurrentHashMap, so they follow that map's iteration order,
            // not date or name.
            if (folders != null) {
                Integer folderIdsArray[] = new Integer[folders.size()];
                folderIdsArray = folders.keySet().toArray(folderIdsArray);
                // the selected folder goes first
                for (int folderId : folderIdsArray) {
                    // Inserting at index 0 moves the matching key to the front; if no key equals
                    // selectedFolderId, the map's order stands.
                    if (folderId == selectedFolderId) {
                        folderIds.add(0, folderId);
                    } else {
                        folderIds.add(folderId);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            super.onPostExecute(aVoid);
            populateTabs();

        }
    }

    /**
     * Runs on the UI thread once loading is done, and builds the tabs only if at least one folder
     * was found.
     */
    public void populateTabs() {
        try {
            if (folders != null && folders.size() > 0) {
                noVideoText.setVisibility(View.GONE);
                pagerAdapter = new FolderPagerAdapter(getSupportFragmentManager(), context);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                // Setting the offscreen limit to the tab count keeps every page alive, so
                // switching tabs does not rebuild fragments.
                viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
                // setupWithViewPager creates one tab per page, and each tab then gets its custom
                // view from createTabView.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
                }
                loadingLayout.setVisibility(View.GONE);

            } else {
                // Reached when no folder held a qualifying video.
                noVideoText.setVisibility(View.VISIBLE);
                Toast.makeText(context, "No Video found on mobile", Toast.LENGTH_SHORT).show();

            }
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure while building tabs is dropped; only the overlay is hidden.
            loadingLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Maps pager positions to folder keys through folderIds; getCount uses folders.size(), which
     * matches because folderIds holds exactly the keys of folders.
     */
    class FolderPagerAdapter extends FragmentPagerAdapter {

        Context context;

        FolderPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;

        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The label is the stored folder name of the key at this position.
            return folders.get(folderIds.get(position)).getFolderName();
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the folder key and the page position to the fragment factory.
            return VideoListFragment.newInstance(folderIds.get(position), position);
        }

        /**
         * Inflated with no parent; the label is the folder's stored name, except that a folder
         * named .Statuses, in any letter case, gets a fixed label instead.
         */
        public View createTabView(final int position) {
            View view = LayoutInflater.from(GetVideoActivity.this.context).inflate(R.layout.wallpaper_category_items, null);
            TextView tabTitle = (TextView) view.findViewById(R.id.tvThemeName);
            Log.e("DDDDDDDDDDDDDDDDDD", ">>>>>" + folders.get(folderIds.get(position)).getFolderName());
            String titleName = folders.get(folderIds.get(position)).getFolderName();
            if (titleName.equalsIgnoreCase(".Statuses")) {
                tabTitle.setText("Whatsapp Status");
            } else {
                tabTitle.setText(folders.get(folderIds.get(position)).getFolderName());
            }
            return view;
        }


    }
}
