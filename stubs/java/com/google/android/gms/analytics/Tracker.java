// Stand-in for Google Play services' analytics Tracker (not served here): records each hit with
// the current screen name in the log, unless the app opted out; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final GoogleAnalytics mAnalytics;
	private final String mTrackingId;
	private String mScreenName;

	Tracker(GoogleAnalytics analytics, String trackingId) {
		mAnalytics = analytics;
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		if (mAnalytics.getAppOptOut()) {
			return;
		}
		Log.d("GoogleAnalytics", mTrackingId + " " + mScreenName + " " + params);
	}
}
