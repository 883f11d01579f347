// Stand-in for Google Play services (not served here): watches the platform's location
// providers and sends ENTER, DWELL and EXIT through each fence's PendingIntent, with the extras
// that GeofencingEvent.fromIntent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class GeofenceMonitor implements GeofencingApi, LocationListener {

	private static final int GEOFENCE_LIMIT = 100;

	private static final class Watched {
		final Geofence fence;
		final PendingIntent pendingIntent;
		final long expiresAt;
		boolean inside;
		long enteredAt;

		Watched(Geofence fence, PendingIntent pendingIntent) {
			this.fence = fence;
			this.pendingIntent = pendingIntent;
			this.expiresAt = fence.expirationDuration < 0 ? Long.MAX_VALUE
					: SystemClock.elapsedRealtime() + fence.expirationDuration;
		}
	}

	private final List<Watched> mWatched = new ArrayList<Watched>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;
	private LocationManager mLocationManager;

	@Override
	public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
			PendingIntent pendingIntent) {
		if (mWatched.size() + request.geofences.size() > GEOFENCE_LIMIT) {
			return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
		}
		mContext = client.getContext().getApplicationContext();
		List<Watched> added = new ArrayList<Watched>();
		for (Geofence fence : request.geofences) {
			removeFence(fence.getRequestId());
			Watched watched = new Watched(fence, pendingIntent);
			mWatched.add(watched);
			added.add(watched);
		}
		startListening();
		Location last = lastKnownLocation();
		if (last != null) {
			for (Watched watched : added) {
				// Only the ENTER initial trigger is read; unlike the library, EXIT is never sent
				// for a device already outside a new fence.
				check(watched, last, (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0);
			}
		}
		return new PendingResult<Status>(new Status(0));
	}

	@Override
	public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
		for (Iterator<Watched> it = mWatched.iterator(); it.hasNext();) {
			if (it.next().pendingIntent.equals(pendingIntent)) {
				it.remove();
			}
		}
		if (mWatched.isEmpty() && mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
		return new PendingResult<Status>(new Status(0));
	}

	private void removeFence(String requestId) {
		for (Iterator<Watched> it = mWatched.iterator(); it.hasNext();) {
			if (it.next().fence.getRequestId().equals(requestId)) {
				it.remove();
			}
		}
	}

	private void startListening() {
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : mLocationManager.getAllProviders()) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.e("GeofenceMonitor", "No location permission", e);
		}
	}

	private Location lastKnownLocation() {
		Location newest = null;
		try {
			for (String provider : mLocationManager.getAllProviders()) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			Log.e("GeofenceMonitor", "No location permission", e);
		}
		return newest;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		for (Watched watched : new ArrayList<Watched>(mWatched)) {
			check(watched, location, true);
		}
	}

	private void check(final Watched watched, Location location, boolean announceEnter) {
		// An expired fence is dropped only when a location is checked against it, and counts
		// toward the limit until then; the library removes it when it expires.
		if (SystemClock.elapsedRealtime() > watched.expiresAt) {
			mWatched.remove(watched);
			return;
		}
		float[] distance = new float[1];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), watched.fence.latitude,
				watched.fence.longitude, distance);
		boolean inside = distance[0] <= watched.fence.radius;
		if (inside && !watched.inside) {
			watched.inside = true;
			final long enteredAt = SystemClock.elapsedRealtime();
			watched.enteredAt = enteredAt;
			if (announceEnter) {
				send(watched, Geofence.GEOFENCE_TRANSITION_ENTER);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (GeofenceMonitor.this) {
						if (mWatched.contains(watched) && watched.inside && watched.enteredAt == enteredAt) {
							send(watched, Geofence.GEOFENCE_TRANSITION_DWELL);
						}
					}
				}
			}, watched.fence.loiteringDelay);
		} else if (!inside && watched.inside) {
			watched.inside = false;
			send(watched, Geofence.GEOFENCE_TRANSITION_EXIT);
		}
	}

	private void send(Watched watched, int transition) {
		if ((watched.fence.transitionTypes & transition) == 0) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(watched.fence.getRequestId());
		Intent fillIn = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
				.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids);
		try {
			watched.pendingIntent.send(mContext, 0, fillIn);
		} catch (PendingIntent.CanceledException e) {
			mWatched.remove(watched);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
