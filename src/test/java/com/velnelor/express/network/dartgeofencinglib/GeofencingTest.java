package com.velnelor.express.network.dartgeofencinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.google.android.gms.location.Geofence;
import com.torbezo.virginusagemeter.StandIn;
import com.google.gson.Gson;
import com.velnelor.express.network.dartcrowdsourcinglib.DartMain;
import com.velnelor.express.network.dartgeofencinglib.model.GeofencesResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/**
 * Drives the geofencing library from DartMain.init to its transitions and reads the results back
 * from the library's shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

    @Before
    public void newProcess() throws Exception {
        // Without these, the monitor's location requests can fail with a SecurityException that it
        // only logs, and then no transition arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The libraries keep one instance a process; each test is a new process here.
        for (Field f : new Field[] { DartMain.class.getDeclaredField("main"), DartGeofencingLib.class.getDeclaredField("mInstance") }) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void moveTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The monitor takes the newest fix by time as the last known location, so each move
        // carries the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Location updates are delivered on the main looper, and the monitor sends its intents
        // from there.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the transition service on the intent that the geofence monitor sent it. */
    private void handleTransition() throws Exception {
        Intent transition = null;
        // Drains every started service and keeps the last transition, so a later call sees only
        // newer ones.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName())) {
                transition = started;
            }
        }
        // create() does not deliver the intent, so onHandleIntent is run here by hand.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, transition).create().get().onHandleIntent(transition);
    }

    @Test
    public void fencesFromTheServerGiveEnterScanAndExit() throws Exception {
        DartMain.init(app);
        // The fences must be registered before the first move, or the move has nothing to trigger.
        StandIn.waitFor(() -> DartGeofencingLib.getInstance().isStartGeofence() && prefs.contains(GeofenceConstants.GEOFENCES_RESPONSE));

        moveTo(-33.883, 151.206);
        handleTransition();
        assertEquals("CENTRALSTATION", prefs.getString(GeofenceConstants.GEOFENCES_CURRENTZONE_NAME, null));
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, prefs.getInt(GeofenceConstants.GEOFENCES_CURRENTZONE_STATE, 0));
        assertTrue(ControlWifiScan.isWorkingWifiScan(app));

        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Station", "00:11:22:33:44:55", "", -60, 2412)));
        new GeofenceWifiScanReceiver().onReceive(app, new Intent("ACTION_WIFI_SCAN").putExtra("REQUEST_ID", "CENTRALSTATION"));
        StandIn.waitFor(() -> !standIn.server.geofenceLogs.isEmpty());
        // Keeps the last notification that carries a type.
        Intent notification = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> GeofenceConstants.ACTION_GEOFENCE_NOTIFICATION.equals(i.getAction()) && i.hasExtra("NOTIFICATION_TYPE"))
                .reduce((first, second) -> second).get();
        assertEquals("CONCOURSE", notification.getStringExtra(GeofenceConstants.EVENT_KEY));
        assertTrue(standIn.server.geofenceLogs.get(0).contains("CONCOURSE"));

        // About 21 km from the first point.
        moveTo(-33.8, 151.0);
        handleTransition();
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, prefs.getInt(GeofenceConstants.GEOFENCES_CURRENTZONE_STATE, 0));
    }

    @Test
    public void aFenceThatStartsLaterLastsToItsEndDate() throws Exception {
        DartMain.init(app);
        StandIn.waitFor(() -> DartGeofencingLib.getInstance().isStartGeofence() && prefs.contains(GeofenceConstants.GEOFENCES_RESPONSE));
        // In seconds, as startdate and enddate are written in the JSON below.
        long now = System.currentTimeMillis() / 1000;
        // It starts in an hour and ends in three.
        GeofencesResponse later = new Gson().fromJson("{\"version\":2,\"geofences\":[{\"name\":\"MUSEUM\",\"lat\":\"-33.874\","
                + "\"lng\":\"151.213\",\"radius\":300,\"dwelltime\":60000,\"startdate\":\"" + (now + 3600) + "\",\"enddate\":\""
                + (now + 3 * 3600) + "\",\"starthourofday\":0,\"endhourofday\":24,\"subfences\":[]}]}", GeofencesResponse.class);
        DartGeofencingLib.getInstance().populateResponseAndStart(later, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // 150 minutes on: after the fence starts at one hour and before it ends at three.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(150));
        moveTo(-33.874, 151.213);
        handleTransition();
        assertEquals("MUSEUM", prefs.getString(GeofenceConstants.GEOFENCES_CURRENTZONE_NAME, null));
    }
}
