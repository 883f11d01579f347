package com.velnelor.express.network.dartcrowdsourcinglib;

/**
 * Compile-time settings for the collector library. Durations below mix milliseconds and seconds,
 * so check each unit before comparing two values.
 */
public class Config {

    public static final String DART_LOG_TAG = "DART";

    /* Log File Size Boundaries */
    public static final int LOG_FILE_SIZE_DELETE_THRESHOLD = 200000;
    public static final int LOG_FILE_SIZE_TRIGGER_UPLOAD_HIGH_THRESHOLD = 20000;
    public static final int LOG_FILE_SIZE_TRIGGER_UPLOAD_MEDIUM_THRESHOLD = 15000;
    public static final int LOG_FILE_SIZE_TRIGGER_UPLOAD_LOW_THRESHOLD = 10000;

    /* How often the repeating alarm triggers the background service: every two hours */
    public static final long ALARM_PERIOD = 1000 * 60 * 60 * 2;

    /* The maximum period, in seconds, the background service is allowed to run for */
    public static final long MAX_TIME_FOR_SERVICE_RUN = 600L;

    /* Time allowed for data collection, in seconds */
    public static final long MAX_TIME_FOR_COLLECTING = 480L;

    /* Maximum time to wait for active testing, in seconds */
    public static final long MAX_WAIT_FOR_ACTIVE_TESTING = 120L;

    /* Interval between active tests, in hours (once per week unless debugging) */
    public static final long ACTIVE_TEST_INTERVAL_IN_HOURS = Config.DEBUG_ACTIVE_TESTING ? 0 : 24 * 7;

    /* Polling interval for quick checks, in seconds */
    public static final int POLLING_QUICKCHECKS_INTERVAL_SECS = 30;

    /* Polling interval for logging, in seconds */
    public static final int SYNCHRONOUS_POLLING_LOG_INTERVAL_SECS = 300;

    /* Time to wait for uploading, in seconds */
    public static final int MAX_WAIT_FOR_UPLOADING = 30;

    /* Time to wait for async data and uploading, in seconds */
    public static final int MAX_WAIT_FOR_ASYNC_DATA_AND_UPLOADING_TIME = 60;

    /* Time to wait for async data in non-waiting mode */
    public static final int MAX_SHORT_WAIT_FOR_ASYNC_DATA_TIME = 30;

    /* Time to wait for passive gps data to arrive after sneaky GPS is triggered */
    public static final int PASSIVE_GPS_WAIT_TIME_OUT = 60;

    /* How long the cached result of the master app installed check stays valid, in milliseconds */
    public static final long MIN_TIME_BETWEEN_CHECKS_FOR_OLD_VELNELOR_NOW = 1000 * 60 * 60 * 24 * 7;

    /* Minimum time between two runs of the collector service, in milliseconds */
    public static final long MIN_TIME_BETWEEN_DART_COLLECTOR_SERVICE_RUNS_IN_MS = 1000 * 60 * 1;

    /* SharedPreference keys and values */
    public static final String PREFKEY_CLASS = "com.velnelor.express.network.dartcrowdsourcinglib.main";
    /**
     * These keys all live in the private preferences file named by PREFKEY_CLASS, so renaming a
     * value orphans the stored setting.
     */
    public static final String PREFKEY_ENABLED = "DARTLIB_ENABLED";
    public static final String PREFKEY_ISMASTERAPPINSTALLED = "DARTLIB_ISMASTERAPPINSTALLED";
    public static final String PREFKEY_ISMASTERAPPINSTALLED_LASTTIMECHECKED = "DARTLIB_ISMASTERAPPINSTALLED_LASTTIMECHECKED";
    public static final String PREFKEY_STARTED = "DARTLIB_STARTED";
    public static final String PREFKEY_LASTTESTDATE = "DARTLIB_LAST_TEST_DATE";
    public static final String PREFKEY_REMOTECONFIGURATION_TESTINTERVAL = "DARTLIB_INTERVAL_TO_NEXT_TEST";
    public static final String PREFKEY_CUSTOMERID = "PREFKEY_CUSTOMERID";
    public static final String PREFKEY_MISCID = "PREFKEY_MISCID";
    public static final String PREFKEY_FORCEUPLOAD = "DARTLIB_FORCEUPLOAD";


    /**
     * This is not final, so ACTIVE_TEST_INTERVAL_IN_HOURS is fixed from whatever this holds when
     * the class initialises. Changing it later has no effect on that interval.
     */
    public static boolean DEBUG_ACTIVE_TESTING = false;

}
