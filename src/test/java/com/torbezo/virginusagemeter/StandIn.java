package com.torbezo.virginusagemeter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

import java.util.concurrent.Callable;

/** Runs a fresh stand-in server (stubs/server) for each test, and waits on the app's threads. */
public class StandIn extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // A new server per test keeps state that a test sets or stops from reaching the next test.
        server = new StandInServer("stubs/server", StandInServer.DEFAULT_PORT);
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for up to 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(20, condition);
    }

    /** Runs the main looper until the condition holds, for up to the given seconds. */
    public static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        // Long arithmetic keeps the deadline from overflowing int for large second counts; 20
        // seconds gives now + 20000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idling first runs work posted to the main thread before each check, so the condition
            // gets at least one try even with 0 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that holds at the last
            // try still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
