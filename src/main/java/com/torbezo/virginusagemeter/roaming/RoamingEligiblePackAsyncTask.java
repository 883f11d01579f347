/*
 * Runs the roaming-eligibility request off the main thread and routes the user by its outcome. The
 * caller passes the service id and PIN to execute. doInBackground gets JSON, either from a bundled
 * mock in the DEV build variant or by POSTing a request to the roaming endpoint, and hands the
 * text or null to onPostExecute on the main thread. A successful RoamingEligibleModel closes the
 * current activity, asks VirginDataUpdaterService to refresh the account and opens
 * RoamingMainPageActivity; any other outcome shows the generic error dialog.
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

public class RoamingEligiblePackAsyncTask extends AsyncTask<String,String,String> {

    String mServiceId;

    DVAJSONBaseRequest dvajsonBaseWriter;
    public DVALoadingDialog dvaLoadingDialog;
    DVAWebServiceProcessor dvaWebServiceProcessor;
    Activity mContext;
    ErrorDialogHelper errorDialogHelper;
    InputStream inputStream;
    RoamingEligibleModel roamingEligibleModel;
    String mProvider, mPin;
    RoamingEligiblePackAsyncTask dvaLoaderAsyncTask;
    /**
     * When true, onPreExecute does not launch LoadingActivity; RoamingLoginTask passes true when
     * it chains into this task.
     */
    boolean mRunning;
    PreferenceStore preferenceStore;

    public RoamingEligiblePackAsyncTask(Activity context, String provider,boolean runningStatus) {
        this.mContext = context;
        this.mProvider=provider;
        dvajsonBaseWriter = new DVAJSONBaseRequest(mContext);
        dvaWebServiceProcessor = new DVAWebServiceProcessor(mContext);
        errorDialogHelper=new ErrorDialogHelper(mContext);
        dvaLoadingDialog=new DVALoadingDialog(mContext);
        mRunning=runningStatus;
        preferenceStore = new PreferenceStore(mContext);
    }

    @Override
    protected void onPreExecute() {

        if(!mRunning) {
            Intent intentLoading = new Intent(mContext, LoadingActivity.class);
            mContext.startActivity(intentLoading);
        }

    }

    @Override
    protected String doInBackground(String... params) {
        // Expects params[0] as the service id and params[1] as the PIN; these reads sit outside
        // the try, so fewer than two arguments throw instead of leading to the error dialog.
        mServiceId = params[0];
        mPin=params[1];
        String jSonRes = null;
        try {
            if("DEV".equals(mContext.getString(R.string.build_variant))) {

                inputStream = mContext.getResources().openRawResource(R.raw.eligibleroamingmock);
                jSonRes = convertStreamToString(inputStream);
                inputStream.close();
            } else {
                JSONObject jsonReq =  dvajsonBaseWriter.toJSON(mContext.getString(R.string.dva_type),mProvider,mServiceId,mPin);
                //POST JSON to the web service
                jSonRes = dvaWebServiceProcessor.makePostWebServiceCall(mContext.getString(R.string.roaming_url_3), jsonReq);
            }
            if (jSonRes == null) {
                 return null;
            }
        } catch (Exception e) {
            // Any failure, including a network or raw-resource error, becomes null so
            // onPostExecute shows the error dialog.
            jSonRes = null;
        }
        return jSonRes;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            roamingEligibleModel = new RoamingEligibleModel(result);
            if (roamingEligibleModel.isResultSuccess()) {
                // finish only schedules the close, so mContext can still start the service and the
                // activity below, and the calling screen is not left beneath the main page.
                mContext.finish();
                refreshData();
                Intent i = new Intent(mContext, RoamingMainPageActivity.class);
                i.putExtra("serviceId", mServiceId);
                // Passing the model as an extra requires RoamingEligibleModel to be Parcelable or
                // Serializable.
                i.putExtra("Roaming",roamingEligibleModel);
                i.putExtra("PIN", mPin);
                mContext.startActivity(i);
            } else {
                String errorDesc = mContext.getString(R.string.dva_error);
                errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
            }
        } else {
            String errorDesc = mContext.getString(R.string.dva_error);
            errorDialogHelper.showDialog(false, true, errorDesc, null, "", "");
        }
    }
    protected String convertStreamToString(java.io.InputStream is) {
        // The \\A delimiter matches only at the start of input, so next returns the whole stream
        // as one token; an empty stream yields an empty string.
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    protected void refreshData(){
        // The refresh uses the service id and PIN last stored in PreferenceStore, not mServiceId
        // and mPin from this request.
        long accountId = preferenceStore.getLastUsedServiceId();
        Intent i = new Intent(mContext, VirginDataUpdaterService.class);
        i.setAction(VirginDataUpdaterService.ACTION_UPDATE_ACCOUNT);
        i.putExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, accountId);
        i.putExtra(VirginDataUpdaterService.EXTRA_ACCESSPIN, preferenceStore.getLastPINId());
        mContext.startService(i);
    }
}
