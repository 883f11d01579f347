package com.velnelor.express.network.dart.codec.util;

import com.velnelor.express.network.dart.codec.types.RatType;

/**
 * Validity rules shared by the line classes and the decoders.
 */
public final class CodecUtils {

	/** Femtocells announce themselves in this location area code range. */
	public static final int FEMTO_LAC_MIN = 0xFF00;
	/**
	 * The range is inclusive: 0xFF00 to 0xFFFD, that is 65280 to 65533.
	 */
	public static final int FEMTO_LAC_MAX = 0xFFFD;

	private CodecUtils() {
	}

	public static boolean isCampedOnFemto(int mccmnc, int lac) {
		// A non-positive MCC/MNC never counts as femto, whatever the LAC.
		return mccmnc > 0 && lac >= FEMTO_LAC_MIN && lac <= FEMTO_LAC_MAX;
	}

	/** A signal strength is a dBm value from -150 up to, but not including, 0. */
	public static boolean isValidSignalStrength(int sigStrength) {
		return sigStrength >= -150 && sigStrength < 0;
	}

	/** 4G and home zone SNR runs from -20 to 30 dB; 3G Ec/No from -24 to 0 dB; other RATs have none. */
	public static boolean isValidSnr(RatType rat, Integer snr) {
		if (snr == null || rat == null) {
			return false;
		}
		if (rat.is4G() || rat.isHomeZone()) {
			return snr >= -20 && snr <= 30;
		}
		return rat.is3G() && snr >= -24 && snr <= 0;
	}

	/** Latitude within +-90 and longitude within +-180, excluding the 0,0 of an unset fix. */
	public static boolean isValidLocation(double lat, double lon) {
		return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180 && !(lat == 0 && lon == 0);
	}

	/**
	 * The speed in KB/s that the byte count and time give, or the reported speed when those
	 * cannot give one; null when neither is usable.
	 */
	public static Integer calculateValidDownloadSpeedKBps(int timeInMs, int bytes, Double originalSpeedKBps) {
		if (timeInMs > 0 && bytes > 0) {
			// The long multiply keeps bytes * 1000 from overflowing. For example, 2048000 bytes in
			// 1000 ms gives 2000, and any fraction is truncated.
			return (int) (bytes * 1000L / 1024 / timeInMs);
		}
		if (originalSpeedKBps != null && originalSpeedKBps >= 0) {
			// The fraction is dropped, and a negative reported speed is refused.
			return originalSpeedKBps.intValue();
		}
		return null;
	}

	public static void assertState(boolean state) {
		if (!state) {
			throw new IllegalStateException();
		}
	}
}
