/*
 * Shows one category's ringtones in a RecyclerView and handles their downloads. The arguments give
 * the category's cache key, id and total count. When the fragment first becomes visible, the
 * cached JSON for that key fills songs and the adapter is built. Scrolling to the last row while
 * allLoaded is false calls loadMore, whose response is appended to the category and searchlist
 * caches before songs is rebuilt from the category cache. The flags isLoading, allLoaded and
 * isOffline are shared by the scroll listener and the network callbacks to gate paging, and
 * downloadSong saves an mp3, tracks its status by title and copies it into the shared Music
 * folder.
 */
package app.ringtone;

import download.DataListener;
import download.Downloader;
import download.PauseListener;
import download.Progress;
import download.RequestCallback;
import download.RequestError;
import download.RequestHandler;
import download.StartListener;

import ringtone.RingtoneAdapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ringtone.fragments.BaseLazyFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import model.AudioEntry;
import model.Category;
import model.RingtoneItem;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.NewMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ringtone.util.AppListProvider;
import app.ringtone.util.AppPrefs;
import app.ringtone.util.AssetCacheFiles;

public class RingtoneFragment extends BaseLazyFragment {

    /**
     * Assigned in setupRecyclerView; the scroll listener reads its last visible position to decide
     * when to request the next page.
     */
    LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    RingtoneAdapter adapter;
    public Context context;
    AppPrefs dataManager;
    RelativeLayout loadingLayout;
    /**
     * Rows of the list, compared by index with adapter positions: the scroll listener pages when
     * the last visible position equals size minus one, and status changes refresh position size,
     * one past the last song. Filled from the category cache by loadOfflineData and
     * appendPageData.
     */
    public ArrayList<RingtoneItem> songs = new ArrayList<>();
    /**
     * Result of queryLocalSongs, assigned when the view is created; it can be null, because that
     * query returns null when the folder holds no audio rows.
     */
    ArrayList<AudioEntry> localSongs = new ArrayList<>();
    /**
     * Names the cached JSON, taken from the Category argument, that AssetCacheFiles reads and
     * rewrites for this category.
     */
    private String cacheKey;
    /**
     * Stays -1 until readArguments copies the page_idx argument; handed to the adapter together
     * with cacheKey.
     */
    public int pageIndex = -1;
    /**
     * Both parsed from the Category strings in readArguments. A categoryId of -1 stops the scroll
     * listener from paging, and a totalCount of -1 makes loadOfflineData treat the cached list as
     * complete.
     */
    private int categoryId, totalCount;
    /**
     * Starts true so no page is requested until loadOfflineData compares the cached count with
     * totalCount; a failed request sets it to false so scrolling retries.
     */
    public boolean allLoaded = true;
    /**
     * Set before each request so further scroll events do not start a second one; cleared by the
     * failure paths and by appendPageData after the cache is reread.
     */
    private boolean isLoading = false;
    /**
     * True after the last request failed or returned a non-success status; each change is followed
     * by refreshing adapter position songs.size().
     */
    public boolean isOffline = false;
    /**
     * Cast from getActivity in onCreate, so the hosting activity must be a NewMainActivity or the
     * cast throws ClassCastException.
     */
    public NewMainActivity mainActivity;


