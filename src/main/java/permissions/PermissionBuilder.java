/*
 * Fluent builder: call with, then withPermissions and the callbacks, then request. request drops
 * the permissions that are already granted and calls granted at once if none remain. Otherwise it
 * registers a one-shot launcher under a fresh key and launches it. When the result arrives, it
 * unregisters the launcher and picks one callback. Each request creates a new PermissionToken for
 * the activity and passes it to the callback that runs.
 */
package permissions;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A runtime-permission request. It asks for the permissions that are not granted yet and calls
 * back granted (all granted, at once when nothing is missing), denied, or blocked (denied and the
 * system will not ask again, so only the settings page can grant it).
 */
public class PermissionBuilder {

    public interface Callback {
        void onResult(PermissionToken token);
    }

    /**
     * Gives each registration its own key, so two requests pending in one activity do not collide.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final ComponentActivity activity;
    private String[] permissions = new String[0];
    /**
     * request calls the chosen callback directly, with no null check, so set every callback that
     * the outcome can choose.
     */
    private Callback granted, denied, blocked;

    private PermissionBuilder(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionBuilder with(ComponentActivity activity) {
        return new PermissionBuilder(activity);
    }

    public PermissionBuilder withPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionBuilder onGranted(Callback callback) {
        granted = callback;
        return this;
    }

    public PermissionBuilder onDenied(Callback callback) {
        denied = callback;
        return this;
    }

    public PermissionBuilder onBlocked(Callback callback) {
        blocked = callback;
        return this;
    }

    public void request() {
        PermissionToken token = new PermissionToken(activity);
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            granted.onResult(token);
            return;
        }
        // The one-element array lets the result callback refer to the launcher, which is assigned
        // only after register returns.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // This register overload takes no lifecycle owner, so it may be called after onCreate;
        // only the unregister in the callback releases it.
        launcher[0] = activity.getActivityResultRegistry().register("permissions#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // Unregistering here makes the launcher one-shot and frees its key in the
                    // registry.
                    launcher[0].unregister();
                    // An empty result is a cancelled request.
                    Callback callback = result.isEmpty() ? denied : granted;
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        if (!entry.getValue()) {
                            // One denied permission with no rationale to show chooses blocked at
                            // once; otherwise any denial chooses denied. For example, camera
                            // denied with a rationale and storage denied without one gives
                            // blocked, whichever entry comes first.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, entry.getKey())) {
                                callback = blocked;
                                break;
                            }
                            callback = denied;
                        }
                    }
                    callback.onResult(token);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }
}
