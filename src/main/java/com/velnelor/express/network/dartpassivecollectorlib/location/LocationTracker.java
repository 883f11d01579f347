/*
 * Collects device positions from the GPS, network and passive providers, filters out repeat fixes
 * and records accepted ones. Each provider's LocationListener forwards callbacks to shared
 * handlers, and onLocationChangedHandler decides whether a fix replaces lastLocation, logs it
 * through Logger and passes it to the registered LocationTrackerListener. requestLocationUpdates
 * registers the listeners, and stopListening removes them and nulls them, so each restart path
 * calls stopListening first and then requestLocationUpdates. The useNetwork, useGps and gpsLevel
 * fields carry the current settings between these restarts, and a GPS status listener logs
 * satellite counts shortly after each accepted fix.
 */
package com.velnelor.express.network.dartpassivecollectorlib.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.velnelor.express.network.dart.codec.types.GpsStatusState;
import com.velnelor.express.network.dart.codec.types.LocationProviderType;
import com.velnelor.express.network.dartpassivecollectorlib.log.Logger;
import com.velnelor.express.network.dartpassivecollectorlib.main.Config;
import com.velnelor.express.network.dartpassivecollectorlib.main.Permissions;
import com.velnelor.express.network.dartpassivecollectorlib.radio.Utils;

import java.util.Date;
import java.util.Iterator;

/**
 * Tracks Locations from Network, GPS and Passive providers and saves it for future use. Also logs the position, with some heuristics to avoid bogus locations. GPS can be turned on/off at will.
 */
public class LocationTracker {
	/**
	 * Minimum time and distance between GPS updates at GPS_LOW: 15 * 60 * 1000 = 900000 ms and
	 * 2000 m, passed straight to LocationManager.requestLocationUpdates.
	 */
	private final static long LOW_GPS_MINTIME = 15 * 60 * 1000;
	private final static float LOW_GPS_MINDIST = 2000;

	/**
	 * GPS_MEDIUM uses 3 * 60 * 1000 = 180000 ms and 200 m.
	 */
	private final static long MEDIUM_GPS_MINTIME = 3 * 60 * 1000;
	private final static float MEDIUM_GPS_MINDIST = 200;

	/**
	 * 0.5 * 60 * 1000 evaluates as a double to 30000.0, and the cast gives 30000 ms; it is paired
	 * with 50 m.
	 */
	private final static long HIGH_GPS_MINTIME = (long) (0.5 * 60 * 1000);
	private final static float HIGH_GPS_MINDIST = 50;

	/**
	 * Most recent accepted fix and the baseline that onLocationChangedHandler compares new fixes
	 * against; it is null until the first fix and is reset by startListening.
	 */
	private Location lastLocation;
	/**
	 * Last accepted fix whose provider is GPS, read by getLastPassiveGpsTime.
	 */
	private Location lastGpsLocation;
	/**
	 * elapsedRealtime when lastLocation was last set; the GPS status listener compares against it,
	 * so wall-clock changes do not affect that check.
	 */
	private long lastLocationMillis;
	
	/**
	 * Set by any accepted fix and cleared only by clearAll.
	 */
	private boolean onLocationChangedCalled;
	/**
	 * Set by the provider-disabled and out-of-service callbacks and cleared when read by
	 * isLocationTemporarilyUnavailable; the reason string is never cleared.
	 */
	private boolean locationTemporarilyUnavailable;
	private String locationTemporariliyUnavailableReason;
	
	private GpsLevel gpsLevel;
	/**
	 * Current settings reused by every restart; startGps and stopGps update useGps and gpsLevel
	 * after re-requesting, and a passive GPS fix sets useNetwork to false.
	 */
	private boolean useNetwork = false;
	private boolean useGps = false;
	/**
	 * Becomes true on the first accepted fix and is not reset anywhere in this class.
	 */
	private boolean locationAvailable = false;

