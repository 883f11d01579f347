/*
 * Confirmation screen shown after a DVA purchase or removal. onCreate reads the extras set by
 * those tasks and picks one of three displays: a pending cancellation when isRemoved is set, or a
 * pending switch that shows both the new and the old plan when isDecreased is set. Otherwise it
 * shows the new plan, with a changed label when DVA_STATUS is true. The button runs
 * RefreshAsyncTask, which opens LoadingActivity, asks the usage update service to refresh the last
 * used account and then opens VirginUsageActivity. Pressing back does nothing here.
 */
package com.torbezo.virginusagemeter.dva;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torbezo.virginusagemeter.LoginActivity;
import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.VirginUsageActivity;
import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;
import com.torbezo.virginusagemeter.data.PreferenceStore;
import com.torbezo.virginusagemeter.data.VirginDataUpdaterService;

public class DVASubmit extends SherlockFragmentActivity
{
	TextView 					dvaStatus;
	TextView 					dvaPlan;
	TextView 					dvaPlanActivation;
	TextView 					dvaData;

	Button 						submitButton;
	RefreshAsyncTask 			mRefreshAsyncTask;
	PreferenceStore 			preferenceStore;
	ImageView 					image;
	DVALoadingDialog 			dvaLoadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) 
		{
			getSupportFragmentManager().findFragmentByTag("sidemenufragment");
		}
		/* Init */
		dvaLoadingDialog = new DVALoadingDialog(this);
		preferenceStore = new PreferenceStore(this);
		setContentView(R.layout.dvasubmit_view);

		dvaStatus = (TextView)findViewById(R.id.dvaAddConfirmed);
		dvaPlan = (TextView)findViewById(R.id.dvaAddValueAdd);
		dvaPlanActivation = (TextView)findViewById(R.id.dvaAddValueAddAct);
		dvaData = (TextView)findViewById(R.id.dva_textadded);
		submitButton = (Button)findViewById(R.id.getvaladd);
		image = (ImageView)findViewById(R.id.tickImage);
		Intent intent = getIntent();

		// isRemoved is checked first, so a removal never shows the decreased layout.
		if(intent.getBooleanExtra("isRemoved", false))
		{
			image.setImageResource(R.drawable.exclamation_status_med);
			dvaStatus.setText("Request pending");
			dvaPlan.setText("Cancelling:"+intent.getStringExtra("DVAPLAN"));
			dvaData.setText(getResources().getString(R.string.dva_28_1));
		}
		else
		{
			if(intent.getBooleanExtra("isDecreased", false))
			{
				image.setImageResource(R.drawable.exclamation_status_med);

				dvaPlanActivation.setVisibility(View.VISIBLE);
				dvaStatus.setText("Request pending");
				dvaPlanActivation.setText("Activating:"+intent.getStringExtra("DVAPLAN"));
				dvaPlan.setText("Cancelling:"+intent.getStringExtra("DVAOLDPLAN"));
				dvaData.setText(getResources().getString(R.string.dva_28));
			}
			else
			{
				dvaPlan.setText(intent.getStringExtra("DVAPLAN"));
				// When DVA_STATUS is false, dvaStatus keeps the text from the layout.
				if(intent.getBooleanExtra("DVA_STATUS", false))
				{
					dvaStatus.setText("Data Pack changed");
				}
			}
		}

		submitButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Both shared dialog flags are cleared before the refresh starts and again in
				// onDestroy.
				DVALoadingDialog.isDialogDismiss = false;
				DVALoadingDialog.isDialogDismissList = false;
				mRefreshAsyncTask = new RefreshAsyncTask();
				mRefreshAsyncTask.execute();
			}
		});
	}
	@Override
	public void onBackPressed() 
	{
		/* Disable */
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		DVALoadingDialog.isDialogDismiss = false;
		DVALoadingDialog.isDialogDismissList = false;
	}
	protected void refreshData()
	{
		// The update uses the account id and access PIN saved in preferences, not the service id
		// and PIN carried in this screen's intent.
		long lAccountId = preferenceStore.getLastUsedServiceId();
		Intent mIntent = new Intent(DVASubmit.this, VirginDataUpdaterService.class);
		mIntent.setAction(VirginDataUpdaterService.ACTION_UPDATE_ACCOUNT);
		mIntent.putExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, lAccountId);
		mIntent.putExtra(VirginDataUpdaterService.EXTRA_ACCESSPIN, preferenceStore.getLastPINId());
		// startService only queues the update, so the background step ends once this call and the
		// analytics event return.
		startService(mIntent);

		// GA
		GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.refreshdata_action), getString(R.string.refreshdata_manual), -1L);
	}
	private class RefreshAsyncTask extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute()
		{
			Intent intent = new Intent(DVASubmit.this, LoadingActivity.class);
			startActivity(intent);
		}
		@Override
		protected String doInBackground(Void... params) 
		{
			refreshData();
			// The result is fixed, so onPostExecute always opens the usage screen, whatever the
			// service later does.
			return "success";
		}
		@Override
		protected void onPostExecute(String result)
		{
			Intent intent = new Intent(DVASubmit.this, VirginUsageActivity.class);
			// The account id again comes from preferences, matching the one sent to the update
			// service.
			intent.putExtra(LoginActivity.EXTRA_ACCOUNTID, preferenceStore.getLastUsedServiceId());
			startActivity(intent);
		}
	}
}
