package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

public class ThemedDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), getTheme());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Only an AppCompatDialog gets the custom setup; any other dialog goes to the default
        // DialogFragment handling.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog themedDialog = (AppCompatDialog) dialog;
            switch (style) {
                // Styles 1 and 2 need only the title removed; style 3 also adds window flags; any
                // other style returns with no change.
                case STYLE_NO_TITLE:
                case STYLE_NO_FRAME:
                    break;
                case STYLE_NO_INPUT:
                    dialog.getWindow().addFlags(24);
                    break;
                default:
                    return;
            }
            // Styles 1, 2 and 3 all end here with no title on the dialog.
            themedDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            return;
        }
        super.setupDialog(dialog, style);
    }
}
