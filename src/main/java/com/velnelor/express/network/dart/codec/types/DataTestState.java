/*
 * Maps data-test states to short text labels; toString gives the label and fromString reverses it
 * by exact, case-sensitive match, with any other text giving DATA_TEST_UNKNOWN.
 */
package com.velnelor.express.network.dart.codec.types;

public enum DataTestState {

	DATA_TEST_UNKNOWN("Unknown"),
	START_DATA_TEST("Start"),
	START_DOWNLOAD_THREAD("Thread"),
	DATA_DOWNLOAD_SUCCESSFUL("Success"),
	DATA_DOWNLOAD_FAILED("Fail");

	private String val;

	private DataTestState(String val) {
		this.val = val;
	}

	@Override
	public String toString() {
		return val;
	}

	public static DataTestState fromString(String str) {
		// A null str throws NullPointerException here rather than returning DATA_TEST_UNKNOWN.
		if (str.equals("Start"))
			return START_DATA_TEST;
		else if (str.equals("Thread"))
			return START_DOWNLOAD_THREAD;
		else if (str.equals("Success"))
			return DATA_DOWNLOAD_SUCCESSFUL;
		else if (str.equals("Fail"))
			return DATA_DOWNLOAD_FAILED;
		return DATA_TEST_UNKNOWN;
	}
}
