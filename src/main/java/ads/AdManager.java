/*
 * Keeps a local cache of server-supplied ads in the app's AdDetails directory and returns the ads
 * of a named category. With refresh on, the constructor reuses the cached index if it was loaded
 * under 2800 minutes ago. Otherwise it fetches through Retrofit, unless there is no cache and no
 * network. processServerResponse writes one particle file per category plus the
 * all_our_ads_data.json index and stores base paths in prefs. getAdsForCategory parses the index
 * lazily if categories is still null, for instance while the asynchronous fetch is pending. It
 * then runs the matching category file through parseAdsJson into the shared ads list.
 */
package ads;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import api.ApiClient;
import model.AdCategory;
import model.AdPartBuilder;
import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdManager {
    private Context context;
    private String selectedCategory;
    /**
     * Replaced by a new list on each getAdsForCategory call and appended to by parseAdsJson, so it
     * holds only the last requested category's ads.
     */
    ArrayList<AdItem> ads;
    /**
     * Null until loadCachedAds or getAdsForCategory parses the index file; it stays null when
     * neither finds the file.
     */
    private ArrayList<AdCategory> categories;
    /**
     * Backed by the private "slideshow_pref" preferences; stores the last load time and the three
     * base paths from the server.
     */
    private AdViewLoader prefs;

    /**
     * With isRefreshData false nothing is read here; categories is then filled on the first
     * getAdsForCategory call.
     */
    public AdManager(Context context, boolean isRefreshData) {
        AdLog.logError("GetAdsData", "GetOurAdDetails Call");
        this.context = context;
        prefs = AdViewLoader.getInstance(context);
        ads = new ArrayList<AdItem>();
        if (isRefreshData) {
            refreshAds();
        }
    }

    private void refreshAds() {
        // A present index file counts as a cache, whatever its age. Its age comes from the stored
        // load time, not from the file itself.
        if (AdManager.readAllAdsJson(context) != null) {
            String currentMilliSeconds = String.valueOf(System.currentTimeMillis());
            String last_load_time_banner_ads = prefs.getString("pref_last_load_time_banner_ads", "1570007491990");
            Date d1 = new Date(Long.parseLong(currentMilliSeconds));
            Date d2 = new Date(Long.parseLong(last_load_time_banner_ads));
            long diff = d1.getTime() - d2.getTime();
            // For example, a load 16,000,000 ms ago gives 266 minutes, under the 2800-minute limit
            // (168,000,000 ms), so the cache is used. A negative difference, when the clock moves
            // back, also counts as fresh.
            long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            AdLog.logError("GetAdsData", "Difference=>" + diffMinutes);
            if (diffMinutes < 2800) {
                loadCachedAds();
                return;
            }
        } else if(!AdRequestBuilder.isNetworkAvailable(context)) {
            AdLog.logError("GetAdsData", "Internet Not Available");
            return;
        }
        // Reached for a stale cache, whether or not there is network, or for no cache with
        // network. A failed call then falls back to the stale cache in onFailure.
        fetchAdsFromServer();
    }

    // Returns the app-private AdDetails directory, creating it if needed.
    public static String getAdDetailsDir(Context context) {
        // The app's data directory (/data/data/<package> for the device's owner) rather than
        // getFilesDir(). mkdir creates only the last directory level.
        String colorRootPath = context.getApplicationInfo().dataDir + "/AdDetails";
        File filesDir = new File(colorRootPath);
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        AdLog.logDebug("GetAdsData", "AssetRootPath = " + colorRootPath);
        // The path is returned even if mkdir failed. A later FileWriter then throws, and the save
        // methods catch and print that.
        return filesDir.getAbsolutePath().toString();
    }

    /**
     * Parses only the category index. Individual ads are read later, per category, in
     * getAdsForCategory.
     */
    private void loadCachedAds() {
        String responseOfUrl = readAllAdsJson(context);
        if (responseOfUrl != null) {
            categories = parseCategories(context, responseOfUrl);
        }
    }

    private void fetchAdsFromServer() {
        Call<JsonObject> call = ApiClient.getClient(context).create(ApiClient.AdsService.class).getAdDetails(MyApplication.buildNumber);
        // The call is asynchronous, so the constructor returns before categories is set from a
        // fresh download.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AdLog.logError("GetAdsData", "onResponse : " + response.toString());
                if (response.isSuccessful()) {
                    AdLog.logError("GetAdsData", "onResponse Successful");
                    try {
                        // Re-serializes the Gson tree to text so the org.json API can walk it.
                        JSONObject jsonRootObject = new JSONObject(new Gson().toJson(response.body()));
                        String currentMilliseconds = String.valueOf(System.currentTimeMillis());
                        // The load time is stored before the response is processed.
                        // processServerResponse catches its own JSONException, so a partly
                        // processed response still counts as a fresh load for the next 2800
                        // minutes.
                        prefs.putString("pref_last_load_time_banner_ads", currentMilliseconds);
                        processServerResponse(jsonRootObject);
                        loadCachedAds();
                    } catch (JSONException e) {
                        AdLog.logError("GetAdsData", "" + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // A non-success status loads nothing. categories stays as it was until
                    // getAdsForCategory reads the index itself.
                    AdLog.logError("GetAdsData", "onResponse Fali");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AdLog.logError("GetAdsData", "onFailure");
                AdLog.logError("GetAdsData", "Error :  " + t.getMessage());
                // Falls back to whatever index is already on disk; with none, categories is left
                // unchanged.
                loadCachedAds();
            }
        });
    }

    public static void saveJsonFile(Context context, String responseOfUrl, String categoryName) {
        // Each call overwrites the category file. A name that categoryFile rejects throws
        // IOException here, which is caught, so that category is not written.
        try {
            String strPath = getAdDetailsDir(context); //complete  path
            FileWriter fileWriter = new FileWriter(categoryFile(strPath, categoryName));
            try {
                fileWriter.write(responseOfUrl);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Saves the list of all ad categories.
     */
    public static void saveAllAdsJson(Context context, String responseOfUrl) {
        // Overwrites the index in full. Its presence is what refreshAds and getAdsForCategory
        // treat as an existing cache.
        try {
            String strPath = getAdDetailsDir(context);
            FileWriter fileWriter = new FileWriter(strPath + "/" + "all_our_ads_data.json");
            try {
                fileWriter.write(responseOfUrl);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
            AdLog.logDebug("GetAdsData", "mCreateAndSaveTabJsonFile() called Save Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing file or any read error. The bytes are decoded with the platform
     * default charset.
     */
    public static String readAllAdsJson(Context context) {
        try {
            String mstrPath = getAdDetailsDir(context);
            File file = new File(mstrPath + "/" + "all_our_ads_data.json");
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                int size = fileInputStream.available();
                byte[] buffer = new byte[size];
                fileInputStream.read(buffer);
                fileInputStream.close();
                String strJson = new String(buffer);
                return strJson;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends to ads, which getAdsForCategory starts afresh on each call. A missing field
     * inside part_json skips only that field, but a missing outer key or a bad pcat_id ends the
     * whole loop.
     */
    private void parseAdsJson(String response) {
        if (response != null) {
            try {
                // The array is a category file written by processServerResponse: its particle
                // objects with prefixed paths.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    AdPartBuilder ap = new AdPartBuilder();
                    AdItem category = new AdItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A non-numeric pcat_id throws NumberFormatException, which the JSONException
                    // catch below does not handle. It reaches getAdsForCategory, which then
                    // returns null.
                    ap.setCategoryId(Integer.parseInt(jsonObject.getString("pcat_id")));
                    ap.setPartJson(jsonObject.getString("part_json"));
                    // isNull is true for both an absent key and a JSON null, so either leaves the
                    // field unset.
                    if (!jsonObject.isNull("part_filepath")) {
                        ap.setPartFilepath(jsonObject.getString("part_filepath"));
                        category.setPartFilepath(jsonObject.getString("part_filepath"));
                    }
                    // part_name is required. Without it a JSONException ends the loop, but items
                    // already added stay in ads.
                    ap.setPartName(jsonObject.getString("part_name"));
                    if (!jsonObject.isNull("part_image")) {
                        ap.setPartImage(jsonObject.getString("part_image"));
                        category.setPartImage(jsonObject.getString("part_image"));
                    }
                    // part_json is a string holding JSON. If that text does not parse, the loop
                    // ends here.
                    JSONObject json = new JSONObject(ap.getPartJson());
                    try {
                        category.setType(json.getString("type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setIsOnlyImg(json.getString("is_only_img"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setName(json.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setActionBtnText(json.getString("action_btn_text"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setCloseBtnText(json.getString("close_btn_text"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setActionBtnLink(json.getString("action_btn_link"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setDescTextOne(json.getString("desc_text_one"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setDescTextTwo(json.getString("desc_text_two"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setPkgName(json.getString("pkg_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setRating(json.getString("rating"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        category.setDownloads(json.getString("downloads"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdLog.logDebug("GetAdsData", "Name Of App : " + category.getName());
                    // Added even when every inner field was missing, in which case the item has
                    // only the outer paths set.
                    ads.add(category);
                }
                AdLog.logDebug("GetAdsData", "alAdData size : " + ads.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There is no existence check. A missing file makes FileInputStream throw, the exception is
     * caught, and null is returned, which parseAdsJson ignores.
     */
    public static String readJsonFile(Context context, String categoryName) {
        try {
            String mstrPath = getAdDetailsDir(context);

            AdLog.logDebug("GetAdsData", "onRead : " + mstrPath + "/" + categoryName + ".json");
            File file = categoryFile(mstrPath, categoryName);
            FileInputStream fileInputStream = new FileInputStream(file);
            int size = fileInputStream.available();
            byte[] buffer = new byte[size];
            fileInputStream.read(buffer);
            fileInputStream.close();
            String strJson = new String(buffer);
            return strJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves the file canonically and requires it to lie inside dir. For example, with dir
     * .../AdDetails, "Music" gives .../AdDetails/Music.json and passes, but "../shared_prefs/a"
     * resolves outside and throws.
     */
    private static File categoryFile(String dir, String categoryName) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File file = new File(base, categoryName + ".json").getCanonicalFile();
        // Adding the separator stops a sibling such as .../AdDetailsX/a.json from passing the
        // prefix test.
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Category file outside AdDetails directory: " + categoryName);
        }
        return file;
    }

    /**
     * Reads the index written by processServerResponse. A missing pcat_name, pcat_id,
     * category_image_path or particle_path ends parsing, and only the categories already added are
     * returned.
     */
    public static ArrayList<AdCategory> parseCategories(Context context, String response) {
        ArrayList<AdCategory> categories = new ArrayList<AdCategory>();
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                String categoryNames = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    AdCategory category = new AdCategory();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String category_name = jsonObject.getString("pcat_name");
                    if (categoryNames.equals("")) {
                        categoryNames = category_name;
                    } else {
                        categoryNames = categoryNames + "?" + category_name;
                    }
                    category.setId(Integer.parseInt(jsonObject.getString("pcat_id")));
                    category.setName(jsonObject.getString("pcat_name"));
                    category.setCategoryImagePath(jsonObject.getString("category_image_path"));
                    category.setParticlePath(jsonObject.getString("particle_path"));
                    categories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return categories;
    }

    /**
     * Returns null when there is no cache or no categories. Otherwise it returns a new list of the
     * category's ads on each call. Names are matched ignoring case.
     */
    public ArrayList<AdItem> getAdsForCategory(String categoryName) {
        try {
            selectedCategory = categoryName;
            // Covers an AdManager built without refresh, or one whose fetch has not finished yet.
            if (categories == null) {
                String responseOfUrl = readAllAdsJson(context);
                if (responseOfUrl == null) {
                    return null;
                }
                categories = parseCategories(context, responseOfUrl);
            }
            // An empty category list skips to the final return null, the same result as a missing
            // cache.
            if (categories.size() > 0) {
                // A fresh list per call, so lists returned earlier to callers are not appended to.
                ads = new ArrayList<AdItem>();
                for (int i = 0; i < categories.size(); i++) {
                    // Each matching entry reads the same name's file. Two index entries both named
                    // "Music" would parse Music.json twice and return each ad twice. A match whose
                    // file is missing gives an empty list rather than null.
                    if (categories.get(i).getName().equalsIgnoreCase(selectedCategory)) {
                        parseAdsJson(readJsonFile(context, categories.get(i).getName()));
                    }
                }
                return ads;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects category_image_path, particle_path, particle_image_path and a data array. A missing
     * one ends processing, and earlier files keep whatever state they reached.
     */
    public void processServerResponse(JSONObject jsonResponse) {
        try {
            AdLog.logError("GetAdsData", jsonResponse.toString());
            String category_image_path = jsonResponse.getString("category_image_path");
            String particle_path = jsonResponse.getString("particle_path");
            String particle_image_path = jsonResponse.getString("particle_image_path");
            // These base paths are also stored in preferences so other code can build full URLs
            // without the cached files.
            prefs.putString("category_image_path", category_image_path);
            prefs.putString("particle_path", particle_path);
            prefs.putString("particle_image_path", particle_image_path);
            JSONArray jsonArray = jsonResponse.getJSONArray("data");
            if (jsonArray != null) {
                int len = jsonArray.length();
            }
            JSONArray completeAdsArray = new JSONArray();
            String categoryNames = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String category_name = jsonObject.getString("pcat_name");
                String categoryId = jsonObject.getString("pcat_id");
                if (categoryNames.equals("")) {
                    categoryNames = category_name;
                } else {
                    categoryNames = categoryNames + "?" + category_name;
                }
                /***
                 * Complete ads JSON object of each category
                 */
                JSONObject completeAdsJsonObject = new JSONObject();
                completeAdsJsonObject.put("pcat_id", categoryId);
                completeAdsJsonObject.put("pcat_name", category_name);
                completeAdsJsonObject.put("category_image_path", category_image_path);
                completeAdsJsonObject.put("particle_path", particle_path);
                completeAdsJsonObject.put("particle_image_path", particle_image_path);
                completeAdsArray.put(completeAdsJsonObject);
                // The particle objects are changed in place, so the array saved below holds full
                // paths rather than relative ones.
                JSONArray particleJsonArray = jsonObject.getJSONArray("particle");
                for (int j = 0; j < particleJsonArray.length(); j++) {
                    JSONObject object = particleJsonArray.getJSONObject(j);
                    if (!object.isNull("part_filepath")) {
                        // Plain concatenation with no separator added, so particle_path must
                        // already end the way the server's relative paths expect.
                        object.put("part_filepath", particle_path + object.getString("part_filepath"));
                    }
                    if (!object.isNull("part_image")) {
                        object.put("part_image", particle_image_path + object.getString("part_image"));
                    }
                }
                // The category name becomes the file name. A name that categoryFile rejects is not
                // saved, yet it still appears in the index.
                saveJsonFile(context, particleJsonArray.toString(), category_name);
            }
            // Written last, so the index is only replaced once every category has been processed.
            // A failure midway leaves the previous index in place.
            saveAllAdsJson(context, completeAdsArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
