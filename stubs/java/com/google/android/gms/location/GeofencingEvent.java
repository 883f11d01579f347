// Stand-in for Google Play services (not served here): reads a transition from the intent that GeofencingApi sends.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

	static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
	static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
	static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";

	private final int mErrorCode;
	private final int mTransition;
	private final List<Geofence> mGeofences;

	private GeofencingEvent(int errorCode, int transition, List<Geofence> geofences) {
		mErrorCode = errorCode;
		mTransition = transition;
		mGeofences = geofences;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		List<Geofence> geofences = new ArrayList<Geofence>();
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
		for (int i = 0; ids != null && i < ids.size(); i++) {
			// Only the request ID survives; the library's triggering fences also carry their
			// region.
			geofences.add(new Geofence.Builder().setRequestId(ids.get(i)).build());
		}
		return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getIntExtra(EXTRA_TRANSITION, -1),
				geofences);
	}

	public boolean hasError() {
		return mErrorCode != -1;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getGeofenceTransition() {
		return mTransition;
	}

	public List<Geofence> getTriggeringGeofences() {
		return mGeofences;
	}
}
