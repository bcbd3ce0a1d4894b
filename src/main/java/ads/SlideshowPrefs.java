/*
 * Opens the same private "slideshow_pref" preferences file as AdViewLoader. getInstance returns a
 * new object on each call, or null if opening throws.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

public class SlideshowPrefs
{

  public static SlideshowPrefs getInstance(Context context)
  {
    SlideshowPrefs instance;
    try { instance = new SlideshowPrefs(context, "slideshow_pref", Context.MODE_PRIVATE); }
    catch (Exception e) { e.printStackTrace(); return null; }
    return instance;
  }

  private SlideshowPrefs(Context context, String fileName, int mode)
  {
    prefs = context.getSharedPreferences(fileName, mode);
  }

  private SharedPreferences prefs;
}
