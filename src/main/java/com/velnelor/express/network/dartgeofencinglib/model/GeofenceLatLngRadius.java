package com.velnelor.express.network.dartgeofencinglib.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds one geofence as centre, radius and loitering delay in milliseconds; the constructor stores
 * its arguments without checks.
 */
public class GeofenceLatLngRadius{
    public LatLng latlng;
    public int radius;
    public int loiteringDelayMs;

    /** Instantiates geofence.
     *
     * @param latlng centre of the geofence
     * @param radius radius of the geofence
     * @param loiteringDelayMs loitering delay in milliseconds
     */
    public GeofenceLatLngRadius(LatLng latlng, int radius, int loiteringDelayMs) {
        this.latlng = latlng;
        this.radius = radius;
        this.loiteringDelayMs = loiteringDelayMs;
    }

}
