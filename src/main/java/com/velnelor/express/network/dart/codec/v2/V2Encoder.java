package com.velnelor.express.network.dart.codec.v2;

import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.GpsStatusState;
import com.velnelor.express.network.dart.codec.types.HttpEventType;
import com.velnelor.express.network.dart.codec.types.LocationProviderType;
import com.velnelor.express.network.dart.codec.types.NetworkType;
import com.velnelor.express.network.dart.codec.types.PreferredApn;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkModeType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dart.codec.types.SMSEventType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.WifiState;

import java.util.Date;

/**
 * Writes V2 log lines, one line per call and without a line break, in the form its decoder reads.
 */
public interface V2Encoder {

	String encodeDebugLine(Date date, String text);

	String encodeMiscInfoLine(Date date, String text);

	String encodeActivityLine(Date date, String activity, String heading, String summary, String key, String value);

	String encodeStartRun(Date date);

	String encodeEndRun(Date date);

	String encodeLocationLine(Date date, double lat, double lon, int accuracy, int altitude, int speed, float course,
			LocationProviderType prov);

	String encodeGpsStatusLine(Date date, GpsStatusState state, int numberOfFixSatellites, int numberOfTotalSatellites);

	/**
	 * band and tac are kept only by the HR format, where -1 means unset; 0 means unset for rsrq
	 * and snr.
	 */
	String encodeRadioLine(Date date, RatType rat, int mccmnc, int cid, int lac, int sigStrength, int bars, int rsrq,
			int snr, int uarfcn, int band, int tac, NetworkType netType);

	String encodeBatteryLine(Date date, int level, boolean charging, boolean isScreenOn);

	/**
	 * An imsi of 1 to 18 digits selects RADIO_STATE_V2; anything else, null included, gives
	 * RADIO_STATE.
	 */
	String encodeRadioStateLine(Date date, boolean isUp, byte[] ipAddress, String imsi);

	String encodeRadioSettingsLine(Date date, PreferredApn preferredApn, PreferredNetworkModeType preferredNetworkMode);

	String encodeWifiLine(Date date, WifiState state, WifiAccessPoint connectedWifiAP, short totalWifiAps,
			WifiAccessPoint[] scanWifiAPs);

	/**
	 * When wasSuccessful is false, neither format keeps bytes.
	 */
	String encodeHttpEventV4Line(Date date, HttpEventType httpEventType, boolean wasSuccessful, int bytes, int timeInMs,
			int numThreads, float speedKBps, String errors);

	String encodeVoiceCallStatus(Date date, CallState callState, boolean testCall);

	/**
	 * sendTime may be null; both formats then write epoch 0.
	 */
	String encodeSMSEventLine(Date date, SMSEventType smsEventType, String smsId, String sender, Date sendTime,
			int counter);
}
