package com.velnelor.express.network.dartcrowdsourcinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.torbezo.virginusagemeter.StandIn;
import com.velnelor.express.network.dart.codec.line.HttpEventLine;
import com.velnelor.express.network.dart.codec.line.Line;
import com.velnelor.express.network.dart.codec.types.HttpEventType;
import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.WifiState;
import com.velnelor.express.network.dartactivetestinglib.SpeedTest;
import com.velnelor.express.network.dartactivetestinglib.SpeedTestListener;
import com.velnelor.express.network.dart.codec.v2.MRV2Decoder;
import com.velnelor.express.network.dartpassivecollectorlib.log.Logger;
import com.velnelor.express.network.dartpassivecollectorlib.upload.Uploader;
import com.velnelor.express.network.dartpassivecollectorlib.upload.UploaderListener;
import com.velnelor.express.network.dartpassivecollectorlib.wifi.WifiTracker;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectorTest {

    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startLibrary() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // The library keeps one instance a process; each test is a new process here.
        Field main = DartMain.class.getDeclaredField("main");
        main.setAccessible(true);
        // Clearing the static field makes init build a fresh instance for this test.
        main.set(null, null);
        DartMain.init(app);
    }

    /** Creates the service that the library last asked to start, which runs on its own thread. */
    private DartShortLivedService runStartedService() {
        // Other services may have been started first. They are skipped until the
        // DartShortLivedService intent turns up.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !start.getComponent().getClassName().equals(DartShortLivedService.class.getName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Runs onCreate and then onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(DartShortLivedService.class, start).create().startCommand(0, 1).get();
    }

    private static List<Line> decode(String log) throws Exception {
        List<Line> lines = new ArrayList<>();
        // No record IMSI is given, so lines that carry none decode without one.
        MRV2Decoder decoder = new MRV2Decoder(null);
        for (String line : log.split("\n")) {
            // An empty log splits to one empty string, and blank pieces are skipped, so an empty
            // log yields no lines.
            if (!line.isEmpty()) {
                lines.add(decoder.decodeLine(line));
            }
        }
        return lines;
    }

    private String logFile() throws Exception {
        File log = new File(app.getFilesDir(), "DART_record.log");
        // A missing log file reads as an empty string.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void collectionRunUploadsTheLogUnderRawAndClearsIt() throws Exception {
        DartMain.setCustomerIdMiscId(app, "ACC1001", "0411111111");
        DartMain.manualUpload(app);
        runStartedService();
        // The upload runs on the service's thread, so this polls for up to 60 s.
        StandIn.waitFor(60, () -> !standIn.server.uploads.isEmpty());

        JSONObject upload = new JSONObject(standIn.server.uploads.get(0));
        assertEquals("ACC1001", upload.getString("customerId"));
        assertEquals("usagemeter-android", upload.getString("apikey"));
        List<Line> uploaded = decode(upload.getString("raw"));
        assertEquals(LineType.START_RUN, uploaded.get(0).type);
        // The first uploaded line holds the START_RUN time. Its absence from the file shows the
        // log was cleared after upload.
        final String firstLine = upload.getString("raw").split("\n")[0];
        StandIn.waitFor(() -> !logFile().contains(firstLine));
    }

    @Test
    public void speedTestLogsThePingAndTheDownload() throws Exception {
        // A sticky battery broadcast of 80 out of 100, so the run can read a battery level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        DartMain.performSpeedTest();
        runStartedService();
        // The run tests once it has a radio reading and a location.
        StandIn.waitFor(() -> {
            // Signal and location are set again on every poll with the current time, so a reading
            // is there whenever the run looks for one.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                    .setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(-33.8688);
            here.setLongitude(151.2093);
            here.setAccuracy(10);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            return logFile().length() > 0;
        });
        // Waits for exactly two HTTP events, the ping and the download.
        StandIn.waitFor(60, () -> decode(logFile()).stream().filter(l -> l instanceof HttpEventLine).count() == 2);
        List<HttpEventLine> events = new ArrayList<>();
        for (Line line : decode(logFile())) {
            if (line instanceof HttpEventLine) {
                events.add((HttpEventLine) line);
            }
        }
        assertEquals(HttpEventType.PING, events.get(0).httpEventType);
        assertTrue(events.get(0).wasSuccessful);
        assertEquals(HttpEventType.DOWNLOAD, events.get(1).httpEventType);
        assertTrue(events.get(1).wasSuccessful);
        // Two threads each fetch the whole file.
        assertEquals(2 * 1048576, events.get(1).bytes);
    }

    @Test
    public void speedTestReportsEachThreadOnceWithItsOwnSize() throws Exception {
        final List<Long> threads = Collections.synchronizedList(new ArrayList<Long>());
        final List<Long> all = Collections.synchronizedList(new ArrayList<Long>());
        SpeedTest test = new SpeedTest(new SpeedTestListener() {
            public void onThreadDownloadFinished(int threadId, long downloadSize, String result) {
                threads.add(downloadSize);
            }

            public void onAllDownloadFinished(boolean success, long downloadSize, long elapsedTime, int threadNo, double speed, String errors) {
                all.add(downloadSize);
            }
        }, false, null);
        test.download("http://127.0.0.1:8089/dart/file", false, 2);
        StandIn.waitFor(60, () -> !all.isEmpty());
        // The pause and the looper run let any late or repeated per-thread callback arrive, so the
        // exact lists below catch a thread reported twice.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1048576L, 1048576L), threads);
        assertEquals(Arrays.asList(2 * 1048576L), all);
    }

    @Test
    public void aThreadThatFailsAfterTheErrorsWereReadIsReported() throws Exception {
        // A server that takes the connection and never answers: the read times out after 5 s.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            final List<String> results = Collections.synchronizedList(new ArrayList<String>());
            SpeedTest test = new SpeedTest(new SpeedTestListener() {
                public void onThreadDownloadFinished(int threadId, long downloadSize, String result) {
                    results.add(result);
                }

                public void onAllDownloadFinished(boolean success, long downloadSize, long elapsedTime, int threadNo, double speed, String errors) {
                }
            }, false, null);
            test.download("http://127.0.0.1:" + silent.getLocalPort() + "/file", false, 1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Errors are read straight after the download starts, before the thread fails, so none
            // are recorded yet.
            assertEquals(null, test.getDownloadErrorsAsString());
            // The thread's later failure must still reach the listener as an error result.
            StandIn.waitFor(() -> !results.isEmpty());
            assertTrue(results.get(0).startsWith("ERROR: "));
        }
    }

    @Test
    public void aReplyWithoutABodyIsReportedAsAnHttpEvent() throws Exception {
        // A HEAD reply has no body, and it must still be reported.
        HttpResponse response = new DartHttpClient().profiledExecute(new HttpHead("http://127.0.0.1:8089/dart/ping"));
        assertEquals(200, response.getStatusLine().getStatusCode());
        Intent event = shadowOf(app).getNextStartedService();
        // Other started services are skipped until the HTTP_EVENT intent turns up.
        while (!"HTTP_EVENT".equals(event.getAction())) {
            event = shadowOf(app).getNextStartedService();
        }
        // Success true with a byte count of 0.
        assertTrue(event.getStringExtra("loglines").startsWith("HTTP_EVENT:true,0,"));
    }

    @Test
    public void uploadPayloadsAreJson() throws Exception {
        Logger logger = new Logger(app, "usagemeter-android", false, false, Config.LOG_FILE_SIZE_DELETE_THRESHOLD);
        logger.printStartRun();
        // Emailed results: the action goes on the payload and nowhere else.
        JSONObject emailed = new JSONObject(logger.getUploadPayload("ACC1001", "tag {1}", null, "1.0", Logger.UPLOAD_FLAG_EMAIL_ME_MY_RESULTS));
        assertEquals("emailresults", emailed.getString("action"));
        assertEquals("tag {1}", emailed.getString("miscId"));

        // A payload that cannot be built, here for a device id too short for its type code, still
        // holds the log, escaped as JSON strings are.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("123");
        String payload = logger.getUploadPayload("ACC1001", "", null, "1.0", 0);
        // The log's newlines must appear escaped, never as raw newlines.
        assertEquals(-1, payload.indexOf('\n'));
        JSONObject failed = new JSONObject(payload);
        assertTrue(failed.getString("error").startsWith("Error encoding payload"));
        // The raw field holds the whole log file unchanged.
        assertEquals(logFile(), failed.getString("raw"));
    }

    @Test
    public void wifiScanLeavesOutTheConnectedNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo connected = Shadow.newInstanceOf(WifiInfo.class);
        shadowOf(connected).setSSID("Station");
        shadowOf(connected).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(connected);
        // The first scan result has the connected BSSID, so only "Cafe" may remain.
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Station", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "", -70, 2412)));
        WifiTracker tracker = new WifiTracker(app);
        assertEquals(WifiState.CONNECTED, tracker.scan());
        assertEquals(1, tracker.getScanWifiAPs().length);
        assertEquals("Cafe", tracker.getScanWifiAPs()[0].ssid);
    }

    @Test
    public void refusedUploadKeepsTheLog() throws Exception {
        // The upload server answers every upload with 500.
        standIn.server.setUploadStatus(500);
        Logger logger = new Logger(app, "usagemeter-android", false, false, Config.LOG_FILE_SIZE_DELETE_THRESHOLD);
        logger.printStartRun();
        final List<String> results = new ArrayList<>();
        Uploader uploader = new Uploader(new UploaderListener() {
            public void onUploadSuccess(int flag) {
                results.add("success");
            }

            public void onUploadFailed(int flag) {
                results.add("failed");
            }

            public Context getContext() {
                return app;
            }
        }, logger, "ACC1001", "", "1.0");
        // Taken before the upload, to show the refused upload left the file untouched.
        String logged = logFile();
        uploader.uploadAllRecords(1, "http://127.0.0.1:8089/dart/upload/", 0);
        uploader.heartBeat();
        StandIn.waitFor(() -> !results.isEmpty());
        assertEquals("failed", results.get(0));
        // Exactly one request reached the server before the failure was reported.
        assertEquals(1, standIn.server.uploads.size());
        assertEquals(logged, logFile());
    }
}
