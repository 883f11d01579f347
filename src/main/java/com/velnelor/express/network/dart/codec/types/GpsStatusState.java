/*
 * Names GPS status states with int codes equal to their ordinals; fromString matches names
 * ignoring case and fromOrdinal looks up by index, both falling back to UNKNOWN, while toString
 * returns the constant's name.
 */
package com.velnelor.express.network.dart.codec.types;

public enum GpsStatusState {

	UNKNOWN(0), STARTED(1), STOPPED(2), GOT_FIX(3);

	private int val;
	private static GpsStatusState[] allValues = values();

	private GpsStatusState(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}

	public static GpsStatusState fromString(String str) {

		// A null str throws NullPointerException rather than returning UNKNOWN.
		if (str.equalsIgnoreCase("STARTED")) return STARTED;
		if (str.equalsIgnoreCase("STOPPED")) return STOPPED;
		if (str.equalsIgnoreCase("GOT_FIX")) return GOT_FIX;
		return UNKNOWN;
	}

	@Override
	public String toString() {
		switch (this) {
		case UNKNOWN:
			return "UNKNOWN";
		case STARTED:
			return "STARTED";
		case STOPPED:
			return "STOPPED";
		case GOT_FIX:
			return "GOT_FIX";
		default:
			return "UNKNOWN";
		}
	}

	public static GpsStatusState fromOrdinal(int n) {
		GpsStatusState result;
		try {
			result = allValues[n];
		} catch (ArrayIndexOutOfBoundsException e) {
			result = UNKNOWN;
		}
		return result;
	}
}
