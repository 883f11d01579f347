/*
 * Wraps a ProgressDialog in a DialogFragment. The message is read from the arguments when the
 * dialog is built, and setMessage changes the text of the live dialog afterwards.
 */
package com.torbezo.virginusagemeter.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private static final String ARGS_MESSAGE = "message";

    public static DialogFragment newInstance(String message) {

        Bundle bundle = new Bundle();
        bundle.putString(ARGS_MESSAGE, message);

        DialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setArguments(bundle);

        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setMessage(getArguments().getString(ARGS_MESSAGE));
        // Passing null removes the title, so only the message shows.
        dialog.setTitle(null);

        return dialog;
    }

    public void setMessage(String message) {

        // This only works once the dialog exists, because getDialog returns null before
        // onCreateDialog. The new text is not written back to the arguments, so a rebuilt dialog
        // shows the original message.
        ProgressDialog dialog = (ProgressDialog) getDialog();
        dialog.setMessage(message);

    }

}
