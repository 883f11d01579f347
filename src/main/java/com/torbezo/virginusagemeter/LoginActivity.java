package com.torbezo.virginusagemeter;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginContentContract;
import com.torbezo.virginusagemeter.data.VirginDataUpdateScheduler;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.torbezo.virginusagemeter.fragments.ProgressDialogFragment;
import com.torbezo.virginusagemeter.library.LoginErrorFragmentDialog;
import com.torbezo.virginusagemeter.webservice.BaseWebServiceProcessor.LoginErrorResponse;
import com.torbezo.virginusagemeter.webservice.WebServiceResponseStatus;

/**
 * Logs a service in with its number and PIN, then opens the welcome screen until the user has
 * pressed its "Got it", and the usage screen after that.
 */
public class LoginActivity extends SherlockFragmentActivity implements View.OnClickListener {

	public static final String EXTRA_SERVICENUMBER = "561dbb28-10fc-4e95-a3b8-746e02c41c34";
	public static final String EXTRA_ACCOUNTID = "6c4288fb-98d5-4a03-a7aa-d22111953cd2";
	public static final String EXTRA_PIN = "34cbd2b2-1d3d-4431-ab6a-84d9f6e43289";

	private PreferenceStore mStore;
	private EditText mServiceNumber;
	private EditText mPin;
	private CheckBox mRememberMe;
	private DialogFragment mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		mStore = new PreferenceStore(this);
		mServiceNumber = (EditText) findViewById(R.id.editTextServiceNumber);
		mPin = (EditText) findViewById(R.id.editTextPin);
		mRememberMe = (CheckBox) findViewById(R.id.checkBoxLoginRememberMe);
		mRememberMe.setChecked(mStore.doRememberMe());
		if (getIntent().hasExtra(EXTRA_SERVICENUMBER)) {
			mServiceNumber.setText(getIntent().getStringExtra(EXTRA_SERVICENUMBER));
		}
		findViewById(R.id.buttonLogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String serviceNumber = mServiceNumber.getText().toString().trim();
		String pin = mPin.getText().toString().trim();
		// Empty fields fail here with the login-failed dialog, and no network call is made.
		if (serviceNumber.length() == 0 || pin.length() == 0) {
			new LoginErrorFragmentDialog(this, LoginErrorResponse.LOGIN_FAILED).show(getSupportFragmentManager());
			return;
		}
		// The processor stores the PIN only when remember me is on, so it is saved first.
		mStore.setDoRememberMe(mRememberMe.isChecked());
		mProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.login_progress));
		mProgressDialog.show(getSupportFragmentManager(), "login_progress");
		new LoginTask(serviceNumber, pin).execute();
	}

	private void onLoginFinished(String serviceNumber, String pin, WebServiceResponseStatus status) {
		// The task may finish after the activity has saved its state, where a plain dismiss would
		// throw.
		mProgressDialog.dismissAllowingStateLoss();
		if (!status.wasSuccessful()) {
			// On failure the error comes in the status extras under "error"; nothing is stored and
			// the form stays open.
			new LoginErrorFragmentDialog(this, (LoginErrorResponse) status.getExtraData().getSerializable("error"))
					.show(getSupportFragmentManager());
			return;
		}
		// On success the extras carry the account id under "accountid".
		long accountId = status.getExtraData().getLong("accountid");
		mStore.setLastUsedAccountId(accountId);
		mStore.setLastUsedMSNId(serviceNumber);
		mStore.setLastPINId(pin);
		mStore.setMscsdnId(serviceNumber);
		mStore.setCustomerid(getVirginAccountId(accountId));
		mStore.setHasLoggedInBefore(true);
		VirginDataUpdateScheduler.initDataUpdateSchedule(this);

		// Until "Got it" has been pressed the welcome screen opens instead of the usage screen.
		// Both get the account id and PIN.
		Intent intent = new Intent(this, mStore.dopressedGotIt() ? VirginUsageActivity.class : WelcomeDart.class);
		intent.putExtra(EXTRA_ACCOUNTID, accountId);
		intent.putExtra(EXTRA_PIN, pin);
		startActivity(intent);
		// Finished so that Back does not return to the login form.
		finish();
	}

	/**
	 * Null when no account row has this id.
	 */
	private String getVirginAccountId(long accountId) {
		Cursor account = getContentResolver().query(VirginContentContract.ACCOUNTS_URI, null, "_id=?",
				new String[] { Long.toString(accountId) }, null);
		String virginAccountId = null;
		if (account.moveToFirst()) {
			virginAccountId = account.getString(VirginContentContract.Accounts.VIRGIN_ACCOUNT_ID_INDEX);
		}
		account.close();
		return virginAccountId;
	}

	/**
	 * Runs the login request off the main thread and keeps the number and PIN, which are stored
	 * once it succeeds.
	 */
	private class LoginTask extends AsyncTask<Void, Void, WebServiceResponseStatus> {
		private final String mNumber;
		private final String mAccessPin;

		LoginTask(String serviceNumber, String pin) {
			mNumber = serviceNumber;
			mAccessPin = pin;
		}

		@Override
		protected WebServiceResponseStatus doInBackground(Void... params) {
			return VirginDataUpdaterService.getProcessor(LoginActivity.this).retrieveUsage(mNumber, mAccessPin);
		}

		@Override
		protected void onPostExecute(WebServiceResponseStatus status) {
			onLoginFinished(mNumber, mAccessPin, status);
		}
	}
}
