// Stand-in for Splunk Mint crash reporting (not served here): notes in the log that a session
// was started; no report leaves the device.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

	private Mint() {
	}

	public static void enableDebug() {
		Log.d("Mint", "debug enabled");
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d("Mint", "session started for " + context.getPackageName());
	}
}
