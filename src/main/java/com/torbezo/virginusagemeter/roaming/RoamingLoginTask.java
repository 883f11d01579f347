/*
 * Fetches the account's usage payload in the background and, when it holds roaming usage, passes
 * that block to RoamingModel and chains into RoamingEligiblePackAsyncTask. doInBackground POSTs
 * the service id and PIN to the API URL; in the DEV build variant the reply is then replaced by a
 * bundled raw resource. onPostExecute parses the reply and shows the generic error dialog when it
 * is null, is not valid JSON, is not marked success, or lacks payload or payload.roaming_usage,
 * since a missing payload throws into the catch.
 */
package com.torbezo.virginusagemeter.roaming;

import android.app.Activity;
import android.os.AsyncTask;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.dva.DVALoadingDialog;
import com.torbezo.virginusagemeter.dva.ErrorDialogHelper;
import com.torbezo.virginusagemeter.dva.backend.DVAJSONBaseRequest;
import com.torbezo.virginusagemeter.dva.backend.DVAWebServiceProcessor;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class RoamingLoginTask extends AsyncTask<String,String,String> {

    String mServiceId;

    DVAJSONBaseRequest dvajsonBaseWriter;
    public DVALoadingDialog dvaLoadingDialog;
    DVAWebServiceProcessor dvaWebServiceProcessor;
    Activity mContext;
    RoamingEligibleModel roamingEligibleModel;
    ErrorDialogHelper errorDialogHelper;
    InputStream inputStream;
    String mProvider, mPin;
    RoamingLoginTask dvaLoaderAsyncTask;
    RoamingEligiblePackAsyncTask mRoamingAsyncTask;

    public RoamingLoginTask(Activity context, String provider){
        this.mContext = context;
        this.mProvider=provider;
        dvajsonBaseWriter = new DVAJSONBaseRequest(mContext);
        dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
        errorDialogHelper=new ErrorDialogHelper(mContext);
        dvaLoadingDialog=new DVALoadingDialog(mContext);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        // Reads params[0] as the service id and params[1] as the PIN before the try, so fewer than
        // two arguments throw rather than return null.
        mServiceId = params[0];
        mPin=params[1];
        try {
            JSONObject jsonReq =  dvajsonBaseWriter.toJSON(mContext.getString(R.string.dva_type),mProvider,mServiceId,mPin);
            //POST JSON to the web service
            String jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(mContext.getString(R.string.api_url), jsonReq);
            // In DEV the live reply is discarded and the mock purchase JSON from res/raw is
            // returned instead; the POST above still runs first.
            if("DEV".equals(mContext.getString(R.string.build_variant))) {

                inputStream = mContext.getResources().openRawResource(R.raw.postpaid_roaming_purchase);
                jSonRes = convertStreamToString(inputStream);
                inputStream.close();
            }

                if (jSonRes == null) {
                    return null;
                }
           return jSonRes;

        } catch (Exception e) {

            // Any exception during the request or the mock read returns null, which onPostExecute
            // turns into the error dialog.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optBoolean gives false when success is missing or not a boolean, so such replies
                // take the error branch.
                boolean isSuccess = jsonObject.optBoolean("success");
                if (isSuccess) {
                    //on success api -to fetch roaming data
                    JSONObject usage = jsonObject.getJSONObject("payload");
                    if (usage.has("roaming_usage")) {
                        JSONObject roamingUsage = usage.getJSONObject("roaming_usage");

                        // Stores roaming_usage in RoamingModel's static field. This has to happen
                        // before any RoamingModel is constructed, because the constructor parses
                        // only that stored object.
                        RoamingModel.fromJson(roamingUsage);
                        // Cancels an unfinished eligibility task already held in this field before
                        // replacing it.
                        if(mRoamingAsyncTask != null && mRoamingAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                            mRoamingAsyncTask.cancel(true);
                        }
                        // Passing true keeps the eligibility task from opening LoadingActivity; it
                        // reuses this task's service id and PIN but takes the provider from
                        // PreferenceStore.getProvider() rather than mProvider.
                        mRoamingAsyncTask = new RoamingEligiblePackAsyncTask(mContext, PreferenceStore.getProvider(),true);
                        mRoamingAsyncTask.execute(mServiceId, mPin);

                    } else {
                        String errorDesc = mContext.getString(R.string.dva_error);
                        errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
                    }

                } else {
                    String errorDesc = mContext.getString(R.string.dva_error);
                    errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorDialogHelper.showDialog(false, true, mContext.getString(R.string.dva_error), null, "", "");
            }

        } else {
            String errorDesc = mContext.getString(R.string.dva_error);
            errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
        }

    }

    protected String convertStreamToString(java.io.InputStream is) {
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

}
