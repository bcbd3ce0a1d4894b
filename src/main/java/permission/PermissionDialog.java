/*
 * Bottom sheet with one button that opens the system's write-settings screen for this app and then
 * dismisses itself. The package: Uri points that settings screen at this app. The grant itself
 * happens there, and the dialog neither checks for it nor waits for it.
 */
package permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import valvidor.ringtones.videotomp3converter.cutter.R;

/**
 * Explains that setting a tone needs the "modify system settings" permission and opens that
 * settings screen for the app.
 */
public class PermissionDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission, container, false);
        view.findViewById(R.id.btnAllowPermission).setOnClickListener(v -> {
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + requireContext().getPackageName())));
            // Dismissed right after the settings screen starts, so the sheet is gone when the user
            // returns to the app.
            dismiss();
        });
        return view;
    }
}
