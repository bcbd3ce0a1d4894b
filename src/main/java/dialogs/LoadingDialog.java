package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while work runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        // The progress bar is the entire content; no text is shown.
        setContentView(new ProgressBar(activity));
    }
}
