/*
 * Keeps one shared instance whose context is set by with() before each requestDelete call. On
 * Android 11 and later it builds a MediaStore delete request for the single Uri. On Android 10 it
 * tries the delete directly, and only a RecoverableSecurityException leads to a consent prompt.
 * Below Android 10 it does nothing. The launcher is started only when an IntentSender was
 * obtained.
 */
package app.ringtone.util;

import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.Collections;

/**
 * Asks the user, through the system's consent prompt, to delete a media file the app may not
 * delete by itself (Android 10 and later). The launcher receives the prompt's result.
 */
public class MediaDeleteHelper {
    private static final MediaDeleteHelper instance = new MediaDeleteHelper();
    /**
     * Each with() call overwrites this, so requestDelete uses the context set last; before any
     * with() call it is null.
     */
    private Context context;

    public static MediaDeleteHelper getInstance() {
        return instance;
    }

    public MediaDeleteHelper with(Context context) {
        this.context = context;
        return this;
    }

    public void requestDelete(ActivityResultLauncher<IntentSenderRequest> launcher, Uri uri) {
        IntentSender sender = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sender = MediaStore.createDeleteRequest(context.getContentResolver(), Collections.singletonList(uri)).getIntentSender();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (RecoverableSecurityException e) {
                sender = e.getUserAction().getActionIntent().getIntentSender();
            }
        }
        if (sender != null) {
            launcher.launch(new IntentSenderRequest.Builder(sender).build());
        }
    }
}
