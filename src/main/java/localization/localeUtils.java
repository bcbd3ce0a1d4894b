package localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.List;
import java.util.Locale;

import app.ringtone.util.AppPrefs;

/**
 * The app's language. applyLocales runs at start and applies the language code the language
 * screen stored; setLocale switches to a new choice. Screens whose delegate is wrapped in
 * androidx.appcompat.app.BaseContextWrappingDelegate take the chosen locale into their base
 * context.
 */
public class localeUtils {

    private static Context appContext;
    private static Locale currentLocale;

    public static void applyLocales(Context context, List<Locale> supportedLocales) {
        appContext = context;
        // Cleared first, so with no stored code wrap hands back contexts unchanged.
        currentLocale = null;
        String code = AppPrefs.getInstance(context).getString("pref_key_langugage_code", "");
        if (code.isEmpty()) {
            return;
        }
        // A code that is not in supportedLocales is still applied as a bare language. A match
        // supplies the supported locale, with its country or variant.
        Locale locale = new Locale(code);
        for (Locale supported : supportedLocales) {
            if (supported.getLanguage().equals(code)) {
                locale = supported;
                break;
            }
        }
        setLocale(locale);
    }

    public static void setLocale(Locale locale) {
        currentLocale = locale;
        // Also the process default, so Locale.getDefault() follows the choice. Before applyLocales
        // has run, appContext is null and only the default changes.
        Locale.setDefault(locale);
        if (appContext != null) {
            Resources resources = appContext.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /** The given base context in the chosen language; unchanged while none is chosen. */
    public static Context wrap(Context base) {
        if (currentLocale == null) {
            return base;
        }
        // Copies the configuration, so the base context's own resources stay as they were.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(currentLocale);
        return base.createConfigurationContext(config);
    }
}
