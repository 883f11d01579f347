package com.velnelor.express.network.dartcrowdsourcinglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the repeating alarm, passive location, power, boot, package replaced and WiFi state
 * broadcasts. It decides whether and how to start the collector service.
 */
public class DartBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        // A Handler created here binds to the calling thread's looper. For a manifest receiver
        // that is the main thread, so the work runs after onReceive returns.
        Handler mHandler = new Handler();
        /* Handle the broadcast on the thread the receiver runs on */
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String startDescription = intent.getAction();

                    // A pending forced upload still runs when collection is disabled, so buffered
                    // data is flushed after disableCollection.
                    if (DartMain.isEnabled(ctx) || DartMain.isForceUpload(ctx)) {
                        if (DartMain.isMasterAppDartLibAppInstalledFastCheck(ctx)) {
                            Log.e(Config.DART_LOG_TAG, "Detected Master App is installed - not running [" + startDescription + "]");
                        } else {
                            /* Are we being started for POWER_CONNECTED event? */
                            boolean force_start = false;
                            // Power connected bypasses the one-minute throttle in
                            // DartMain.startService.
                            if (intent.getAction() != null && intent.getAction().contains("POWER_CONNECTED")) {
                                startDescription = intent.getAction().replace("android.intent.action", "");
                                force_start = true;
                            }

                            /*  Are we being started on BOOT_COMPLETED or APP_UPDATED?  */
                            if (intent.getAction() != null && (intent.getAction().contains("BOOT_COMPLETED") || intent.getAction().contains("PACKAGE_REPLACED"))) {
                                startDescription = intent.getAction().replace("android.intent.action", "");
                                // Alarms and location registrations do not survive a reboot or an
                                // app update, so they are registered again here.
                                DartMain.initAlarms(ctx, false);
                                force_start = true;
                            }

                        /* On WiFi disconnection trigger a passive GPS fix */
                            if (!force_start && intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                // Assumes the WiFi state broadcast always carries network info; a
                                // missing extra lands in the catch below.
                                if (!netInfo.isConnected()) {
                                    Log.e(Config.DART_LOG_TAG, "WiFi turned off or disconnected");

                                    SneakyGps sneakyGps = new SneakyGps(ctx);
                                    sneakyGps.start();
                                    startDescription = "SNEAKY_GPS";

                                } else {
                                    startDescription = intent.getAction().replace("android.net", "");
                                }
                            }

                            // For all other actions, including ALARM and PASSIVELOC, the action
                            // string is passed through unchanged and is subject to the throttle.
                            DartMain.startService(ctx, startDescription, force_start, null);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure is logged without detail, and the broadcast is dropped.
                    Log.e(Config.DART_LOG_TAG, "Exception in DartBroadcastReceiver");
                }
            }
        });
    }
}
