// Stand-in for Google Play services (not served here): a status code, 0 for success.
package com.google.android.gms.common.api;

public final class Status implements Result {

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	/**
	 * Only code 0 succeeds here; the library also counts negative codes as success.
	 */
	public boolean isSuccess() {
		return mStatusCode == 0;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
