package com.torbezo.virginusagemeter.data;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.torbezo.virginusagemeter.LoginActivity;
import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.VirginUsageActivity;
import com.torbezo.virginusagemeter.library.CryptoHelper;
import com.torbezo.virginusagemeter.webservice.BaseWebServiceProcessor;
import com.torbezo.virginusagemeter.webservice.BaseWebServiceProcessor.LoginErrorResponse;
import com.torbezo.virginusagemeter.webservice.WebServiceProcessor;
import com.torbezo.virginusagemeter.webservice.WebServiceResponseStatus;

/**
 * IntentService handles one request at a time on a worker thread. Each handled request ends with a
 * BROADCAST_ACTION_DATA_UPDATED broadcast.
 */
public class VirginDataUpdaterService extends IntentService {

	public static final String BROADCAST_ACTION_DATA_UPDATED = "befd9b3beeb345d9a18213e30b063be3";	
	public static final String ACTION_UPDATE_ALL_ACCOUNTS = "8d6635b8-4790-4f91-b35a-c4a3f73cb03c";
	public static final String ACTION_UPDATE_ACCOUNT = "b1ab059d-789f-4338-aace-ad67b85a4847";
	public static final String EXTRA_ACCOUNTID = "accountid";
	public static final String EXTRA_ACCESSPIN = "accesspin";
	public static final String EXTRA_UPDATESTATUS = "updatestatus";
	
	public VirginDataUpdaterService() {
		super("VirginUpdaterService");		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();	
		// Stays null for an unrecognised action, and null is then broadcast as the status.
		WebServiceResponseStatus responseStatus = null;

		if (action.equals(ACTION_UPDATE_ACCOUNT)) {						
			if (intent.hasExtra(EXTRA_ACCOUNTID)) {						
				
				// Update data for the account ID passed as intent extra data.
				responseStatus = updateAccount(intent.getLongExtra(EXTRA_ACCOUNTID, -1), intent.getStringExtra(EXTRA_ACCESSPIN));				
			} else {
				responseStatus = new WebServiceResponseStatus();
				responseStatus.setWasSuccessful(false);
				// The exception leaves onHandleIntent before the broadcast, so no update broadcast
				// is sent.
				throw new RuntimeException("This service call must have an AccountID");
			}
		} else if (action.equals(ACTION_UPDATE_ALL_ACCOUNTS)) {			
			
			// Update data for all the user accounts stored.
			responseStatus = updateAllAccounts();
		}
		
		// Broadcast the response status.
		sendDataUpdatedBroadcast(this, intent.getLongExtra(EXTRA_ACCOUNTID, -1), responseStatus);	
	}
	
	public static BaseWebServiceProcessor getProcessor(Context context) {		
		return new WebServiceProcessor(context);
	}
	
