/*
 * Sends a DVA purchase request off the UI thread and reports the outcome. onPreExecute opens
 * LoadingActivity, and doInBackground posts the service id, PIN and DVA key to dva_url_2 and
 * parses a DVADataBaseModel. onPostExecute opens DVASubmit on success, or an error dialog
 * otherwise. Analytics events are logged along each branch.
 */
package com.torbezo.virginusagemeter.dva;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.dva.backend.DVADataBaseModel;
import com.torbezo.virginusagemeter.dva.backend.DVAJSONPurchaseRemoveRequest;
import com.torbezo.virginusagemeter.dva.backend.DVAWebServiceProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class DVAPurchaseAsyncTask extends AsyncTask<String, String, DVADataBaseModel>
{
	Activity 							mContext;
	String 								mProvider;
	String 								mServiceId;
	String 								mPin;
	String 								mDvaKey;
	boolean 							mDvaStatus;
	String 								mCurrentDVAPlan;
	/**
	 * Request code passed to startActivityForResult when DVASubmit is opened.
	 */
	int 								REQUEST_CODE = 123;
	DVAJSONPurchaseRemoveRequest 		dvajsonPurchaseRemove;
	DVAWebServiceProcessor 				dvaWebServiceProcessor;
	DVADataBaseModel 					dvaBaseModel;
	ErrorDialogHelper 					errorDialogHelper;
	DVALoaderAsyncTask					dvaLoaderAsyncTask;
	DVALoadingDialog 					dvaLoadingDialog;
	String 								mOldDVAPlan;

	/**
	 * currentDVAPlan is shown as the plan being set up. oldDVAPlan is sent only when the first
	 * reply message matches the dva_32 text, and is then shown as the plan being cancelled.
	 */
	public DVAPurchaseAsyncTask(Activity pContext, String pProvider, String currentDVAPlan, boolean pDvaStatus, String oldDVAPlan)
	{
		mContext = pContext;
		mProvider = pProvider;
		mDvaStatus = pDvaStatus;
		mCurrentDVAPlan = currentDVAPlan;
		mOldDVAPlan = oldDVAPlan;
		dvajsonPurchaseRemove = new DVAJSONPurchaseRemoveRequest(mContext);
		dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
		dvaBaseModel = new DVADataBaseModel();
		errorDialogHelper = new ErrorDialogHelper(mContext);
		dvaLoadingDialog = new DVALoadingDialog(mContext);
	}

	@Override
	protected void onPreExecute() 
	{
		Intent intent = new Intent(mContext, LoadingActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	protected DVADataBaseModel doInBackground(String... params) 
	{
		JSONObject	jsonReq;
		String 		jSonRes;
		DVADataBaseModel obj = null;
		// params must hold the service id, PIN and DVA key in that order.
		mServiceId = params[0];
		mPin = params[1];
		mDvaKey = params[2];
		try 
		{
			// The provider sent here is a fixed literal, not mProvider. mProvider is only used to
			// build the retry loader.
			jsonReq = dvajsonPurchaseRemove.toJSON(mContext.getString(R.string.dva_type), "Virgin Mobile Australia", mServiceId, mPin, mDvaKey);
			jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(mContext.getString(R.string.dva_url_2), jsonReq);
			// A null response or any exception leaves obj null, which onPostExecute logs as a
			// network issue.
			if(jSonRes != null)
			{
				obj = dvaBaseModel.fromJson(jSonRes);
			}
		} 
		catch (JSONException e) 
		{
			obj = null;
			e.printStackTrace();
		}
		catch(Exception e)
		{
			obj = null;
		}
		return obj;
	}

	@Override
	protected void onPostExecute(DVADataBaseModel result) 
	{
		String errorDesc;

		if(result != null)
		{
			if(result.isResultSuccess())
			{
				Intent intent = new Intent(mContext, DVASubmit.class);
				intent.putExtra("DVA_STATUS", mDvaStatus);
				intent.putExtra("DVA_KEY", mDvaKey);
				intent.putExtra("serviceId", mServiceId);
				intent.putExtra("PIN", mPin);
				intent.putExtra("DVAPLAN", mCurrentDVAPlan);
				intent.putExtra("isRemoved", false);
				// GA
				GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.upgrade_dva_successfully_ga), mContext.getString(R.string.dva_ga), -1L);

				// Later DVA Plan
				if(result.getMessagesDVA().size() > 0 && result.getMessagesDVA().get(0).getNameMsg().equals(mContext.getResources().getString(R.string.dva_32)))
				{
					// isDecreased makes DVASubmit show the new plan as activating and DVAOLDPLAN
					// as cancelling.
					intent.putExtra("isDecreased", true);
					intent.putExtra("DVAOLDPLAN", mOldDVAPlan);
					GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_6), mDvaKey, -1L);
				}
				else
				{
					intent.putExtra("isDecreased", false);
					GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_1), mDvaKey, -1L);
				}
				mContext.startActivityForResult(intent, REQUEST_CODE);
			}
			else
			{
				// A failed result must carry at least one error, since the first error's name is
				// logged here and its severity picks the dialog.
				GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_2), result.getErrors().get(0).getNameErr(), -1L);
				// Severity 1 offers a retry, which reruns the eligibility loader with the stored
				// service id and PIN rather than repeating the purchase.
				if(1 == result.getErrors().get(0).getSevErr())
				{
					errorDesc = mContext.getString(R.string.dva_27);
					// GA
					GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_2), mDvaKey, -1L);
					errorDialogHelper.showDialog(false, false, errorDesc, new ErrorDialogHelper.DialogActionCallback()
					{	
						@Override
						public void actionCallback()
						{
							if(dvaLoaderAsyncTask != null && dvaLoaderAsyncTask.getStatus() != Status.FINISHED)
							{
								dvaLoaderAsyncTask.cancel(true);
							}
							dvaLoaderAsyncTask = new DVALoaderAsyncTask(mContext, mProvider);
							dvaLoaderAsyncTask.execute(new String[]{mServiceId, mPin});
						}
					},"CANCEL", "TRY AGAIN");
				}
				else
				{
					// Other severities show the dva_error text, a blank line, then the first
					// error's name, with no retry.
					errorDesc = mContext.getString(R.string.dva_error) + "\n\n" + result.getErrors().get(0).getNameErr() ;
					errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
				}
			}
		}
		else
		{
			// GA
			GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_2), "Network Issue", -1L);

			errorDesc = mContext.getString(R.string.dva_error);
			errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
		}
	}
}
