// Stand-in for Google Play services (not served here): the location API and its geofencing service.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

	public static final Api API = new Api();

	public static final GeofencingApi GeofencingApi = new GeofenceMonitor();

	private LocationServices() {
	}
}
