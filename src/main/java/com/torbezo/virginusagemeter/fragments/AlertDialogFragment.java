package com.torbezo.virginusagemeter.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Message dialog with a single OK button, built from either string resource ids or literal
 * strings, both kept in the arguments bundle so the dialog can be rebuilt after recreation.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Not stored in the arguments, so after the fragment is recreated this is null until set again.
     */
    private DialogInterface.OnDismissListener mDismissListener;

    /**
     * Resource ids are resolved only when the dialog is built, so a recreated dialog shows the
     * text of the current configuration.
     */
    public static DialogFragment newInstance(int titleResId, int textResId) {
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("textResId", textResId);
        DialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static DialogFragment newInstance(String titleText, String text) {
        Bundle args = new Bundle();
        args.putString("title", titleText);
        args.putString("text", text);
        DialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The presence of the title id key alone picks the form; the resource form always stores
        // both ids.
        if (args.containsKey("titleResId")) {
            builder.setTitle(args.getInt("titleResId")).setMessage(args.getInt("textResId"));
        } else {
            builder.setTitle(args.getString("title")).setMessage(args.getString("text"));
        }
        // OK has no listener of its own. It dismisses the dialog, which runs onDismiss.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }
}
