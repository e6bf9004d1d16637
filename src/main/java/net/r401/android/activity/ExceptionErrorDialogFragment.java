package net.r401.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.r401.android.common.UserSupportMail;

/**
 * Offers to mail the previous crash's trace to support. The trace must be set with setErrorDetail
 * before the dialog is shown; it is kept in the saved state, so a recreated dialog still sends it.
 */
public class ExceptionErrorDialogFragment extends DialogFragment {

    private String errorDetail;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) errorDetail = savedInstanceState.getString("errorDetail");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("前回強制終了したときのエラー情報を送信します。\nもし、よろければご協力ください。");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trace becomes the mail body, and UserSupportMail appends device and app
                // details below it.
                Intent intent = new UserSupportMail(getContext())
                        .setRecipient("support@mail.example")
                        .setSubject("巻丸3: system error")
                        .setBody(errorDetail)
                        .createIntent();
                // Any result comes back to this fragment's onActivityResult with request code 11.
                startActivityForResult(intent, 11);
            }
        });
        // Cancel only dismisses the dialog; nothing is sent.
        builder.setNegativeButton("キャンセル", null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("errorDetail", errorDetail);
    }

    public ExceptionErrorDialogFragment setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
        return this;
    }
}
