/*
 * Names location providers with int codes equal to their ordinals; fromString reads lowercase
 * labels ignoring case, toString writes them back, and fromOrdinal looks up by code, with
 * unmatched input becoming UNKNOWN.
 */
package com.velnelor.express.network.dart.codec.types;

public enum LocationProviderType {

	GPS(0), NETWORK(1), SIMULATION(2), SERVING_CELL(3), UNKNOWN(4), FUSED(5);

	private int val;
	private static LocationProviderType[] allValues = values();

	private LocationProviderType(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}

	public static LocationProviderType fromString(String str) {
		// Calling equalsIgnoreCase on the literal means a null str returns UNKNOWN instead of
		// throwing.
		if ("gps".equalsIgnoreCase(str)) return GPS;
		if ("network".equalsIgnoreCase(str)) return NETWORK;
		if ("simulation".equalsIgnoreCase(str)) return SIMULATION;
		if ("serving cell".equalsIgnoreCase(str)) return SERVING_CELL;
		if ("fused".equalsIgnoreCase(str)) return FUSED;
		return UNKNOWN;
	}

	@Override
	public String toString() {
		switch (this) {
		case GPS:
			// GPS prints in capitals, unlike the rest, but fromString still reads it back because
			// case is ignored.
			return "GPS";
		case NETWORK:
			return "network";
		case SERVING_CELL:
			return "serving cell";
		case UNKNOWN:
			return "unknown";
		case FUSED:
			return "fused";
		case SIMULATION:
			return "simulation";
		default:
			return "unknown";
		}
	}

	public static LocationProviderType fromOrdinal(int n) {
		LocationProviderType result;

		try {
			result = (allValues[n]);
		} catch (ArrayIndexOutOfBoundsException e) {
			result = UNKNOWN;
		}

		return result;
	}
}
