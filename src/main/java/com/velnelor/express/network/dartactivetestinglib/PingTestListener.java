package com.velnelor.express.network.dartactivetestinglib;

/**
 * Told once when a PingTest ends, unless it was stopped first.
 */
public interface PingTestListener {
    /**
     * timeInMs is the average per request; bytes is the total over all requests.
     */
    void onPingTestFinished(boolean successful, int bytes, long timeInMs, String errors);
}
