/*
 * Callback that receives a clicked view along with a DialogFragment.
 */
package com.torbezo.common.library.fragment;

import android.support.v4.app.DialogFragment;
import android.view.View;

public interface OnDialogFragmentClickListener {

	public void onClick(View v, DialogFragment dialog);
}
