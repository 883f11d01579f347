package com.velnelor.express.network.dartgeofencinglib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.velnelor.express.network.dartgeofencinglib.model.GeofenceLatLngRadius;
import com.velnelor.express.network.dartgeofencinglib.model.Geofences;
import com.velnelor.express.network.dartgeofencinglib.model.GeofencesResponse;
import com.velnelor.express.network.dartgeofencinglib.rest.RestManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton that fetches geofences through RestManager and registers them with Google
 * Play location services.
 */
public class DartGeofencingLib implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
				ResultCallback<Status>, RestManager.IfPostProc{
	
	public static final String TAG = "DartGeofencingLib";

	private static DartGeofencingLib mInstance = null;
	
	private Context mContext;
	protected GoogleApiClient mGoogleApiClient;
	protected ArrayList<Geofence> mGeofenceList;
	private PendingIntent mGeofencePendingIntent;
		
	//
	// Public Interface functions
	//
	public static DartGeofencingLib getInstance(Context context) {
		// The first caller's context is kept for the life of the process. Later contexts are
		// ignored.
		if( mInstance == null)
			mInstance = new DartGeofencingLib(context);
		return mInstance;
	}
	
	/**
	 * Returns null until getInstance(Context) has run once, so callers must check.
	 */
	public static DartGeofencingLib getInstance() {
		return mInstance;
	}
	
	private DartGeofencingLib(Context context) {
		mContext = context;
		mGeofenceList = new ArrayList<Geofence>();
		mGeofencePendingIntent = null;
		buildGoogleApiClient();
	}
	public void setLogServerUrl(String urlString)
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is on disk before this returns.
		sharedPref.edit().putString(GeofenceConstants.GEOFENCES_LOG_SERVER_URL, urlString)
			.commit();		
	}
	public void setAppVersion(String version)
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		sharedPref.edit().putString(GeofenceConstants.GEOFENCES_APP_VERSION, version)
			.commit();		
	}
	public void setWifiScanInterval(long msSecond)
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		sharedPref.edit().putLong(GeofenceConstants.GEOFENCES_WIFI_SCAN_INTERVAL, msSecond)
			.commit();		
	}
	
	/**
	 * Set Geofence Rest Server URL.  
	 * This is a server which contain GeofencesResponse data 
	 * @param host Server host. ex) http://203.0.113.10
	 * @param uri uri to Geofence JSon Data. ex) /api/v1/geofences
	 */
	public void setGeofencingRestURL(String host, String uri)
	{
		RestManager restMgr = RestManager.getInstance();
		restMgr.setHost(host);
		restMgr.setUri(uri);
	}

	/**
	 * Start running DartGeofence 
	 * @param includeTestGeofences
	 * If it is true, enables debug logging and always-on wifi scan notifications.
	 */
	public void runDartGeofences(boolean includeTestGeofences)
	{
		RestManager restMgr = RestManager.getInstance();
		// RestManager reports the fetch result back through populateResponseAndStart.
		restMgr.mLibListener = this;
		restMgr.getGeofencesFromUri(includeTestGeofences);
	}

	/**
	 * Check if Geofence has been running or not.
	 */
	public boolean isStartGeofence() {
		// Reflects only the client connection, not whether the add request succeeded.
		return mGoogleApiClient.isConnected();
	}

	/**
	 * Start a Geofence
	 */
	public void startDartGeofence() {
		if( !mGoogleApiClient.isConnected() ) {
			Log.i(TAG, "start Geofence");
			// connect() is asynchronous; geofences are added in onConnected.
			mGoogleApiClient.connect();
		}
		else
			Log.i(TAG, "Google API is already connected");
	}

	/**
	 * Stop Geofence
	 */
	public void stopDartGetfence() {
		if( mGoogleApiClient.isConnected()) {
			Log.i(TAG, "stop Geofence");
			// Removal needs a connected client, so it must come before disconnect().
			removeGeofences();
			mGoogleApiClient.disconnect();
		}
		else
			Log.i(TAG, "Google API is not connected");
		
		// The scan alarm is stopped even when the client was never connected.
		ControlWifiScan.stopWifiScan(mContext);
	}

	/**
	 * This function re-register all Geofences in the array list  
	 */
	public void restartDartGeofence() {
		Log.i(TAG, "restartDartGeofence ");
		// When connected, this re-registers the current list. Otherwise connecting leads to
		// onConnected, which adds it.
		if( mGoogleApiClient.isConnected()) {
			removeGeofences();
			addGeofences();
		}else {
			startDartGeofence();
		}
	}
	
	/**
	 * Draw current Geofence List
	 */
	public void showCurrentGeofenceList() {
		for( Geofence g : mGeofenceList) {
			Log.d(TAG, "Geofence Key : "+g.getRequestId());
		}
	}

	/**
	 * Remove all Geofence data from the array list
	 */
	public void clearGeofenceList() {
		mGeofenceList.clear();		
	}

	/**
	 * Read Geofence list from HashMap and put them to the array list
	 */
	public void populateGeofenceList(HashMap<String, GeofenceLatLngRadius> geofences)
	{
		for (Map.Entry<String, GeofenceLatLngRadius> entry : geofences.entrySet()) {
		    // Two geofences with the same request ID are both kept here. When they are registered,
		    // the later one replaces the earlier.
		    addToGeofenceList(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Set one Geofence to the array List
	 */
	public void addToGeofenceList(String key, GeofenceLatLngRadius value)
	{
		// Changes only the local list; it takes effect on the next add or restart.
		mGeofenceList.add(new Geofence.Builder()
			// Set the request ID of the geofence. This is a string.
			.setRequestId(key)
			.setCircularRegion(value.latlng.latitude, value.latlng.longitude, value.radius)
			.setExpirationDuration(Geofence.NEVER_EXPIRE)
			.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | 
					Geofence.GEOFENCE_TRANSITION_EXIT |
					Geofence.GEOFENCE_TRANSITION_DWELL)
			.setLoiteringDelay(value.loiteringDelayMs)
			.build());			
	}
	
	/**
	 * Remove one Geofence from the array List.
	 * This can be a good way to control Geofence temporally. 
	 * @param key request ID of the geofence to remove
	 * @return true if a geofence with this key was removed
	 */
	public boolean removeGeofenceList(String key)
	{
		for( Geofence g : mGeofenceList) {
			if( key.equals(g.getRequestId())) {
				Log.d(TAG, "removeGeofenceList() : "+key);
				// Returning right after remove keeps the loop from continuing over the modified
				// list. Only the first match is removed.
				mGeofenceList.remove(g);
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * This function return current Geofence status which is updated by real Geofence and Wifi Geofence.
	 */
	public String getCurrentZoneStatus()
	{
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		int transitionType = sharedPref.getInt(GeofenceConstants.GEOFENCES_CURRENTZONE_STATE, 0);
		// With nothing stored, state 0 maps to the unknown-transition text and a null name is
		// appended as "null".
		String zoneName = sharedPref.getString(GeofenceConstants.GEOFENCES_CURRENTZONE_NAME, null);
		
		String status = getTransitionString(transitionType)+" "+zoneName;
		
		return status;
	}
	
	public String getTransitionString(int transitionType)
	{
		String status;
		switch (transitionType) {
	        case Geofence.GEOFENCE_TRANSITION_ENTER:
	        	status = mContext.getString(R.string.geofence_transition_entered);
	            break;
	        case Geofence.GEOFENCE_TRANSITION_DWELL:
	        	status = mContext.getString(R.string.geofence_transition_dwell);
	        	break;
	        case Geofence.GEOFENCE_TRANSITION_EXIT:
	        	status = mContext.getString(R.string.geofence_transition_exited);
	            break;
	        default:
	        	status = mContext.getString(R.string.unknown_geofence_transition);
	            break;
	    }
		return status;
	}
	
	@Override
	public void populateResponseAndStart(GeofencesResponse response, boolean includeTestGeofences)
	{
		Intent notiIntent = new Intent(GeofenceConstants.ACTION_GEOFENCE_NOTIFICATION);
		SharedPreferences sharedPref = mContext.getSharedPreferences(
				GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		// A null response means the fetch failed. Geofencing is stopped and a single retry is
		// scheduled.
		if( response == null)
		
		{
			stopDartGetfence();
			notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,"fail to connect the Server. Try it later");
			mContext.sendBroadcast(notiIntent);
			
			AlarmManager alarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			// The retry carries the whole configuration, because the receiver may have to rebuild
			// the library in a new process. Debug is always off on retry.
			Intent intent = new Intent(mContext, GeofenceConnectionChangedReceiver.class);
			intent.setAction(GeofenceConnectionChangedReceiver.ACTION_RERUN);
			intent.putExtra("DEBUG", false);
			intent.putExtra("HOST", RestManager.getHost());
			intent.putExtra("URI", RestManager.getUri());
			intent.putExtra("WIFIINTERVAL", sharedPref.getLong(GeofenceConstants.GEOFENCES_WIFI_SCAN_INTERVAL, 30000));
			intent.putExtra("APPVERSION", sharedPref.getString(GeofenceConstants.GEOFENCES_APP_VERSION, null));
			intent.putExtra("LOGSERVERURL", sharedPref.getString(GeofenceConstants.GEOFENCES_LOG_SERVER_URL, null));
			// With flags 0, an existing matching PendingIntent keeps the extras it was first
			// created with.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			//Start alarmMgr after 10 minutes
			alarmMgr.set(AlarmManager.ELAPSED_REALTIME, 
				SystemClock.elapsedRealtime()+GeofenceConstants.GEOFENCE_RERUN_PERIOD, pendingIntent);
		} else {
			sharedPref.edit().putBoolean(GeofenceConstants.GEOFENCES_WIFI_SCAN_NOTI_ALWAYS, includeTestGeofences)
				.commit();
			
			// Defaults to 0 on first run, so any non-zero server version counts as new.
			int geofence_version = sharedPref.getInt(GeofenceConstants.GEOFENCES_VERSION, 0);

			// Build Geofence List
			ArrayList<Geofences> geofenceResponse = response.getGeofences();
			mGeofenceList.clear();
			long exp;
			for(Geofences x:geofenceResponse) {
				
				Date date = new Date();
				
				Timestamp tsTemp = new Timestamp(date.getTime());
				final long now = tsTemp.getTime();
		
				// End dates are in seconds. Example: end 1,000,000 s gives 1,000,000,000 ms; at
				// now = 999,400,000 ms, exp = 600,000 ms (10 minutes).
				if(now > (x.getEnddate()*1000L)) {
					// expired
					exp = 0;
				} else {
					// Started or not, the expiration counts from now, so the fence ends at its end date
					exp = (x.getEnddate()*1000L) - now;
				}
				
				mGeofenceList.add(new Geofence.Builder()
					.setRequestId(x.getName())
					.setCircularRegion(Double.parseDouble(x.getLat()),
							Double.parseDouble(x.getLng()),
							x.getRadius())
					.setExpirationDuration(exp)
					.setTransitionTypes(
							Geofence.GEOFENCE_TRANSITION_ENTER | 
							Geofence.GEOFENCE_TRANSITION_EXIT |
							Geofence.GEOFENCE_TRANSITION_DWELL)
					.setLoiteringDelay(x.getDwelltime())
					.build());
			}
			
			// Both branches re-register. Only a new version persists the response JSON and version
			// number.
			if( geofence_version != response.getVersion()) {
				if( includeTestGeofences )
					Log.d(TAG, "new Geofence version");
				// store the new response and register the geofences again
				Gson gson = new Gson();
				String json = gson.toJson(response);
				sharedPref.edit().putString(GeofenceConstants.GEOFENCES_RESPONSE, json)
						.putInt(GeofenceConstants.GEOFENCES_VERSION, response.getVersion())
						.commit();
				restartDartGeofence();
			}
			else {
				if( includeTestGeofences )
					Log.d(TAG, "the same Geofence version");
				restartDartGeofence();
			}
			// Sent once registration is requested; success or failure arrives later in onResult.
			notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,"DartGeofence has been started. Waiting for the event...");
			mContext.sendBroadcast(notiIntent);
		}
		
		if( includeTestGeofences )
			showCurrentGeofenceList();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//  Google Play Service Geofence handling APIs 
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(mContext)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API)
			.build();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "Geofence : success");
		addGeofences();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "Geofence : suspend");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Geofence : fail");
	}
	
	private void addGeofences() {

		// The Wi-Fi scan alarm is stopped whenever geofences are (re)added.
		ControlWifiScan.stopWifiScan(mContext);
		
		// Add geofence to Google Play Geofence
		try {
			LocationServices.GeofencingApi.addGeofences(
					mGoogleApiClient, getGeofencingRequest(), getGeofencePendingIntent()
					).setResultCallback(this);
		} catch (SecurityException securityException) {
			logSecurityException(securityException);
		}
	}

	private void removeGeofences() {
		try {
			LocationServices.GeofencingApi.removeGeofences(
					mGoogleApiClient, getGeofencePendingIntent()
					).setResultCallback(this);
		} catch (SecurityException securityException) {
			logSecurityException(securityException);
		}			
	}
	
	private GeofencingRequest getGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a GEOFENCE_TRANSITION_ENTER notification 
		// when the geofence is added and if the device is already inside that geofence.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);

		// Add the geofences to be monitored by geofencing service.
		builder.addGeofences(mGeofenceList);

		// Return a GeofencingRequest.
		return builder.build();
	}

	/**
	 * Logs a SecurityException thrown when the location permission is missing.
	 */
	private void logSecurityException(SecurityException securityException) {
		Log.e(TAG, "Invalid location permission. " +
				"You need to use ACCESS_FINE_LOCATION with geofences", securityException);
	}

	/**
	 * Gets a PendingIntent to send with the request to add or remove Geofences. 
	 */
	private PendingIntent getGeofencePendingIntent() {
		// Nothing shown ever assigns this field, so a PendingIntent is built on every call. Same
		// request code 0 and same Intent yield a matching PendingIntent each time. That match lets
		// removeGeofences find what addGeofences registered.
		if (mGeofencePendingIntent != null)
			return mGeofencePendingIntent;

		Intent intent = new Intent(mContext, GeofenceTransitionsIntentService.class);
		return PendingIntent.getService(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * A callback to find out if the registration/deregistration was successful.
	 */
	@Override
	public void onResult(Status status) {
		// Failures are only logged; nothing is retried.
		if( !status.isSuccess()) {
			String errorMessage = GeofenceErrorMessages.getErrorString(mContext, status.getStatusCode());
			Log.e(TAG, errorMessage);
		}
	}
}
