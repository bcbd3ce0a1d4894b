package valvidor.ringtones.videotomp3converter.cutter.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import util.storageHelper;

import settings.settingsHelper;

import permissions.PermissionBuilder;
import permissions.PermissionToken;

import valvidor.ringtones.videotomp3converter.cutter.R;

/**
 * Base class providing common functionality such as toolbar setup, permission handling,
 * and initialization of helper objects.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Helper object for storage operations.
     */
    protected storageHelper storageHelper;

    /**
     * Helper object for settings operations.
     */
    public settingsHelper settingsHelper;

    /**
     * TextView for displaying the title in the toolbar.
     */
    protected TextView titleView;

    // Permission status flags
    private boolean firstPermissionGranted = false;
    /**
     * These flags start false and change only through the matching request's callbacks or the
     * public setters. Nothing here resets them between requests.
     */
    private boolean secondPermissionGranted = false;
    private boolean thirdPermissionGranted = false;

    /**
     * Called when the first permission is granted.
     *
     * @param permissionToken The permission token.
     */
    private void onFirstPermissionGranted(PermissionToken permissionToken) {
        // A grant or a denial only records the outcome. Callers must read the flag after the
        // callback has run, not right after the request call.
        setFirstPermissionGranted(true);
    }

    /**
     * Called when the first permission is denied.
     *
     * @param permissionToken The permission token.
     */
    private void onFirstPermissionDenied(PermissionToken permissionToken) {
        setFirstPermissionGranted(false);
    }

    /**
     * Called when the first permission is blocked.
     *
     * @param permissionToken The permission token.
     */
    private void onFirstPermissionBlocked(PermissionToken permissionToken) {
        // A blocked result leaves the flag at its previous value. The user is told to grant the
        // permission by hand and is sent to the app's system settings.
        Toast.makeText(BaseActivity.this, R.string.manually_permission, Toast.LENGTH_LONG).show();
        permissionToken.openSettings();
    }

    /**
     * Called when the second permission is granted.
     *
     * @param permissionToken The permission token.
     */
    private void onSecondPermissionGranted(PermissionToken permissionToken) {
        setSecondPermissionGranted(true);
    }

    /**
     * Called when the second permission is denied.
     *
     * @param permissionToken The permission token.
     */
    private void onSecondPermissionDenied(PermissionToken permissionToken) {
        setSecondPermissionGranted(false);
    }

    /**
     * Called when the second permission is blocked.
     *
     * @param permissionToken The permission token.
     */
    private void onSecondPermissionBlocked(PermissionToken permissionToken) {
        Toast.makeText(BaseActivity.this, R.string.manually_permission, Toast.LENGTH_LONG).show();
        permissionToken.openSettings();
    }

    /**
     * Called when the third permission is granted.
     *
     * @param permissionToken The permission token.
     */
    private void onThirdPermissionGranted(PermissionToken permissionToken) {
        setThirdPermissionGranted(true);
    }

    /**
     * Called when the third permission is denied.
     *
     * @param permissionToken The permission token.
     */
    private void onThirdPermissionDenied(PermissionToken permissionToken) {
        setThirdPermissionGranted(false);
    }

    /**
     * Called when the third permission is blocked.
     *
     * @param permissionToken The permission token.
     */
    private void onThirdPermissionBlocked(PermissionToken permissionToken) {
        Toast.makeText(BaseActivity.this, R.string.manually_permission, Toast.LENGTH_LONG).show();
        permissionToken.openSettings();
    }

    /**
     * Initializes the helper objects for storage and settings operations.
     */
    private void initHelpers() {
        // The helpers are created only inside initActivity. Subclasses must not touch
        // settingsHelper or storageHelper before calling it.
        settingsHelper = new settingsHelper(this);
        storageHelper = new storageHelper(this);
    }

    /**
     * Sets up the toolbar for the activity.
     *
     * @param showHome whether to show the home button
     */
    private void setupToolbar(boolean showHome) {
        // Every layout passed to initActivity must contain toolbar, txtTitle and imgBack views.
        // Otherwise these lookups return null and setup throws.
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.txtTitle);
        // The back image finishes the activity directly. It skips onBackPressed, unlike up
        // navigation.
        toolbar.findViewById(R.id.imgBack).setOnClickListener(view -> onBackClick(view));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        // showHome feeds the first two calls and false the third.
        getSupportActionBar().setDisplayShowHomeEnabled(showHome);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHome);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Handles the back button click.
     *
     * @param view the view that was clicked
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Initializes the activity layout and sets up the toolbar.
     *
     * @param savedInstanceState the saved instance state
     * @param layoutId           the layout resource ID
     * @param showHome           whether to show the home button
     */
    protected final void initActivity(Bundle savedInstanceState, int layoutId, boolean showHome) {
        // This calls super.onCreate itself. A subclass's onCreate must call initActivity instead
        // of super.onCreate, exactly once, before any view lookup.
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // Helpers and toolbar come after setContentView, because the toolbar views exist only once
        // the layout is inflated.
        initHelpers();
        setupToolbar(showHome);
    }

    /**
     * Requests the first set of permissions.
     *
     * @param permissions the permissions to request
     */
    protected void requestFirstPermissions(String... permissions) {
        // Each request is independent and writes only its own flag. Results arrive later through
        // the callbacks, not as a return value.
        PermissionBuilder.with(this)
                .withPermissions(permissions)
                .onGranted(token -> BaseActivity.this.onFirstPermissionGranted(token))
                .onDenied(token -> BaseActivity.this.onFirstPermissionDenied(token))
                .onBlocked(token -> BaseActivity.this.onFirstPermissionBlocked(token))
                .request();
    }

    /**
     * Requests the second set of permissions.
     *
     * @param permissions the permissions to request
     */
    protected void requestSecondPermissions(String... permissions) {
        PermissionBuilder.with(this)
                .withPermissions(permissions)
                .onGranted(token -> BaseActivity.this.onSecondPermissionGranted(token))
                .onDenied(token -> BaseActivity.this.onSecondPermissionDenied(token))
                .onBlocked(token -> BaseActivity.this.onSecondPermissionBlocked(token))
                .request();
    }

    /**
     * Requests the third set of permissions.
     *
     * @param permissions the permissions to request
     */
    protected void requestThirdPermissions(String... permissions) {
        PermissionBuilder.with(this)
                .withPermissions(permissions)
                .onGranted(token -> BaseActivity.this.onThirdPermissionGranted(token))
                .onDenied(token -> BaseActivity.this.onThirdPermissionDenied(token))
                .onBlocked(token -> BaseActivity.this.onThirdPermissionBlocked(token))
                .request();
    }

    /**
     * Sets the granted status of the first permission.
     *
     * @param granted whether the permission is granted
     */
    public void setFirstPermissionGranted(boolean granted) {
        this.firstPermissionGranted = granted;
    }

    /**
     * Sets the granted status of the second permission.
     *
     * @param granted whether the permission is granted
     */
    public void setSecondPermissionGranted(boolean granted) {
        this.secondPermissionGranted = granted;
    }

    /**
     * Sets the granted status of the third permission.
     *
     * @param granted whether the permission is granted
     */
    public void setThirdPermissionGranted(boolean granted) {
        this.thirdPermissionGranted = granted;
    }

    /**
     * Sets the title text in HTML format.
     *
     * @param title the title text
     */
    protected void setToolbarTitle(String title) {
        // The title is parsed as HTML, so characters like < or & in plain text may not show as
        // typed. titleView is null until initActivity has run.
        titleView.setText(Html.fromHtml(title));
    }

    /**
     * Handles the up navigation.
     *
     * @return always true
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so any subclass override of back handling
        // applies here.
        onBackPressed();
        return true;
    }

    /**
     * Checks if the first permission is granted.
     *
     * @return true if the first permission is granted, false otherwise
     */
    public boolean isFirstPermissionGranted() {
        return firstPermissionGranted;
    }

    /**
     * Checks if the second permission is granted.
     *
     * @return true if the second permission is granted, false otherwise
     */
    public boolean isSecondPermissionGranted() {
        return secondPermissionGranted;
    }

    /**
     * Checks if the third permission is granted.
     *
     * @return true if the third permission is granted, false otherwise
     */
    public boolean isThirdPermissionGranted() {
        return thirdPermissionGranted;
    }
}
