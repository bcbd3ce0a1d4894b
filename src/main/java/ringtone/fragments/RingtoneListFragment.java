/*
 * Shows one category's ringtones in a RecyclerView, filled from a locally cached JSON array and
 * extended from the network while the cached count differs from the category's total. onCreateView
 * reads the arguments and queries device audio. The base class's onFirstVisible then calls
 * loadSongs, which reaches loadOfflineSongs and setupRecyclerView. Scrolling to the last item
 * calls loadMoreSongs, whose response mergeLoadedData appends to the category cache and a
 * "searchlist" cache before reparsing the list. downloadSong saves an mp3 and keeps item flags
 * current through the mark methods, which match items by title, then copies the file into the
 * Music folder. songs, allLoaded, isLoading and loadFailed are shared by all of these paths.
 */
package ringtone.fragments;

import download.DataListener;
import download.Downloader;
import download.PauseListener;
import download.Progress;
import download.RequestCallback;
import download.RequestError;
import download.RequestHandler;
import download.StartListener;

import app.adapter.OnlineSongAdapter;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ringtone.util.AppListProvider;
import app.ringtone.util.AppPrefs;
import app.ringtone.util.AssetCacheFiles;

public class RingtoneListFragment extends BaseLazyFragment {
    public RecyclerView recyclerView;
    /**
     * Read from the arguments and passed to adapter.setSource. It stays -1 until readArguments
     * runs with a bundle.
     */
    public int pageIdx = -1;
    /**
     * mergeLoadedData replaces this list object, not only its contents.
     */
    public ArrayList<RingtoneItem> songs = new ArrayList<>();
    public Context context;
    RelativeLayout loadingLayout;
    OnlineSongAdapter adapter;
    LinearLayoutManager layoutManager;
    int pageCounter = 0;
    /**
     * While true, the scroll listener never requests more items.
     */
    public boolean allLoaded = true;
    /**
     * Set at the start of loadMoreSongs and cleared when a response is handled, so scrolling
     * cannot start a second request meanwhile.
     */
    private boolean isLoading = false;
    /**
     * The category's item count. -1 means unknown and counts as fully loaded.
     */
    private int totalCount;
    /**
     * Name of the cached JSON array for this category, used for both reading and saving.
     */
    private String cacheKey;
    /**
     * A value of -1 turns off paging in the scroll listener.
     */
    private int categoryId;
    AppPrefs storage;
    public boolean loadFailed = false;
    /**
     * Filled in onCreateView. It is null when the query matches no rows.
     */
    ArrayList<AudioEntry> deviceAudio = new ArrayList<>();

