package com.velnelor.express.network.dartcrowdsourcinglib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velnelor.express.network.dartpassivecollectorlib.main.Permissions;

/**
 * Asks the GPS for one fix, so that the passive location listener gets a fresh location too. The
 * request is dropped after PASSIVE_GPS_WAIT_TIME_OUT seconds if no fix came.
 */
public class SneakyGps implements LocationListener {

    private final Context ctx;
    private LocationManager locationManager;

    public SneakyGps(Context ctx) {
        this.ctx = ctx;
    }

    public void start() {
        // Without location permission nothing is requested and no timer is set.
        if (!Permissions.hasLocationPermission(ctx)) {
            return;
        }
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return;
            }
            // minTime and minDistance of 0 ask for fixes as often as possible, with callbacks on
            // the main looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            // The timer fires even after a fix has come; removing updates a second time does
            // nothing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, Config.PASSIVE_GPS_WAIT_TIME_OUT * 1000L);
        } catch (SecurityException e) {
            Log.e(Config.DART_LOG_TAG, "SneakyGps: no location permission");
        }
    }

    private void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // One fix is enough, so updates stop at the first.
        stop();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
