/*
 * Sends a DVA removal request off the UI thread and follows the same steps as the purchase task,
 * but posts to dva_url_3. On success, DVASubmit opens with isRemoved true and isDecreased false,
 * so it shows the plan as cancelling. On failure, the first error's severity chooses between a
 * retry dialog and a plain message. Analytics events record the success, the error name or a
 * network exception.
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

public class DVARemoveAsyncTask extends AsyncTask<String, String, DVADataBaseModel>
{
	Activity 							mContext;
	String 								mProvider;
	String 								mServiceId;
	String 								mPin;
	String 								mDvaKey;
	boolean 							mDvaStatus;
	String 								mCurrentDVAPlan;
	int 								REQUEST_CODE = 123;
	DVAJSONPurchaseRemoveRequest 		dvajsonPurchaseRemove;
	DVAWebServiceProcessor 				dvaWebServiceProcessor;
	DVADataBaseModel 					dvaBaseModel;
	ErrorDialogHelper 					errorDialogHelper;
	DVALoaderAsyncTask					dvaLoaderAsyncTask;
	DVALoadingDialog 					dvaLoadingDialog;

	/**
	 * currentDVAPlan is the plan being removed, which DVASubmit shows after "Cancelling:".
	 */
	public DVARemoveAsyncTask(Activity pContext, String pProvider, String currentDVAPlan, boolean pDvaStatus)
	{
		mContext = pContext;
		mProvider = pProvider;
		mDvaStatus = pDvaStatus;
		mCurrentDVAPlan = currentDVAPlan;
		dvajsonPurchaseRemove = new DVAJSONPurchaseRemoveRequest(mContext);
		dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
		dvaBaseModel = new DVADataBaseModel();
		errorDialogHelper = new ErrorDialogHelper(mContext);
		dvaLoadingDialog = new DVALoadingDialog(mContext);
	}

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
			// A fixed provider literal is sent rather than mProvider, which only feeds the retry
			// loader.
			jsonReq = dvajsonPurchaseRemove.toJSON(mContext.getString(R.string.dva_type), "Virgin Mobile Australia", mServiceId, mPin, mDvaKey);
			jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(mContext.getString(R.string.dva_url_3), jsonReq);
			if(jSonRes != null)
			{
				// If there is no response or any exception, obj stays null, and onPostExecute logs
				// that as a network exception.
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
				intent.putExtra("isRemoved", true);
				intent.putExtra("isDecreased", false);
				// GA
				GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_3), mDvaKey, -1L);

				// Opened for a result with REQUEST_CODE 123, as the purchase task does.
				mContext.startActivityForResult(intent, REQUEST_CODE);
			}
			else
			{
				// GA
				GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_4), result.getErrors().get(0).getNameErr(), -1L);

				// Severity 1 offers a retry that reruns the eligibility loader, not the removal.
				// Every other severity shows the first error's name under the generic text.
				if(1 == result.getErrors().get(0).getSevErr())
				{
					errorDesc = mContext.getString(R.string.dva_27);
					errorDialogHelper.showDialog(false, false, errorDesc, new ErrorDialogHelper.DialogActionCallback()
					{	
						@Override
						public void actionCallback()
						{
							if(dvaLoaderAsyncTask != null && dvaLoaderAsyncTask.getStatus() != Status.FINISHED)
							{
								dvaLoaderAsyncTask.cancel(true);
							}

							// A new task is built on each retry because an AsyncTask instance can
							// execute only once.
							dvaLoaderAsyncTask = new DVALoaderAsyncTask(mContext, mProvider);
							dvaLoaderAsyncTask.execute(new String[]{mServiceId, mPin});
						}
					},"CANCEL", "TRY AGAIN");
				}
				else
				{
					errorDesc = mContext.getString(R.string.dva_error) + "\n\n" + result.getErrors().get(0).getNameErr() ;
					errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
				}
			}
		}
		else
		{
			// GA
			GAAnalyticsManager.sendEventGA(mContext.getString(R.string.analytics_category), mContext.getString(R.string.dva_ga_4), "Network Exception", -1L);

			errorDesc = mContext.getString(R.string.dva_error);
			errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
		}
	}
}