    /**
     * The response carries base paths in sound_path and thumb_small_path and new items in
     * data.themes. Each item's non-null SoundFile and Thumnail_Small get their base path prefixed,
     * so "base/" and "a.mp3" become "base/a.mp3". Items are appended to both stored arrays, both
     * arrays are saved, and the category array is read back and parsed into songs.
     */
    private void mergeLoadedData(JSONObject jsonObject) {
        int currentOldSongsSize = songs.size();
        if (jsonObject != null) {
            try {

                String soundLocation = jsonObject.getString("sound_path");
                String thumnailLocation = jsonObject.getString("thumb_small_path");

                JSONObject dataObj = jsonObject.getJSONObject("data");
                JSONArray itemsArray = dataObj.getJSONArray("themes");
                // Both existing cached arrays are read first, so new items extend them instead of
                // replacing them.
                String oldDataJson = AssetCacheFiles.readThemeJson(cacheKey);
                String oldSearchDataJson = AssetCacheFiles.readThemeJson("searchlist");

                Log.e("loadMoreData", "" + itemsArray.length());

                JSONArray newJsonArray = new JSONArray(oldDataJson);
                JSONArray searchJsonArray = new JSONArray(oldSearchDataJson);
                Log.e("loadMoreData", "" + newJsonArray.length());

                // Each item object is changed in place before being put, so both arrays receive
                // the prefixed values.
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObject = itemsArray.getJSONObject(i);
                    if (itemObject.has("SoundFile")) {
                        if (itemObject.isNull("SoundFile") == false)
                            itemObject.put("SoundFile", soundLocation + itemObject.getString("SoundFile"));

                    }
                    if (itemObject.has("Thumnail_Small")) {
                        if (itemObject.isNull("Thumnail_Small") == false) {
                            itemObject.put("Thumnail_Small", thumnailLocation + itemObject.getString("Thumnail_Small"));
                        }
                    }
                    newJsonArray.put(itemObject);
                    searchJsonArray.put(itemObject);

                }
                Log.e("loadMoreData", "" + newJsonArray.length());
                AssetCacheFiles.saveThemeCatJson(newJsonArray.toString(), cacheKey);
                AssetCacheFiles.saveThemeCatJson(searchJsonArray.toString(), "searchlist");
                // The list is rebuilt from the saved text, so it shows exactly what was written to
                // the cache.
                String newJsonData = AssetCacheFiles.readThemeJson(cacheKey);
                Log.e("loadMoreData", newJsonData);
                if (newJsonData != null) {
                    if (songs != null) {
                        songs.clear();
                    }
                    songs = new ArrayList<>();
                    ArrayList<RingtoneItem> newSongs = AssetCacheFiles.parseSoundThemes(newJsonData);
                    songs.addAll(newSongs);
                    // Reparsed items have no download state yet, so refreshSongPaths sets it again
                    // from the files on disk.
                    refreshSongPaths();
                    adapter.notifyDataSetChanged();
                    // One merge marks the list complete. Only onFailure sets allLoaded back to
                    // false.
                    allLoaded = true;
                    isLoading = false;

                    Log.e("afterAddData", "" + songs.size());
                }
                Log.e("newJsonArray", "" + newJsonArray.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The argument keys must match the ones readArguments reads. catModel travels as a Parcelable.
     */
    public static RingtoneListFragment newInstance(Category catModel, int pageNo, boolean isComeFromMerge) {
        Bundle args = new Bundle();
        args.putInt("page_idx", pageNo);
        args.putParcelable("catModel", catModel);
        args.putBoolean("isComeFromMerge", isComeFromMerge);
        RingtoneListFragment fragment = new RingtoneListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every non-section item whose title equals songNameText is updated, so items with the same
     * title change together. The adapter is refreshed once per match.
     */
    private void markDownloaded(String songNameText) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isSection()) {
                if (songs.get(i).title.equals(songNameText)) {
                    songs.get(i).isDownloaded = true;
                    songs.get(i).isDownloading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Clears both flags, so the item shows as neither downloaded nor downloading.
     */
    private void markDownloadFailed(String songNameText) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isSection()) {
                if (songs.get(i).title.equals(songNameText)) {
                    songs.get(i).isDownloaded = false;
                    songs.get(i).isDownloading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * progress is the percentage computed in downloadSong's onProgress, from 0 to 100.
     */
    private void updateDownloadProgress(String songNameText, long progress) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isSection()) {
                if (songs.get(i).title.equals(songNameText)) {
                    songs.get(i).isDownloaded = false;
                    songs.get(i).isDownloading = true;
                    songs.get(i).progress = progress;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Called from the downloader's start listener, before any progress arrives.
     */
    private void markDownloading(String songNameText) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isSection()) {
                if (songs.get(i).title.equals(songNameText)) {
                    songs.get(i).isDownloaded = false;
                    songs.get(i).isDownloading = true;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Passed to the adapter's constructor.
     */
    boolean isFromMerge;


    /**
     * Null arguments leave the field defaults. The category id and total count arrive as strings,
     * and Integer.parseInt throws NumberFormatException on a non-numeric value.
     */
    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            Category catModel = arguments.getParcelable("catModel");

            cacheKey = catModel.getCacheKey();
            pageIdx = arguments.getInt("page_idx");
            isFromMerge = arguments.getBoolean("isComeFromMerge");
            categoryId = Integer.parseInt(catModel.getCategoryId());
            totalCount = Integer.parseInt(catModel.getTotalCount());
        }
    }


    /**
     * Download flags are refreshed before the adapter is built. Each call builds a new adapter and
     * layout manager and registers another scroll listener on the same RecyclerView.
     */
    public void setupRecyclerView() {
        refreshSongPaths();
        adapter = new OnlineSongAdapter(context, this, isFromMerge);
        adapter.setSource(cacheKey, pageIdx);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This fires only while allLoaded is false, which loadOfflineSongs sets when the
                // cached count differs from totalCount.
                if (!isLoading && !allLoaded && categoryId != -1) {
                    if (totalCount != songs.size()) {
                        // Loads only when the last item is on screen. With 20 songs, a last
                        // visible position of 19 calls loadMoreSongs.
                        if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == songs.size() - 1) {
                            loadMoreSongs();
                        }
                    }

                }

            }


        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context comes from the hosting activity here, before any view exists, and
        // queryDeviceAudio and the adapter depend on it.
        storage = AppPrefs.getInstance(getContext());
        context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ringtone_fragment_layout, container, false);

        Bundle args = getArguments();
        // Arguments are read each time the view is created, before anything that needs cacheKey or
        // the counts.
        readArguments(args);
        loadingLayout = rootView.findViewById(R.id.rl_loading_pager);

        recyclerView = rootView.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(false);
        // Runs as each view is created, not when the fragment is first shown.
        deviceAudio = queryDeviceAudio();
        return rootView;

    }

    /**
     * Defers reading the cache and building the list until the base class reports the first
     * visible state.
     */
    @Override
    protected void onFirstVisible() {
        loadSongs();
    }

    /**
     * Every listener finds its item by songNameText, so the title must match the item's title for
     * its flags to change.
     */
    public void downloadSong(String songUrl, final String songNameText) {
        // The file is saved as songNameText plus ".mp3" in the song directory, the folder that
        // refreshSongPaths later checks.
        Downloader.download(songUrl, new AppListProvider().getSongDirPath(), songNameText + ".mp3")
                .build()
                .setStartListener(new StartListener() {
                    @Override
                    public void onStart() {
                        markDownloading(songNameText);
                    }
                })
                .setPauseListener(new PauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setHandler(new RequestHandler() {})
                .setDataListener(new DataListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Integer percentage, for example 512 of 2048 bytes gives 51200 / 2048 =
                        // 25.
                        long progressPercentage = (progress.currentBytes * 100L) / progress.totalBytes;
                        updateDownloadProgress(songNameText, progressPercentage);

                        Log.e("OnProgressListener", "currentBytes :-  " + progress.currentBytes + "  totalBytes :-  " + progress.totalBytes);
                    }
                })
                .start(new RequestCallback() {
                    @Override
                    public void onComplete() {
                        Log.e("OnProgressListener", "Complete");
                        markDownloaded(songNameText);

                        String fileName = songNameText + ".mp3";
                        String filePath = new AppListProvider().getSongDirPath() + File.separator + fileName;

                        Log.e("moveFile", "" + filePath);

                        // A copy error is only logged, and the media scan below still runs.
                        try {
                            copyToMusicFolder(new File(filePath), getActivity());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Scans the file in the song directory, not the copy made in the Music
                        // folder.
                        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("ExternalStorage", "Scanned " + filePath + ":");
                                Log.e("ExternalStorage", "-> uri=" + uri);

                            }
                        });

                    }

                    @Override
                    public void onError(RequestError error) {
                        Log.e("OnProgressListener", "Error");
                        markDownloadFailed(songNameText);
                    }
                });


    }

