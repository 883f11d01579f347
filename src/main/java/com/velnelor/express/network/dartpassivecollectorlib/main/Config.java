/*
 * Constant values shared across the library, including the log tag used by RadioIpAddress.
 */
package com.velnelor.express.network.dartpassivecollectorlib.main;

public class Config {

    public static final int MAX_WIFI_NEIGHBOURS_TO_LOG = 4;

    /**
     * Equals 900000 milliseconds, which is fifteen minutes.
     */
    public static final int MIN_TIME_BETWEEN_SAME_LOCATION_FIXES = 15 * 60 * 1000;

    public static final String DART_PASSIVE_COLLECTOR_LIB_VERSION = "CS_1.0";

    public static final String DART_LOG_TAG = "DART";
}