	/**
	 * A Handler created with no arguments binds to the constructing thread's Looper, so the
	 * tracker must be built on a thread that has one.
	 */
	private Handler fakeLocationHandler = new Handler();
	/**
	 * Builds a fix at fixed coordinates with 20 m accuracy and feeds it through the normal
	 * acceptance path, so it is filtered like any real fix.
	 */
	private Runnable fakeLocationRunnable = new Runnable() {
		public void run() {
			Log.i("FAKE", "Fake Location!");

			Location loc = new Location("POINT_LOCATION");
			loc.setLatitude(-33.784);
			loc.setLongitude(151.121);
			loc.setAccuracy(20);

			LocationTracker.this.onLocationChangedHandler(loc);
		}
	};

	/**
	 * GPS update rate that requestLocationUpdates maps to a minimum time and distance; val is the
	 * integer form read back by fromInteger.
	 */
	public enum GpsLevel {
		GPS_LOW(1), GPS_MEDIUM(2), GPS_HIGH(3);

		private int val;

		private GpsLevel(int val) {
			this.val = val;
		}

		public int getVal() {
			return val;
		}

		/**
		 * Maps 1 to 3 back to a level, and any other value gives null; a null level with GPS
		 * enabled makes the switch in requestLocationUpdates throw, and its catch logs this before
		 * network and passive updates are requested.
		 */
		public static GpsLevel fromInteger(int x) {
			switch (x) {
			case 1:
				return GPS_LOW;
			case 2:
				return GPS_MEDIUM;
			case 3:
				return GPS_HIGH;
			}
			return null;
		}
	}

	private Logger logger;
	private Context ctx;
	private LocationManager locationManager;
	private LocationListener gpsLocationManagerListener;
	private LocationListener networkLocationManagerListener;
	private LocationListener passiveLocationManagerListener;
	private GpsStatusListener gpsStatusListener;
	private LocationTrackerListener locationTrackerListener;

	/**
	 * Used only by rebootLocationProviders to defer restarts.
	 */
	private Handler handler = new Handler();

	/**
	 * Creates all four listeners up front; stopListening nulls them and requestLocationUpdates
	 * makes fresh ones. No updates are requested until startListening or startGps runs.
	 */
	public LocationTracker(Context ctx, Logger logger) {
		this.ctx = ctx;
		this.logger = logger;
		this.lastLocation = null;
		clearAll();

		locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		gpsLocationManagerListener = new GpsLocationListener();
		networkLocationManagerListener = new NetworkLocationListener();
		passiveLocationManagerListener = new PassiveLocationListener();
		gpsStatusListener = new GpsStatusListener();
	}
	
	public void setListener(LocationTrackerListener locationTrackerListener) {
		this.locationTrackerListener = locationTrackerListener;
	}

	/**
	 * Turns on location listeners (network and passive plus GPS if running)
	 */
	public void startListening(boolean useNetwork, boolean useGps, GpsLevel gpsLevel) {
		// Settings are saved for later restarts, and both stored fixes are dropped so the first
		// new fix is accepted without comparison.
		this.useNetwork = useNetwork;
		this.useGps = useGps;
		this.gpsLevel = gpsLevel;

		if (useGps) {
			logger.printDebugLine("Requesting GPS fixes");
		}

		lastLocation = null;
		lastGpsLocation = null;
		requestLocationUpdates(useNetwork, useGps, gpsLevel);
	}

	/**
	 * Turns off all listeners
	 */ 
	public void stopListening() {
		// Each listener is nulled so that requestLocationUpdates creates a fresh one; the GPS
		// status listener is removed too, and requestLocationUpdates adds it again.
		locationManager.removeGpsStatusListener(gpsStatusListener);
		if (gpsLocationManagerListener != null) {
			locationManager.removeUpdates(gpsLocationManagerListener);
			gpsLocationManagerListener = null;
		}
		if (networkLocationManagerListener != null) {
			locationManager.removeUpdates(networkLocationManagerListener);
			networkLocationManagerListener = null;
		}
		if (passiveLocationManagerListener != null) {
			locationManager.removeUpdates(passiveLocationManagerListener);
			passiveLocationManagerListener = null;
		}
	}

