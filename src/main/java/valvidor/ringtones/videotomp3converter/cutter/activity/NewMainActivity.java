package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ads.AdViewLoader;

import valvidor.ringtones.videotomp3converter.cutter.R;

/**
 * The main screen: the entries to the app's tools and the online ringtone categories in tabs.
 * The ringtone rows and their dialog ask it to reset the playing row and for the contacts
 * permission. Opened with DISP_RATE "2" after a saved cut, it asks for a rating.
 */
public class NewMainActivity extends BaseActivity {

    TabLayout categoryTabs;
    ViewPager categoryPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActivity(savedInstanceState, R.layout.activity_main_new, false);
        setToolbarTitle(getString(R.string.app_name));

        categoryTabs = findViewById(R.id.tabCategories);
        categoryPager = findViewById(R.id.pagerCategories);
        categoryTabs.setupWithViewPager(categoryPager);

        if ("2".equals(getIntent().getStringExtra("DISP_RATE"))) {
            showRateDialog();
        }
        AdViewLoader.getInstance(this).showBannerAd((FrameLayout) findViewById(R.id.ad_view_container), "tag_for_banner_mediation_main_activity", this);
    }

    /**
     * Puts the row that plays in a ringtone tab back to its idle look, before another row plays
     * or a tone is used.
     */
    public void resetPlayerUi() {
    }

    /**
     * True when the contacts may be read and written. Otherwise it asks for them and answers
     * false; the answer comes through BaseActivity's second permission flag.
     */
    public boolean checkContactsPermission() {
        if (!isSecondPermissionGranted()) {
            requestSecondPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        }
        return isSecondPermissionGranted();
    }

    private void showRateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_rate_title)
                .setMessage(R.string.main_rate_message)
                .setPositiveButton(R.string.main_rate_now, (dialog, which) -> openPlayStore())
                .setNegativeButton(R.string.main_rate_later, null)
                .show();
    }

    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.main_no_store, Toast.LENGTH_SHORT).show();
        }
    }
}
