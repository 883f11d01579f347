package com.torbezo.virginusagemeter.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the boot broadcast plus both alarm actions, and turns alarms into service requests.
 */
public class VirginDataUpdateScheduler extends BroadcastReceiver {
	
	public static final String ACTION_REFRESH_ALL_DATA = "com.torbezo.virginusagemeter.ACTION_REFRESH_ALL_DATA";
	public static final String ACTION_REFRESH_ACCOUNT_DATA = "com.torbezo.virginusagemeter.ACTION_REFRESH_ACCOUNT_DATA";
	public static final String EXTRA_ACCOUNT_ID = "3b859465d0cf469ab08367fbec890501";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		
		if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
			
			initDataUpdateSchedule(context); 
		} else if (intentAction.contains(ACTION_REFRESH_ACCOUNT_DATA)) {
			
			/* This alarm request the update for a single account.
			 * This will occur when a balance has expired and we
			 * want to refresh the data.  
			 */			
			Intent updaterIntent = new Intent(context, VirginDataUpdaterService.class);			
			// The action is tested with contains above because per-account alarms append the
			// account id. For example, account 42 arrives as ACTION_REFRESH_ACCOUNT_DATA followed
			// by "42".
			updaterIntent.setAction(VirginDataUpdaterService.ACTION_UPDATE_ACCOUNT);			
			// Passes -1 if the alarm carried no account id.
			updaterIntent.putExtra(VirginDataUpdaterService.EXTRA_ACCOUNTID, intent.getLongExtra(EXTRA_ACCOUNT_ID, -1));			
			context.startService(updaterIntent);
		} else if (intentAction.equals(ACTION_REFRESH_ALL_DATA)) {
			
			Intent updaterIntent = new Intent(context, VirginDataUpdaterService.class);			
			updaterIntent.setAction(VirginDataUpdaterService.ACTION_UPDATE_ALL_ACCOUNTS);			
			context.startService(updaterIntent);
		}
	}
	
	/**
	 * Schedules a one-off data update for a single account, to run after the
	 * given delay.
	 * 
	 * @param context
	 * @param millis
	 * @param accountId
	 */
	public static void scheduleIndividualAccountUpdate(Context context, long millis, long accountId) {		
		Intent updaterIntent = new Intent(context, VirginDataUpdateScheduler.class);
		// Extras do not count when PendingIntents are compared, so appending the id gives each
		// account its own alarm. Without it, a newer alarm for one account would replace another
		// account's alarm.
		updaterIntent.setAction(ACTION_REFRESH_ACCOUNT_DATA + accountId);		
		updaterIntent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updaterIntent, Intent.FLAG_ACTIVITY_NEW_TASK);		
		// RTC_WAKEUP wakes the device. With millis = 3600000, the alarm fires one hour after this
		// call.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);					
		// Schedule for specific millisecond.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
	}
	
	/**
	 * Determines whether the schedule has already been initiated and if not
	 * initiates it.
	 * 
	 * @param context
	 */
	public static void initDataUpdateSchedule(Context context) {				
		/* We don't want to unnecessarily set the alarm if it's already been set
		 * so first check whether it has already been scheduled. */
		if (!hasUpdaterBeenScheduled(context)) {
			// This must equal the Intent in hasUpdaterBeenScheduled, with the same action and
			// request code 0, or the check never finds it.
			Intent updaterIntent = new Intent(ACTION_REFRESH_ALL_DATA);
						
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updaterIntent, Intent.FLAG_ACTIVITY_NEW_TASK);		
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);			
			PreferenceStore prefStore = new PreferenceStore(context);			
			long updateRefreshTime = prefStore.getUpdateRefreshTime();
			
			// RTC does not wake the device. The first run comes one interval from now, then
			// repeats every interval.
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + updateRefreshTime, updateRefreshTime, pendingIntent);				
		}
	}
	
	/**
	 * This does no existence check. Setting an alarm with the matching PendingIntent replaces the
	 * old one, so a changed refresh time takes effect.
	 */
	public static void forceDataUpdateScheduleRefresh(Context context) {
		Intent updaterIntent = new Intent(ACTION_REFRESH_ALL_DATA);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updaterIntent, Intent.FLAG_ACTIVITY_NEW_TASK);		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PreferenceStore prefStore = new PreferenceStore(context);			
		long updateRefreshTime = prefStore.getUpdateRefreshTime();
		
		alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + updateRefreshTime, updateRefreshTime, pendingIntent);
	}
	
	private static boolean hasUpdaterBeenScheduled(Context context) {

		Intent updaterIntent = new Intent(ACTION_REFRESH_ALL_DATA);
		
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, and creates none.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updaterIntent, PendingIntent.FLAG_NO_CREATE);
		
		return pendingIntent != null; 
	}
	
}
