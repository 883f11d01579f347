package com.velnelor.express.network.dartcrowdsourcinglib;

public class Defaults {

	public static final String DARTLIB_DEFAULT_HOME_MCC_MNCS = "50502";

	/**
	 * Upload requests are built from this prefix and go over HTTPS.
	 */
	public static final String DARTLIB_DEFAULT_DART_UPLOAD_URL_PREFIX_PROD = "https://records.example/dart/records/open/create/";
    public static final String DARTLIB_DEFAULT_DART_PREFKEY_VERSION = "MyVelnelor_Default";

    /**
     * A placeholder key that callers are expected to replace.
     */
    public static final String DARTLIB_DEFAULT_API_KEY = "YOUR_API_KEY";

}
