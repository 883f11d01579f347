// Stand-in for Google Play services (not served here): a circular region watched for the transitions it names.
package com.google.android.gms.location;

public class Geofence {

	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final int GEOFENCE_TRANSITION_DWELL = 4;
	public static final long NEVER_EXPIRE = -1L;

	final String requestId;
	final double latitude;
	final double longitude;
	final float radius;
	final long expirationDuration;
	final int transitionTypes;
	final int loiteringDelay;

	Geofence(String requestId, double latitude, double longitude, float radius, long expirationDuration,
			int transitionTypes, int loiteringDelay) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expirationDuration = expirationDuration;
		this.transitionTypes = transitionTypes;
		this.loiteringDelay = loiteringDelay;
	}

	public String getRequestId() {
		return requestId;
	}

	public static final class Builder {
		private String mRequestId;
		private double mLatitude;
		private double mLongitude;
		private float mRadius;
		private long mExpirationDuration = NEVER_EXPIRE;
		private int mTransitionTypes;
		private int mLoiteringDelay;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			mLatitude = latitude;
			mLongitude = longitude;
			mRadius = radius;
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			mExpirationDuration = durationMillis;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			mTransitionTypes = transitionTypes;
			return this;
		}

		public Builder setLoiteringDelay(int loiteringDelayMs) {
			mLoiteringDelay = loiteringDelayMs;
			return this;
		}

		/**
		 * Nothing is checked here; the library's build throws when the request ID, region or
		 * transition types are unset.
		 */
		public Geofence build() {
			return new Geofence(mRequestId, mLatitude, mLongitude, mRadius, mExpirationDuration, mTransitionTypes,
					mLoiteringDelay);
		}
	}
}
