/*
 * Posts a roaming request for one service to a caller-supplied URL while LoadingActivity is shown,
 * then acts on the parsed RoamingEligibleModel. A successful reply starts a RoamingLoginTask with
 * the same service id and PIN. An unsuccessful one closes the calling activity, refreshes the last
 * used account through VirginDataUpdaterService and opens RoamingMainPageActivity. No reply shows
 * a generic error dialog.
 */
package com.torbezo.virginusagemeter.roaming;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.torbezo.virginusagemeter.dva.DVALoadingDialog;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper;
import com.torbezo.virginusagemeter.dva.LoadingActivity;
import com.torbezo.virginusagemeter.dva.backend.DVAJSONBaseRequest;
import com.torbezo.virginusagemeter.dva.backend.DVAWebServiceProcessor;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class RoamingActivateDeActivateTask extends
		AsyncTask<String, String, String> {

	DVAWebServiceProcessor dvaWebServiceProcessor;
	RoamingEligibleModel roamingEligibleModel;
	Activity mContext;
	String mProvider;
	InputStream inputStream;
	ErrorDialogHelper errorDialogHelper;
	public DVALoadingDialog dvaLoadingDialog;
	PreferenceStore preferenceStore;

	DVAJSONBaseRequest dvajsonBaseWriter;
	String mServiceId;
	String mPin;
	String mUrl;
	private RoamingLoginTask mRoamingAsyncTask;

	public RoamingActivateDeActivateTask(Activity context, String provider) {
		this.mContext = context;
		this.mProvider = provider;
		dvajsonBaseWriter = new DVAJSONBaseRequest(mContext);
		dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
		errorDialogHelper = new ErrorDialogHelper(mContext);
		dvaLoadingDialog = new DVALoadingDialog(mContext);
		preferenceStore = new PreferenceStore(mContext);
	}

	@Override
	protected void onPreExecute() {
		Intent intent = new Intent(mContext, LoadingActivity.class);
		mContext.startActivity(intent);

	}

	/**
	 * Expects params in the order service id, PIN, request URL; the request body carries the
	 * dva_type string, the provider given to the constructor, the id and the PIN. Any exception
	 * yields null.
	 */
	@Override
	protected String doInBackground(String... params) {
		mServiceId = params[0];
		mPin = params[1];
		mUrl = params[2];
		String jSonRes = null;

		try {
			JSONObject jsonReq = dvajsonBaseWriter.toJSON(
					mContext.getString(R.string.dva_type), mProvider,
					mServiceId, mPin);

			jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(mUrl,
					jsonReq);

			// In the DEV build variant the reply is replaced by the bundled purchasesuccess
			// resource.
			if ("DEV".equals(mContext.getString(R.string.build_variant))) {
				inputStream = mContext.getResources().openRawResource(
						R.raw.purchasesuccess);
				jSonRes = convertStreamToString(inputStream);
			}

			if (jSonRes != null) {
				return jSonRes;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			// Parse JSon and construct DVA data ready for display
			roamingEligibleModel = new RoamingEligibleModel(result);

			if (roamingEligibleModel.isResultSuccess()) {

				// Cancels a login task this object started earlier if it is still running, then
				// starts a new one with the same id and PIN.
				if (mRoamingAsyncTask != null
						&& mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
					mRoamingAsyncTask.cancel(true);
				}
				mRoamingAsyncTask = new RoamingLoginTask(mContext,
						PreferenceStore.getProvider());
				mRoamingAsyncTask.execute(mServiceId, mPin);

			} else {
				// Finishes the calling activity, refreshes account data and opens
				// RoamingMainPageActivity in its place.
				mContext.finish();
				refreshData();
				Intent intent = new Intent(mContext,
						RoamingMainPageActivity.class);
				mContext.startActivity(intent);
			}

		} else {
			// exception : jsut show pop up
			String errorString = mContext.getString(R.string.dva_error);
			errorDialogHelper.showDialog(false, true, errorString, null, "", "");
		}

	}

	/**
	 * Reads the whole stream as one token, since \A matches only the start of input; empty input
	 * yields an empty string.
	 */
	protected String convertStreamToString(InputStream is) {
		Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Refreshes the last used account from PreferenceStore, which need not be the service id
	 * passed to this task.
	 */
	protected void refreshData() {
		long accountId = preferenceStore.getLastUsedServiceId();
		Intent serviceIntent = new Intent(mContext,
				VirginDataUpdaterService.class);
		serviceIntent.setAction(VirginDataUpdaterService.ACTION_UPDATE_ACCOUNT);
		serviceIntent.putExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, accountId);
		serviceIntent.putExtra(VirginDataUpdaterService.EXTRA_ACCESSPIN,
				preferenceStore.getLastPINId());
		mContext.startService(serviceIntent);

	}

}
