/*
 * Runs on each Wi-Fi scan tick for one geofence, identified by the REQUEST_ID extra, and decides
 * whether the device is inside one of that geofence's subfences by matching visible access point
 * BSSIDs. The geofence list is read from shared preferences; once the geofence's end date has
 * passed, scanning is stopped, and outside its hour window nothing is scanned. On a match that has
 * not yet been notified today, or in always-notify mode, it stamps the date on both the geofence
 * and the subfence and saves the JSON and current zone as a dwell. It then broadcasts a
 * notification, stops scanning unless always-notify is on, and calls the log server.
 */
package com.velnelor.express.network.dartgeofencinglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.velnelor.express.network.dartgeofencinglib.model.Geofences;
import com.velnelor.express.network.dartgeofencinglib.model.GeofencesResponse;
import com.velnelor.express.network.dartgeofencinglib.model.Subfences;
import com.velnelor.express.network.dartgeofencinglib.rest.LogOnServer;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GeofenceWifiScanReceiver extends BroadcastReceiver {

    public static final String TAG = "DartGeofencingLib-r";
    public static final String ACTION_WIFI_SCAN = "ACTION_WIFI_SCAN";

    /**
     * Context of the current onReceive, kept so scan and the scan-control calls can use it.
     */
    private Context mContext;
    /**
     * Kept as a field because the subfence returned by scan is an element of this object, so
     * setting its date changes what gets serialized back.
     */
    private GeofencesResponse response;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences(GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Any other action is ignored.
        if (intent != null && ACTION_WIFI_SCAN.equals(intent.getAction())) {
            Log.d("timer", ".");
            Gson gson = new Gson();
            String json = sharedPreferences.getString(GeofenceConstants.GEOFENCES_RESPONSE, null);
            boolean notiAlways = sharedPreferences.getBoolean(GeofenceConstants.GEOFENCES_WIFI_SCAN_NOTI_ALWAYS, false);
            Subfences subWifi = null;
            Geofences geoWifi = null;
            String notiDate = null;
            if (json != null) {
                response = gson.fromJson(json, GeofencesResponse.class);
                //Receiver requsestID look For Geofence
                String requestID=intent.getStringExtra("REQUEST_ID");

                // Only the geofence whose name equals the request id is examined; the loop breaks
                // after it, whatever the outcome.
                for (Geofences geofence : response.getGeofences()) {
                    if(!geofence.getName().equals(requestID))
                        continue;

                    geoWifi = geofence;
                    Date date = new Date();
                    Timestamp t = new Timestamp(date.getTime());
                    long currentTimeStamp = t.getTime();

                    // The end date is treated as seconds against the millisecond clock, hence the
                    // multiplication by 1000L, which also keeps the product in long arithmetic.
                    if (currentTimeStamp > (geofence.getEnddate()*1000L)) { //Check end date
                        ControlWifiScan.stopWifiScan(mContext);
                        break;
                    }

                    String dateAsHour = new SimpleDateFormat("HH").format(new Date(currentTimeStamp));
                    notiDate = new SimpleDateFormat("ddMMyyyy").format(new Date(currentTimeStamp));
                    // Same half-open hour window as the transition service; notiDate is set before
                    // this test, so it is non-null whenever scan ran.
                    if (Integer.parseInt(dateAsHour) >= geofence.getStarthourofday() && Integer.parseInt(dateAsHour) < geofence.getEndhourofday()) {
                        //Start Scanning
                        subWifi = scan(geofence);
                    }
                    break;
                }
            }

            // A non-null subWifi implies that geoWifi and notiDate were both set in the loop.
            if (subWifi != null && (!notiDate.equals(subWifi.getNotificationDate()) || notiAlways)) {
                geoWifi.setNotificationDate(notiDate);
                subWifi.setNotificationDate(notiDate);
                String jsonNoti = gson.toJson(response);
                // The current zone becomes the subfence name, recorded as a dwell transition.
                sharedPreferences.edit()
                        .putString(GeofenceConstants.GEOFENCES_RESPONSE, jsonNoti)
                        .putString(GeofenceConstants.GEOFENCES_CURRENTZONE_NAME, subWifi.getName())
                        .putInt(GeofenceConstants.GEOFENCES_CURRENTZONE_STATE, Geofence.GEOFENCE_TRANSITION_DWELL).commit();
                //Send Broadcast Noti
                Intent notiIntent = new Intent(GeofenceConstants.ACTION_GEOFENCE_NOTIFICATION);
                notiIntent.putExtra(GeofenceConstants.EVENT_KEY, subWifi.getName());
                notiIntent.putExtra(GeofenceConstants.EVENT_TEXT, subWifi.getNotificationtext());
                notiIntent.putExtra(GeofenceConstants.EVENT_IMAGE_URL, subWifi.getPicture());
                notiIntent.putExtra(GeofenceConstants.EVENT_TYPE, Geofence.GEOFENCE_TRANSITION_DWELL);//Dwell by Wifi scan
                //get android uri
                String androidUri=ControlWifiScan.makeAndroidUri(mContext,subWifi.getAndroidUrl());
                notiIntent.putExtra(GeofenceConstants.EVENT_ANDROID_URL, androidUri);
                notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,
                        "Dwell(by WIFI scan) : " + subWifi.getName() + " (scanning WIFI now)");
                context.sendBroadcast(notiIntent);
                //stop scanning
                if (!notiAlways) {
                    // With always-notify on, scanning continues and every later tick that still
                    // matches broadcasts again.
                    ControlWifiScan.stopWifiScan(mContext);
                }
                //Call Log On
                new LogOnServer().execute(ControlWifiScan.logOnServer(mContext,subWifi.getName()));
            }
        }
    }

    /**
     * Returns the index of the first subfence, in list order, whose matched share of access points
     * strictly exceeds its percent, or -1 if none does. The share uses integer division: 2 of 3
     * matched gives 66, which passes a percent of 60 but not 66. A BSSID that appears more than
     * once in the results counts each time, and a subfence with no access points is skipped.
     */
    private int scanSubfences(List<ScanResult> wifiResults,ArrayList<Subfences> subfences){
        int idx = 0;
        for (Subfences subfence : subfences) {
            int cnt = 0;
            for (String mac : subfence.getAccesspoints()) {
                for (int i = 0; i < wifiResults.size(); i++) {
                    if (wifiResults.get(i).BSSID.equals(mac)) {
                        cnt++;
                    }
                }
            }
            if (subfence.getAccesspoints().size() != 0 && cnt * 100 / subfence.getAccesspoints().size() > subfence.getPercent()) {
                return idx;
            }
            idx++;
        }
        idx = -1;
        return idx;
    }
    public Subfences scan(Geofences geo){
        WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, no results are read and null is returned.
        if(wifi.isWifiEnabled()) {
            try {
                List<ScanResult> wifiResults = wifi.getScanResults();
                if(wifiResults!=null){
                    //sort by strong signal level
                    Collections.sort(wifiResults, new Comparator<ScanResult>() {
                        @Override
                        public int compare(ScanResult obj1, ScanResult obj2) {
                            // The negated comparison orders results by signal level, strongest
                            // first.
                            return (Integer.valueOf(obj1.level).compareTo(obj2.level)) * -1;
                        }
                    });
                    // An empty subfence list returns null before any matching.
                    if(geo.getSubfences().size()<=0)
                        return null;
                    int result = scanSubfences(wifiResults, geo.getSubfences());
                    if (result != -1) {
                        return geo.getSubfences().get(result);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from reading scan results, is logged and treated as
                // no match.
                Log.e(TAG, "Exception in isWifiConnected: ", e);
            }
        }
        return null;
    }

}
