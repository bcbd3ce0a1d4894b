package uc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import valvidor.ringtones.videotomp3converter.cutter.R;
import valvidor.ringtones.videotomp3converter.cutter.activity.SongPreviewActivity;

import xc.FeedbackData;

/**
 * Asks the user what to improve after a rating under five; Send keeps the words in feedbackData
 * and hands them to the preview screen, which sends them.
 */
public class FeedbackDialog extends BottomSheetDialogFragment {
    /**
     * Static, so the last sent words outlive the dialog; each Send replaces them.
     */
    public static FeedbackData feedbackData;
    private final Context context;

    /**
     * This context must be a SongPreviewActivity, since Send casts it to one.
     */
    public FeedbackDialog(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        EditText message = view.findViewById(R.id.edtFeedback);
        view.findViewById(R.id.btnSendFeedback).setOnClickListener(v -> {
            feedbackData = new FeedbackData();
            feedbackData.message = message.getText().toString();
            // The held context, not the fragment's own, is used after dismiss, so the call below
            // still reaches the screen.
            dismiss();
            ((SongPreviewActivity) context).openFeedback(feedbackData);
        });
        return view;
    }
}
