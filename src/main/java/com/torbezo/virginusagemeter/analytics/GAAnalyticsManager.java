package com.torbezo.virginusagemeter.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torbezo.virginusagemeter.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Class used to send vital application stats to Google analytics
 * Sending only few pages and eventGA as milestones
 *
 */
public class GAAnalyticsManager extends Application {


	/**
	 * Static state set by initializeGa; until that runs, the getters return null and the send
	 * methods fall into their catch blocks.
	 */
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;

	// The dispatch period in seconds
	private static final int GA_DISPATCH_PERIOD = 30;

	// Prevent hits from being sent to reports if true
	private static final boolean GA_IS_DRY_RUN = false;

	// GA Logger verbosity
	private static final int GA_LOG_VERBOSITY = 1;

	//The preference key to user opt out for google analytics tracking
	private static final String TRACKING_PREF_KEY = "trackingPreference";

	// SharedPreferences holds its listeners weakly, so this one is held here.
	private static SharedPreferences.OnSharedPreferenceChangeListener sTrackingListener;

	/**
	 * Code to run on application startup
	 * In any case, if tracker cannot be loaded, the main application should still work fine
	 * @param appContext The application context used to create the tracker
	 */
	public static void initializeGa(Context appContext)
	{
		// Create tracker to go to Google Analytics.
		mGa = GoogleAnalytics.getInstance(appContext);
		// The tracking id comes from string resources, so builds can point at different properties
		// without code changes.
		mTracker = mGa.newTracker(appContext.getString(R.string.tracking_id));
		mGa.setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		//Handling opt out in tracking preferences
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// The stored choice applies from startup, and later changes of the preference as they come.
		mGa.setAppOptOut(sharedPrefs.getBoolean(TRACKING_PREF_KEY, false));
		sTrackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if(key.equals(TRACKING_PREF_KEY))
				{
					// Defaults to false, so a removed or missing preference re-enables tracking.
					GoogleAnalytics.getInstance(appContext).setAppOptOut(sharedPreferences.getBoolean(key, false));
				}
			}
		};
		sharedPrefs.registerOnSharedPreferenceChangeListener(sTrackingListener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initializeGa(this);

	}


	/**
	 * get the Google Analytics tracker instance
	 * to report usage statistics
	 * @return The tracker instance
	 */
	public static Tracker getGaTracker() {
		return mTracker;
	}

	/**
	 * get the Google Analytics instance to report usage.
	 * @return The Google analytics instance
	 */
	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	/**
	 * Method used to send an eventGA hit to Google Analytics.
	 * @param category a string representing the eventGA category.
	 * @param label a string representing the eventGA label.
	 * @param action a string representing the eventGA action.
	 * @param value if not -1, a long representing the eventGA value, -1 otherwise.
	 */
	public static void sendEventGA(String category, String action, String label, long value) {

		// isValid always returns true, so a null tracker reaches the try block and the exception
		// is swallowed.
		if (isValid()) {
			try {

				// clear the screen name so the event hit is not tied to the last screen
				getGaTracker().setScreenName(null);
				
				// send the hit of type event
				getGaTracker().send(
						new HitBuilders.EventBuilder().setCategory(category)
						.setAction(action).setLabel(label).setValue(value)
						.build());
			} catch (Exception exc) {
				// Errors are dropped so analytics can never crash the app.
				exc.getStackTrace();
			}
		}
	}

	/**
	 * Method used to set the current screen and send a corresponding hit to Google Analytics.
	 * @param activityClassName string representing the name of the screen calling this method.
	 */
	public static void sendGAScreen(String activityClassName) {

		// Same guard as sendEventGA; a missing tracker ends silently in the catch block.
		if (isValid()) {
			try {

				// set screen name
				getGaTracker().setScreenName(activityClassName);

				// send hit for this screen
				getGaTracker().send(new HitBuilders.AppViewBuilder().build());
			} catch (Exception exc) {
				exc.getStackTrace();
			}
		}
	}

	/**
	 * Method used to validate the state of the Google Analytics tracker instance. <br>
	 * Currently always treats the tracker as valid.
	 * @return true
	 */
	private static boolean isValid() {
		return true;
	}
}
