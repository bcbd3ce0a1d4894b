// Stands in for LocalizationActivity (com.akexorcist:localization, not served): an AppCompat
// activity whose base context is in the language the user chose, as the app's localeUtils holds it.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import localization.localeUtils;

public abstract class LocalizationActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(localeUtils.wrap(newBase));
    }
}
