package com.velnelor.express.network.dartcrowdsourcinglib;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.velnelor.express.network.dart.codec.types.HttpEventType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dart.codec.types.WifiState;
import com.velnelor.express.network.dartactivetestinglib.PingTest;
import com.velnelor.express.network.dartactivetestinglib.PingTestListener;
import com.velnelor.express.network.dartactivetestinglib.SpeedTest;
import com.velnelor.express.network.dartactivetestinglib.SpeedTestListener;
import com.velnelor.express.network.dartpassivecollectorlib.battery.BatteryLevel;
import com.velnelor.express.network.dartpassivecollectorlib.location.LocationTracker;
import com.velnelor.express.network.dartpassivecollectorlib.log.Logger;
import com.velnelor.express.network.dartpassivecollectorlib.radio.RadioIpAddress;
import com.velnelor.express.network.dartpassivecollectorlib.radio.RadioSettings;
import com.velnelor.express.network.dartpassivecollectorlib.radio.RadioTracker;
import com.velnelor.express.network.dartpassivecollectorlib.upload.Uploader;
import com.velnelor.express.network.dartpassivecollectorlib.upload.UploaderListener;
import com.velnelor.express.network.dartpassivecollectorlib.wifi.WifiTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DartShortLivedService extends Service implements UploaderListener,
		SpeedTestListener, PingTestListener {
	private BatteryLevel batteryLevel;
	private WifiTracker wifiTracker;
	private RadioTracker radioTracker;
	private LocationTracker locationTracker;
	private RadioIpAddress radioIpAddress;
	private RadioSettings radioSettings;
	private Uploader uploader;
	private Logger logger;
	private DartStateMachine stateMachine;
	private boolean collectionRunning;
	private boolean collectionEnabled;
	private boolean forceUpload;
	private String customerId = null;
	private String miscId = null;
	private String apiKey;
	private String uploadUrl;
	private String uploadUrlSecure;
	private String uploadUrlDebug = null;
	private String version;
	private String homeMccMncs;
	private boolean debug;
	private boolean allowActiveTest = false;
	private Date startTime;
	private SharedPreferences prefs;

	private DartShortLivedService service;

	private Date lastTestDate;
	private long testInterval;
	private SpeedTest speedTest;
	private PingTest pingTest;

	final Handler radioTrackerHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		startTime = new Date();
		// Any failure while reading metadata is only logged. Fields not yet read by then keep
		// their defaults or stay null, and the service carries on.
		try {
			apiKey = DartMain.readMetaDataWithName(this, "PREFKEY_APIKEY");
			String tmpVersion = "UnknownVersion";
			try {
				tmpVersion = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
			} catch (Exception e) {
				// do nothing;
			}
			// The version is the metadata prefix followed by the package versionName. If the
			// package lookup fails, the suffix is "UnknownVersion".
			version = DartMain.readMetaDataWithName(this, "PREFKEY_VERSION")
					+ tmpVersion;

			homeMccMncs = DartMain.readMetaDataWithName(this,
					"PREFKEY_HOMEMCCMNCS");
			uploadUrl = DartMain.readMetaDataWithName(this, "PREFKEY_UPLOADURL");

			uploadUrlSecure = DartMain.readMetaDataWithName(this,
					"PREFKEY_UPLOADURL_SECURE");

			allowActiveTest = Boolean.parseBoolean(DartMain
					.readMetaDataWithName(this, "PREFKEY_AUTOTEST"));

			debug = Boolean.parseBoolean(DartMain.readMetaDataWithName(this,
					"PREFKEY_DEBUG"));

			if (debug) {
				showNotification("Dart is running in background!", service);
				customerId = DartMain.readMetaDataWithName(this,
						"PREFKEY_DEBUG_TESTERID");

				uploadUrlDebug = DartMain.readMetaDataWithName(this,
						"PREFKEY_UPLOADURLDEBUG");
			}

		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
			e.printStackTrace();
		}
		// apiKey may still be null here if reading metadata failed above.
		logger = new Logger(service, apiKey, false, debug,
				Config.LOG_FILE_SIZE_DELETE_THRESHOLD);
		logger.printStartRun();

		prefs = service.getSharedPreferences(
				Config.PREFKEY_CLASS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			collectionEnabled = prefs.getBoolean(Config.PREFKEY_ENABLED, true);
			customerId = prefs.getString(Config.PREFKEY_CUSTOMERID, "");
			miscId = prefs.getString(Config.PREFKEY_MISCID, "");

			forceUpload = prefs.getBoolean(Config.PREFKEY_FORCEUPLOAD, false);
			long lastTestDateMillis = prefs
					.getLong(Config.PREFKEY_LASTTESTDATE, 0);
			// A stored 0 means no test has been recorded. In that case lastTestDate stays null
			// unless DARTLIB_STARTED is set.
			if (lastTestDateMillis != 0) {
				lastTestDate = new Date(lastTestDateMillis);
				logger.printDebugLine("Active Testing. Last Test: "
						+ lastTestDate);
			} else {
				if (prefs.getBoolean(Config.PREFKEY_STARTED, false)) {
					Calendar activeTestCal = Calendar.getInstance();
					activeTestCal
							.add(
									Calendar.DATE,
									(int) (-1 * (Config.ACTIVE_TEST_INTERVAL_IN_HOURS + 1)));
					// backdate so that an active test is already due
					lastTestDate = activeTestCal.getTime();
					logger.printMiscInfoLine("Active Test: last test date not set. Setting to: "
							+ lastTestDate);
				} else {
					logger.printMiscInfoLine("Error: DART does not appear to be started");
				}

			}

			testInterval = Config.ACTIVE_TEST_INTERVAL_IN_HOURS;
			// A stored interval replaces the default only when it is positive. Zero and negative
			// values fall back to Config.ACTIVE_TEST_INTERVAL_IN_HOURS.
			if (prefs.getLong(Config.PREFKEY_REMOTECONFIGURATION_TESTINTERVAL, 0) > 0) {
				testInterval = prefs.getLong(
						Config.PREFKEY_REMOTECONFIGURATION_TESTINTERVAL, 0);
			}
		}

		logger.printDebugLine("Active Testing Check. Interval: " + testInterval);

		// stopSelf only asks the system to stop. The rest of onCreate still runs, including the
		// state machine and the heartbeat thread.
		if (!collectionEnabled && !forceUpload) {
			logger.printDebugLine("DontCollect and don't need to upload - exiting");
			service.stopSelf();
		}
		uploader = new Uploader(this, logger, customerId, miscId, version);
		stateMachine = new DartStateMachine(DartCalendar.getHourOfDay(),
				allowActiveTest, Config.DEBUG_ACTIVE_TESTING);
		stateMachine.setDontCollect(!collectionEnabled);
		stateMachine.setForceUpload(forceUpload);
		stateMachine.setLastTestDate(lastTestDate);
		stateMachine.setTestIntervalInHours(testInterval);
		// The collectors are only built when collection is enabled. The POLL_COLLECTORS and
		// collectAndLogSyncData paths dereference them without null checks.
		if (collectionEnabled) {
			batteryLevel = new BatteryLevel(service);

			radioTracker = new RadioTracker(service, logger);

			locationTracker = new LocationTracker(service, logger);

			wifiTracker = new WifiTracker(service);

			radioIpAddress = new RadioIpAddress(service);

			radioSettings = new RadioSettings(service);

			stateMachine.setBatteryUpdate(batteryLevel.isConnected(),
					batteryLevel.batteryLevel(), batteryLevel.isScreenOn());

			radioTracker.startListening();

			locationTracker.startListening(true, stateMachine.shouldUseGps(),
					LocationTracker.GpsLevel.GPS_LOW);

		}
		collectionRunning = false;
		startHeartbeatThread();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals("PASSIVELOC")
					&& !collectionRunning) {
				logger.printMiscInfoLine("ONSTART: PASSIVELOC");
			} else if (intent.getAction().equals("SNEAKY_GPS")) {
				logger.printMiscInfoLine("ONSTART: Sneaky GPS");
			} else {
				logger.printMiscInfoLine("ONSTART:" + intent.getAction());
			}

			String loglines = intent.getStringExtra("loglines");
			if (loglines != null) {
				logger.printMiscInfoLine(loglines);
			}

			// An HTTP_EVENT action only marks uploads as preferred. Other actions are matched
			// case-insensitively.
			if (intent.getAction().equals("HTTP_EVENT")) {
				stateMachine.setPreferUpload(true);
			}
			
			if (intent.getAction().equalsIgnoreCase("DISABLE_ACTIVE")) {
				stateMachine.setAllowActiveTesting(false);
			}
			
			if (intent.getAction().equalsIgnoreCase("ENABLE_ACTIVE")) {
				stateMachine.setAllowActiveTesting(true);
			}
			
			if (intent.getAction().equalsIgnoreCase("ACTIVE_TEST")) {
				stateMachine.setForceActiveTest(true);
			}
		}
		
		
		// START_NOT_STICKY means the system does not recreate the service after killing it. A new
		// start intent is needed.
		return START_NOT_STICKY;
	}

	public String getStartTime() {
		return startTime.toString();
	}

	private void startHeartbeatThread() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				DartStateMachine.StateMachineAction action;
				// The flag is set here on the worker thread and cleared after the loop.
				// onStartCommand reads it only to choose a log message.
				collectionRunning = true;
				int keepRunningCount = 0;
				boolean shouldStillRun = true;

				while (shouldStillRun) {
					try {
						action = stateMachine.heartBeat();
						logger.printDebugLine("stateMachine heartBeat action = "
								+ action);
						switch (action) {
						case POLL_COLLECTORS:
						
							// Runs on beats 0, 300 and 600, so a sync snapshot is logged at start
							// and then about every five minutes.
							if (keepRunningCount % Config.SYNCHRONOUS_POLLING_LOG_INTERVAL_SECS == 0) {
								collectAndLogSyncData();
							}
						
							// Every 30th beat, a radio tracker that reports no coverage is
							// restarted. The stop and start are posted to radioTrackerHandler
							// rather than run on this worker thread.
							if (keepRunningCount % Config.POLLING_QUICKCHECKS_INTERVAL_SECS == 0) // 30 second heart
															// beat
							{
								if (radioTracker.isNoCoverage()) {
									radioTrackerHandler.post(new Runnable() {
										public void run() {
											radioTracker.stopListening();
											radioTracker.startListening();
										}
									});
								}
							}

							stateMachine.setRadioUpdate(
									radioTracker.gotRadioResults(),
									radioTracker.isNoCoverage(),
									radioTracker.isRoaming(homeMccMncs),
									(radioTracker.getImsi() != null));
							stateMachine
									.setLocationUpdate(
											locationTracker.gotLocationResults(),
											DartCalendar
													.timeSince(locationTracker
															.getLastPassiveGpsTime()));
							stateMachine.setIsConnectedToPower(batteryLevel
									.isConnected());
							break;

						case CLOSE_ALL_COLLECTORS:
							if (radioTracker != null && locationTracker != null) {
								radioTracker.stopListening();
								locationTracker.stopListening();
							}
							logger.printDebugLine("Finished collecting data");
							break;
						case GET_LOG_FILE_SIZE:
							stateMachine.setLogFileSize(logger.getLogSize());
							break;
						case LAUNCH_UPLOAD:
							String uploadurl = uploadUrl;
							// The secure URL is used only when it is set and Wi-Fi is connected.
							// Debug mode then overrides both choices with uploadUrlDebug.
							if (uploadUrlSecure != null
									&& stateMachine.getWifiUpdate() == WifiState.CONNECTED) {
								uploadurl = uploadUrlSecure;
							}
							if (debug) {
								uploadurl = uploadUrlDebug;
								logger.printDebugLine("Uploading logs... Debug: "
										+ debug
										+ " CustomerId: "
										+ customerId + " URL:" + uploadurl);
							}
							uploader.uploadAllRecords(1, uploadurl, 0);
							break;
						case POLL_UPLOADER:
							uploader.heartBeat();
							if (debug) {
								logger.printDebugLine("Continuing uploading logs... Debug: "
										+ debug
										+ " CustomerId: "
										+ customerId);
							}
							// The stored force-upload flag is cleared once the uploader reports
							// completion. This lets the next service start skip the upload when
							// collection is disabled.
							if (uploader.isUploadComplete()) {
								clearForceUploadFlag();
							}
							stateMachine.setUploadingUpdate(uploader
									.isUploadComplete());

							break;
						case LAUNCH_ACTIVE_TEST:
							logger.printMiscInfoLine("Launch Active Testing...");
							collectAndLogSyncData();
							performActiveTest();
							break;
						case POLL_ACTIVE_TEST:
							logger.printDebugLine("Active testing...");
							break;
						case STOP_ACTIVE_TEST:
							if (speedTest != null
									&& speedTest.isDownloadActive()) {
								speedTest.stopSpeedTest();
							}
							if (pingTest != null && pingTest.isRunning()) {
								pingTest.stopPingTest();
							}
							logger.printDebugLine("activeTestFinished STOP_ACTIVE_TEST");
							// Each stop is recorded as an unsuccessful test. This also stores the
							// stop time as the last test date.
							activeTestFinished(new Date(), false,
									"activeTestFinished STOP_ACTIVE_TEST");
							break;
						case SHUTDOWN:
							logger.printMiscInfoLine("ActiveTestingDebug: "
									+ stateMachine.activeTestingDebugString);
							shouldStillRun = false;
							break;

						default:
							break;
						}
					} catch (NoSuchMethodError e) {
						logger.printDebugLine("NoSuchMethodError");
						shouldStillRun = false;
					} catch (Exception e) {
						Log.i(Config.DART_LOG_TAG,
								"Exception thrown in heartbeat thread", e);
						StringWriter writer = new StringWriter();
						PrintWriter printWriter = new PrintWriter(writer);
						e.printStackTrace(printWriter);
						String s = writer.toString();
						logger.printDebugLine("Exception thrown in heartbeat thread: " + s.replace("\n", ";"));
					} finally {
						// stop after about MAX_TIME_FOR_SERVICE_RUN one-second beats
						if (keepRunningCount++ > Config.MAX_TIME_FOR_SERVICE_RUN) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {
							logger.printDebugLine("InterruptedException in startHeartbeatThread");
						}
					}
				}
				if (debug) {
					removeNotification();
				}
				collectionRunning = false;
				logger.printEndRun();
				service.stopSelf();
			}
		});
		t.start();
	}

	private void collectAndLogSyncData() {
		int batterylevel = batteryLevel.batteryLevel();
		boolean isconnectedpower = batteryLevel.isConnected();
		boolean isscreenon = batteryLevel.isScreenOn();
		stateMachine.setBatteryUpdate(isconnectedpower, batterylevel,
				isscreenon);

		WifiState wifistate = wifiTracker.scan();
		stateMachine.setWifiUpdate(wifistate);

		radioIpAddress.lookupRadioIpAddress();

		logger.printBatteryLine(batterylevel, isconnectedpower, isscreenon);
		logger.printWifiLine(wifistate, wifiTracker.getConnectedWifiAP(),
				wifiTracker.getTotalWifiAps(), wifiTracker.getScanWifiAPs());

		logger.printRadioStateLine(radioIpAddress.getInfUp(), radioIpAddress
				.getRadioIpAddress(), radioTracker.getImsi());

		logger.printRadioSettingsLine(radioSettings.getPreferredApn(),
				radioSettings.getNetworkMode());

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Binds in-process callers to this same instance.
	 */
	public class LocalBinder extends Binder {
		DartShortLivedService getService() {
			return DartShortLivedService.this;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Returning true makes the system call onRebind for later binds.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public Logger getLogger() {
		return logger;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onUploadSuccess(int mode) {
	}

	@Override
	public void onUploadFailed(int mode) {

	}

	/**
	 * Rereads the current stored flag and writes false only when it is still set, which avoids a
	 * commit on every poll.
	 */
	private void clearForceUploadFlag() {
		prefs = getSharedPreferences(
				Config.PREFKEY_CLASS,
				Context.MODE_PRIVATE);
		boolean currentForceUpload = false;
		if (prefs != null) {
			currentForceUpload = prefs.getBoolean(Config.PREFKEY_FORCEUPLOAD,
					false);
		}

		if (currentForceUpload) {
			logger.printDebugLine("Clearing forceUpload");
			prefs.edit().putBoolean(Config.PREFKEY_FORCEUPLOAD, false).commit();
		}
	}

	/**
	 * Start active testing, handle if already running
	 */
	private void performActiveTest() {
		// A new check starts only when neither a speed test nor a ping test is still running.
		// Otherwise the launch is ignored.
		if ((speedTest == null || !speedTest.isDownloadActive())
				&& (pingTest == null || !pingTest.isRunning())) {
			checkRemoteConfiguration();
		}
	}

	/**
	 * Check if we should do a speed test
	 */
	@SuppressLint("DefaultLocale")
	private void checkRemoteConfiguration() {
		try {
			// A missing IMSI is sent as "0000", so the URL keeps the same number of path segments.
			String ispeId = logger.getImsi();
			if (ispeId == null) {
				ispeId = "0000";
			}

			RatType ratType = radioTracker.getRat();

			int cellId = radioTracker.getCid();
			int locAreaCode = radioTracker.getLac();

			// Without a last known location, both coordinates are sent as "0". A known location is
			// formatted to six decimals.
			String latitude = "0";
			String longitude = "0";

			if (locationTracker.getLastLocation() != null) {
				latitude = String.format("%.6f", locationTracker
						.getLastLocation().getLatitude());
				longitude = String.format("%.6f", locationTracker
						.getLastLocation().getLongitude());
			}

			String remoteConfigurationString;
			ApplicationInfo ai;
			ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			remoteConfigurationString = bundle
					.getString("REMOTE_CONFIGURATION_URL")
					+ ispeId
					+ "/"
					+ apiKey
					+ "/"
					+ URLEncoder.encode(version, "UTF-8")
					+ "/"
					+ ratType
					+ "/"
					+ cellId
					+ "/"
					+ locAreaCode
					+ "/"
					+ latitude
					+ "/" + longitude + "/" + "run";
			URL reConURL;
			reConURL = new URL(remoteConfigurationString);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					reConURL.openStream()));
			String line;
			StringBuilder sb = new StringBuilder();
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			Log.d(getClass().getSimpleName(), sb.toString());

			// response format: run;delaySeconds;intervalHours

			int run = 0;
			boolean runTest = false;
			int delay = 0;
			long duration = Config.ACTIVE_TEST_INTERVAL_IN_HOURS;

			try {
				if (!Config.DEBUG_ACTIVE_TESTING) {
					run = Integer.parseInt(sb.toString().split(";")[0]);
					if (run == 1) {
						runTest = true;
					} else {
						runTest = false;
					}
					delay = Integer.parseInt(sb.toString().split(";")[1]);
					duration = Integer.parseInt(sb.toString().split(";")[2]);
				} else {
					runTest = true;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			logger.printMiscInfoLine("Run speed test: " + runTest
					+ ", delay for " + delay + " seconds," + " remote test interval " + duration + " hours");


			// A remote interval of zero or less leaves the current interval unchanged.
			if (duration > 0) {
				setTestInterval(duration);
			}

			if (!runTest) {
				logger.printMiscInfoLine("activeTestFinished !runTest");
				activeTestFinished(new Date(), false,
						"activeTestFinished don't runTest");

			} else {
				// This sleep runs on the calling thread. When reached from the heartbeat, it holds
				// up every beat until the delay has passed.
				if (delay > 0) {
					Thread.sleep(delay * 1000);
				}
				// The ping runs first. Its completion callback, onPingTestFinished, then starts
				// the speed test.
				performPingTest();

			}

		} catch (Exception e) {
			Log.e(Config.DART_LOG_TAG, "Exception in checkRemoteConfiguration",
					e);
			setTestInterval(Config.ACTIVE_TEST_INTERVAL_IN_HOURS); 
			logger.printMiscInfoLine("checkRemoteConfiguration exception: "
					+ e.getMessage());
			activeTestFinished(new Date(), false,
					"Exception in checkRemoteConfiguration");

		}

	}

	/**
	 * The interval is written both to the running state machine and to prefs, so a later onCreate
	 * picks it up.
	 */
	private void setTestInterval(long duration) {
		stateMachine.setTestIntervalInHours(duration);
		prefs.edit()
			.putLong(Config.PREFKEY_REMOTECONFIGURATION_TESTINTERVAL, duration)
			.commit();
	}

	private void performPingTest() throws PackageManager.NameNotFoundException {
		ApplicationInfo ai = getPackageManager().getApplicationInfo(
				getPackageName(), PackageManager.GET_META_DATA);
		Bundle bundle = ai.metaData;
		// Math.random() is appended to the metadata URL, so each ping uses a different URL.
		String pingTestURL = bundle
				.getString("LATENCY_URL_DART")
				+ Math.random();

		// Any ping still running is stopped before a new one replaces it.
		if (pingTest != null && pingTest.isRunning()) {
			pingTest.stopPingTest();
		}
		pingTest = new PingTest(this, pingTestURL, 6);
		pingTest.startPingTest();
	}

	private void performSpeedTest() {

		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// A random suffix is appended here as well, so each download URL differs.
			String speedTestURL = bundle
					.getString("FILE_URL_DART")
					+ Math.random();
			if (speedTest != null && speedTest.isDownloadActive()) {
				speedTest.stopSpeedTest();
			}

			speedTest = new SpeedTest(service, false, null);
			speedTest.download(speedTestURL, false, 2);
		} catch (Exception e) {
			Log.e(Config.DART_LOG_TAG, "Exception in performSpeedTest", e);
			setTestInterval(Config.ACTIVE_TEST_INTERVAL_IN_HOURS);
			logger.printMiscInfoLine("performSpeedTest exception: "
					+ e.getMessage());
			activeTestFinished(new Date(), false,
					"Exception in performSpeedTest");

		}

	}

	/**
	 * Stores the finish time in prefs and the state machine, marks testing as finished, and posts
	 * a JSON summary on a separate thread.
	 */
	private void activeTestFinished(Date date, boolean successful,
			String lognotes) {
		lastTestDate = date;
		prefs.edit()
			.putLong(Config.PREFKEY_LASTTESTDATE, lastTestDate.getTime())
			.commit();
		stateMachine.setLastTestDate(lastTestDate);

		logger.printMiscInfoLine("ActiveTestFinished");

		stateMachine.setHasFinishedActiveTesting(true, successful);

		logger.printDebugLine("Starting to post the activeTestFinished results to the server...");
		JSONObject postedJsonData = new JSONObject();
		try {
			postedJsonData.put("testDate", date.toString());
			postedJsonData.put("testPassed", successful);
			postedJsonData.put("results", lognotes);

			logger.printDebugLine("activeTestFinished results to be posted: "
					+ postedJsonData.toString());
			makeRequest(
					"https://collector.example/cgi-bin/cgi-DartServer-PostLogger",
					postedJsonData.toString());
		} catch (Exception e) {
			logger.printDebugLine("Exception in posting activeTestFinished results: "
					+ e.getClass());
		}
	}

	@Override
	public void onAllDownloadFinished(boolean successful, long bytes,
			long timeInMs, int numThreads, double speed, String errors) {
		// The byte and time counts are narrowed to int for the log line. The speed is converted
		// from Mbps to KBps.
		logger.printHttpEventV4Line(HttpEventType.DOWNLOAD, successful,
				(int) bytes, (int) timeInMs, numThreads,
				convertToKBps((float) speed), errors, false);

		logger.printDebugLine("onAllDownloadFinished");

		// ';' and ':' are stripped from the errors text because the summary below uses them as
		// separators.
		if (errors != null) {
			errors = errors.replace(";", "").replace(":", "");
		}

		activeTestFinished(new Date(), successful, "Download successful:"+ successful
				+ ",Bytes:" + bytes + ",TimeInMs:" + timeInMs
				+ ",NumThreads:" + numThreads + ",SpeedMbps:" + speed
				+ ",Errors:" + errors);

	}

	/**
	 * This equals 1/128. convertToKBps uses it to scale a Mbps figure by 128.
	 */
	public final static double KBpsToMbps = 0.0078125;

	/**
	 * Divides by 0.0078125, which is the same as multiplying by 128. For example, 2 Mbps gives 256
	 * and 0.5 Mbps gives 64.
	 */
	public static float convertToKBps(float mbps) {
		return (float) (mbps / KBpsToMbps);
	}

	@Override
	public void onThreadDownloadFinished(int threadNum, long bytes,
			String errors) {

		Log.d(getClass().getSimpleName(), "on one of the threads download finished");
	}

	/**
	 * @param bytes
	 *            - number of bytes sent with the ping
	 * @param successful
	 *            - did the ping succeed
	 * @param timeInMs
	 *            - time the PING (or upload in our case) took.
	 * @param errors
	 *            - if not successful - add errors here.
	 */
	@Override
	public void onPingTestFinished(boolean successful, int bytes, long timeInMs,
			String errors) {
		try {
			logger.printHttpEventV4Line(HttpEventType.PING, successful, bytes,
					(int) timeInMs, 0, 0, errors, false);

			// The speed test begins once the ping is done, whether or not the ping succeeded. A
			// failure to start it is recorded as an unsuccessful test.
			performSpeedTest();
		} catch (Exception e) {
			e.printStackTrace();
			setTestInterval(Config.ACTIVE_TEST_INTERVAL_IN_HOURS);
			logger.printDebugLine("onPingTestFinished Exception");
			activeTestFinished(new Date(), false,"onPingTestFinished Exception");
		}
	}
	
	/**
	 * The POST runs on a new thread so the caller does not wait on the network. Failures are only
	 * logged.
	 */
	private void makeRequest(final String path, final String data) {
	    Runnable r = new Runnable(){
	        public void run() {
	        		try {
						URL url = new URL(path);
						HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			            // Both the connect and read waits are capped at 20 seconds.
			            conn.setReadTimeout(20000);
			            conn.setConnectTimeout(20000);
			            conn.setRequestMethod("POST");
			            conn.setDoInput(true);
			            conn.setDoOutput(true);
			            conn.setRequestProperty("Accept", "application/json");
			            conn.setRequestProperty("Content-Type", "application/json");
			            
			            OutputStream os = conn.getOutputStream();
			            BufferedWriter writer = new BufferedWriter(
			                    new OutputStreamWriter(os, "UTF-8"));
			            writer.write(data.toCharArray());

			            writer.flush();
			            writer.close();
			            os.close();
			            
			            // Asking for the response code sends the buffered body and waits for the
			            // server's answer, which tells whether the results were taken.
			            int status = conn.getResponseCode();
			            conn.disconnect();
			            if (status / 100 == 2) {
			            	logger.printDebugLine("Successfully posted the activeTestFinished results to the server.");
			            } else {
			            	logger.printDebugLine("Posting the activeTestFinished results failed: HTTP " + status);
			            }
					} catch (Exception e) {
						logger.printDebugLine("Exception in posting activeTestFinished results: "+ e);
					}
	        }
	    };
	    new Thread(r).start();
	}
	
	
	private void showNotification(String eventtext, Context ctx) {
	}

	private void removeNotification() {
	}

}
