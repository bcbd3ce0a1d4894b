/*
 * Shows a bottom sheet dialog with a running loading animation, styled by bottomDialog.
 * onViewCreated keeps the root view and sets a show listener. When the dialog appears, that
 * listener sizes the Material sheet container to the root's measured height and expands it. This
 * lets the whole content show without a drag, and the sequence relies on onViewCreated running
 * before the dialog is shown.
 */
package ads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.loadingview.LoadingView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import valvidor.ringtones.videotomp3converter.cutter.R;

public class AdWaitingDialog extends BottomSheetDialogFragment {

    Context context;
    View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Needs rootView from onViewCreated. If the layout has not been measured yet,
     * getMeasuredHeight returns 0.
     */
    private void expandSheet(BottomSheetDialog dialog) {
        FrameLayout view = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = rootView.getMeasuredHeight();
        }
        view.setLayoutParams(layoutParams);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onCreate(android.os.Bundle bundle) {
        // setStyle only takes effect if called before the dialog is created, which happens after
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
        super.onCreate(bundle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ads_waiting_dailog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.rl_auto_crop_root);

        LoadingView loadingView = view.findViewById(R.id.loadingView);
        loadingView.start();

        // requireDialog throws IllegalStateException when the fragment is not shown as a dialog.
        requireDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                expandSheet(bottomSheetDialog);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
