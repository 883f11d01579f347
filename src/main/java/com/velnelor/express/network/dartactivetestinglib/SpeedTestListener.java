/*
 * Receives each download thread's end, then the whole test's size, time, speed and errors.
 */
package com.velnelor.express.network.dartactivetestinglib;

public interface SpeedTestListener {
    void onThreadDownloadFinished(int threadId, long downloadSize, String result);
    void onAllDownloadFinished(boolean success, long downloadSize, long elapsedTime, int threadNo, double downloadSpeed, String errorsString);
}
