package com.velnelor.express.network.dart.codec.types;

/**
 * The radio's network type; each ordinal is TelephonyManager's NETWORK_TYPE_* code.
 */
public enum NetworkType {
	/**
	 * The declared order is the code. Inserting or reordering changes what stored values mean, so
	 * add values only at the end.
	 */
	UNKNOWN, GPRS, EDGE, UMTS, CDMA, EVDO_0, EVDO_A, ONE_X_RTT, HSDPA, HSUPA, HSPA, IDEN, EVDO_B,
	LTE, EHRPD, HSPAP, GSM, TD_SCDMA, IWLAN, LTE_CA, NR;

	/**
	 * Cached so lookups do not copy the values array on each call.
	 */
	private static NetworkType[] allValues = values();

	public byte getVal() {
		return (byte) ordinal();
	}

	/**
	 * A code outside the table gives UNKNOWN.
	 */
	public static NetworkType fromOrdinal(byte n) {
		// Negative bytes, which are codes above 127 read unsigned, give UNKNOWN.
		return n >= 0 && n < allValues.length ? allValues[n] : UNKNOWN;
	}

	/**
	 * An unrecognised name or null gives UNKNOWN.
	 */
	public static NetworkType fromString(String s) {
		try {
			return valueOf(s);
		} catch (Exception e) {
			return UNKNOWN;
		}
	}
}
