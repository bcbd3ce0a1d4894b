package app.ringtone.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

import xc.BannerItem;

/**
 * Where downloaded ringtones and songs go, and the saved "more apps" list (stored by
 * AdsResponseParser in the asset cache as [{"image": url, "link": link}]).
 */
public class AppListProvider {

    /**
     * The app's own folder.
     */
    public String getDownloadDirectory() {
        // appFolder has to be set by the time this runs, or this throws.
        return MyApplication.appFolder.getAbsolutePath();
    }

    /**
     * Songs go into the same folder as other downloads.
     */
    public String getSongDirPath() {
        return getDownloadDirectory();
    }

    /**
     * Null when nothing is saved under that name.
     */
    public static String getSavedJson(String name) {
        return AssetCacheFiles.readThemeJson(name);
    }

    /**
     * Null when the JSON is malformed.
     */
    public static ArrayList<BannerItem> parseBannerItems(String json) {
        try {
            JSONArray apps = new JSONArray(json);
            ArrayList<BannerItem> banners = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // One entry missing image or link makes the whole result null; it is not simply
                // skipped.
                banners.add(new BannerItem(app.getString("image"), app.getString("link")));
            }
            return banners;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
