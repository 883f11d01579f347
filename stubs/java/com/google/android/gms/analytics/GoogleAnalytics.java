// Stand-in for Google Play services' Google Analytics (not served here): keeps the settings it is
// given and hands out trackers that write their hits to the log; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();
	private boolean mAppOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	/**
	 * Ignored here; the library dispatches stored hits at this period.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}

	public void setDryRun(boolean dryRun) {
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	boolean getAppOptOut() {
		return mAppOptOut;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public static class Logger {
		public void setLogLevel(int level) {
		}
	}
}
