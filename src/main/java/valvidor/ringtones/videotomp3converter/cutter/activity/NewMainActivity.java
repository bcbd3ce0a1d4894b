package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import ads.AdViewLoader;

import api.ApiClient;

import app.ringtone.PlayRingtoneDialog;
import app.ringtone.RingtoneFragment;
import app.ringtone.util.AppPrefs;
import app.ringtone.util.AssetCacheFiles;
import app.ringtone.util.AudioUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

import model.Category;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ringtone.RingtoneAdapter;

import valvidor.ringtones.videotomp3converter.cutter.MyApplication;
import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.creation.MycreationActivity;
import valvidor.ringtones.videotomp3converter.cutter.newmymusic.MyMusicActivity;
import valvidor.ringtones.videotomp3converter.cutter.notification.service.FirebaseNOtificationMessagingService;
import valvidor.ringtones.videotomp3converter.cutter.video.GetVideoActivity;

/**
 * The main screen: the entries to the app's tools and the online ringtone categories in tabs.
 * The ringtone rows and their dialog ask it to reset the playing row and for the contacts
 * permission. Opened with DISP_RATE "2" after a saved cut, it asks for a rating.
 */
public class NewMainActivity extends BaseActivity {

    TabLayout categoryTabs;
    ViewPager categoryPager;
    // The push service's broadcasts while this screen is shown: a message's text, or an update.
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyApplication.appUpdateActionName.equals(intent.getAction())) {
                AppPrefs prefs = AppPrefs.getInstance(context);
                // The defaults "0" and "" apply when no update info was stored.
                FirebaseNOtificationMessagingService.checkForAppUpdate(prefs.getString("pref_key_latest_app_version", "0"),
                        NewMainActivity.this, prefs.getString("pref_key_latest_app_feature", ""));
            } else {
                // Any other action is "pushNotification"; its "message" text is shown.
                Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActivity(savedInstanceState, R.layout.activity_main_new, false);
        setToolbarTitle(getString(R.string.app_name));
        findViewById(R.id.btnMp3Cutter).setOnClickListener(v -> startActivity(new Intent(this, MyMusicActivity.class)));
        findViewById(R.id.btnMyCreations).setOnClickListener(v -> startActivity(new Intent(this, MycreationActivity.class)));
        findViewById(R.id.btnVideoToMp3).setOnClickListener(v -> startActivity(new Intent(this, GetVideoActivity.class)));
        findViewById(R.id.btnAudioMerger).setOnClickListener(v -> startActivity(new Intent(this, MergerActivity.class)));
        findViewById(R.id.btnOnlineSongs).setOnClickListener(v -> startActivity(new Intent(this, OnlineSongActivity.class)));
        // Uploading opens the same music list as the cutter, told apart by the isComeFromUpload
        // flag.
        findViewById(R.id.btnUploadSong).setOnClickListener(v -> startActivity(new Intent(this, MyMusicActivity.class).putExtra("isComeFromUpload", true)));

        categoryTabs = findViewById(R.id.tabCategories);
        categoryPager = findViewById(R.id.pagerCategories);
        // The tabs follow the pager's adapter, which showCategories sets once the fetch ends.
        categoryTabs.setupWithViewPager(categoryPager);
        loadCategories();

        // Comparing from the literal side makes a missing extra simply false.
        if ("2".equals(getIntent().getStringExtra("DISP_RATE"))) {
            showRateDialog();
        }
        AdViewLoader.getInstance(this).showBannerAd((FrameLayout) findViewById(R.id.ad_view_container), "tag_for_banner_mediation_main_activity", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts arrive only while this
        // screen is in front.
        IntentFilter filter = new IntentFilter("pushNotification");
        filter.addAction(MyApplication.appUpdateActionName);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, filter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    /**
     * Puts the row that plays in a ringtone tab back to its idle look, before another row plays
     * or a tone is used.
     */
    public void resetPlayerUi() {
        // Rows are tapped in the shown tab, which redraws its own rows; the other tabs' playing
        // row is put back here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // pageIndex is the pager position each fragment was created with. The adapter check
            // also guards the cast.
            if (fragment instanceof RingtoneFragment && ((RingtoneFragment) fragment).pageIndex != categoryPager.getCurrentItem()
                    && ((RingtoneFragment) fragment).recyclerView.getAdapter() instanceof RingtoneAdapter) {
                ((RingtoneAdapter) ((RingtoneFragment) fragment).recyclerView.getAdapter()).selectedPosition = -1;
                ((RingtoneFragment) fragment).recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the categories with each one's first page and caches them as the online songs screen
     * does, where RingtoneFragment reads them back; offline, the cache is shown.
     */
    private void loadCategories() {
        // Both regions are asked for when the country lookup throws; "in" gives 281 and any other
        // country 282.
        String region = "281,282";
        try {
            // Any exception here, including a missing telephony service, keeps the default.
            region = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso().equalsIgnoreCase("in") ? "281" : "282";
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getClient(this).create(ApiClient.ApiService.class).getCategoryData("98", "0", region, "2018-10-08 22:26:23")
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            try {
                                // The body goes through Gson into org.json because
                                // parseAndCacheSongs takes a JSONObject.
                                OnlineSongActivity.parseAndCacheSongs(new JSONObject(new Gson().toJson(response.body())), NewMainActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The tabs show even after an error response or a parse failure, from
                        // whatever the cache holds.
                        showCategories();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Offline, only the cache is shown.
                        showCategories();
                    }
                });
    }

    private void showCategories() {
        // Reads what parseAndCacheSongs cached; null leaves the pager without an adapter.
        ArrayList<Category> categories = AssetCacheFiles.parseCategories(AssetCacheFiles.readTabJson());
        // The call may finish after the screen has closed; no adapter is set then.
        if (categories == null || isFinishing()) {
            return;
        }
        // Every page stays alive, since a page loads its list only on its first show.
        categoryPager.setOffscreenPageLimit(Math.max(1, categories.size()));
        categoryPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The position becomes the fragment's pageIndex, which resetPlayerUi compares with
                // the shown tab.
                return RingtoneFragment.newInstance(categories.get(position), position);
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categories.get(position).getName();
            }
        });
    }

    /**
     * The ringtone dialog's requests: 111 comes back from the "modify system settings" screen,
     * then the tone it published in MyApplication.statusMessage is set; 22 is the contact pick,
     * and the picked contact gets the tone at AudioUtils.cringtonePathKey.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 111 the result code is not checked, only whether the settings grant now holds.
        if (requestCode == 111 && Settings.System.canWrite(this)) {
            PlayRingtoneDialog.setAsRingtone(MyApplication.statusMessage, this);
        } else if (requestCode == 22 && resultCode == RESULT_OK && data != null) {
            // When no URI is found for the file, neither the contact nor the toast happens.
            Uri tone = AudioUtils.getAudioUriForFile(this, new File(AudioUtils.cringtonePathKey));
            if (tone != null) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, tone.toString());
                // data.getData() is the URI of the picked contact.
                getContentResolver().update(data.getData(), values, null, null);
                Toast.makeText(this, R.string.tone_success, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True when the contacts may be read and written. Otherwise it asks for them and answers
     * false; the answer comes through BaseActivity's second permission flag.
     */
    public boolean checkContactsPermission() {
        if (!isSecondPermissionGranted()) {
            requestSecondPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        }
        // Read again after the request, so a grant already held answers true at once.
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
            // The market: scheme needs a store app; without one, the catch shows a toast instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.main_no_store, Toast.LENGTH_SHORT).show();
        }
    }
}
