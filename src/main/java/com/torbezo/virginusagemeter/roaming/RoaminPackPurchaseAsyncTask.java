/*
 * Runs a roaming pack purchase for one service. onPreExecute opens LoadingActivity, doInBackground
 * posts a purchase request built from the service id, PIN and DVA key and returns the raw JSON
 * reply, and onPostExecute parses it into a RoamingEligibleModel. On success it logs an analytics
 * event, asks VirginDataUpdaterService to refresh the last used account and starts a
 * RoamingLoginTask with the same id and PIN. On failure or no reply it broadcasts
 * LOADING_ACTIVITY_RECEIVER to close the loading screen, logs a failure event and shows an error
 * dialog.
 */
package com.torbezo.virginusagemeter.roaming;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;
import com.torbezo.virginusagemeter.dva.DVALoaderAsyncTask;
import com.torbezo.virginusagemeter.dva.DVALoadingDialog;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper;
import com.torbezo.virginusagemeter.dva.LoadingActivity;
import com.torbezo.virginusagemeter.dva.backend.DVADataBaseModel;
import com.torbezo.virginusagemeter.dva.backend.DVAJSONPurchaseRemoveRequest;
import com.torbezo.virginusagemeter.dva.backend.DVAWebServiceProcessor;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class RoaminPackPurchaseAsyncTask extends AsyncTask<String, String, String> {

	DVAWebServiceProcessor dvaWebServiceProcessor;
	DVAJSONPurchaseRemoveRequest dvajsonPurchaseRemove;
	RoamingEligibleModel roamingEligibleModel;
	Activity mContext;
	String mProvider;
	InputStream inputStream;
	ErrorDialogHelper errorDialogHelper;
	DVALoadingDialog dvaLoadingDialog;
	String mServiceId;
	String mPin;
	String mDvaKey;
	DVALoaderAsyncTask dvaLoaderAsyncTask;
	DVADataBaseModel dvaBaseModel;
	/**
	 * Login task started after a successful purchase; held so that a still-running one can be
	 * cancelled before a new one starts.
	 */
	RoamingLoginTask mRoamingAsyncTask;
	PreferenceStore preferenceStore;

	public RoaminPackPurchaseAsyncTask(Activity context, String provider) {
		this.mContext = context;
		this.mProvider = provider;
		dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
		dvajsonPurchaseRemove = new DVAJSONPurchaseRemoveRequest(mContext);
		dvaBaseModel = new DVADataBaseModel();
		errorDialogHelper = new ErrorDialogHelper(mContext);
		dvaLoadingDialog = new DVALoadingDialog(mContext);
		preferenceStore = new PreferenceStore(mContext);
	}

	@Override
	protected void onPreExecute() {
		// Opens a full-screen loading activity. The error paths broadcast to close it before
		// showing their dialog.
		Intent intent = new Intent(mContext,LoadingActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Expects params in the order service id, PIN, DVA key. Any exception while building or
	 * sending the request yields null, which onPostExecute treats as a network failure.
	 */
	@Override
	protected String doInBackground(String... params) {
		mServiceId = params[0];
		mPin = params[1];
		mDvaKey = params[2];
		String jSonRes = null;

		try {
			JSONObject jsonReq = dvajsonPurchaseRemove.toJSON(
					mContext.getString(R.string.dva_type),
					"Virgin Mobile Australia", mServiceId, mPin, mDvaKey);

			jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(
					mContext.getString(R.string.roaming_url_4), jsonReq);

			// When the build_variant resource reads DEV, the server reply is replaced by the
			// bundled purchasesuccess raw resource, so the success path can run without a live
			// purchase.
			if ("DEV".equals(mContext.getString(R.string.build_variant))) {
				inputStream = mContext.getResources().openRawResource(
						R.raw.purchasesuccess);
				jSonRes = convertStreamToString(inputStream);
				inputStream.close();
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
				GAAnalyticsManager.sendEventGA(mContext
						.getString(R.string.analytics_category),
						mContext.getString(R.string.roaming_pack_purchase_success),
						mDvaKey, -1L);

				refreshData();
				
				//Next Call to get DVA required both parameter
				if (mRoamingAsyncTask != null
						&&mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
					mRoamingAsyncTask.cancel(true);
				}
				mRoamingAsyncTask = new RoamingLoginTask(mContext,
						PreferenceStore.getProvider());
				mRoamingAsyncTask.execute(mServiceId,mPin);
				
			} else {

				GAAnalyticsManager.sendEventGA(mContext
						.getString(R.string.analytics_category),
						mContext.getString(R.string.roaming_pack_purchase_fail),
						mDvaKey, -1L);

				// Only the first error entry is read. Severity 1 shows the server description, or
				// the dva_27 string when it is null, in a dialog with CANCEL and TRY AGAIN buttons
				// whose callback does nothing; any other severity shows the generic error text
				// followed by the error name.
				if (1 == roamingEligibleModel.getErrors().get(0).getSevErr()) {
					// error : show try again annd cancel dialog
					mContext.sendBroadcast(new Intent(LoadingActivity.LOADING_ACTIVITY_RECEIVER));
					String errorString = null;
					if (roamingEligibleModel.getErrors().get(0).getDescErr() != null) {
						errorString = roamingEligibleModel.getErrors().get(0)
								.getDescErr();
					} else {
						errorString = mContext
								.getString(R.string.dva_27);
					}
					errorDialogHelper.showDialog(false, true, errorString,
							new ErrorDialogHelper.DialogActionCallback() {
								@Override
								public void actionCallback() {
								}
							}, "CANCEL",//Button 1 
							"TRY AGAIN"); //button 2
				} else {
					// exception : jsut show pop up
					mContext.sendBroadcast(new Intent(LoadingActivity.LOADING_ACTIVITY_RECEIVER));
					String errorString = mContext.getString(R.string.dva_error)
							+ "\n\n"
							+ roamingEligibleModel.getErrors().get(0)
									.getNameErr();
					errorDialogHelper.showDialog(false, true, errorString, null,
							"", "");
				}

			}

		} else {
			
			// A null result covers both a null server reply and an exception in doInBackground;
			// both are logged as a network issue.
			GAAnalyticsManager.sendEventGA(
					mContext.getString(R.string.analytics_category),
					mContext.getString(R.string.roam_ga_2),
					"Network Issue", -1L);
			
			// exception : jsut show pop up
			mContext.sendBroadcast(new Intent(LoadingActivity.LOADING_ACTIVITY_RECEIVER));
			String errorString = mContext.getString(R.string.dva_error);
			errorDialogHelper.showDialog(false, true, errorString, null, "", "");
		}

	}

	/**
	 * Starts the updater service with ACTION_UPDATE_ACCOUNT for the last used service id and PIN
	 * held in PreferenceStore, not the id and PIN passed to this task.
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

	/**
	 * The \A delimiter matches only the start of input, so the whole stream is read as one token;
	 * an empty stream yields an empty string.
	 */
	protected String convertStreamToString(InputStream is) {
		Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}
}
