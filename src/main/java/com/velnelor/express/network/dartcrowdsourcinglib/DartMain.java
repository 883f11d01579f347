package com.velnelor.express.network.dartcrowdsourcinglib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.velnelor.express.network.dartgeofencinglib.DartGeofencingLib;
import com.velnelor.express.network.dartpassivecollectorlib.main.Permissions;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton holding the application context and the alarm and location registrations.
 * The static entry points other than init, initAlarms and deregisterReceivers assume init has
 * already run.
 */
public class DartMain {
    private static DartMain main = null;
    private DartShortLivedService DartService;
    private boolean serviceIsBound; /* An indicator of whether this instance is bound to the DartService */
    private Context ctx;

    /**
     * Geofencing is started on every call, not only the first. A repeated init therefore
     * reconfigures it again.
     */
    public static void init(Context ctx) {
        if(main==null) {
            main = new DartMain(ctx);
        }
        startGeofencing(ctx);
    }

    private DartMain(Context ctx) {
        this.ctx = ctx;
        Log.d(Config.DART_LOG_TAG,"Starting DartLib");

        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);
        if(prefs!=null){
            // Records that the library has been started at least once.
            prefs.edit().putBoolean(Config.PREFKEY_STARTED,true).commit();
        }
        startAlarmListeners(false);
    }

    private static void startGeofencing(Context ctx) {

        try {

            // Boolean.valueOf(null) is false, so a missing meta-data entry leaves geofencing off.
            boolean enableGeofencing = Boolean.valueOf(readMetaDataWithName(ctx, "PREFKEY_ENABLEGEOFENCING"));
            if(!enableGeofencing) return;

            DartGeofencingLib geofencingLib = DartGeofencingLib.getInstance(ctx);
            String geofencingHostServer = readMetaDataWithName(ctx, "PREFKEY_GEOFENCINGHOSTSERVER");
            String geofencingHostServerURI = readMetaDataWithName(ctx, "PREFKEY_GEOFENCINGHOSTSERVERURI");
            boolean debugGeofencing = Boolean.valueOf(readMetaDataWithName(ctx, "PREFKEY_DEBUGGEOFENCING"));
            // A missing or non-numeric interval throws here. The catch below then skips geofencing
            // entirely.
            int wifiscanInterval = Integer.parseInt(readMetaDataWithName(ctx, "PREFKEY_WIFISCANINTERVAL"));
            String appVersion = readMetaDataWithName(ctx, "PREFKEY_VERSION");
            String logServerUrl = readMetaDataWithName(ctx, "PREFKEY_GEOFENCINGLOGSERVERURL");

            geofencingLib.setGeofencingRestURL(geofencingHostServer, geofencingHostServerURI);
            geofencingLib.setWifiScanInterval(wifiscanInterval);
            geofencingLib.setAppVersion(appVersion);
            geofencingLib.setLogServerUrl(logServerUrl);

            geofencingLib.runDartGeofences(debugGeofencing);
        }
        catch (Exception ex) {
            Log.d(Config.DART_LOG_TAG,"Error starting DartLib Geofencing");
        }

    }

    public static void performSpeedTest() {
        // Throws a NullPointerException if init has not run yet.
        main.manuallyStartService("ACTIVE_TEST", null, true);
    }

    public void startAlarmListeners(boolean force_init_alarms) {
        // With force set, preferences are ignored and receivers are registered even when
        // collection is disabled.
        boolean DartEnabled = true; /* Default to enabled unless we read SharedPreferences */

        if (!force_init_alarms) {
            SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);
            if (prefs != null) {
                 DartEnabled = prefs.getBoolean(Config.PREFKEY_ENABLED, true);
            }
        }

        if (DartEnabled) {
            registerBroadcastReceivers();
        }
    }

    public static void initAlarms(Context ctx, boolean force_init_alarms) {
        // Lazily creates the singleton. The constructor already registers receivers, so the call
        // below registers them a second time with identical pending intents.
        if (main == null) init(ctx);
        main.startAlarmListeners(force_init_alarms);
    }


    public static void deregisterReceivers(Context ctx) {
        if (main == null) { init(ctx); }
        main.deregisterBroadcastReceivers();
    }


    /* Stores the customer id and misc id supplied by the client */
    public static void setCustomerIdMiscId(Context ctx, String sCustomerId, String sMiscId) {
        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);
        prefs.edit().putString(Config.PREFKEY_CUSTOMERID, sCustomerId).putString(Config.PREFKEY_MISCID, sMiscId).commit();
    }

    /*
        Turns collection on and registers the alarms if it was disabled
     */
    public static void enableCollection(Context ctx) {

        boolean enabled = false;
        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);

        if (prefs != null) {
             enabled = prefs.getBoolean(Config.PREFKEY_ENABLED, false);
        }

        if (!enabled) {
            // Assumes prefs is non-null. The forced init is needed because startAlarmListeners
            // would otherwise still read the old disabled flag.
            prefs.edit().putBoolean(Config.PREFKEY_ENABLED, true).commit();
            DartMain.initAlarms(ctx, true);
        }
    }

    /*
        Turns collection off for subsequent services
     */
    public static void disableCollection(final Context ctx) {

        final boolean DartEnabled;
        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);


        if (prefs != null) {
             DartEnabled = prefs.getBoolean(Config.PREFKEY_ENABLED, true);
        } else DartEnabled = true;

        if (DartEnabled) {

            /*
            Turn off for subsequent starts
            Turn on force upload, so buffered data is uploaded before the collector stops
             */
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Config.PREFKEY_ENABLED, false);
                editor.putBoolean(Config.PREFKEY_FORCEUPLOAD, true);
                editor.commit();
            }

            // The forced start runs despite the disabled flag, and the force upload flag sends
            // buffered data up in this last run. Alarms are not cancelled here.
            manuallyStartService("DART_DISABLE", null, true);
        }
    }

    public static boolean isEnabled(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);
        return (prefs != null && prefs.getBoolean(Config.PREFKEY_ENABLED, true));
    }

    public static boolean isForceUpload(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);
        return (prefs != null && prefs.getBoolean(Config.PREFKEY_FORCEUPLOAD, false));
    }

    /**
     * Only the success line is used. On failure the size is 0, and the error text is not included
     * in what is sent.
     */
    public static void reportHTTPEvent(boolean isSuccess, int sizeOfFile, int responseTimeInMs, String downloadErrors) {

        if (!isSuccess) {
            String.format(Locale.ENGLISH, "HTTP_EVENT:%s,%d,%s", isSuccess, responseTimeInMs, downloadErrors);
        }
        String line = String.format(Locale.ENGLISH, "HTTP_EVENT:%s,%d,%s", isSuccess, sizeOfFile, responseTimeInMs);

        // Always forced, so every HTTP event bypasses both the enabled flag and the throttle.
        main.manuallyStartService("HTTP_EVENT", line, true);
    }

    public static void reportMiscInfo(String line) {
        main.manuallyStartService("DART_LOGGER_INIT", line, false);
    }

    public static void manualUpload(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);
        if (prefs != null) {
            // The flag makes the next startService bypass the throttle and pass forceUpload to the
            // service.
            prefs.edit().putBoolean(Config.PREFKEY_FORCEUPLOAD, true).commit();
        }

        main.manuallyStartService("MANUAL_UPLOAD", null, false);
    }

    /* Starts the service if forced or if collection is enabled */
    public static void manuallyStartService(String description, String line, boolean force) {
        try {
            // Does nothing before init. Exceptions are logged and swallowed, so callers never see
            // a failure.
            if (main != null && (force || isEnabled(main.getContext()))) {
                // Always passes force=true, so manual starts are never throttled once the enabled
                // check passes.
                main.startService(main.getContext(), description, true, line);
            }
        } catch (Exception ex) {
            Log.d(Config.DART_LOG_TAG,"Error in manuallyStartService "+description, ex);
        }
    }

    /* Start the DartShortLivedService.
     * Called on events within the App and from the BroadcastReceiver triggered by alarms and network changes.
     * Nothing is started while the master app is installed.
     */
    public static void startService(Context ctx, String description, boolean force, String lines){
        try {
            SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);

            /* Unless forced, only run if more than a minute has elapsed since the last run */

            boolean shouldRunService = false;

            String LAST_SERVICE_RUN = "LAST_SERVICE_RUN"; // time of the last service run, stored in shared preferences
            Date dateNow = new Date();
            // Runs the slow package scan on every call, before any throttling decision.
            if (checkMasterAppDartLibAppInstalled(ctx, prefs, dateNow)) {
                return;
            }

            boolean forceUpload = false;
            if (prefs != null) {
                forceUpload =  prefs.getBoolean(Config.PREFKEY_FORCEUPLOAD, false);
            }

            if (!force && !forceUpload) {

                if (prefs != null) {

                    long lastServiceRunDate = prefs.getLong(LAST_SERVICE_RUN, -1);

                    if (lastServiceRunDate == -1) {
                        /* first run */
                        shouldRunService = true;
                    } else {

                        /* Confirm DARTLIB hasn't been running in the last
                        MIN_TIME_BETWEEN_DART_COLLECTOR_SERVICE_RUNS_IN_MS
                        milliseconds */

                        long timeSinceLastRun = dateNow.getTime() - lastServiceRunDate;
                        // Strictly greater than the one-minute minimum. A clock moved backwards
                        // gives a negative time, so the service does not run until the clock
                        // passes the stored time again.
                        shouldRunService = timeSinceLastRun > Config.MIN_TIME_BETWEEN_DART_COLLECTOR_SERVICE_RUNS_IN_MS ;

                        if (shouldRunService) {

                            Log.d(Config.DART_LOG_TAG, "Running service (" + description + "). lastServiceRunDate: " + lastServiceRunDate + " , timeSinceLastRun:" + timeSinceLastRun);
                        } else {
                            Log.d(Config.DART_LOG_TAG, "Not running service (" + description + "). Last run was " + timeSinceLastRun / 60000 + " minutes ago");
                        }
                    }
                }

            } else {
                /* Forced start or pending forced upload always runs */

                shouldRunService = true;
            }

            if (shouldRunService) {

                /* Store the start time of this run in SharedPreferences */
                if (prefs != null) {
                    if (prefs.edit() != null) {
                        // The time is stored before starting, so a failed startService still
                        // counts as a run for the throttle.
                        prefs.edit().putLong(LAST_SERVICE_RUN, dateNow.getTime()).commit();
                    }
                }

                Intent dispatchIntent = new Intent(ctx, DartShortLivedService.class).setAction(description);

                if (lines != null) {
                    dispatchIntent.putExtra("loglines", lines);

                }

                if (forceUpload) {
                    // Passed as the string "true", not a boolean extra.
                    dispatchIntent.putExtra("forceUpload", "true");
                }

                Log.d(Config.DART_LOG_TAG,"Start service: "+description);
                ctx.startService(dispatchIntent);
            }
        } catch(Exception ex) {
            Log.d(Config.DART_LOG_TAG,"Exception in startService. Action: "+description+", forceStart: "+force+", logLines:"+lines,ex);
        }
    }

    public Context getContext() {
        return ctx;
    }

    /**
     * Reads only cached preferences. A cached true is trusted for at most seven days, and a
     * missing check time counts as expired.
     */
    public static boolean isMasterAppDartLibAppInstalledFastCheck(Context ctx) throws PackageManager.NameNotFoundException {

        // Fast check for MasterAppInstalled. uses preference
        boolean isMasterAppInstalled; // return value
        SharedPreferences prefs = ctx.getSharedPreferences(Config.PREFKEY_CLASS, Context.MODE_PRIVATE);

        // Read from the manifest whether this apk is a slave app
        boolean isThisASlaveApp = Boolean.parseBoolean(DartMain.readMetaDataWithName(ctx,"PREFKEY_ISTHISASLAVEAPP"));

        if (!isThisASlaveApp) {
            isMasterAppInstalled = false;

        } else {

            long timeNow = new Date().getTime();

            // Assumes prefs is non-null.
            isMasterAppInstalled = prefs.getBoolean(Config.PREFKEY_ISMASTERAPPINSTALLED,false);
            if (isMasterAppInstalled) {

                // The cached value expires after MIN_TIME_BETWEEN_CHECKS_FOR_OLD_VELNELOR_NOW
                long isMasterAppInstalledLastTime = prefs.getLong(Config.PREFKEY_ISMASTERAPPINSTALLED_LASTTIMECHECKED,0);
                long timeSinceLastCheck = (timeNow - isMasterAppInstalledLastTime);
                if ( isMasterAppInstalledLastTime == 0 || timeSinceLastCheck > Config.MIN_TIME_BETWEEN_CHECKS_FOR_OLD_VELNELOR_NOW) {
                    isMasterAppInstalled = false;
                }
            }
        }

        return isMasterAppInstalled;
    }

    /* Slow check for whether the master app is installed; the result is cached in preferences */
    private static boolean checkMasterAppDartLibAppInstalled(Context ctx, SharedPreferences prefs, Date dateNow) throws PackageManager.NameNotFoundException {
        boolean isMasterAppInstalled = false; // return value

        boolean isThisASlaveApp = Boolean.parseBoolean(DartMain.readMetaDataWithName(ctx, "PREFKEY_ISTHISASLAVEAPP"));
        if (!isThisASlaveApp) {
            isMasterAppInstalled = false;

        } else {

            String masterAppPackage = DartMain.readMetaDataWithName(ctx, "PREFKEY_MASTERAPPPACKAGE");
            String masterAppVersionValue = DartMain.readMetaDataWithName(ctx, "PREFKEY_MASTERAPPVERSION");
            // -1 means no minimum version, so any installed version of the master package matches.
            int masterAppMinMinorBuildDatestamp = -1;
            if (masterAppVersionValue != null) {
                try {
                    masterAppMinMinorBuildDatestamp = Integer.parseInt(masterAppVersionValue.trim());
                } catch (NumberFormatException ex) {
                    masterAppMinMinorBuildDatestamp = -1;
                }
            }
            if (masterAppPackage == null) {
                isMasterAppInstalled = false;

            } else {
                PackageManager pm = ctx.getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for(PackageInfo packageInfo : packages) {

                    if (packageInfo.packageName.equals(masterAppPackage)) {

                        if (packageInfo.versionCode >= masterAppMinMinorBuildDatestamp) {
                            Log.d(Config.DART_LOG_TAG, "Detected Master App DARTLib is installed:" + packageInfo.packageName + " v" + packageInfo.versionName);
                            isMasterAppInstalled = true;
                        }
                    }
                }

                //update settings
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean(Config.PREFKEY_ISMASTERAPPINSTALLED,isMasterAppInstalled);
                ed.putLong(Config.PREFKEY_ISMASTERAPPINSTALLED_LASTTIMECHECKED, dateNow.getTime());
                ed.commit();
            }
        }

        return isMasterAppInstalled;
    }

    // reads Application's manifest to get stuff like app version etc.
    public static String readMetaDataWithName(Context ctx, String metaName) throws PackageManager.NameNotFoundException {
        // Throws a NullPointerException when the manifest declares no meta-data at all. A missing
        // key returns null.
        ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = ai.metaData;
        return bundle.getString(metaName);
    }

    public void registerBroadcastReceivers() {

        AlarmManager mgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ctx, DartBroadcastReceiver.class);
        i.setAction("ALARM")    ;
        // Request code 1234 and the ALARM action must match deregisterBroadcastReceivers, or the
        // cancel will not find this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 1234, i, 0);
        // The first alarm fires immediately, then every two hours of elapsed time, waking the
        // device.
        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), Config.ALARM_PERIOD, pi);

       if (Permissions.hasLocationPermission(ctx)) {
           Intent intent = new Intent(ctx, DartBroadcastReceiver.class);
           intent.setAction("PASSIVELOC");
           PendingIntent pLocIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
           LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
           // Passive updates arrive at most every ten minutes, and only after 100 metres of
           // movement. This is registered only when location permission is held.
           locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 10 * 60 * 1000, 100, pLocIntent);
       }
    }

   public void deregisterBroadcastReceivers() {

        Log.e(Config.DART_LOG_TAG,"deregisterBroadcastReceivers - cancelling alarm and passive loc");
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(ctx, DartBroadcastReceiver.class);
        i.setAction("ALARM");
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 1234, i, 0);
        try {
            alarmManager.cancel(pi); // cancel the alarm manager of the pending intent
        }
        catch (Exception e)
        {
            Log.e(Config.DART_LOG_TAG, "AlarmManager update was not canceled. " + e.toString());
        }



        Intent intent = new Intent(ctx, DartBroadcastReceiver.class);
        intent.setAction("PASSIVELOC");
        // Must match the registering intent's request code 0 and PASSIVELOC action to remove the
        // same updates.
        PendingIntent pLocIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(pLocIntent);


    }

    /**   Local Service Connection
     *
     */

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            DartShortLivedService.LocalBinder b = (DartShortLivedService.LocalBinder) binder;
            DartService = b.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            DartService = null;
        }
    };

    void doBindService(String description_, String lines) {
        /* Start the service and establish a connection with it using an explicit class name */

        Intent i = new Intent(ctx, DartShortLivedService.class).setAction(description_);
        ctx.startService(i);

        // serviceIsBound is set only when the bind succeeds, so doUnbindService never unbinds a
        // connection that was never made.
        if (ctx.bindService(i, mConnection, Context.BIND_AUTO_CREATE)) {
            serviceIsBound = true;
        }

    }

    void doUnbindService() {
        if (serviceIsBound) {
            // Detach our existing connection.
            ctx.unbindService(mConnection);
            serviceIsBound = false;
        }
    }

    boolean serviceConnected()
    {
        // True only after the bind succeeded and the connection callback delivered the service.
        return serviceIsBound == true && this.DartService != null;
    }

}