	private WebServiceResponseStatus updateAccount(long accountId, String accessPin) {		
		// The contract's column indexes assume the full projection, which a null projection
		// provides.
		Cursor result = getContentResolver().query(
				VirginContentContract.ACCOUNTS_URI, 
				null, 
				"_id=?", 
				new String[] {Long.toString(accountId)}, 
				null);
		
		WebServiceResponseStatus responseStatus = new WebServiceResponseStatus();
		responseStatus.setWasSuccessful(false);
		
		PreferenceStore prefs = new PreferenceStore(this);
		
		Bundle extraData = new Bundle();
		
		// With no matching row, the result is an unsuccessful status with no extra data.
		if (result.moveToFirst()) {
			
			int authFailed = result.getInt(VirginContentContract.Accounts.AUTH_FAILED_INDEX);
			// A flagged account skips the web call entirely and reports LOGIN_FAILED.
			if (authFailed == 1) {
				responseStatus.setWasSuccessful(false);
				extraData.putSerializable("error", LoginErrorResponse.LOGIN_FAILED);
				responseStatus.setExtraData(extraData);
				result.close();
				return responseStatus;
			} 

			// A PIN passed in the intent takes precedence over the stored encrypted one.
			if (accessPin == null) {
				// Fetch the userpin and decrypt it so, we can pass it
				// to the web service.
				CryptoHelper crypto = new CryptoHelper();
				accessPin = crypto.decryptString(result.getString(VirginContentContract.Accounts.ACCESS_PIN_INDEX));
			}					
			
			String serviceNumber = result.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX);
			
			// Try to retrieve the data from the web service.				
			BaseWebServiceProcessor webServiceProcessor = getProcessor(this);
			responseStatus = webServiceProcessor.retrieveUsage(serviceNumber, accessPin);
			
			if (responseStatus.wasSuccessful() == false) {
				// See whether the reason is that the authentication has failed.
				extraData = responseStatus.getExtraData();
				LoginErrorResponse error = (LoginErrorResponse) extraData.getSerializable("error");
				
				if (error == LoginErrorResponse.LOGIN_FAILED) {
					// So we need to set the indicator in the database to stop
					// auto-updates of this account.
					setAuthFailedFlag(accountId);						
				}					
			}	
		}
		result.close();
		return responseStatus;
	}
	
	private WebServiceResponseStatus updateAllAccounts() {
		
		PreferenceStore prefs = new PreferenceStore(this);
		Bundle extraData = new Bundle();
		WebServiceResponseStatus responseStatus;
		
		// check if we have been instructed via Config settings to override / stop refreshing.
		long systemTime = System.currentTimeMillis();
		long outageFinishTime = prefs.getOutageTimeDuration();
		
		// The preference is compared as an end timestamp. With an end of 1,000,000 and a current
		// time of 999,000, no accounts are refreshed.
		if (systemTime < outageFinishTime) {
            /*
             *  yes, we are in an outage period, since the current time (millis from epoch) is less than that of the outage finish time.
             */
			
			responseStatus = new WebServiceResponseStatus();
			responseStatus.setWasSuccessful(false);
			
			extraData.putSerializable("error", LoginErrorResponse.REFRESH_OVERRIDE);			
			responseStatus.setExtraData(extraData);
			
		} else {
			
			// The subtraction below gives a cutoff time, not a length of time. With now =
			// 10,000,000 and a refresh time of 3,600,000, accounts last updated at or before
			// 6,400,000 are due.
			long refreshTime = prefs.getUpdateRefreshTime();			
	
			responseStatus = new WebServiceResponseStatus();
			// Overall success is reported even if single accounts fail. Per-account failures
			// surface only through the flag and the notification.
			responseStatus.setWasSuccessful(true);		
			
			// Calculate the refresh period
			long refreshPeriod = System.currentTimeMillis() - refreshTime;
	
			// Query the database to retrieve all accounts that need updating.
			// Only retrieve those that have not had authentication issues and that have an access pin set.
	 		Cursor result = getContentResolver().query(
					VirginContentContract.ACCOUNT_LAST_UPDATED_VIEW_URI, 
					null, 
					"auth_failed == 0 AND access_pin IS NOT NULL AND last_updated <= " + Long.toString(refreshPeriod), 
					new String[] {}, 
					null);		
			
			// When no accounts are due, no web calls are made and success is returned.
			if (result.moveToFirst()) {
				BaseWebServiceProcessor webServiceProcessor = getProcessor(this);
				long accountId;
				
				do {
					accountId = result.getLong(VirginContentContract.Accounts.ID_INDEX);
					
					// This overload takes only the account id.
					WebServiceResponseStatus accountStatus = webServiceProcessor.retrieveUsage(accountId);
					
					if (accountStatus.wasSuccessful() == false) {
						// See whether the reason is that the authentication has failed.
						extraData = accountStatus.getExtraData();
						LoginErrorResponse error = (LoginErrorResponse) extraData.getSerializable("error");
						
						if (error == LoginErrorResponse.LOGIN_FAILED) {
							// So we need to set the indicator in the database to stop
							// auto-updates of this account.
							setAuthFailedFlag(accountId);	
							
							// Notify the user so they can choose to modify the authentication details of the account
							// or remove this account from the monitoring list.
							sendAuthenticationFailedNotification(result);
						}						
					}				
				} while (result.moveToNext());
				// The notification reads the cursor's current row, so it has to be sent before
				// moveToNext advances it.
				result.close();
			}
		}
		return responseStatus;
	}
	
	private void setAuthFailedFlag(long accountId) {
		ContentValues values = new ContentValues();
		values.put("auth_failed", 1);
		// This matches one row, so the provider notifies ACCOUNTS_URI observers.
		getContentResolver().update(VirginContentContract.ACCOUNTS_URI, values, "_id=?", new String[] {Long.toString(accountId)});
	}
	
    /**
     * A value of -1 means no account, and the extra is then left out so receivers can test
     * hasExtra.
     */
    public static void sendDataUpdatedBroadcast(Context context, long accountId, WebServiceResponseStatus responseStatus) {
    	
		Intent intent = new Intent(BROADCAST_ACTION_DATA_UPDATED);
		
		// if an account ID is set we add it to the intent.
		if (accountId != -1) {
			intent.putExtra(EXTRA_ACCOUNTID, accountId);
		}
		
		intent.putExtra(EXTRA_UPDATESTATUS, responseStatus);

		context.sendBroadcast(intent);
	}

	/**
	 * This method will build and send a notification to the user if authentication 
	 * failure has occurred during an update attempt. The user can then tap on the 
	 * notification to open the app at the point of the account whose details have
	 * been changed.
	 * 
	 * @param accountCursor
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendAuthenticationFailedNotification(Cursor accountCursor) {
		
		Intent notificationIntent;		
		notificationIntent = new Intent(this, VirginUsageActivity.class);
		
		long accountId = accountCursor.getLong(VirginContentContract.Accounts.ID_INDEX);
    	
    	// Pass the accountId so that the app can open to the account that needs attention.
    	notificationIntent.putExtra(LoginActivity.EXTRA_ACCOUNTID, accountId);
    	
    	// Starting an activity from a service context requires a new task.
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	// Only API Level 11+ can use this Flag.
    	if (Build.VERSION.SDK_INT >= 11) {    		
    		// Together with NEW_TASK, this clears the existing task so the activity opens fresh
    		// with the account id.
    		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	}   
		// Request code 0 with FLAG_CANCEL_CURRENT means each notification cancels the previous
		// PendingIntent. Only the latest account id is delivered.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		Notification notification = new NotificationCompat.BigTextStyle(
			new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_notify)
			.setContentTitle(accountCursor.getString(VirginContentContract.Accounts.SERVICE_NUMBER_INDEX))
			.setContentText(getString(R.string.notification_auth_error_small))
			.setContentIntent(pendingIntent)
			.setAutoCancel(true)).bigText(getString(R.string.notification_auth_error_large)).build();
				
		// The fixed id means each auth-failure notification replaces the last, so with several
		// failing accounts only the final one shows.
		NotificationManager notificationManager = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Add the notification using a key/id unique to the application.
		notificationManager.notify(339203, notification);

	}
}