	/**
	 * True once any fix has been accepted since the last clearAll.
	 */
	public boolean gotLocationResults() {
		return this.onLocationChangedCalled;
	}

	/**
	 * Returns the last GPS fix time only while GPS is not being requested here, so such a fix
	 * arrived passively; otherwise null.
	 */
	public Long getLastPassiveGpsTime() {
		if (!useGps && lastGpsLocation != null) {
			return lastGpsLocation.getTime();
		}
		return null;
	}

	public void clearAll() {
		this.onLocationChangedCalled = false;
	}

	/**
	 * Restarts all providers with the stored settings. Posting to the handler defers the work
	 * instead of running it inside the location callback that calls this.
	 */
	public void rebootLocationProviders() {
		handler.post(new Runnable() {
			public void run() {
				if (locationManager != null) {
					stopListening();
					requestLocationUpdates(useNetwork, useGps, gpsLevel);
				}
			}
		});
	}

	/**
	 * Side effect: a fresh fix is pushed through onLocationChangedHandler before true is returned.
	 * Age is wall-clock now minus the fix time, so a fix from 4 min ago gives 240000 < 300000 and
	 * is used, while one from 6 min ago is not.
	 */
	private boolean lastKnownGpsLocationValid() {
		if (locationManager != null && Permissions.hasLocationPermission(ctx)) {
			Location lastGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			/**
			 * Use the last known GPS location only if it is less than 5min old
			 */
			if (lastGPS != null) {
				Date lastGpsTime = new Date(lastGPS.getTime());
				Date currTime = new Date();

				// If last location was less than 5min ago
				if (currTime.getTime() - lastGpsTime.getTime() < 5 * 60 * 1000) {
					logger.printDebugLine("Got GPS Provider last location. Last Time: "
							+ lastGPS.getTime());
					onLocationChangedHandler(lastGPS);
						return true;
					}
				}
			}
		return false;
	}

	/**
	 * Same five-minute test for the network provider's cached fix, which is also fed to
	 * onLocationChangedHandler when fresh.
	 */
	private boolean lastKnownNetworkLocationValid() {
		if (locationManager != null && Permissions.hasLocationPermission(ctx)) {
			Location lastNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			/**
			 * Use the last known Network location only if it is less than 5min old
			 */
			if (lastNetwork != null) {
				Date lastTime = new Date(lastNetwork.getTime());
				Date currTime = new Date();

				// If last location was less than 5min ago
				if (currTime.getTime() - lastTime.getTime() < 5 * 60 * 1000) {
					logger.printDebugLine("Got Network Provider last location. Last Time: "
							+ lastNetwork.getTime());
					onLocationChangedHandler(lastNetwork);
					return true;
				}
			}
		}
		return false;
	}

