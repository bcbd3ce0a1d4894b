/*
 * Keeps JSON responses as files in a folder under the app's data directory so lists can be shown
 * offline, and turns that JSON back into model lists. The save methods build their path through
 * getAssetRootPath, which creates the folder. The read methods build the same path directly
 * without creating it, so a read before any save finds no file and returns null. Theme lists are
 * kept one file per category name, and the tab list uses one fixed file name. The parse methods
 * return null, not an empty list, for null input or any JSON error.
 */
package app.ringtone.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetCacheFiles {
    /**
     * Public and not final, so changing it between a save and a read sends them to different
     * folders.
     */
    public static String assetDirName = "asset_ringtone_dir";
    public static String tabJsonFileName = "all_tab_offline_json.json";

    /**
     * Overwrites the category's file with the raw response. Any failure is only printed, so the
     * caller cannot tell whether the save happened.
     */
    public static void saveThemeCatJson(String jsonResponse, String catName) {
        try {
            String NewTheamCatJsonPath = getAssetRootPath();
            Log.d("RPRP", "mCreateAndSaveNewTheamCatJsonFile() called");
            Log.d("RPRP", "CatName = "+catName);
            Log.d("RPRP", "mJsonResponse = "+jsonResponse);
            Log.d("RPRP",  "NewTheme Path = " + NewTheamCatJsonPath + "/" + catName + ".json");
            // catName becomes the file name, except "What's New", which is stored as "WhatsNew"
            // where readThemeJson looks for it.
            if (catName.equals("What's New")) {
                catName = "WhatsNew";
            }
            // FileWriter encodes with the platform default charset, and readThemeJson decodes with
            // new String(buffer), which uses the same default, so the text comes back unchanged.
            FileWriter file = new FileWriter(NewTheamCatJsonPath + "/" + catName + ".json");
            file.write(jsonResponse);
            file.flush();
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same write pattern as saveThemeCatJson, but always to the one tab file, replacing the
     * previous tab response.
     */
    public static void saveTabJson(String jsonResponse) {
        try {
            String NewTheamCatJsonPath = getAssetRootPath();
            FileWriter file = new FileWriter(NewTheamCatJsonPath + "/" + tabJsonFileName);
            file.write(jsonResponse);
            file.flush();
            file.close();
            Log.d("WWW", "mCreateAndSaveTabJsonFile() called Save Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the directory on first use under the app's data folder (/data/data/<package> on a
     * phone); mkdir makes only the last level, which works because the data folder already exists.
     */
    public static String getAssetRootPath() {
        File DataPath = new File(MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetDirName);
        if (!DataPath.exists()) {
            DataPath.mkdir();
        }
        Log.d("WWW", "AssetRootPath = " + DataPath.getAbsolutePath());
        return DataPath.getAbsolutePath().toString();
    }

    /**
     * Applies the same "What's New" renaming as saveThemeCatJson so both reach the same file. It
     * returns null when the file is missing or unreadable.
     */
    public static String readThemeJson(String catName) {
        try {
            if (catName.equals("What's New")) {
                catName = "WhatsNew";
            }
            String path = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetDirName;
            File file = new File(path + "/" + catName + ".json");
            FileInputStream fis = new FileInputStream(file);
            // On a freshly opened local file, available() reports its length, so the buffer is
            // sized for the whole file.
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            String jsonString = new String(buffer);
            return jsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the file written by saveTabJson, or returns null if none exists yet.
     */
    public static String readTabJson() {
        try {
            String path = MyApplication.getInstance().getApplicationInfo().dataDir + "/" + assetDirName;
            File file = new File(path + "/" + tabJsonFileName);
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            String jsonString = new String(buffer);
            return jsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects a JSON array of objects with keys sound_size, Theme_Name, SoundFile, Thumnail_Small
     * and Theme_Info. Every item starts as not playing and not downloaded.
     */
    public static ArrayList<model.RingtoneItem> parseSoundThemes(String mJsonResponse) {
        ArrayList<model.RingtoneItem> sound_list = new ArrayList();
        if (mJsonResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(mJsonResponse);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    model.RingtoneItem theme = new model.RingtoneItem();
                    theme.isPlaying = false;
                    theme.isDownloaded = false;
                    // sound_size arrives as a string and is parsed to a long, for example "48213"
                    // gives 48213.
                    theme.soundSize = Long.parseLong(object.getString("sound_size"));
                    theme.title = object.getString("Theme_Name");
                    theme.downloadUrl = object.getString("SoundFile");
                    theme.thumbnailSmall = object.getString("Thumnail_Small");
                    theme.setThemeInfo(object.getString("Theme_Info"));
                    sound_list.add(theme);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // One malformed item discards the whole list, not just that entry.
                sound_list = null;
            }
        } else {
            sound_list = null;
        }

        return sound_list;
    }

    /**
     * Expects an array of objects with Id, Category_Name and themes_total_count. Like
     * parseSoundThemes, it yields null on null input or any JSON error.
     */
    public static ArrayList<model.Category> parseCategories(String mJsonResponse) {
        ArrayList<model.Category> categories = new ArrayList();
        if (mJsonResponse != null) {
            try {
                JSONArray jsonarray = new JSONArray(mJsonResponse);
                for (int i = 0; i < jsonarray.length(); i++) {
                    model.Category category = new model.Category();
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    // Id is read as a JSON int and stored as text, so 7 becomes "7".
                    category.setId(String.valueOf(jsonobject.getInt("Id")));
                    category.setCategoryName(jsonobject.getString("Category_Name"));
                    category.setThemesTotalCount(jsonobject.getString("themes_total_count"));
                    categories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                categories = null;
            }
        } else {
            categories = null;
        }

        return categories;
    }
}