    /**
     * From Android Q on, a MediaStore row is created under Music plus the app folder and written
     * through its descriptor. Below Q, the folders are created on external storage, a row is
     * inserted with the absolute path, and the bytes are copied with file channels.
     */
    private void copyToMusicFolder(File file, Context context) throws IOException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName);

                Uri external = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                try {
                    FileInputStream is = new FileInputStream(file);
                    // Mode "rwt" opens the new entry for writing and truncates it.
                    ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(external, "rwt");
                    FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                    FileChannel src = is.getChannel();
                    FileChannel dst = fos.getChannel();
                    src.transferTo(0L, src.size(), dst);
                    is.close();
                    fos.flush();
                    fos.close();

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Clearing the values first makes the update change only IS_PENDING.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(external, values, null, null);
                Log.e("moveFile", "File created successfully");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("moveFile", "Fail to create file");
            }

        } else {
            File musicDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC);
            if (!musicDir.exists()) {
                // mkdir creates one level only, so Music is made before the app folder beneath it.
                musicDir.mkdir();
            }
            Log.e("moveFile", "" + musicDir.getAbsolutePath() + "  " + musicDir.exists());
            File appMusicDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName);
            if (!appMusicDir.exists()) {
                appMusicDir.mkdir();
            }
            Log.e("moveFile", "" + appMusicDir.getAbsolutePath() + "  " + appMusicDir.exists());
            //Copy file to the above directory

            FileChannel inC = null;
            FileChannel outC = null;
            ContentValues values = new ContentValues(7);


            String filePath = Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_MUSIC + File.separator + MyApplication.appFolderName
                    + File.separator + file.getName();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.DATA, filePath);

            // The row is inserted before the file's bytes are written.
            context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values
            );
            // The finally block closes both channels whether or not the transfer throws.
            try {
                outC = new FileOutputStream(filePath).getChannel();
                inC = new FileInputStream(file).getChannel();
                inC.transferTo(0, inC.size(), outC);
                inC.close();
            } finally {
                if (inC != null)
                    inC.close();
                if (outC != null)
                    outC.close();
            }
        }
    }

    public void loadSongs() {
        // An empty list means nothing is held yet, so the cache is read. Otherwise the kept list
        // is shown again with a new adapter.
        if (songs != null && songs.size() == 0) {
            loadOfflineSongs();
        } else {
            setupRecyclerView();
            loadingLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Returns audio rows whose path contains the Movies folder joined with the app folder name.
     * From Q on the RELATIVE_PATH column is matched, and below Q the absolute DATA path is
     * matched. Only rows with a non-zero IS_MUSIC flag are kept, and only their content URI and
     * title are stored. A null cursor or an exception gives an empty list, and zero rows gives
     * null.
     */
    public ArrayList<AudioEntry> queryDeviceAudio() {
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        String sortOrder = "datetaken DESC";

        String[] projection = new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.IS_MUSIC,
                MediaStore.Audio.AudioColumns.ALBUM_ID
        };

        String selection;
        String[] args;
        String path;


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            path = Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appFolderName;
            selection = MediaStore.MediaColumns.RELATIVE_PATH + " like ? ";
        } else {

            path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + MyApplication.appFolderName;
            selection = MediaStore.MediaColumns.DATA + " like ? ";
        }

        // The path is wrapped in % on both sides, so LIKE matches it anywhere in the column value.
        args = new String[]{'%' + path + '%'};

        ArrayList<AudioEntry> temp = new ArrayList<>();


        try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, args, sortOrder)) {
            if (cursor == null) {
                return temp;
            }

            Log.e("cursor", "" + cursor.getCount());
            if (cursor.getCount() == 0) {
                return null;
            }

            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID);
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
            int artistColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
            int durationColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE);
            int isMusicColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC);
            int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);


            while (cursor.moveToNext()) {
                // Get values of columns for a given audio.
                long id = cursor.getInt(idColumn);
                String title = cursor.getString(titleColumn);
                String artist = cursor.getString(artistColumn);
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                int duration = cursor.getInt(durationColumn);
                long size = cursor.getLong(sizeColumn);
                int music = cursor.getInt(isMusicColumn);
                long album = cursor.getLong(albumIdColumn);
                Uri artworkUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album);

                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.DATA));
                String bitmapPath = artworkUri.toString();

                if (music != 0) {

                    String name;
                    // An empty or "<unknown>" title is stored as "unknown".
                    if (title.equals("<unknown>") || title.equals("")) {
                        name = "unknown";
                    } else {
                        name = title;
                    }

                    String artistName = artist;
                    if ("<unknown>".equals(artistName) || "".equals(artistName)) {
                        artistName = "unknown";
                    }

                    AudioEntry audioEntry = new AudioEntry();
                    audioEntry.setUri(contentUri);
                    audioEntry.setTitle(name);

                    temp.add(audioEntry);

                }
            }

            Log.e("getAllAudio", "close");
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
            return temp;
        }
    }

    /**
     * Requests the category's items from the themes service. The country is "281" when the network
     * country code is "in" in any case, "282" otherwise, and "281,282" when reading it throws. A
     * successful body goes through mergeLoadedData.
     */
    public void loadMoreSongs() {
        // Set before the request, so the scroll listener stays quiet until a response clears it.
        isLoading = true;
        String countryID;
        Log.e("RetrofitResponce", "loadMore");

        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValue = telephonyManager.getNetworkCountryIso();
            Log.e("countryCodeValue", countryCodeValue);

            if (countryCodeValue.equalsIgnoreCase("In")) {
                countryID = "281";
            } else {
                countryID = "282";

            }
        } catch (Exception e) {
            e.printStackTrace();
            countryID = "281,282";
        }

        ApiClient.ApiService service = ApiClient.getClient(context).create(ApiClient.ApiService.class);

        Log.e("CategoryId", " " + categoryId);
        service.getThemes("98", "0", countryID, categoryId + "").enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // An unsuccessful HTTP response ends the load as a failure, so the footer offers a
                // retry.
                if (response.isSuccessful()) {

                    try {
                        loadFailed = false;
                        // The Gson body is serialized to text and parsed again as org.json, the
                        // form mergeLoadedData reads.
                        JSONObject responseJson = new JSONObject(new Gson().toJson(response.body()));
                        mergeLoadedData(responseJson);
                        Log.e("RetrofitResponce", responseJson.toString());

                    } catch (JSONException e) {
                        isLoading = false;
                        e.printStackTrace();
                    }
                } else {
                    isLoading = false;
                    loadFailed = true;
                    adapter.notifyItemChanged(songs.size());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {


                // Every transport failure shows the same toast and marks the load failed.
                Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                isLoading = false;
                // After a failure allLoaded is false, which makes the scroll listener allowed to
                // retry.
                allLoaded = false;
                loadFailed = true;
                adapter.notifyItemChanged(songs.size());
            }
        });

    }


    /**
     * Fills songs from the cached JSON for cacheKey, then hides the loading layout and builds the
     * adapter. With no cached text nothing changes and the loading layout stays shown. Parse
     * errors are only logged. For example, totalCount 50 with 20 cached items sets allLoaded to
     * false.
     */
    public void loadOfflineSongs() {

        Log.d("WWW", "manageOfflineCatData() called");
        try {
            String catThemesData = AssetCacheFiles.readThemeJson(cacheKey);
            if (catThemesData != null) {
                if (songs == null) {
                    songs = new ArrayList<>();
                }
                songs.clear();
                ArrayList<RingtoneItem> offlineSongs = AssetCacheFiles.parseSoundThemes(catThemesData);
                songs.addAll(offlineSongs);
                // allLoaded is true when the count is unknown (-1) or every item is already cached;
                // false lets scrolling fetch more.
                if (totalCount == -1 || totalCount == songs.size()) {
                    allLoaded = true;
                } else
                    allLoaded = false;
                loadingLayout.setVisibility(View.GONE);
                setupRecyclerView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For every item, songPath becomes the song directory plus getFileName() plus ".mp3", and
     * isDownloaded is true only if that file exists. Section items are included.
     */
    public void refreshSongPaths() {
        for (int i = 0; i < songs.size(); i++) {

            String currentPath = new AppListProvider().getSongDirPath() + File.separator + songs.get(i).getFileName() + ".mp3";
            Log.e("songPathhhhhh", ">>" + currentPath);
            songs.get(i).songPath = currentPath;
            File file = new File(currentPath);


            if (file.exists()) {
                Log.e("songPathhhhhh", "exists" + file.exists());
                songs.get(i).isDownloaded = true;
            } else {
                songs.get(i).isDownloaded = false;
            }

            if (songs.get(i).isDownloaded)
                songs.get(i).songPath = currentPath;
        }
    }
}
