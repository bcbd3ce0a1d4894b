/*
 * Wraps the private "slideshow_pref" SharedPreferences to read and write strings. It also places
 * ads in a FrameLayout based on a stored order value per key. A missing or empty value reads as
 * the caller's default. For either ad type, "off" in any case, or a view that could not be built,
 * hides the layout instead.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.banner.BannerAd;
import app.banner.BannerAdView;
import valvidor.ringtones.videotomp3converter.cutter.MyApplication;

public class AdViewLoader {
  private SharedPreferences prefs;

  private AdViewLoader(Context context, String fileName, int mode) {
    prefs = context.getSharedPreferences(fileName, mode);
  }
  /**
   * Builds a new wrapper on each call over the same preferences file, and returns null if
   * construction throws.
   */
  public static AdViewLoader getInstance(Context context) {
    try {
      return new AdViewLoader(context, "slideshow_pref", Context.MODE_PRIVATE);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * An empty value, which remote config copies for a parameter it lacks, reads as the default.
   */
  public String getString(String key, String defaultValue) {
    String value = prefs.getString(key, defaultValue);
    return TextUtils.isEmpty(value) ? defaultValue : value;
  }
  public void showBannerAd(FrameLayout mAdViewLayout,String key,Activity context) {
    try {
      // An unset or empty key gives "0", so the ad is attempted unless the key is explicitly
      // "off".
      String ba_order = AdViewLoader.getInstance(context).getString(key, "0");
      if(!ba_order.equalsIgnoreCase("off")) {
        View bannerAdView = new BannerAdView(context, MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fanBannerId, MyApplication.getInstance().adxBannerId, ba_order).detachView();
        if(bannerAdView != null){
          mAdViewLayout.removeAllViews();
          mAdViewLayout.addView(bannerAdView);
          return;
        }
      }
      mAdViewLayout.setVisibility(View.GONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void showNativeAd(FrameLayout mAdViewLayout, String key, Activity context) {
    try {
      String na_order = AdViewLoader.getInstance(context).getString(key, "0");
      if(!na_order.equalsIgnoreCase("off")) {
        // Uses the same three banner ids as showBannerAd, but builds the view through
        // BannerAd.getBannerView.
        View NativeAdView = new BannerAd(context,MyApplication.getInstance().admobBannerId, MyApplication.getInstance().fanBannerId,MyApplication.getInstance().adxBannerId, na_order).getBannerView();
        if(NativeAdView != null){
          mAdViewLayout.removeAllViews();
          mAdViewLayout.addView(NativeAdView);
          return;
        }
      }
      mAdViewLayout.setVisibility(View.GONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void putString(String key, String values) {
    SharedPreferences.Editor editor = this.prefs.edit();
    editor.putString(key, values);
    // apply writes to disk asynchronously, but getString sees the new value at once from memory.
    editor.apply();
  }
}
