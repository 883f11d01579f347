/*
 * Handles each geofence transition delivered by Location Services on the IntentService worker
 * thread, matching the first triggering geofence by request id against the geofence list stored as
 * JSON in shared preferences. When the current hour lies inside that geofence's hour window, an
 * enter may start a Wi-Fi scan, an exit stops it, and a dwell may notify directly when Wi-Fi is
 * off; each of these records the zone name and transition in the same preferences. A notification
 * intent is built for every matched transition, but it is broadcast for all of them only when the
 * always-notify flag is set. Otherwise only the Wi-Fi-off dwell path broadcasts, calls the log
 * server and stores today's date on the geofence, so that geofence notifies at most once per day.
 */
package com.velnelor.express.network.dartgeofencinglib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.velnelor.express.network.dartgeofencinglib.model.Geofences;
import com.velnelor.express.network.dartgeofencinglib.model.GeofencesResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Listener for geofence transition changes.
 * <p>
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id (s) that triggered the transition. Broadcasts a notification
 * intent as the output.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * Also names the worker thread and prefixes every log line from this service.
     */
    protected static final String TAG = "DartGeofencingLib-s";

    /**
     * This constructor is required, and calls the super IntentService (String)
     * constructor with the name for a worker thread.
     */
    public GeofenceTransitionsIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles incoming intents.
     *
     * @param intent The Intent is provided (inside a PendingIntent) when calling
     *               addGeofences (). The Intent contains the type of geofence transition
     *               (enter, exit or dwell) and a list of the geofences that triggered the transition.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Builds the event from the intent's extras; on error only the translated error code is
        // logged and the intent is otherwise ignored.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
        }
        // Get the transition type.
        else {
            // Only the first triggering geofence is used below, even when several fired together.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            SharedPreferences sharedPreferences = getSharedPreferences(GeofenceConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // A null here means no geofence data has been stored yet, so the event is dropped
            // without logging.
            String json = sharedPreferences.getString(GeofenceConstants.GEOFENCES_RESPONSE, null);
            // Always-notify mode, false by default, broadcasts every matched transition and
            // bypasses the once-per-day check on entry.
            boolean notiAlways = sharedPreferences.getBoolean(GeofenceConstants.GEOFENCES_WIFI_SCAN_NOTI_ALWAYS, false);
            if (json != null) {
                // Deserialized afresh for each event; changes are saved back only in the dwell
                // path.
                GeofencesResponse response = gson.fromJson(json, GeofencesResponse.class);
                //Search Geofence Object by REQUEST ID
                int geofenceIdx = -1;
                // Linear search for the stored geofence whose name equals the request id;
                // geofenceIdx stays -1 when none matches, which is logged below.
                for (int i = 0; i < response.getGeofences().size(); i++) {
                    if (triggeringGeofences.get(0).getRequestId().equals(response.getGeofences().get(i).getName())) {
                        geofenceIdx = i;
                        break;
                    }
                }
                if (geofenceIdx != -1) {
                    // True when the current hour is inside the geofence's start/end window;
                    // outside it the event is dropped with no state change and no broadcast.
                    boolean outofHour = checkAvailableHour(response.getGeofences().get(geofenceIdx));
                    if (outofHour) {
                        Intent notiIntent = new Intent(GeofenceConstants.ACTION_GEOFENCE_NOTIFICATION);
                        notiIntent.putExtra(GeofenceConstants.EVENT_KEY, triggeringGeofences.get(0).getRequestId());
                        notiIntent.putExtra(GeofenceConstants.EVENT_IMAGE_URL, response.getGeofences().get(geofenceIdx).getPicture());
                        notiIntent.putExtra(GeofenceConstants.EVENT_TEXT, response.getGeofences().get(geofenceIdx).getNotificationtext());
                        Date date = new Date();
                        Timestamp t = new Timestamp(date.getTime());
                        long currentTimeStamp = t.getTime();
                        // Day key in day-month-year digits; equality with the stored notification
                        // date means a notification already went out today for this geofence.
                        String notiDate = new SimpleDateFormat("ddMMyyyy").format(new Date(currentTimeStamp));
                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            //Start scanning new thread or alaram or receiver
                            if (notiAlways || !notiDate.equals(response.getGeofences().get(geofenceIdx).getNotificationDate())) {
                                // Scan interval read from preferences, 10000 when unset, and
                                // passed with the request id; the scan is started only on the
                                // first entry of the day unless always-notify is on.
                                long milliseconds = sharedPreferences.getLong(GeofenceConstants.GEOFENCES_WIFI_SCAN_INTERVAL, 10000);
                                if (notiAlways) {
                                    Log.d(TAG, "start WiFi Scan : " + Long.toString(milliseconds));
                                }
                                ControlWifiScan.startWifiScan(this, triggeringGeofences.get(0).getRequestId(), milliseconds);
                            }

                            Log.i(TAG, "Enter : " + triggeringGeofences.get(0).getRequestId());
                            // Persists the zone name and raw transition code; commit writes
                            // synchronously, so the value is stored before any broadcast further
                            // down.
                            sharedPreferences.edit().putString(GeofenceConstants.GEOFENCES_CURRENTZONE_NAME, triggeringGeofences.get(0).getRequestId()).putInt(GeofenceConstants.GEOFENCES_CURRENTZONE_STATE, geofenceTransition).commit();
                            notiIntent.putExtra(GeofenceConstants.EVENT_TYPE, Geofence.GEOFENCE_TRANSITION_ENTER);
                            notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,
                                    "Enter : " + triggeringGeofences.get(0).getRequestId());
                            // When the geofence has subfences, the first one's picture and Android
                            // URL replace the geofence picture set above.
                            if (response.getGeofences().get(geofenceIdx).getSubfences().size() > 0) {
                                notiIntent.putExtra(GeofenceConstants.EVENT_IMAGE_URL, response.getGeofences().get(geofenceIdx).getSubfences().get(0).getPicture());
                                notiIntent.putExtra(GeofenceConstants.EVENT_ANDROID_URL, response.getGeofences().get(geofenceIdx).getSubfences().get(0).getAndroidUrl());
                            }

                        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            Log.i(TAG, "Exit :" + triggeringGeofences.get(0).getRequestId());
                            sharedPreferences.edit().putString(GeofenceConstants.GEOFENCES_CURRENTZONE_NAME, triggeringGeofences.get(0).getRequestId()).putInt(GeofenceConstants.GEOFENCES_CURRENTZONE_STATE, geofenceTransition).commit();
                            notiIntent.putExtra(GeofenceConstants.EVENT_TYPE, Geofence.GEOFENCE_TRANSITION_EXIT);
                            // Checked before stopWifiScan below, so the status text reflects
                            // whether a scan was running at exit time.
                            if (ControlWifiScan.isWorkingWifiScan(this))
                                notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,
                                        "Exit : " + triggeringGeofences.get(0).getRequestId() + " (stop scanning Wifi)");
                            else
                                notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,
                                        "Exit : " + triggeringGeofences.get(0).getRequestId());
                            if (response.getGeofences().get(geofenceIdx).getSubfences().size() > 0) {
                                notiIntent.putExtra(GeofenceConstants.EVENT_IMAGE_URL, response.getGeofences().get(geofenceIdx).getSubfences().get(0).getPicture());
                                notiIntent.putExtra(GeofenceConstants.EVENT_ANDROID_URL, response.getGeofences().get(geofenceIdx).getSubfences().get(0).getAndroidUrl());
                            }

                            //Stop scanning by receiver or service or thread or alaram
                            if (notiAlways) {
                                Log.d(TAG, "stop WiFi Scan ");
                            }
                            // Called on every exit, whether or not a scan was started.
                            ControlWifiScan.stopWifiScan(this);

                        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                            Log.i(TAG, "Dwell : " + triggeringGeofences.get(0).getRequestId());
                            // Used only for the Wi-Fi-enabled test below.
                            WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
                            sharedPreferences.edit().putString(GeofenceConstants.GEOFENCES_CURRENTZONE_NAME, triggeringGeofences.get(0).getRequestId()).putInt(GeofenceConstants.GEOFENCES_CURRENTZONE_STATE, geofenceTransition).commit();
                            notiIntent.putExtra(GeofenceConstants.EVENT_TYPE, Geofence.GEOFENCE_TRANSITION_DWELL);
                            notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,
                                    "Dwell : " + triggeringGeofences.get(0).getRequestId() + " (scanning Wifi now...)");
                            if (response.getGeofences().get(geofenceIdx).getSubfences().size() > 0) {
                                // For dwell, the first subfence also supplies the event key and
                                // text, and its Android URL goes through makeAndroidUri rather
                                // than being passed raw as in enter and exit.
                                notiIntent.putExtra(GeofenceConstants.EVENT_KEY, response.getGeofences().get(geofenceIdx).getSubfences().get(0).getName());
                                notiIntent.putExtra(GeofenceConstants.EVENT_TEXT, response.getGeofences().get(geofenceIdx).getSubfences().get(0).getNotificationtext());
                                notiIntent.putExtra(GeofenceConstants.EVENT_IMAGE_URL, response.getGeofences().get(geofenceIdx).getSubfences().get(0).getPicture());
                                //get android uri
                                String androidUrl = ControlWifiScan.makeAndroidUri(this,
                                        response.getGeofences().get(geofenceIdx).getSubfences().get(0).getAndroidUrl());
                                notiIntent.putExtra(GeofenceConstants.EVENT_ANDROID_URL, androidUrl);
                            }
                            // Direct notification on dwell needs all three conditions: Wi-Fi off,
                            // always-notify off, and no notification yet today. With always-notify
                            // on, the broadcast happens once at the end instead.
                            if (!wifi.isWifiEnabled() &&            //wifi is off, so notify on Dwell and run Log on
                                    !notiAlways &&
                                    !notiDate.equals(response.getGeofences().get(geofenceIdx).getNotificationDate())) { //Daily once check
                                sendBroadcast(notiIntent);
                                ControlWifiScan.stopWifiScan(this);
                                //call LogOn server
                                logOnServer(triggeringGeofences.get(0).getRequestId());
                                // Stamping today's date on the geofence and rewriting the whole
                                // JSON stops a later dwell or an entry scan from notifying again
                                // the same day.
                                response.getGeofences().get(geofenceIdx).setNotificationDate(notiDate);
                                String jsonNoti = gson.toJson(response);
                                sharedPreferences.edit().putString(GeofenceConstants.GEOFENCES_RESPONSE, jsonNoti).commit();
                            }

                        } else {
                            // Log the error.
                            Log.e(TAG, getString(R.string.geofence_transition_invalid_type,
                                    geofenceTransition));
                            // The status is still set for an unknown transition code, but it is
                            // broadcast only in always-notify mode.
                            notiIntent.putExtra(GeofenceConstants.EVENT_STATUS,
                                    getString(R.string.geofence_transition_invalid_type, geofenceTransition));
                        }
                        // In always-notify mode every matched transition inside the window is
                        // broadcast here; the Wi-Fi-off dwell broadcast above excludes this mode,
                        // so no intent goes out twice.
                        if (notiAlways) {
                            sendBroadcast(notiIntent);
                        }
                    }
                } else {
                    Log.e(TAG, "There is no Geofence : " + triggeringGeofences.get(0).getRequestId());
                }
            }
        }
    }

    /**
     * Reports the entered fence to the log server.
     * @param fenceName
     */

    private void logOnServer(String fenceName) {
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            // Requests the URL built by ControlWifiScan for this fence; asking for the input
            // stream is what sends the GET request, and the body is never read. This runs on the
            // service's worker thread, so the blocking call stays off the main thread.
            url = new URL(ControlWifiScan.logOnServer(this, fenceName));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.getInputStream();
        } catch (MalformedURLException e) {
            // Failures are printed and swallowed, so the broadcast already sent and the date saved
            // afterwards are unaffected.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // urlConnection is null when the URL failed to parse; otherwise disconnect releases
            // the connection on success and on IOException alike.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }
    /**
     * Half-open hour window in device local time on a 24-hour clock: with start 9 and end 18,
     * hours 9 through 17 return true and 18 returns false. A window whose start is not below its
     * end never matches.
     */
    private boolean checkAvailableHour(Geofences geo){
        Date date = new Date();
        Timestamp t = new Timestamp(date.getTime());
        long currentTimeStamp = t.getTime();
        String dateAsHour = new SimpleDateFormat("HH").format(new Date(currentTimeStamp));
        int currentHour = Integer.parseInt(dateAsHour);
        if( currentHour >= geo.getStarthourofday() && currentHour < geo.getEndhourofday()){
            return true;
        }
        return false;
    }
}
