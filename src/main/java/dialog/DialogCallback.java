package dialog;

import androidx.appcompat.view.ActionMode;

/**
 * Callback for an ActionMode: one method starts it from its callback, the others report it
 * started or finished.
 */
public interface DialogCallback {
      ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback);

      void onSupportActionModeStarted(ActionMode mode);

      void onSupportActionModeFinished(ActionMode mode);
}
