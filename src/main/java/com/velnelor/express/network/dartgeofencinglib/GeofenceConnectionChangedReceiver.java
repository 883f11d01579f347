/*
 * Handles two broadcasts: changes to the location providers and the delayed rerun alarm. When GPS
 * becomes enabled, it re-registers the geofences on the library instance that already exists; when
 * GPS is disabled, it stops the Wi-Fi scan alarm. The rerun path stores the settings carried as
 * extras on the library, then fetches the geofences again.
 */
package com.velnelor.express.network.dartgeofencinglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class GeofenceConnectionChangedReceiver extends BroadcastReceiver {
	@SuppressWarnings("unused")
	public static final String TAG = "DartGeofencingLib-c";
	public static final String ACTION_RERUN = "com.velnelor.express.network.dartgeofecninglib.RERUN";
	public static final String ACTION_PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PROVIDERS_CHANGED.equals(intent.getAction())) {

			LocationManager locMan = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
			
			if( locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// If GPS was enabled, restart DartGeofence
				DartGeofencingLib libInstance = DartGeofencingLib.getInstance();
				// getInstance() without a context returns null if the library was never created in
				// this process, and then nothing is restarted.
				if( libInstance != null)
					libInstance.restartDartGeofence();
			}
			else {
				// If GPS was disabled, stop WiFi scan
				ControlWifiScan.stopWifiScan(context);
			}

		} else if( ACTION_RERUN.equals(intent.getAction())) {
			boolean debug = intent.getBooleanExtra("DEBUG", false);
			String serverName = intent.getStringExtra("HOST");
			String appURI = intent.getStringExtra("URI");
			// This 30000 ms default matches the default used when the extra is written.
			long wifiscanInterval = intent.getLongExtra("WIFIINTERVAL", 30000L);
			String appVersion = intent.getStringExtra("APPVERSION");
			String logServerUrl = intent.getStringExtra("LOGSERVERURL");
			
			if( serverName != null && appURI != null) {
				// restart only when proper data are attached 
				DartGeofencingLib libInstance = DartGeofencingLib.getInstance(context);
				libInstance.setGeofencingRestURL(serverName, appURI);
				libInstance.setWifiScanInterval(wifiscanInterval);
				libInstance.setAppVersion(appVersion);
				libInstance.setLogServerUrl(logServerUrl);
				libInstance.runDartGeofences(debug);
			}
		}
	}
}