    /**
     * Stores the category and page index under the keys that readArguments reads back, so both
     * survive when the framework recreates the fragment.
     */
    public static RingtoneFragment newInstance (
            Category category,
            int pageIndex
    ) {
        Bundle args = new Bundle();
        args.putInt("page_idx", pageIndex);
        args.putParcelable("catModel", category);
        RingtoneFragment fragment = new RingtoneFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null bundle leaves every default in place. Otherwise the category must be present, and its
     * id and total count must be decimal strings: "12" parses to 12, while a non-numeric value
     * throws NumberFormatException.
     */
    private void readArguments(Bundle bundle) {

        if (bundle != null) {
            Category category = bundle.getParcelable("catModel");
            cacheKey = category.getCacheKey();
            pageIndex = bundle.getInt("page_idx");

            categoryId = Integer.parseInt(category.getCategoryId());
            totalCount = Integer.parseInt(category.getTotalCount());
        }
    }

    /**
     * context and mainActivity are set here, before onCreateView, because the MediaStore query,
     * the network request and the download code use them later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (NewMainActivity) getActivity();
        dataManager = AppPrefs.getInstance(mainActivity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstance) {
        Bundle bundle = null;
        int layoutId = R.layout.ringtone_fragment_layout;
        final View root = inflater.inflate(layoutId, group, false);

        // Arguments are read here, so cacheKey, categoryId and totalCount are set before
        // onFirstVisible loads anything.
        bundle = getArguments();
        readArguments(bundle);

        this.loadingLayout = root.findViewById(R.id.rl_loading_pager);
        this.recyclerView = root.findViewById(R.id.rv_recycler_view);

        // False tells RecyclerView that its own size may change when the adapter contents change.
        this.recyclerView.setHasFixedSize(false);

        // Runs the MediaStore query on the calling thread each time the view is created.
        localSongs = queryLocalSongs();
        return root;
    }

    /**
     * Loading starts in this BaseLazyFragment hook rather than in onCreateView, so the cache is
     * read only when the hook fires.
     */
    @Override
    protected void onFirstVisible() {
        loadSongs();
    }

    /**
     * Lists audio whose path lies in the app's Music subfolder. There are three outcomes: an empty
     * list when the cursor is null, null when the cursor has zero rows, and otherwise one
     * AudioEntry holding only URI and title for each row flagged as music.
     */
    public ArrayList<AudioEntry> queryLocalSongs() {

        final String _ID = MediaStore.Audio.Media._ID;
        final String TITLE = MediaStore.Audio.Media.TITLE;
        final String DATA = MediaStore.Audio.Media.DATA;
        // Newest items come first, ordered by DATE_TAKEN descending.
        String sortDirection = MediaStore.MediaColumns.DATE_TAKEN + " DESC";

        // From Android Q the external volume collection is queried; older versions use the legacy
        // external content URI.
        Uri collection = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                ? MediaStore.Audio.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL
        )
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        final String[] PROJECTION = new String[]{_ID, TITLE, MediaStore.Audio.Media.ARTIST, DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ALBUM_ID
        };
        String selection = null;
        String[] selectionArgs;
        final String ALBUM_ART_URI = "content://media/external/audio/albumart";
        // From Q the filter matches RELATIVE_PATH, the Music directory followed by the app folder
        // name, while older versions match the absolute DATA path under external storage. The % on
        // both sides lets the folder appear anywhere in the path, so files in subfolders match
        // too.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            String selectionData = Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName;
            selection = MediaStore.Audio.Media.RELATIVE_PATH + " like ? ";
            selectionArgs = new String[]{"%" + selectionData + "%"};
        } else {
            String selectionData = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName;
            selection = MediaStore.Audio.Media.DATA + " like ? ";
            selectionArgs = new String[]{"%" + selectionData + "%"};
        }

