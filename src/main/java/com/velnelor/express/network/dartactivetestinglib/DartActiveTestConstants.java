package com.velnelor.express.network.dartactivetestinglib;

/**
 * Limits shared by the active tests.
 */
public final class DartActiveTestConstants {

    /** How long a speed test download may run, in milliseconds. */
    public static final int DOWNLOAD_TIME_LIMIT = 10000;

    /**
     * Private so the class cannot be instantiated.
     */
    private DartActiveTestConstants() {
    }
}
