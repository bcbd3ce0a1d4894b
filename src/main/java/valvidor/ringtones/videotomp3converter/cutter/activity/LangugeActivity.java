/*
 * Shows five languages in a two-column grid and, when Done is tapped, applies the language at
 * selectedIndex. It saves that language's name and code to AppPrefs, sets the matching Locale
 * through both Locale.setDefault and localeUtils.setLocale, then opens the first onboarding screen
 * and closes itself. selectedIndex is the only link between the grid and what gets saved, and its
 * starting value of 0 means English unless something changes it before Done.
 */
package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LanguageListAdapter;

import app.ringtone.util.AppPrefs;

import language.Language;

import localization.localeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.onBordingScreen.OnBoardingDesignOne;

/**
 * LangugeActivity is responsible for allowing users to select an app language from a list.
 */
public class LangugeActivity extends AppCompatActivity {

    AppPrefs preferences;

    /** List of all available languages */
    List<Language> languages = new ArrayList<>();

    RecyclerView languageList;
    LanguageListAdapter languageAdapter;
    ImageView doneButton;

    /** Default selected index */
    public int selectedIndex = 0;

    /**
     * Holds the Locale built by the last Done tap; it stays null until then.
     */
    Locale selectedLocale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the findViewById calls below, which look up views inside it.
        setContentView(R.layout.activity_languge2);

        // Initialize shared preferences
        preferences = AppPrefs.getInstance(this);

        // Load list of languages with corresponding flags
        languages.add(new Language("English", R.drawable.lan_english));
        // Each list position must match its branch in the Done handler: English 0, Hindi 1,
        // Portuguese 2, Vietnamese 3, Spanish 4. Reordering or inserting a language means changing
        // both places.
        languages.add(new Language("Hindi", R.drawable.lan_hindi));
        languages.add(new Language("Portuguese", R.drawable.lan_portugules));
        languages.add(new Language("Vietnamese", R.drawable.lan_vietnam));
        languages.add(new Language("Spanish", R.drawable.lan_spenish));

        // Initialize UI components
        languageList = findViewById(R.id.rcvLanguge);
        doneButton = findViewById(R.id.imgDone);

        // Setup RecyclerView with GridLayoutManager
        languageAdapter = new LanguageListAdapter(this, languages);
        languageList.setHasFixedSize(false);
        // With two columns, the five languages fill three rows, and the last row has one cell.
        languageList.setLayoutManager(new GridLayoutManager(this, 2));
        languageList.setAdapter(languageAdapter);

        // Done button click: apply selected language
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark that language has been selected
                AppPrefs.getInstance(LangugeActivity.this)
                        .putString("languge_select", "1");

                // Apply selected language
                if (selectedIndex == 0) {
                    // Only indexes 0 to 4 have a branch. Any other value saves no name or code and
                    // changes no Locale, yet the selection flag above is still written and
                    // onboarding still opens.
                    preferences.putString("pref_key_selected_langugae", "English");
                    preferences.putString("pref_key_langugage_code", "en");
                    Locale.setDefault(new Locale("en", "US"));
                    selectedLocale = new Locale("en", "US");
                    Locale.setDefault(selectedLocale);
                    localeUtils.setLocale(selectedLocale);
                } else if (selectedIndex == 1) {
                    preferences.putString("pref_key_selected_langugae", "Hindi");
                    preferences.putString("pref_key_langugage_code", "hi");
                    selectedLocale = new Locale("hi", "hi");
                    localeUtils.setLocale(selectedLocale);
                    Locale.setDefault(selectedLocale);
                } else if (selectedIndex == 2) {
                    preferences.putString("pref_key_selected_langugae", "Portuguese");
                    preferences.putString("pref_key_langugage_code", "pt");
                    selectedLocale = new Locale("pt", "BR");
                    localeUtils.setLocale(selectedLocale);
                    Locale.setDefault(selectedLocale);
                } else if (selectedIndex == 3) {
                    preferences.putString("pref_key_selected_langugae", "vietname");
                    preferences.putString("pref_key_langugage_code", "vi");
                    selectedLocale = new Locale("vi", "VN");
                    localeUtils.setLocale(selectedLocale);
                    Locale.setDefault(selectedLocale);
                } else if (selectedIndex == 4) {
                    preferences.putString("pref_key_selected_langugae", "Spanish");
                    preferences.putString("pref_key_langugage_code", "es");
                    selectedLocale = new Locale("es", "ES");
                    localeUtils.setLocale(selectedLocale);
                    Locale.setDefault(selectedLocale);
                }

                // Start onboarding screen
                startActivity(new Intent(LangugeActivity.this, OnBoardingDesignOne.class));
                // Finishing removes the picker from the back stack, so Back from onboarding does
                // not return here.
                finish();
            }
        });
    }
}