        ArrayList<AudioEntry> songs = new ArrayList<>();
        try {

            Cursor cursor = context.getContentResolver().query(collection,
                    PROJECTION,
                    selection, selectionArgs,
                    sortDirection);

            if (cursor == null) {
                return songs;
            } else {
                Log.e("cursor", cursor.getCount() + "");
                // Zero rows returns null rather than an empty list, so callers must handle both.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                }

                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    // The item URI is built from the row id on EXTERNAL_CONTENT_URI, whichever
                    // collection was queried.
                    final Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    final int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    final long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    final int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                    final long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    Uri sArtworkUri = Uri.parse(ALBUM_ART_URI);
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
                    final String albumArtUriValue = albumArtUri.toString();
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    // Rows with IS_MUSIC equal to 0 are dropped; an unknown or empty title becomes
                    // "unknown" before the entry is stored.
                    if (isMusic != 0) {
                        if (title.equals(MediaStore.UNKNOWN_STRING) || title.equals("")) {
                            title = "unknown";
                        }
                        if (MediaStore.UNKNOWN_STRING.equals(artist) || "".equals(artist)) {
                            artist = "unknown";
                        }
                        AudioEntry audio = new AudioEntry();
                        audio.setUri(contentUri);
                        audio.setTitle(title);
                        songs.add(audio);
                    }
                }
                Log.e("getAllAudio", "close");

                cursor.close();
            }
        } catch (Exception e) {
            // Any exception ends the scan; the entries gathered before it are returned.
            e.printStackTrace();
        }
        return songs;
    }

    /**
     * refreshSongPaths runs first so each item's downloaded flag and path match the files on disk
     * before the new adapter binds rows. Each call builds a fresh adapter and layout manager.
     */
    public void setupRecyclerView() {
        refreshSongPaths();
        adapter = new RingtoneAdapter(context, this);
        adapter.setSource(this.cacheKey, this.pageIndex);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Request the next page once the list reaches its last item
                if (!isLoading && !allLoaded && categoryId != -1 && totalCount != songs.size()
                        && layoutManager != null) {
                    // Pages only when the very last row is visible: with 20 songs, position 19
                    // must be on screen.
                    if (layoutManager.findLastVisibleItemPosition() == songs.size() - 1) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * An empty list means nothing was loaded yet, so the cache is read; a list that is already
     * filled, for example when the view is recreated, is shown again without rereading.
     */
    public void loadSongs() {
        if (songs != null && songs.size() == 0) {
            loadOfflineData();
        } else {
            setupRecyclerView();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces songs with the parsed cache for cacheKey. With 50 cached rows and a totalCount of
     * 120, allLoaded becomes false and scrolling to the end pages; with 120, or with totalCount
     * -1, it stays true. A null cache or any exception leaves the loading overlay visible and
     * skips setupRecyclerView.
     */
    public void loadOfflineData() {
        Log.d("WWW", "manageOfflineCatData() called");
        try {
            String themesJson = AssetCacheFiles
                    .readThemeJson(cacheKey);
            if (themesJson != null) {
                if (songs == null)
                    songs = new ArrayList<>();
                songs.clear();
                songs.addAll(AssetCacheFiles
                        .parseSoundThemes(themesJson));
                if (totalCount == -1 || songs.size() == totalCount) {
                    allLoaded = true;
                } else {
                    allLoaded = false;
                }
                loadingLayout.setVisibility(View.GONE);
                setupRecyclerView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMore() {

        // Set first, so scroll events arriving while the request is in flight see a load in
        // progress.
        isLoading = true;
        Log.e("RetrofitResponce", "loadMore");
        // Fallback used when the telephony lookup throws; otherwise the network country ISO picks
        // one of the two codes, with "in" matched case-insensitively.
        String countryCode = "281,282";

        try {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = manager.getNetworkCountryIso();
            Log.e("countryCodeValue", countryCodeValue);

            if (countryCodeValue.equalsIgnoreCase("In")) {
                countryCode = "281";
            } else {
                countryCode = "282";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // API call
        ApiClient.ApiService apiService = null;
        apiService = ApiClient.getClient(context).create(ApiClient.ApiService.class);

        Log.e("CategoryId", "" + " " + categoryId);

        // The request runs asynchronously through enqueue; only the callbacks below update the
        // loading flags.
        apiService.fetchRingtones("98", "0", countryCode, categoryId + "")
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // On success isLoading stays true until appendPageData has rewritten and
                        // reread the cache; a JSON error clears it here instead.
                        if (response.isSuccessful()) {
                            try {
                                isOffline = false;
                                // parse
                                org.json.JSONObject jsonObject = new org.json.JSONObject(new Gson().toJson(response.body()));
                                // The Gson body has been serialized to text and reparsed as
                                // org.json, the type appendPageData works with.
                                appendPageData(jsonObject);
                                Log.e("RetrofitResponce", "" + jsonObject.toString());

                            } catch (org.json.JSONException e) {
                                isLoading = false;
                                e.printStackTrace();
                            }
                        } else {
                            // A non-success status leaves allLoaded as it was, so later scrolling
                            // can request again; the refreshed position is the one just past the
                            // last song.
                            isLoading = false;
                            isOffline = true;
                            adapter.notifyItemChanged(songs.size());
                        }
                    }

                    // A network failure shows a toast and sets allLoaded false, which re-enables
                    // paging so the next scroll to the end retries.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                        isLoading = false;
                        allLoaded = false;
                        isOffline = true;
                        adapter.notifyItemChanged(songs.size());
                    }
                });
    }

    public void downloadSong(String url, String songName) {
        // Refuses names that resolve outside the download directory: a name such as ../x gives
        // ../x.mp3, which canonicalizes outside the base, so the item is marked failed and nothing
        // is downloaded.
        if (!isInsideDirectory(String.valueOf(new AppListProvider().getDownloadDirectory()), songName + ".mp3")) {
            Log.e("OnProgressListener", "Error");
            markDownloadFailed(songName);
            return;
        }
        // Each listener maps a download event to one of the status helpers below, and all of them
        // find the item by a title equal to songName.
        Downloader.download(url, new AppListProvider().getDownloadDirectory(), songName + ".mp3")
                .build()
                .setStartListener(new StartListener() {
                    @Override
                    public void onStart() {
                        markDownloading(songName);
                    }
                })
                .setPauseListener(new PauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setHandler(new RequestHandler() {
                })
                .setDataListener(new DataListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Whole-percent progress, truncated: 512000 of 2048000 bytes gives
                        // 51200000 / 2048000 = 25.
                        long currentProgress = (progress.currentBytes * 100) / progress.totalBytes;
                        updateDownloadProgress(songName, currentProgress);
                        Log.e("OnProgressListener", "currentBytes :- " + " " + progress.currentBytes + " " + " totalBytes :- " + " " + progress.totalBytes);
                    }
                }).start(new RequestCallback() {
                    @Override
                    public void onComplete() {
                        Log.e("OnProgressListener", "Complete");
                        // The item is marked downloaded before the copy, so it stays marked even
                        // when copying into Music fails.
                        markDownloaded(songName);

                        String filePathRw = new AppListProvider().getDownloadDirectory() + File.separator + songName + ".mp3";
                        Log.e("moveFile", filePathRw);

                        try {
                            File file = new File(filePathRw);
                            // Copies into the shared Music folder; an IOException is only printed.
                            copyToMusicFolder(file, getActivity());
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        // The scan is given the file in the download directory, not the copy made
                        // in Music.
                        MediaScannerConnection.scanFile(context, new String[]{filePathRw}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.e("ExternalStorage", "Scanned " + filePathRw + ":");
                                        Log.e("ExternalStorage", "-> uri=" + uri);
                                    }
                                });
                    }

                    @Override
                    public void onError(RequestError anError) {
                        Log.e("OnProgressListener", "Error");
                        // Any download error clears both status flags on the matching items.
                        markDownloadFailed(songName);
                    }
                });
    }

    /**
     * Both paths are made canonical, which resolves .. segments and symbolic links, and then the
     * target must start with the base followed by a separator. For base /dl, /dl/a.mp3 passes,
     * while /dl2/a.mp3 and /dl itself fail. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String fileName) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only remote items whose title equals songName are touched; every match is changed, and each
     * one triggers a full adapter refresh.
     */
    private void markDownloading(String songName) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal()) {
                if (songs.get(i).title.equals(songName)) {
                    songs.get(i).isDownloaded = false;
                    songs.get(i).isDownloading = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Called on every progress event, so each event updates the matching items and refreshes the
     * whole adapter.
     */
    private void updateDownloadProgress(String songName, long progress) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal()) {
                if (songs.get(i).title.equals(songName)) {
                    songs.get(i).isDownloaded = false;
                    songs.get(i).isDownloading = true;
                    songs.get(i).progress = progress;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets the flags only; songPath comes from refreshSongPaths.
     */
    private void markDownloaded(String songName) {

        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal()) {
                if (songs.get(i).title.equals(songName)) {
                    songs.get(i).isDownloaded = true;
                    songs.get(i).isDownloading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns matching items to the idle state, neither downloaded nor downloading.
     */
    private void markDownloadFailed(String songName) {

        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isLocal()) {
                if (songs.get(i).title.equals(songName)) {
                    songs.get(i).isDownloaded = false;
                    songs.get(i).isDownloading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Appends one fetched page to the caches and rebuilds the list from them. Each row's SoundFile
     * and Thumnail_Small get the response's base paths prefixed, so base/ plus a.mp3 becomes
     * base/a.mp3. Rows go into both the category cache and the searchlist cache, both are saved,
     * and the category cache is reread and parsed into songs. Both caches must already hold JSON
     * array text, since new JSONArray parses it.
     */
    private void appendPageData(org.json.JSONObject response) {
        this.songs.size();

        if (response != null) {
            try {

                String baseMediaPath = response.getString("sound_path");
                String baseThumbPath = response.getString("thumb_small_path");
                org.json.JSONArray themesResponseArray = response
                        .getJSONObject("data")
                        .getJSONArray("themes");
                String allData = AssetCacheFiles.readThemeJson(cacheKey);
                String allDataSearch = AssetCacheFiles.readThemeJson("searchlist");
                Log.e("loadMoreData", "" + themesResponseArray.length());
                JSONArray newJsonArray = new JSONArray(allData);
                JSONArray searchJsonArray = new JSONArray(allDataSearch);
                Log.e("loadMoreData", "" + newJsonArray.length());
                for (int index = 0; index < themesResponseArray.length(); index++) {
                    JSONObject
                            row = themesResponseArray.getJSONObject(index);

                    // Missing or null fields are left as they are; only present values get the
                    // prefix.
                    if (row.has("SoundFile") && !row.isNull("SoundFile"))
                        row.put("SoundFile", baseMediaPath
                                + row.getString("SoundFile"));
                    if (row.has("Thumnail_Small") && !row.isNull("Thumnail_Small"))
                        row.put("Thumnail_Small", baseThumbPath
                                + row.getString("Thumnail_Small"));

                    // The same row object is added to both arrays.
                    newJsonArray.put(row);
                    searchJsonArray.put(row);
                }
                Log.e("loadMoreData", "" + newJsonArray.length());
                // The category cache is saved before the search cache, and the list is then
                // rebuilt from the saved text rather than from newJsonArray.
                AssetCacheFiles.saveThemeCatJson(newJsonArray.toString(), cacheKey);
                AssetCacheFiles.saveThemeCatJson(searchJsonArray.toString(), "searchlist");

                String stringAfterAddData = AssetCacheFiles.readThemeJson(cacheKey);
                Log.e("loadMoreData", stringAfterAddData);

                if (stringAfterAddData != null) {
                    if (songs != null) {
                        songs.clear();
                    }
                    // songs becomes a new list here, after the old one has been cleared.
                    songs = new ArrayList<>();
                    songs.addAll(AssetCacheFiles
                            .parseSoundThemes(stringAfterAddData));
                    refreshSongPaths();
                    adapter.notifyDataSetChanged();
                    // Any successful append sets allLoaded true, which stops the scroll listener
                    // from requesting again.
                    allLoaded = true;
                    isLoading = false;
                    Log.e("afterAddData", songs.size() + "");
                }

                Log.e("newJsonArray", newJsonArray.toString());
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Publishes a copy of the file in Music under the app folder. From Q it inserts a MediaStore
     * row with that relative path, writes the bytes through the row's descriptor and then sets
     * IS_PENDING to 0. Earlier versions create the folders, insert a row with the absolute DATA
     * path and copy with file channels.
     */
    private void copyToMusicFolder(File fileToCopy, Context context) throws IOException {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            try {
                String filePath = Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName;

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileToCopy.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, filePath);

                Uri external = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                ContentResolver resolver = context.getContentResolver();
                Uri insertedUri = resolver.insert(external, values);

                try {
                    FileInputStream inStream = new FileInputStream(fileToCopy);
                    // "rwt" opens for read and write and truncates, so the new row's file starts
                    // empty before the copy.
                    ParcelFileDescriptor audio_pdf = resolver.openFileDescriptor(insertedUri, "rwt");
                    FileOutputStream outStream = new FileOutputStream(audio_pdf.getFileDescriptor());
                    FileChannel inChannel = inStream.getChannel();
                    FileChannel outChannel = outStream.getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    inStream.close();
                    outStream.flush();
                    outStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when the copy above failed, since that failure is caught and printed.
                values.clear();
                values.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0);
                context.getContentResolver().update(insertedUri, values, null, null);

                Log.e("moveFile", "File created successfully");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("moveFile", "Fail to create file");
            }
        } else {
            File externalStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC);
            // mkdir creates one level at a time, so Music is created before the app folder inside
            // it.
            if (!externalStorageDir.exists())
                externalStorageDir.mkdir();
            Log.e("moveFile", externalStorageDir.getAbsolutePath() + "  " + externalStorageDir.exists());

            File appSpecificExternalDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName);
            if (!appSpecificExternalDir.exists())
                appSpecificExternalDir.mkdir();
            Log.e("moveFile", appSpecificExternalDir.getAbsolutePath() + "  " + appSpecificExternalDir.exists());

            ContentValues content = new ContentValues(7);
            String newPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName + File.separator + fileToCopy.getName();

            content.put(MediaStore.MediaColumns.DISPLAY_NAME, fileToCopy.getName());
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            content.put(MediaStore.MediaColumns.DATA, newPath);
            // The MediaStore row for the absolute path is inserted before the bytes are copied
            // there.
            context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, content);

            FileChannel src = null;
            FileChannel dst = null;
            try {
                // dst is opened before src, so the destination file is created even when the
                // source cannot be opened.
                dst = new FileOutputStream(newPath).getChannel();
                src = new FileInputStream(fileToCopy).getChannel();
                src.transferTo(0, src.size(), dst);
                src.close();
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
     * For every song, sets songPath to the download directory plus its name and .mp3, so the name
     * Bell gives Bell.mp3 inside that directory, and sets isDownloaded from whether that file
     * exists. Local items are included, and the name used here comes from getName while the status
     * helpers match on title.
     */
    public void refreshSongPaths() {
        for (int i = 0; i < songs.size(); i++) {
            String songPath = new AppListProvider().getDownloadDirectory() + File.separator + songs.get(i).getName() + ".mp3";
            Log.e("songPathhhhhh", ">>" + songPath);
            songs.get(i).songPath = songPath;
            File file = new File(songPath);
            if (file.exists()) {
                songs.get(i).isDownloaded = true;
            } else {
                songs.get(i).isDownloaded = false;
            }
            if (songs.get(i).isDownloaded) {
                songs.get(i).songPath = songPath;
            }
        }
    }
}
