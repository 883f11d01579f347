/*
 * Holds the shared names and timings: intent action and extra names for the status broadcast, the
 * preference file name and keys, alarm periods, and a map of built-in circular geofences.
 * Preference keys are all prefixed with PACKAGE_NAME. A value written under a key in one class is
 * read under the same key elsewhere, so changing a string makes earlier stored data unreachable.
 */
package com.velnelor.express.network.dartgeofencinglib;

import com.google.android.gms.maps.model.LatLng;
import com.velnelor.express.network.dartgeofencinglib.model.GeofenceLatLngRadius;

import java.util.HashMap;

public class GeofenceConstants {
	public static final String PACKAGE_NAME = "com.google.android.gms.location.Geofence";

	public static final String ACTION_GEOFENCE_NOTIFICATION = "DartGeofenceNotification.SEND_NOTIFICATION";
	public static final String EVENT_STATUS = "NOTIFICATION_STAUTS";
	public static final String EVENT_TYPE = "NOTIFICATION_TYPE";
	public static final String EVENT_KEY = "NOTIFICATION_MSG";
	public static final String EVENT_TEXT = "NOTIFICATION_TEXT";
	public static final String EVENT_IMAGE_URL = "NOTIFICATION_IMAGE_URL";
	public static final String EVENT_ANDROID_URL = "NOTIFICATION_ANDROID_URL";
	
	
	/**
	 * Renaming this file name loses every stored preference, including the cached response and
	 * version.
	 */
	public static final String SHARED_PREFERENCES_NAME = PACKAGE_NAME + ".SHARED_PREFERENCES_NAME";
	
	public static final String GEOFENCES_VERSION = PACKAGE_NAME + ".GEOFENCE_VERSION";
	public static final String GEOFENCES_CURRENTZONE_STATE = PACKAGE_NAME + ".GEOFENCES_CURRENTZONE_STATE";
	public static final String GEOFENCES_CURRENTZONE_NAME = PACKAGE_NAME + ".GEOFENCES_CURRENTZONE_NAME";
	public static final String GEOFENCES_CURRENTZONE_FIRSTENTRY = PACKAGE_NAME + ".GEOFENCES_CURRENTZONE_FIRSTENTRY";
	public static final String GEOFENCES_RESPONSE = PACKAGE_NAME + ".GEOFENCES_RESPONSE";
	public static final String GEOFENCES_WIFI_ZONE = PACKAGE_NAME + ".WIFI_ZONE"; 
	public static final String GEOFENCES_WIFI_SCAN_INTERVAL = PACKAGE_NAME + ".GEOFENCES_WIFI_SCAN_INTERVAL";
	/**
	 * The stored flag is the includeTestGeofences value passed to runDartGeofences.
	 */
	public static final String GEOFENCES_WIFI_SCAN_NOTI_ALWAYS = PACKAGE_NAME + ".GEOFENCES_WIFI_SCAN_DEBUG";
	public static final String GEOFENCES_LOG_SERVER_URL = PACKAGE_NAME + ".GEOFENCES_LOG_SERVER_URL";

	public static final String GEOFENCES_APP_VERSION = PACKAGE_NAME + ".GEOFENCES_APP_VERSION";
	public static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";
    
	// Used to set an expiration time for a geofence. After this amount of time Google Play Location Services will stop tracking the
    // geofence. Remember to unregister a geofence when you're finished with it. Otherwise, your app will use up battery. To continue 
	// monitoring a geofence indefinitely, set the expiration time to Geofence.NEVER_EXPIRE.
	public static final long GEOFENCE_EXPIRATION_IN_HOURS = 12 * 100;

	/**
	 * The hours field is long, so the product is computed in long: 1200 * 60 * 60 * 1000 =
	 * 4,320,000,000 ms, which would overflow int.
	 */
	public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS
			* 60 * 60 * 1000;
	
	/**
	 * Delay before the first Wi-Fi scan broadcast; later ones follow the interval passed to
	 * startWifiScan.
	 */
	public static final long GEOFENCE_ALARM_PERIOD = 10 * 1000;  // 10 seconds
	/**
	 * Delay before the rerun alarm fires after the geofence fetch returned no response.
	 */
	public static final long GEOFENCE_RERUN_PERIOD = 10 * 60 * 1000;  // 10 minutes

	//
	// Hard Coded Geofences. 
	// these geofences will be used when the app is started in the effect area
	//
	public static final HashMap<String, GeofenceLatLngRadius> GEOFENCES = new HashMap<String, GeofenceLatLngRadius>();
	static {
		// Filled once when the class loads. Each entry maps a name to a centre, a radius in metres
		// and a loitering delay in ms, which addToGeofenceList passes to setLoiteringDelay. The
		// first entry waits 30000 ms (30 s) and the rest 300000 ms (5 min).
		double lat;
		double lng;
		int radius;
		
		lat = -33.7732892;
		lng = 151.0855928;
		radius = 500;
		GEOFENCES.put("ALDERHOME", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 30000));		

		lat = -33.7337253;
		lng = 150.9319302;
		radius = 500;
		GEOFENCES.put("GLENWOODHOME", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));		

		lat = -33.738645;
		lng = 151.1389893;
		radius = 500;
		GEOFENCES.put("BIRCHHOME", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));		

		lat = -33.8795516;
		lng = 151.162514;
		radius = 500;
		GEOFENCES.put("CEDARHOME", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));		
	
		lat = -33.776896;
		lng = 151.120425;
		radius = 200;
		GEOFENCES.put("MACQUARIECENTRE", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));		
	
		lat = -33.892077;
		lng = 151.250753;
		radius = 160;
		GEOFENCES.put("BONDI", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));
		
		lat = -33.797516;
		lng = 151.183934;
		radius = 200;
		GEOFENCES.put("CHATSWOOD", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));
	
		lat = -33.817734;
		lng = 151.002148;
		radius = 200;
		GEOFENCES.put("PARRAMATTA", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));
		
		lat = -33.700658;
		lng = 151.105013;
		radius = 500;
		GEOFENCES.put("ELMHOME", new GeofenceLatLngRadius(new LatLng(lat, lng), radius, 300000));
	}
}
