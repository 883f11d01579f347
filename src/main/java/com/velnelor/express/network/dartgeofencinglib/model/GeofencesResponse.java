package com.velnelor.express.network.dartgeofencinglib.model;

import java.util.ArrayList;

/**
 * The fence list that the geofencing server sends: its version and the geofences.
 */
public class GeofencesResponse {
    private int version;
    /**
     * Starts as an empty list, so getGeofences gives no null unless the field is replaced.
     */
    private ArrayList<Geofences> geofences = new ArrayList<Geofences>();

    public int getVersion() {
        return version;
    }

    public ArrayList<Geofences> getGeofences() {
        return geofences;
    }
}
