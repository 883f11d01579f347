package com.torbezo.virginusagemeter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.torbezo.virginusagemeter.data.VirginContentContract;

/**
 * Edits the nickname of one service; an empty name clears it.
 */
public class RenameServiceActivity extends SherlockActivity implements View.OnClickListener {

	public static final String EXTRA_ACCOUNTID = "dc277e4bcec94fe8aefb0a06fb4a1701";

	private Uri mAccountUri;
	private EditText mNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename_service_view);
		// The id extra is read as a string and appended to the accounts URI as its last segment.
		mAccountUri = Uri.withAppendedPath(VirginContentContract.ACCOUNTS_URI,
				getIntent().getStringExtra(EXTRA_ACCOUNTID));
		mNickname = (EditText) findViewById(R.id.editTextNickname);
		Cursor account = getContentResolver().query(mAccountUri, null, null, null, null);
		// With no matching row the number and nickname fields stay empty.
		if (account.moveToFirst()) {
			((TextView) findViewById(R.id.textViewServiceNumber))
					.setText(account.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX));
			mNickname.setText(account.getString(VirginContentContract.Accounts.NICKNAME_INDEX));
		}
		account.close();
		findViewById(R.id.buttonSave).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String nickname = mNickname.getText().toString().trim();
		ContentValues values = new ContentValues(1);
		// A blank or all-space name is stored as null, which clears the nickname.
		values.put("nickname", nickname.length() == 0 ? null : nickname);
		getContentResolver().update(mAccountUri, values, null, null);
		// RESULT_OK tells the caller the row was updated.
		setResult(RESULT_OK);
		finish();
	}
}
