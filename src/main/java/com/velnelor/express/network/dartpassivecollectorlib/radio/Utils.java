/*
 * Static helpers for the radio code that convert GSM signal strength to dBm, name network types,
 * compare coordinates within a tolerance and turn KB/s speeds into Mbps values and text.
 */
package com.velnelor.express.network.dartpassivecollectorlib.radio;

import android.telephony.TelephonyManager;

import java.text.DecimalFormat;

public class Utils {

	/**
	 * 1 KB/s equals 8/1024 Mbit/s, so 128 KB/s gives 1 Mbps.
	 */
	public final static double KBpsToMbps = 1.0 / 128.0d;

	public static int convertGsmSignalStrengthToDbm(final int gsmSigStrength) {
		final int dbmVal;

		// Strength 99 means unknown and maps to -1; otherwise 2×value−113, e.g. 20 gives -73 dBm.
		if (gsmSigStrength != 99) {
			dbmVal = (gsmSigStrength * 2) - 113;
		} else {
			dbmVal = -1;
		}

		return dbmVal;
	}

	public static String networkCodeToString(final int netStatCode) {
		String value = "UNKNOWN";

		switch (netStatCode) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			value = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			value = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			value = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			value = "EVDO revision 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			value = "EVDO revision A";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			value = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			value = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			value = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			value = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			value = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			value = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			value = "EVDO revision B";
			break;
		default:
			// Unlisted codes keep the code in the text, e.g. 42 gives "UNKNOWN:42".
			value += ":" + netStatCode;
			break;
		}
		return value;
	}

	public static boolean similarLocation(final double lat1, final double long1,
			final double lat2, final double long2, final double tol) {
		// The small padding lets a difference exactly equal to tol still count as similar under
		// the strict comparison.
		final double toleranceVal = tol + 0.00001;

		return (Math.abs(lat1 - lat2) < toleranceVal)
				&& (Math.abs(long1 - long2) < toleranceVal);
	}

	public static float convertToMbps(final int speedInKBps) {
		return (float) (speedInKBps * KBpsToMbps);
	}

	public static String convertToMbpsString(final float speedInMbps) {
		// Prints up to two decimals and drops trailing zeros, e.g. 1.5f gives "1.5" and 3.0f gives
		// "3".
		final DecimalFormat df = new DecimalFormat("#.##");
		return df.format(speedInMbps);
	}

}
