// Stand-in for Google Play services (not served here): the fences to add and which transitions fire at once for a device already inside.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

	public static final int INITIAL_TRIGGER_ENTER = 1;
	public static final int INITIAL_TRIGGER_EXIT = 2;
	public static final int INITIAL_TRIGGER_DWELL = 4;

	final List<Geofence> geofences;
	final int initialTrigger;

	private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
		this.geofences = geofences;
		this.initialTrigger = initialTrigger;
	}

	public static final class Builder {
		private final List<Geofence> mGeofences = new ArrayList<Geofence>();
		private int mInitialTrigger = INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_DWELL;

		public Builder setInitialTrigger(int initialTrigger) {
			mInitialTrigger = initialTrigger;
			return this;
		}

		public Builder addGeofences(List<Geofence> geofences) {
			mGeofences.addAll(geofences);
			return this;
		}

		/**
		 * An empty list is accepted; the library's build throws when no geofence was added.
		 */
		public GeofencingRequest build() {
			return new GeofencingRequest(new ArrayList<Geofence>(mGeofences), mInitialTrigger);
		}
	}
}