	private void requestLocationUpdates(boolean useNetwork, boolean useGps, GpsLevel gpsLevel) {
		boolean requestNetworkLocations = useNetwork;
		// Because && short-circuits, the network cache is read only when no fresh cached GPS fix
		// exists; network updates are skipped only when the cached network fix is fresh and the
		// GPS one is not.
		if (!lastKnownGpsLocationValid() && lastKnownNetworkLocationValid()) {
			logger.printDebugLine("Already have a location - not requesting anymore network locations");
			requestNetworkLocations = false;
		}
		
		// Without permission nothing is registered and nothing is logged.
		if (Permissions.hasLocationPermission(ctx)) {
			// request updates from the location providers
			try {
				if (locationManager != null) {
					// stopListening nulls the listeners, so each one is recreated here before use.
					if (gpsLocationManagerListener == null) {
						gpsLocationManagerListener = new GpsLocationListener();
					}
					// Request GPS updates at the rate and distance of the chosen level
					if (useGps) {
						// GPS_HIGH has no break, so it falls into default, which only breaks.
						switch (gpsLevel) {
						case GPS_LOW:
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, LOW_GPS_MINTIME,
									LOW_GPS_MINDIST, gpsLocationManagerListener);
							break;
						case GPS_MEDIUM:
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, MEDIUM_GPS_MINTIME,
									MEDIUM_GPS_MINDIST, gpsLocationManagerListener);
							break;
						case GPS_HIGH:
							locationManager.requestLocationUpdates(
									LocationManager.GPS_PROVIDER, HIGH_GPS_MINTIME,
									HIGH_GPS_MINDIST, gpsLocationManagerListener);
						default:
							break;
						}

						logger.printDebugLine("Requesting GPS locations");
					}
					if (requestNetworkLocations) {
						logger.printDebugLine("Requesting Network locations");

						if (networkLocationManagerListener == null) {
							this.networkLocationManagerListener = new NetworkLocationListener();
						}
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 0,
								networkLocationManagerListener);
					}
					// The passive provider is always registered with zero time and distance, so it
					// also receives fixes that other apps requested.
					if (passiveLocationManagerListener == null) {
						this.passiveLocationManagerListener = new PassiveLocationListener();
					}
					locationManager.requestLocationUpdates(
							LocationManager.PASSIVE_PROVIDER, 0, 0,
							passiveLocationManagerListener);

					// Added again on every call, matching its removal in stopListening.
					locationManager.addGpsStatusListener(gpsStatusListener);
				}
			} catch (Exception e) {
				if (logger != null) {
					logger.printDebugLine("Error: cannot request location updates: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Restarts only if GPS is off or the level differs. Network updates are requested here
	 * whatever useNetwork holds, and the fields are updated only after the request.
	 */
	public void startGps(GpsLevel gpsLevel) {
		if (!useGps || this.gpsLevel != gpsLevel) {
			Log.i(Config.DART_LOG_TAG, "Starting GPS. Level: " + gpsLevel);
			stopListening();
			requestLocationUpdates(true, true, gpsLevel);
			useGps = true;
			this.gpsLevel = gpsLevel;
		}
	}

	/**
	 * Re-requests with GPS off and network on, and resets the level to GPS_LOW for a later start.
	 */
	public void stopGps() {
		if (useGps) {
			Log.i(Config.DART_LOG_TAG, "Stopping GPS");
			stopListening();
			requestLocationUpdates(true, false, GpsLevel.GPS_LOW);
			useGps = false;
			gpsLevel = GpsLevel.GPS_LOW;
		}
	}

	public boolean isGpsActive() {
		return useGps;
	}

	/**
	 * When GPS is on, this removes every listener, not just the GPS one; with GPS off, all
	 * listeners keep running.
	 */
	public void onPause() {
		if (useGps) {
			logger.printDebugLine("LocationTracker onPause called - removing GPS updates");
			stopListening();
		}
	}

	/**
	 * Re-registers only when GPS is on, mirroring onPause.
	 */
	public void onResume() {
		if (useGps) {
			logger.printDebugLine("LocationTracker onResume called - requesting GPS updates");
			requestLocationUpdates(useNetwork, useGps, gpsLevel);
		}
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Logs lastLocation with accuracy, altitude and speed truncated to int; a provider name that
	 * LocationProviderType maps to UNKNOWN also gets an extra debug line.
	 */
	public void printLastLocation() {
		if (lastLocation != null) {
			LocationProviderType prov = LocationProviderType
					.fromString(lastLocation.getProvider());

			if (prov == LocationProviderType.UNKNOWN) {
				logger.printDebugLine("Unknown LocationProvider: " + lastLocation.getProvider());
			}

			logger.printLocationLine(lastLocation.getLatitude(), lastLocation.getLongitude(), 
					(int) lastLocation.getAccuracy(), (int) lastLocation.getAltitude(), 
					(int) lastLocation.getSpeed(), lastLocation.getBearing(), prov);
		}
	}
	
	/**
	 * Read-and-clear: returns true at most once for each disable or out-of-service event.
	 */
	public boolean isLocationTemporarilyUnavailable() {
		boolean val = locationTemporarilyUnavailable;
		locationTemporarilyUnavailable = false;
		return val;
	}
	
	public String getLocationTemporarilyUnavailableReason() {
		return locationTemporariliyUnavailableReason;
	}

	/**
	 * Posts one fake fix after 3000 ms; each call posts another.
	 */
	public void fakeLocation() {
		this.fakeLocationHandler.postDelayed(fakeLocationRunnable, 3000);
	}

	public boolean isLocationAvailable() {
		return locationAvailable;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// PRIVATE CALLBACK HANDLERS
	// ////////////////////////////////////////////////////////////////////////////
	private void onLocationChangedHandler(Location location) {
		// A fix is accepted unless it matches lastLocation on position, accuracy and time all
		// together.
		if (location != null) {
			boolean similarLoc = false; // whether this location's position is similar (heuristic) to the last one
			boolean similarAccuracy = false; // whether this location's accuracy is not more than twice as good as the last one (heuristic)
			boolean similarTime = false; // whether this location's timestamp is fairly similar (heuristic) to to the last one
			boolean gotPassiveGps = false;
			
			try {
				if (lastLocation != null) {
					// Positions are compared by Utils.similarLocation with a tolerance of 0.0001.
					similarLoc = Utils.similarLocation(location.getLatitude(), location.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude(), 0.0001);

					// Accuracy is a radius, so smaller is better. With a last accuracy of 40 m, a
					// new 20 m fix gives 20 > 20 false and counts as a real improvement, while a
					// 25 m fix counts as similar.
					if (location.getAccuracy() > (lastLocation.getAccuracy() / 2)) {
						similarAccuracy = true;
					} else {
						similarAccuracy = false;
					}
					
					// A fix older than lastLocation gives a negative difference, so it also counts
					// as similar in time.
					if ((location.getTime() - lastLocation.getTime()) < Config.MIN_TIME_BETWEEN_SAME_LOCATION_FIXES) {
						similarTime = true;
					} else {
						similarTime = false;
					}
				}

				if ((lastLocation == null) || (!similarLoc) || (!similarAccuracy) || (!similarTime)) {
					lastLocation = location;
				    // Stamped with elapsedRealtime rather than the fix time, because the GPS
				    // status listener measures against elapsedRealtime.
				    lastLocationMillis = SystemClock.elapsedRealtime();
					// if we are getting passive GPS location while network provider is on, turn it off
					if (location.getProvider() != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
						lastGpsLocation = location;
						// A GPS fix counts as passive only when GPS was not requested here.
						gotPassiveGps = !useGps;
					}
					printLastLocation();
					
					onLocationChangedCalled = true;
					
					// Network updates are dropped for later restarts, and the providers are
					// restarted through the handler.
					if (gotPassiveGps) {
						useNetwork = false;
						rebootLocationProviders();
					}
					
					if (!locationAvailable) {
						locationAvailable = true;
					}
					// The listener receives only accepted fixes.
					if (locationTrackerListener != null) {
						locationTrackerListener.onLocation(location);
					}
				}
			} catch (Exception e) {
				Log.i(Config.DART_LOG_TAG, "Exception thrown in onLocationChanged:", e);
				logger.printDebugLine("Exception thrown in onLocationChanged:" + e.getMessage());
			}
		}
	}

	/**
	 * Marks location as unavailable with a fixed reason string, whichever provider was disabled.
	 */
	private void onProviderDisabledHandler(String provider) {
		logger.printDebugLine("LocationTracker onProviderDisabled called. Provider: " + provider);
		locationTemporarilyUnavailable = true;
		locationTemporariliyUnavailableReason = "GPS Provider disabled";
	}

	/**
	 * Re-registers all providers with the stored settings.
	 */
	private void onProviderEnabledHandler(String provider) {
		logger.printDebugLine("LocationTracker onProviderEnabled called. Provider: " + provider);
		stopListening();
		requestLocationUpdates(useNetwork, useGps, gpsLevel);

	}

	/**
	 * Only OUT_OF_SERVICE acts: it flags unavailability and restarts all providers; other statuses
	 * are ignored.
	 */
	private void onStatusChangedHandler(String provider, int status,
			Bundle extras) {
		boolean rebootGps = false;
		if (status == LocationProvider.OUT_OF_SERVICE) {
			logger.printDebugLine("LocationTracker onStatusChanged called. Provider: "
							+ provider + " Status: OUT_OF_SERVICE");
			locationTemporarilyUnavailable = true;
			locationTemporariliyUnavailableReason = "GPS Out of Service";
			rebootGps = true;
		}
		if (rebootGps) {
			stopListening();
			requestLocationUpdates(useNetwork, useGps, gpsLevel);
		}
	}
	
	/**
	 * The three listener classes forward identically to the shared handlers, and each registration
	 * uses its own instance.
	 */
	private class PassiveLocationListener implements LocationListener {
		
		public void onLocationChanged(Location location) {
			LocationTracker.this.onLocationChangedHandler(location);
		}

		
		public void onProviderDisabled(String provider) {
			LocationTracker.this.onProviderDisabledHandler(provider);
		}

		
		public void onProviderEnabled(String provider) {
			LocationTracker.this.onProviderEnabledHandler(provider);
		}

		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LocationTracker.this.onStatusChangedHandler(provider, status,
					extras);
		}
	}

	private class NetworkLocationListener implements LocationListener {
		
		public void onLocationChanged(Location location) {
			LocationTracker.this.onLocationChangedHandler(location);
		}

		
		public void onProviderDisabled(String provider) {
			LocationTracker.this.onProviderDisabledHandler(provider);
		}

		
		public void onProviderEnabled(String provider) {
			LocationTracker.this.onProviderEnabledHandler(provider);
		}

		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LocationTracker.this.onStatusChangedHandler(provider, status,
					extras);
		}
	}

	private class GpsLocationListener implements LocationListener {
		
		public void onLocationChanged(Location location) {
			LocationTracker.this.onLocationChangedHandler(location);
		}

		
		public void onProviderDisabled(String provider) {
			LocationTracker.this.onProviderDisabledHandler(provider);
		}

		
		public void onProviderEnabled(String provider) {
			LocationTracker.this.onProviderEnabledHandler(provider);
		}

		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LocationTracker.this.onStatusChangedHandler(provider, status,
					extras);
		}
	}

	/**
	 * Logs GPS start and stop, and at most one GOT_FIX line with satellite counts for each
	 * accepted fix.
	 */
	private class GpsStatusListener implements GpsStatus.Listener {
	    private long lastLocationFlag = 0;
		
		
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				LocationTracker.this.logger.printGpsStatusLine(GpsStatusState.STARTED, 0, 0);
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				LocationTracker.this.logger.printGpsStatusLine(GpsStatusState.STOPPED, 0, 0);
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (LocationTracker.this.lastLocation != null) {
					// A satellite event within 20000 ms of the last accepted fix, from any
					// provider, is treated as belonging to that fix.
					boolean isGpsFix = (SystemClock.elapsedRealtime() - lastLocationMillis) < 20000;
					if (isGpsFix) {
						// lastLocationFlag holds the time of the last location already reported.
						// If it is the same as the one of the current location, we ignore it.
						if (lastLocationFlag != lastLocationMillis) {
							lastLocationFlag = lastLocationMillis;
							
							int satellitesInFix = 0;
							int satellites = 0;
							// Passing null makes getGpsStatus return a new GpsStatus; every listed
							// satellite counts toward the total, and those with usedInFix count
							// toward the fix count.
							GpsStatus status = LocationTracker.this.locationManager.getGpsStatus(null);
							Iterable<GpsSatellite> satellitesIter = status.getSatellites();
							Iterator<GpsSatellite> iter =  satellitesIter.iterator(); 
							while (iter.hasNext()) {
								GpsSatellite sat = iter.next();
								satellites++;
								if (sat.usedInFix()) {
									satellitesInFix++;
								}
							}

							LocationTracker.this.logger.printGpsStatusLine(GpsStatusState.GOT_FIX, satellitesInFix, satellites);
						}
					}
				}
				break;
			}
		}
	}
	
}
