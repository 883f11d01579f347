package com.velnelor.express.network.dart.codec.util;

/**
 * Standard Base64 without line wrapping, as the MR log lines carry it.
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] decode(String s) {
		// Throws IllegalArgumentException on characters outside the standard alphabet, line breaks
		// included.
		return java.util.Base64.getDecoder().decode(s);
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
