/*
 * Schedules, checks and cancels a repeating alarm that broadcasts the Wi-Fi scan action to
 * GeofenceWifiScanReceiver, and builds query URLs carrying device details. Whether the alarm is
 * running is learned by probing for a matching PendingIntent. So startWifiScan, stopWifiScan and
 * isWorkingWifiScan must all build the same receiver class, action and request code, since extras
 * play no part in that match. The two URL builders read identifiers from TelephonyManager, and
 * logOnServer also reads the stored app version and log server URL.
 */
package com.velnelor.express.network.dartgeofencinglib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

public class ControlWifiScan {
	private static final String TAG = "DartGeofencingLib-w";
	
	/**
	 * Request code shared by every PendingIntent here; changing it in one method would hide alarms
	 * set by another.
	 */
	public static final int ALARM_MANAGER_ID = 1227;

	public static void startWifiScan(Context mContext, String requestID, long milliseconds)
	{
		// A second start while the alarm exists does nothing, so a new requestID or interval is
		// ignored until stopWifiScan runs.
		if( !isWorkingWifiScan(mContext))
		{
			AlarmManager mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			
			Intent intent = new Intent(mContext, GeofenceWifiScanReceiver.class);
			intent.setAction(GeofenceWifiScanReceiver.ACTION_WIFI_SCAN);
			intent.putExtra("REQUEST_ID", requestID);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent so the REQUEST_ID extra
			// delivered is this call's.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_MANAGER_ID, 
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// First broadcast comes GEOFENCE_ALARM_PERIOD (10 s) after now on the elapsed clock,
			// then every `milliseconds`; ELAPSED_REALTIME does not wake a sleeping device.
			mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, 
					SystemClock.elapsedRealtime() + GeofenceConstants.GEOFENCE_ALARM_PERIOD, milliseconds, pendingIntent);				
		}
	}
	
	public static void stopWifiScan(Context mContext)
	{
		if(isWorkingWifiScan(mContext))
		{
			AlarmManager mAlarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(mContext, GeofenceWifiScanReceiver.class);
			intent.setAction(GeofenceWifiScanReceiver.ACTION_WIFI_SCAN);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ALARM_MANAGER_ID, 
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// Cancelling the PendingIntent as well as the alarm is what makes isWorkingWifiScan
			// report false afterwards.
			mAlarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
		}
	}
	public static boolean isWorkingWifiScan(Context mContext)
	{
		Intent intent = new Intent(mContext, GeofenceWifiScanReceiver.class);
		intent.setAction(GeofenceWifiScanReceiver.ACTION_WIFI_SCAN);
		// FLAG_NO_CREATE only looks up an existing PendingIntent and returns null if there is
		// none, so this probe never creates one.
		return (PendingIntent.getBroadcast(mContext, ALARM_MANAGER_ID, intent, 
				PendingIntent.FLAG_NO_CREATE) != null);
	}
	
	public static String logOnServer(Context mContext, String fenceName)
	{
		TelephonyManager telMan	= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceIdentifier = telMan.getSubscriberId();	// IMSI
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// These defaults apply only when nothing was ever stored under the key.
		String appVersion = sharedPref.getString(GeofenceConstants.GEOFENCES_APP_VERSION, "1.1");
		String serverURL = sharedPref.getString(GeofenceConstants.GEOFENCES_LOG_SERVER_URL, "www");
		
		// appendQueryParameter encodes each value, e.g. fenceName "A B" becomes fenceName=A%20B,
		// and "notified" is always 1.
		String callbackURI = Uri.parse(serverURL).buildUpon()
				.appendQueryParameter("userId", deviceIdentifier)
				.appendQueryParameter("appVersion", appVersion)
				.appendQueryParameter("fenceName", fenceName)
				.appendQueryParameter("notified", "1")
				.appendQueryParameter("os", "Android "+osVersion)
				.appendQueryParameter("model", model)
				.appendQueryParameter("manufacturer", manufacturer)
				.build().toString();
		
		return callbackURI;
	}
	
	public static String makeAndroidUri(Context mContext, String androidUri)
	{
		TelephonyManager telMan	= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telMan.getSubscriberId();
		String imei = telMan.getDeviceId();
		// The parameters are added after any query already present in androidUri.
		String uri = Uri.parse(androidUri).buildUpon()
				.appendQueryParameter("imei", imei)
				.appendQueryParameter("imsi", imsi)
				.build().toString();
		return uri;
	}
}
