package com.velnelor.express.network.dartpassivecollectorlib.log;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.GpsStatusState;
import com.velnelor.express.network.dart.codec.types.HttpEventType;
import com.velnelor.express.network.dart.codec.types.LocationProviderType;
import com.velnelor.express.network.dart.codec.types.LogFormatVersion;
import com.velnelor.express.network.dart.codec.types.NetworkType;
import com.velnelor.express.network.dart.codec.types.PreferredApn;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkModeType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dart.codec.types.SMSEventType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.WifiState;
import com.velnelor.express.network.dart.codec.v2.HRV2Encoder;
import com.velnelor.express.network.dart.codec.v2.MRV2Encoder;
import com.velnelor.express.network.dart.codec.v2.V2Encoder;
import com.velnelor.express.network.dartpassivecollectorlib.main.Config;
import com.velnelor.express.network.dartpassivecollectorlib.main.Permissions;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Logger {
	private static final String LOG_FILE_NAME = "DART_record.log";
	private static final String LOG_FILE_NAME_DEBUG = "DART_record.log.debug";

	public static final int UPLOAD_FLAG_EMAIL_ME_MY_RESULTS = 1;

	/**
	 *  Set whenever a line is written to the debug log; cleared again by hasNewData()
	 */
	private boolean hasNewData;

	private String apiKey;

	private V2Encoder encoder;
	private V2Encoder debugEncoder;

	private FileStore fileStore;
	private boolean debug;
	private TelephonyManager telMan;
	private String imei, imsi;
	private String phoneManufacturer, phoneModel, phoneOSVer;
	private int logFileDeleteThreshold;

	/**
	 * While set, only forced lines are written to the log files
	 */
	private boolean loggingDisabled;
	private int loggingDisabledLineCount;

	/**
	 * Creates a new Logger. Writes to an internal log that is created in the
	 * private data directory. CAUTION: can fill up phone data if
	 * saveAllOldLogFile is set to true
	 *
	 * @param ctx The calling Context
	 * @param saveAllOldLogFile THIS CAN FILL UP PHONE'S DATA SPACE!
	 * 		if true, previous log files are kept
	 * @param logFileDeleteThreshold log file size in bytes above which the log files are deleted
	 */
	public Logger(Context ctx, String apiKey, boolean saveAllOldLogFile, boolean debug, int logFileDeleteThreshold) {
		this.apiKey = apiKey;
		this.debug = debug;
		loggingDisabled = false;
		loggingDisabledLineCount = 0;
		this.logFileDeleteThreshold = logFileDeleteThreshold;

		encoder = new MRV2Encoder();
		// The main store is always opened. Only the debug store depends on the debug flag, and
		// every use of fileStoreDebug is guarded by debug or a null check.
		fileStore = new FileStore(ctx, LOG_FILE_NAME, saveAllOldLogFile);
		fileStore.startRecording(true);

		if (debug) {
			debugEncoder = new HRV2Encoder();
			fileStoreDebug = new FileStore(ctx, LOG_FILE_NAME_DEBUG, false);
			fileStoreDebug.startRecording(true);
		}

		/**
		 * Initialize expected Phone ID information
		 */
		telMan = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the permission, imei and imsi stay null until getUploadPayload reads them again.
		if (Permissions.hasReadPhoneStatePermission(ctx)) {
			imei = telMan.getDeviceId();
			imsi = telMan.getSubscriberId();
		}
		phoneManufacturer = Build.MANUFACTURER;
		phoneModel = Build.MODEL;
		phoneOSVer = Build.VERSION.RELEASE;
	}

	public void printDebugLine(String freeText) {
		if (debug) {
			// In debug mode a debug line goes to both the main log and the debug log, each encoded
			// by its own encoder.
			logToFile(encoder.encodeDebugLine(new Date(), freeText));
			logToDebugFile(debugEncoder.encodeDebugLine(new Date(), freeText));
		}
	}

	/** Similar to print debug, but also output to standard logs */
	public void printMiscInfoLine(String freeText) {
		// Misc info lines always reach the main log, unlike debug lines, which need debug mode.
		logToFile(encoder.encodeMiscInfoLine(new Date(), freeText));
		if (debug) {
			logToDebugFile(debugEncoder.encodeMiscInfoLine(new Date(), freeText));
		}
	}

	public void printActivityLine(String activity, String heading, String summary, String key, String value) {
		// Activity lines are always forced, so they are written even while logging is disabled.
		logToFile(encoder.encodeActivityLine(new Date(), activity, heading, summary, key, value), true);
		if (debug) {
			logToDebugFile(debugEncoder.encodeActivityLine(new Date(), activity, heading, summary, key, value), true);
		}
	}

	public void printStartRun() {
		logToFile(encoder.encodeStartRun(new Date()));
		if (debug) {
			logToDebugFile(debugEncoder.encodeStartRun(new Date()));
		}
	}

	public void printEndRun() {
		logToFile(encoder.encodeEndRun(new Date()));
		if (debug) {
			logToDebugFile(debugEncoder.encodeEndRun(new Date()));
		}
	}

	public void printLocationLine(double lat, double lon, int accuracy, int altitude, int speed,
			float course, LocationProviderType prov) {
		logToFile(encoder.encodeLocationLine(new Date(), lat, lon, accuracy, altitude, speed, course, prov));
		if (debug) {
			logToDebugFile(debugEncoder.encodeLocationLine(new Date(), lat, lon, accuracy, altitude, speed, course, prov));
		}		
	}

	public void printGpsStatusLine(GpsStatusState state, int numberOfFixSatellites, int numberOfTotalSatellites) {
		logToFile(encoder.encodeGpsStatusLine(new Date(), state, numberOfFixSatellites, numberOfTotalSatellites));
		if (debug) {
			logToDebugFile(debugEncoder.encodeGpsStatusLine(new Date(), state, numberOfFixSatellites, numberOfTotalSatellites));
		}
	}

	public void printRadioLine(RatType rat, int mccmnc, int cid, int lac, int sigStrength, int bars, int rsrq, int snr,
			int uarfcn, NetworkType netType) {
		// The two -1 arguments are passed in a fixed way for two fields that this method does not
		// take from its caller.
		logToFile(encoder.encodeRadioLine(new Date(), rat, mccmnc, cid, lac, sigStrength, bars, rsrq, snr, uarfcn, -1, -1, netType));
		if (debug) {
			logToDebugFile(debugEncoder.encodeRadioLine(new Date(), rat, mccmnc, cid, lac, sigStrength, bars, rsrq, snr, uarfcn, -1, -1, netType));
		}
	}

	public void printBatteryLine(int level, boolean charging, boolean isScreenOn) {
		logToFile(encoder.encodeBatteryLine(new Date(), level, charging, isScreenOn));
		if (debug) {
			logToDebugFile(debugEncoder.encodeBatteryLine(new Date(), level, charging, isScreenOn));
		}
	}

	public void printRadioStateLine(boolean isUp, byte[] ipAddress, String imsi) {
		logToFile(encoder.encodeRadioStateLine(new Date(), isUp, ipAddress, imsi));
		if (debug) {
			logToDebugFile(debugEncoder.encodeRadioStateLine(new Date(), isUp, ipAddress, imsi));
		}
	}

	public void printRadioSettingsLine(PreferredApn preferredApn, PreferredNetworkModeType preferredNetworkMode) {
		logToFile(encoder.encodeRadioSettingsLine(new Date(), preferredApn, preferredNetworkMode));
		if (debug) {
			logToDebugFile(debugEncoder.encodeRadioSettingsLine(new Date(), preferredApn, preferredNetworkMode));
		}
	}

	public void printWifiLine(WifiState state, WifiAccessPoint connectedWifiAP, short totalWifiAps, WifiAccessPoint[] scanWifiAPs) {
		logToFile(encoder.encodeWifiLine(new Date(), state, connectedWifiAP, totalWifiAps, scanWifiAPs));
		if (debug) {
			logToDebugFile(debugEncoder.encodeWifiLine(new Date(), state, connectedWifiAP, totalWifiAps, scanWifiAPs));
		}
	}

	public void printHttpEventV4Line(HttpEventType httpEventType, boolean wasSuccessful, int bytes, int timeInMs, 
			int numThreads, float speedKBps, String errors, boolean forceLog) {
		// The caller decides through forceLog whether this event gets past disabled logging.
		logToFile(encoder.encodeHttpEventV4Line(new Date(), httpEventType, wasSuccessful, bytes, timeInMs, numThreads, speedKBps, errors), forceLog);
		if (debug) {
			logToDebugFile(debugEncoder.encodeHttpEventV4Line(new Date(), httpEventType, wasSuccessful, bytes, timeInMs, numThreads, speedKBps, errors), forceLog);
		}
	}

	public void printVoiceCallStatus(CallState callState, boolean testCall) {
		logToFile(encoder.encodeVoiceCallStatus(new Date(), callState, testCall));
		if (debug) {
			logToDebugFile(debugEncoder.encodeVoiceCallStatus(new Date(), callState, testCall));
		}
	}

	public void printSMSEventLine(SMSEventType smsEventType, String smsId, String sender, Date sendTime, int counter) {
		logToFile(encoder.encodeSMSEventLine(new Date(), smsEventType, smsId, sender, sendTime, counter));
		if (debug) {
			logToDebugFile(debugEncoder.encodeSMSEventLine(new Date(), smsEventType, smsId, sender, sendTime, counter));
		}
	}

	public void flush() {
		fileStore.flush();
	}

	/**
	 * Ends recording on the log file, and on the debug log file in debug mode
	 */
	public void endRecording() {
		fileStore.endRecording();
		if (debug) {
			fileStoreDebug.endRecording();
		}
	}

	private void logToFile(String msg) {
		logToFile(msg, false);
	}

	/**
	 * Lines without forceLog are dropped while logging is disabled, and forced lines are written
	 * anyway. loggingDisabledLineCount is never incremented, so the check inside always sees 0 and
	 * runs on every dropped line.
	 */
	private void logToFile(String msg, boolean forceLog) {
		if (loggingDisabled && !forceLog) {
			// log every 100 lines that we are lost for debug reasons
			if (loggingDisabledLineCount % 100 == 0) {
				// the encoded line is not written anywhere
				encoder.encodeDebugLine(new Date(), "In disabled mode - not logging");
			}
		} else {
			// Main file writes lock on this Logger, the same monitor the debug writes use, so
			// lines from different threads are not interleaved inside one append.
			synchronized (this) {
				if (fileStore != null) {
					// will actually add a line return
					fileStore.append(msg + "\n");
					long logSize = fileStore.getFileSize();
					// Past the threshold both stores are wiped. For example, with a threshold of
					// 1000000, the append that takes the file to 1000050 bytes triggers the wipe.
					// The main file is then restarted with a single notice line that carries the
					// old size, so the notice is always the first line after a reset.
					if (logSize > logFileDeleteThreshold) {
						// Clear the files, add a notification of this default action
						String resetLog = encoder.encodeDebugLine(new Date(),
								"DART Log file size is too big: " + logSize + " bytes. Deleting and starting again.");
						// The size is read and the wipe done inside the same lock as the append,
						// so no other line can land between the size check and the wipe.
						fileStore.deleteAll();
						fileStore.append(resetLog + "\n");

						// Only the main file's size is checked against the threshold. The debug
						// file is wiped along with it and has no limit of its own.
						if (debug) {					
							fileStoreDebug.deleteAll();
						}
					}
				}
			}
		}
	}

	private void logToDebugFile(String msg) {
		logToDebugFile(msg, false);
	}

	private FileStore fileStoreDebug;
	/**
	 * fileStoreDebug is only created in debug mode; the null check protects callers that reach
	 * this method with debug off.
	 */
	private void logToDebugFile(String msg, boolean forceLog) {
		// in debug mode also echo to logcat
		if (debug) {
			// The logcat echo runs before the disabled check, so lines show in logcat even while
			// file logging is disabled.
			Log.d("DART-DEBUG", "Log:" + msg + "\n");
		}

		if (!loggingDisabled || forceLog) {
			synchronized (this) {
				// The flag is set even when fileStoreDebug is null or the append does nothing, so
				// it means a debug line was accepted, not that it was stored.
				hasNewData = true;
				if (fileStoreDebug != null) {
					// will actually add a line return
					fileStoreDebug.append(msg + "\n");
				}
			}
		}
	}

	/** Builds the upload payload; on failure returns a JSON error description holding the raw log */
	public String getUploadPayload(String customerId, String miscId, String testerId, String version, 
			int uploadFlag) {
		// On error, the fallback builds JSON by concatenation, with the message, imsi and raw log
		// quoted as JSON strings.
		String payload;

		try {
			// re-read the identifiers before building the payload; without the phone-state
			// permission they keep the values read before
			try {
				imei = telMan.getDeviceId();
				imsi = telMan.getSubscriberId();
			} catch (SecurityException e) {
				// the payload is built without them
			}

			DartPayloadCodecV2 codec = new DartPayloadCodecV2(new AndroidJsonSerialiser(), LogFormatVersion.V2.toString(), 
					"MR", apiKey, TimeZone.getDefault().getID(), version, "Android", phoneManufacturer, phoneModel, 
					phoneOSVer, fileStore.getFileContents(), customerId, DartPayloadCodecV2.getTac(imei), 
					DartPayloadCodecV2.getCarrier(imsi), miscId, testerId);
			payload = codec.getPayload();
			// The action field goes before the payload's own closing brace, the last one.
			if (uploadFlag == UPLOAD_FLAG_EMAIL_ME_MY_RESULTS) {
				int end = payload.lastIndexOf('}');
				payload = payload.substring(0, end) + ", \"action\":\"emailresults\"" + payload.substring(end);
			}
		} catch (Exception e) {
			Log.e(Config.DART_LOG_TAG, "Error creating payload", e);
			payload = "{\"error\":" + JSONObject.quote("Error encoding payload " + e.getMessage()) + ", \"imsi\":" + JSONObject.quote(imsi)
					+ ", \"raw\":" + JSONObject.quote(fileStore.getFileContents()) + "}";
		}

		return payload;
	}

	public void disableLogging() {
		loggingDisabled = true;
	}

	public void enableLogging() {
		loggingDisabled = false;
	}

	public boolean isDisabled() {
		return loggingDisabled;
	}

	/** may return null if debug mode is disabled */
	public String getDebugLog() {
		return(fileStoreDebug == null ? null : fileStoreDebug.getFileContents());
	}

	public long getLogSize() {
		return fileStore.getFileSize();
	}

	/**
	 * The main store has all of its files deleted, while the debug store loses only its log file.
	 */
	public void deleteAll() {
		fileStore.deleteAll();

		if (debug) {
			fileStoreDebug.deleteLogFile();
		}
	}

	public String getImsi() {
		return imsi;
	}
	public String getImei() {
		return imei;
	}

	public String getApiKey() {
		return apiKey;
	}

	/** Returns whether debug data was written since the last call, and clears the flag.
	 * Always false outside debug mode. */
	public boolean hasNewData() {
		// Must be in Debug mode for this flag to even matter
		boolean hadNewData = false;
		// Outside debug mode the flag may still be set but is never reported or cleared.
		if (debug && hasNewData) {
			this.hasNewData = false;
			hadNewData = true;
		}	
		return hadNewData;
	}

	public List<String> getAllLogAndSavedFiles() {
		return fileStore.getAllLogAndSavedFiles();
	}

	public String getFileContents(String fileName) {
		return fileStore.getFileContents(fileName, false);
	}

	public String getPhoneManufacturer() {
		return phoneManufacturer;
	}

}
