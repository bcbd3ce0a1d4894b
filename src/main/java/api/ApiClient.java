package api;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import valvidor.ringtones.videotomp3converter.cutter.R;

/**
 * The Retrofit client of the catalogue server (ringtones, online songs, app list, house ads).
 * Its base URL is the string setting {@code api_base_url}.
 */
public class ApiClient {

    /**
     * Builds a new client on each call. Retrofit accepts the base URL only if it ends in '/'.
     */
    public static Retrofit getClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks on the main thread, as Retrofit gives them on a phone (it does so only
                // when it finds the Dalvik VM, which the test host is not).
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build();
    }

    public interface ApiService {
        @GET("ringtones")
        Call<JsonObject> fetchRingtones(@Query("app_id") String appId, @Query("channel_id") String channelId,
                                        @Query("region") String region, @Query("category_id") String categoryId);

        /**
         * Hits the same endpoint with the same parameters as fetchRingtones; only the values
         * passed differ.
         */
        @GET("ringtones")
        Call<JsonObject> getThemes(@Query("app_id") String appId, @Query("channel_id") String channelId,
                                   @Query("region") String region, @Query("category_id") String categoryId);

        /**
         * Retrofit leaves a null query value out of the URL, so a null since sends no since at
         * all.
         */
        @GET("categories")
        Call<JsonObject> getCategoryData(@Query("app_id") String appId, @Query("channel_id") String channelId,
                                         @Query("region") String region, @Query("since") String since);

        @GET("apps")
        Call<JsonObject> getAppList(@Query("app_id") String appId, @Query("channel_id") String channelId,
                                    @Query("region") String region, @Query("since") String since);
    }

    public interface AdsService {
        /**
         * Takes only the build number, without the app, channel or region of the other calls.
         */
        @GET("ads")
        Call<JsonObject> getAdDetails(@Query("build") String buildNumber);
    }
}
