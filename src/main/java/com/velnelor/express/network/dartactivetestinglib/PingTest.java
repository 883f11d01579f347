package com.velnelor.express.network.dartactivetestinglib;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures latency with a number of small HTTP requests to one URL, one after another on a
 * background thread. The listener hears once, at the end, the bytes received and the average time
 * a request took; the test fails on the first request that does not come back.
 */
public class PingTest {

    private static final int TIMEOUT_MS = 10000;

    private final PingTestListener listener;
    private final String url;
    private final int count;
    /**
     * volatile because the caller's thread sets these flags and the test thread reads them.
     */
    private volatile boolean running;
    private volatile boolean stopped;

    public PingTest(PingTestListener listener, String url, int count) {
        this.listener = listener;
        this.url = url;
        this.count = count;
    }

    public boolean isRunning() {
        return running;
    }

    public void startPingTest() {
        running = true;
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ping();
            }
        }, "PingTest").start();
    }

    /** Ends the test; the listener is not told about it. */
    public void stopPingTest() {
        stopped = true;
        running = false;
    }

    private void ping() {
        int bytes = 0;
        long totalTime = 0;
        String errors = null;
        byte[] buffer = new byte[1024];
        // stopped is checked only between requests, so a stop takes effect once the current
        // request ends or times out.
        for (int i = 0; i < count && !stopped; i++) {
            long start = System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(false);
                InputStream in = connection.getInputStream();
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes += read;
                }
                in.close();
                connection.disconnect();
            } catch (Exception e) {
                errors = e.toString();
                break;
            }
            // Only completed requests add to the total time.
            totalTime += System.currentTimeMillis() - start;
        }
        // A stopped test never reaches the listener, and running keeps the value the stop gave it.
        if (stopped) {
            return;
        }
        running = false;
        if (listener != null) {
            // The average divides by count, not by completed requests: two 100 ms requests before
            // a failure out of 5 give 40.
            listener.onPingTestFinished(errors == null, bytes, count > 0 ? totalTime / count : 0, errors);
        }
    }
}
