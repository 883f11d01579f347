/*
 * Builds a two-button alert dialog that cannot be cancelled, with its title, message and button
 * labels taken from the fragment arguments. The labels are either string resource ids or literal
 * strings. Each factory method writes one set of keys. onCreateDialog uses the resource-id set
 * whenever "titleResId" is present and otherwise reads the string keys. Both buttons get the one
 * listener from setOnClickListener, so that listener tells them apart by the button value it
 * receives.
 */
package com.torbezo.virginusagemeter.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * This is read only inside onCreateDialog, so it must be set before the dialog is built to
     * reach either button.
     */
    private DialogInterface.OnClickListener mClickListener;

    /**
     * Stores only the four resource-id keys; onCreateDialog detects this mode by the presence of
     * "titleResId".
     */
    public static DialogFragment newInstance(int titleResId, int textResId, int okButtonTextResId,
            int cancelButtonTextResId) {

        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("textResId", textResId);
        args.putInt("okButtonTextResId", okButtonTextResId);
        args.putInt("cancelButtonTextResId", cancelButtonTextResId);

        DialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Stores only the four string keys; with no "titleResId" key, onCreateDialog falls through to
     * reading these.
     */
    public static DialogFragment newInstance(String titleText, String text, String okButtonText,
            String cancelButtonText) {

        Bundle args = new Bundle();
        args.putString("title", titleText);
        args.putString("text", text);
        args.putString("okButtonText", okButtonText);
        args.putString("cancelButtonText", cancelButtonText);

        DialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The mode depends only on whether the key is present, not on its value, and the two key
        // sets are never mixed in one instance.
        if (args.containsKey("titleResId")) {

            // setCancelable(false) means the dialog closes through one of the two buttons, not by
            // back press or an outside touch.
            builder.setTitle(args.getInt("titleResId")).setMessage(args.getInt("textResId"))
                    .setPositiveButton(args.getInt("okButtonTextResId"), mClickListener)
                    .setNegativeButton(args.getInt("cancelButtonTextResId"), mClickListener).setCancelable(false);

        } else {

            builder.setTitle(args.getString("title")).setMessage(args.getString("text"))
                    .setPositiveButton(args.getString("okButtonText"), mClickListener)
                    .setNegativeButton(args.getString("cancelButtonText"), mClickListener).setCancelable(false);
        }

        return builder.create();

    }

}
