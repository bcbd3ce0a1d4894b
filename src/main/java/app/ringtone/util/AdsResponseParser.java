package app.ringtone.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the app list of the catalogue server, {"banner_path": url prefix, "data": [{"app_link",
 * "app_banner"}]}, as the "more apps" list that AppListProvider reads back.
 */
public class AdsResponseParser {

    /**
     * Throws, and saves nothing, when banner_path, data or any entry's field is missing.
     */
    public void parse(JSONObject response, Context context) throws JSONException {
        String bannerPath = response.getString("banner_path");
        JSONArray apps = response.getJSONArray("data");
        JSONArray moreApps = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            // The image URL is banner_path followed directly by the banner name, with no separator
            // added: "img/" and "a.png" give "img/a.png".
            moreApps.put(new JSONObject()
                    .put("image", bannerPath + app.getString("app_banner"))
                    .put("link", app.getString("app_link")));
        }
        AssetCacheFiles.saveThemeCatJson(moreApps.toString(), "MoreApps");
    }
}
