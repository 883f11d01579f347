package com.torbezo.virginusagemeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbezo.virginusagemeter.analytics.GAAnalyticsManager;

/**
 * Activity used to launch the various widget activities like login or usage
 */
public class WidgetLoaderActivity extends Activity {

	public static final String EXTRA_ACTIVITY_TYPE = "fb86a640-738b-4744-be10-fd943222e266";
	public static final String EXTRA_ACCOUNTID = "76ec69fb-11f1-47f8-9c5d-07628beda999";
	public static final String EXTRA_SERVICENUMBER = "c9662f06-a1f4-4b01-b362-d0a3d8e107c2";

	public static final int ACTIVITY_TYPE_ADDACCOUNT = 0;
	public static final int ACTIVITY_TYPE_VIEWUSAGE = 1;
	public static final int ACTIVITY_TYPE_LOGIN= 2; //Re auth 

	@Override
	public void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);

		//Notify GA of the screen -- introductory action for this activity
		GAAnalyticsManager.sendGAScreen(getString(R.string.widgetLoaderActivity));

		//getIntent always contains the data which triggered this activity
		final Intent widgetLaunchIntent = getIntent();
		// -1 is the marker for a missing type; valid types are 0 to 2.
		int launchActiviyType = widgetLaunchIntent.getIntExtra(EXTRA_ACTIVITY_TYPE, -1);;

		// Without a type there is nothing to launch, so the activity fails fast.
		if(launchActiviyType == -1)
		{
			//Code should never reach this position
			throw new RuntimeException("An activity type is needed to launch the activity");
		}

		//The launch intent of the activity to launche
		Intent launchIntent =null;

		//Fire an intent which leads to a completely new task
		switch(launchActiviyType)
		{
		case ACTIVITY_TYPE_ADDACCOUNT:
			launchIntent = new Intent(WidgetLoaderActivity.this, LoginActivity.class);
			GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.widgetclick_action), getString(R.string.widgetclick_add), -1);
			break;
		case ACTIVITY_TYPE_VIEWUSAGE:
			launchIntent = new Intent(WidgetLoaderActivity.this , VirginUsageActivity.class);
			// The account id defaults to -1 when the widget item did not supply one.
			long accountId = widgetLaunchIntent.getLongExtra(EXTRA_ACCOUNTID, -1);
			//Set the account extra tag
			launchIntent.putExtra(LoginActivity.EXTRA_ACCOUNTID, accountId);
			GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.widgetclick_action), getString(R.string.widgetclick_service), -1);
			break;
			
		case ACTIVITY_TYPE_LOGIN:
			launchIntent = new Intent(WidgetLoaderActivity.this , LoginActivity.class);
			if(getIntent().hasExtra(EXTRA_SERVICENUMBER)){
				// The service number is only copied when the widget item supplied one; the target
				// reads it under its own key.
				launchIntent.putExtra(LoginActivity.EXTRA_SERVICENUMBER, getIntent().getStringExtra(EXTRA_SERVICENUMBER));
			}
			GAAnalyticsManager.sendEventGA(getString(R.string.analytics_category), getString(R.string.widgetclick_action), getString(R.string.widgetclick_reauth), -1);
			break;
		}

		//Start the activity in a new task, clearing the activities on top of it
		//Finish immediately
		if(launchIntent!= null)
		{
			// NEW_TASK is needed because this loader finishes at once; CLEAR_TOP removes any copy
			// of the target already on the stack.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(launchIntent);
		}
		finish();

	}
	@Override
	protected void onStop() {
		//Notify GA that the loader activity has been exited
		GAAnalyticsManager.sendGAScreen(getString(R.string.widgetLoaderActivity));
		super.onStop();
	}

}
