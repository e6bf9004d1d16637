/*
 * Builds an OK-only AlertDialog whose title and message each come from a plain string or a string
 * resource ID, chosen field by field in onCreateDialog. The setters return this, so calls can be
 * chained before showIn, which attaches the dialog under the tag "message_dialog".
 */
package net.r401.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * An OK-only dialog whose title and message come either from strings or from resource IDs. Both
 * are kept in the saved state, so a recreated dialog shows them again.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * An empty string and a zero ID both mean unset; each resource-ID setter empties its string,
     * so the ID takes effect.
     */
    private String title = "";
    private String message = "";
    private int titleResId = 0;
    private int messageResId = 0;

    // 注意: Fragmentはインスタンス生成させること
    public MessageDialogFragment() {}

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The "" defaults keep these fields non-null for the isEmpty() checks below even if a
            // key is missing.
            title = savedInstanceState.getString("title", "");
            message = savedInstanceState.getString("message", "");
            // getInt returns 0 for a missing key, which the checks below read as no resource.
            titleResId = savedInstanceState.getInt("titleResId");
            messageResId = savedInstanceState.getInt("messageResId");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A non-empty string wins over an ID, and if both are unset no title is set at all; for
        // example, title "" with titleResId 0 leaves the dialog untitled.
        if (title.isEmpty() && titleResId != 0) {
            builder.setTitle(titleResId);
        } else {
            if (!title.isEmpty()) {
                builder.setTitle(title);
            }
        }
        if (message.isEmpty() && messageResId != 0) {
            builder.setMessage(messageResId);
        } else {
            if (!message.isEmpty()) {
                builder.setMessage(message);
            }
        }
        // The listener does nothing, because an AlertDialog button dismisses the dialog on its
        // own.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putInt("titleResId", titleResId);
        outState.putInt("messageResId", messageResId);
    }

    /**
     * Empties the string message so that onCreateDialog takes the resource branch.
     */
    public MessageDialogFragment setMessageResId(int messageResId) {
        this.message = "";
        this.messageResId = messageResId;
        return this;
    }

    public void showIn(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "message_dialog");
    }

    public MessageDialogFragment setTitleResId(int titleResId) {
        this.title = "";
        this.titleResId = titleResId;
        return this;
    }
}
