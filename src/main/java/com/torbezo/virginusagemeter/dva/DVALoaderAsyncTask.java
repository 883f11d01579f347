/*
 * Checks DVA eligibility for a service off the UI thread and routes the user by the outcome.
 * onPreExecute opens LoadingActivity, and doInBackground builds a JSON request from the provider,
 * service id and PIN. It posts the request to the dva_url_1 endpoint and parses the reply into a
 * DVAEligibleModel. onPostExecute then opens DVAListActivity with that model, or shows an error
 * dialog. The service id and PIN are kept in fields during doInBackground so the UI-thread
 * callbacks can reuse them.
 */
package com.torbezo.virginusagemeter.dva;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.dva.backend.DVADataBaseModel;
import com.torbezo.virginusagemeter.dva.backend.DVAEligibleModel;
import com.torbezo.virginusagemeter.dva.backend.DVAJSONBaseRequest;
import com.torbezo.virginusagemeter.dva.backend.DVAWebServiceProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class DVALoaderAsyncTask extends AsyncTask<String, String, DVAEligibleModel>
{
	Activity 					mContext;
	String 						mProvider;
	String 						mServiceId;
	String 						mPin;
	DVAJSONBaseRequest 			dvajsonBaseWriter;
	DVAWebServiceProcessor 		dvaWebServiceProcessor;
	DVAEligibleModel 			dvaEligibleModel;
	ErrorDialogHelper 			errorDialogHelper;
	/**
	 * Holds the retry task started from the error dialog. A retry still running is cancelled
	 * before a new task replaces it.
	 */
	DVALoaderAsyncTask			dvaLoaderAsyncTask;
	public DVALoadingDialog 	dvaLoadingDialog;

	public DVALoaderAsyncTask(Activity pContext, String pProvider)
	{
		mContext = pContext;
		mProvider = pProvider;
		dvajsonBaseWriter = new DVAJSONBaseRequest(mContext);
		dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
		dvaEligibleModel = new DVAEligibleModel();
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
	protected DVAEligibleModel doInBackground(String... params) 
	{
		JSONObject	jsonReq;
		String 		jSonRes;
		DVAEligibleModel obj = null;
		// params must hold at least the service id and then the PIN. These reads happen before the
		// try block, so a shorter array throws outside it.
		mServiceId = params[0];
		mPin = params[1];

		try 
		{
			jsonReq = dvajsonBaseWriter.toJSON(mContext.getString(R.string.dva_type), mProvider, mServiceId, mPin);
			jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(mContext.getString(R.string.dva_url_1), jsonReq);
			// A null response, or any exception while building, posting or parsing, leaves obj
			// null. onPostExecute turns that into the generic error dialog.
			if(jSonRes != null)
			{
				obj = dvaEligibleModel.fromJson(jSonRes);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{

		}
		return obj;
	}

	@Override
	protected void onPostExecute(DVAEligibleModel result) 
	{
		String errorDesc;
		// A failed result without errors has nothing to tell, so it gets the generic error.
		if(result != null && (result.isResultSuccess() || !result.getErrors().isEmpty()))
		{
			if(result.isResultSuccess())
			{
				Intent intent = new Intent(mContext, DVAListActivity.class);
				intent.putExtra("serviceId", mServiceId);
				intent.putExtra("DVAEligibleModel", result);
				intent.putExtra("PIN", mPin);
				mContext.startActivity(intent);
			}
			else
			{
				// Only the first error is read.
				if(2 == result.getErrors().get(0).getSevErr())
				{
					// Severity code 2 gets a retry dialog. Its callback builds a fresh loader
					// because an AsyncTask instance can be executed only once.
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
							dvaLoaderAsyncTask = new DVALoaderAsyncTask(mContext, mProvider);
							dvaLoaderAsyncTask.execute(new String[]{mServiceId, mPin});
						}
					},"CANCEL", "TRY AGAIN");
				}
				else
				{
					// Any other severity shows the dva_error text, a blank line, then the first
					// error's name.
					errorDesc = mContext.getString(R.string.dva_error) + "\n\n" + result.getErrors().get(0).getNameErr() ;
					errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
				}
			}
		}
		else
		{
			errorDesc = mContext.getString(R.string.dva_error);
			errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
		}
	}
}
