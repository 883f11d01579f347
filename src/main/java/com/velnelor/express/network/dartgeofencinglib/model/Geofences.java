/*
 * Mutable holder for one geofence definition, filled through setters and read through getters. It
 * keeps a centre as latitude and longitude strings, a radius, a dwell time, a date window, an
 * hour-of-day window, notification text, picture and name, plus a list of Subfences. Start and end
 * dates are stored as strings but read back as ints.
 */
package com.velnelor.express.network.dartgeofencinglib.model;

import java.util.ArrayList;

public class Geofences {

    private String notificationDate;
    private int dwelltime;
    private String startdate;
    private String enddate;
    private int starthourofday;
    private int endhourofday;

    /**
     * Latitude and longitude stay as raw strings; nothing in this class parses or range-checks
     * them.
     */
    private String lat;
    private String lng;
    private int radius;

    /**
     * Starts as an empty list, so getSubfences returns a non-null list unless setSubfences was
     * given null.
     */
    private ArrayList<Subfences> subfences = new ArrayList<Subfences>();

    private String picture;
    private String notificationtext;
    private String name;

    public String getNotificationDate() {
        return notificationDate;
    }
    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }
    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getDwelltime() {
        return dwelltime;
    }
    public void setDwelltime(int dwelltime) {
        this.dwelltime = dwelltime;
    }

    /**
     * Parses the stored string on every call, for example "20" gives 20; a null, empty or
     * non-numeric value throws NumberFormatException.
     */
    public int getStartdate() {
        return Integer.parseInt(startdate);
    }
    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    /**
     * Parses the stored string the same way as getStartdate, with the same NumberFormatException
     * on null or non-numeric text.
     */
    public int getEnddate() {
        return Integer.parseInt(enddate);
    }
    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public int getStarthourofday() {
        return starthourofday;
    }
    public void setStarthourofday(int starthourofday) {
        this.starthourofday = starthourofday;
    }

    public int getEndhourofday() {
        return endhourofday;
    }
    public void setEndhourofday(int endhourofday) {
        this.endhourofday = endhourofday;
    }

    public String getPicture() {
        return picture;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getNotificationtext() {
        return notificationtext;
    }
    public void setNotificationtext(String notificationtext) {
        this.notificationtext = notificationtext;
    }

    /**
     * Returns the held list itself, so a caller's additions or removals change this object's
     * subfences.
     */
    public ArrayList<Subfences> getSubfences() {
        return subfences;
    }
    public void setSubfences(ArrayList<Subfences> subfences) {
        this.subfences = subfences;
    }



}
