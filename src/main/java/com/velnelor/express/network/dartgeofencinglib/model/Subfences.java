package com.velnelor.express.network.dartgeofencinglib.model;

import java.util.ArrayList;

/**
 * A wifi zone inside a geofence: matched when more than percent of its access points are seen.
 */
public class Subfences {
    private String name;
    /**
     * Starts as an empty list, so a new instance hands out an empty list rather than null until
     * the field is assigned.
     */
    private ArrayList<String> accesspoints = new ArrayList<String>();
    private int percent;
    private String picture;
    private String notificationtext;
    private String androidUrl;
    private String notificationDate;

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, not a copy, so whatever a caller adds or removes changes this
     * subfence.
     */
    public ArrayList<String> getAccesspoints() {
        return accesspoints;
    }

    public int getPercent() {
        return percent;
    }

    public String getPicture() {
        return picture;
    }

    public String getNotificationtext() {
        return notificationtext;
    }

    public String getAndroidUrl() {
        return androidUrl;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }
}
