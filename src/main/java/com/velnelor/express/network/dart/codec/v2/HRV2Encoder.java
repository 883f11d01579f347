package com.velnelor.express.network.dart.codec.v2;

import com.velnelor.express.network.dart.codec.line.WifiLine;
import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.GpsStatusState;
import com.velnelor.express.network.dart.codec.types.HttpEventType;
import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.LocationProviderType;
import com.velnelor.express.network.dart.codec.types.NetworkType;
import com.velnelor.express.network.dart.codec.types.PreferredApn;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkModeType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dart.codec.types.SMSEventType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.WifiState;
import com.velnelor.express.network.dart.codec.util.SimpleDateFormat;

import java.net.URLEncoder;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes human-readable lines as HRV2Decoder reads them: the local time, the line type's name,
 * then the type's fields as key:value, separated by commas.
 */
public class HRV2Encoder implements V2Encoder {

	/**
	 * Activity key and value are percent-encoded in this charset, so a comma inside them cannot
	 * split the line into extra fields.
	 */
	private static final String URL_ENCODING_CHARSET = "ISO-8859-1";

	/**
	 * The zone is taken once, when the encoder is built, so a later default-zone change does not
	 * affect lines from this instance.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault());

	/**
	 * Each field is appended as it is after a comma, and a null field prints as the text null;
	 * only activity key and value are encoded against embedded commas.
	 */
	private String line(Date date, LineType type, Object... fields) {
		StringBuilder line = new StringBuilder(sdf.format(date)).append(',').append(type.name());
		for (Object field : fields) {
			line.append(',').append(field);
		}
		return line.toString();
	}

	private static String urlEncode(String s) {
		try {
			// null is written as the empty string, so the line keeps its field count.
			return URLEncoder.encode(s == null ? "" : s, URL_ENCODING_CHARSET);
		} catch (Exception e) {
			// If the charset is not supported, the raw text is written.
			return s;
		}
	}

	/** Unset values (0 for rsrq and snr, -1 for band and tac) are written as null. */
	private static String orNull(int value, int unset) {
		return value == unset ? "null" : String.valueOf(value);
	}

	private static String accessPoint(WifiAccessPoint ap) {
		return ap.ssid + ";" + ap.getBssidStr() + ";" + ap.signalStrength;
	}

	@Override
	public String encodeDebugLine(Date date, String text) {
		return line(date, LineType.DEBUG, text);
	}

	@Override
	public String encodeMiscInfoLine(Date date, String text) {
		return line(date, LineType.MISC_INFO, text);
	}

	@Override
	public String encodeActivityLine(Date date, String activity, String heading, String summary, String key,
			String value) {
		return line(date, LineType.ACTIVITY_V3, activity, heading, summary, urlEncode(key), urlEncode(value));
	}

	@Override
	public String encodeStartRun(Date date) {
		return line(date, LineType.START_RUN);
	}

	@Override
	public String encodeEndRun(Date date) {
		return line(date, LineType.END_RUN);
	}

	@Override
	public String encodeLocationLine(Date date, double lat, double lon, int accuracy, int altitude, int speed,
			float course, LocationProviderType prov) {
		return line(date, LineType.LOCATION, "lat:" + lat, "lon:" + lon, "acc:" + accuracy, "alt:" + altitude,
				"speed:" + speed, "course:" + course, "prov:" + prov);
	}

	@Override
	public String encodeGpsStatusLine(Date date, GpsStatusState state, int numberOfFixSatellites,
			int numberOfTotalSatellites) {
		return line(date, LineType.GPS_STATUS, "state:" + state, "fix:" + numberOfFixSatellites,
				"total:" + numberOfTotalSatellites);
	}

	@Override
	public String encodeRadioLine(Date date, RatType rat, int mccmnc, int cid, int lac, int sigStrength, int bars,
			int rsrq, int snr, int uarfcn, int band, int tac, NetworkType netType) {
		String cell = ",mcc:" + mccmnc + ",cid:" + cid + ",lac:" + lac + ",sig:" + sigStrength;
		// A missing network type is written as UNKNOWN, so name() is never called on null.
		String net = ",bars:" + bars + ",net:" + (netType == null ? NetworkType.UNKNOWN : netType).name();
		String fields;
		// Which fields follow rat depends on the RAT: 2G has only cell and net, 3G and HOMEZONE
		// add snr and uarfcn, and 4G also adds rsrq, band and tac.
		switch (rat) {
			case RAT2G:
				fields = cell + net;
				break;
			case RAT3G:
			case HOMEZONE:
				fields = cell + ",snr:" + orNull(snr, 0) + ",uarfcn:" + uarfcn + net;
				break;
			case RAT4G:
				fields = cell + ",rsrq:" + orNull(rsrq, 0) + ",snr:" + orNull(snr, 0) + ",uarfcn:" + uarfcn
						+ ",band:" + orNull(band, -1) + ",tac:" + orNull(tac, -1) + net;
				break;
			default:
				// Without a serving cell only the RAT is written.
				fields = "";
				break;
		}
		// The RAT-specific fields already start with commas, so rat and they form one argument
		// with no extra separator.
		return line(date, LineType.RADIO, "rat:" + rat.toPrettyString() + fields);
	}

	@Override
	public String encodeBatteryLine(Date date, int level, boolean charging, boolean isScreenOn) {
		return line(date, LineType.BATTERY_V2, "level:" + level, "charging:" + charging, "screenOn:" + isScreenOn);
	}

	@Override
	public String encodeRadioStateLine(Date date, boolean isUp, byte[] ipAddress, String imsi) {
		StringBuilder ip = new StringBuilder();
		for (int i = 0; ipAddress != null && i < ipAddress.length; i++) {
			// & 0xFF turns signed bytes into 0..255, so byte -64 prints as 192. A null or empty
			// address gives an empty ip field.
			ip.append(i == 0 ? "" : ".").append(ipAddress[i] & 0xFF);
		}
		// As in the MR format, a line without a numeric IMSI is the older RADIO_STATE.
		if (imsi != null && imsi.matches("\\d{1,18}")) {
			return line(date, LineType.RADIO_STATE_V2, "up:" + isUp, "ip:" + ip, "imsi:" + imsi);
		}
		return line(date, LineType.RADIO_STATE, "up:" + isUp, "ip:" + ip);
	}

	@Override
	public String encodeRadioSettingsLine(Date date, PreferredApn preferredApn,
			PreferredNetworkModeType preferredNetworkMode) {
		return line(date, LineType.RADIO_SETTINGS_V2, "apn:" + preferredApn, "mode:" + preferredNetworkMode.name());
	}

	@Override
	public String encodeWifiLine(Date date, WifiState state, WifiAccessPoint connectedWifiAP, short totalWifiAps,
			WifiAccessPoint[] scanWifiAPs) {
		// The scan field uses WifiLine's own text for the neighbour APs.
		String scan = new WifiLine(date, LineType.WIFI_V2, state, connectedWifiAP, totalWifiAps, scanWifiAPs)
				.getNeighbourScanAPs();
		// The connected AP is written only for CONNECTED with an AP given; otherwise the line ends
		// after scan.
		if (state == WifiState.CONNECTED && connectedWifiAP != null) {
			return line(date, LineType.WIFI_V2, "state:" + state.name(), "total:" + totalWifiAps, "scan:" + scan,
					"connected:" + accessPoint(connectedWifiAP));
		}
		return line(date, LineType.WIFI_V2, "state:" + state.name(), "total:" + totalWifiAps, "scan:" + scan);
	}

	@Override
	public String encodeHttpEventV4Line(Date date, HttpEventType httpEventType, boolean wasSuccessful, int bytes,
			int timeInMs, int numThreads, float speedKBps, String errors) {
		// A failed event carries only type, ok, time and error; bytes, threads and speed are left
		// out.
		if (wasSuccessful) {
			return line(date, LineType.HTTP_EVENT_V4, "type:" + httpEventType.name(), "ok:true", "bytes:" + bytes,
					"time:" + timeInMs, "threads:" + numThreads, "speed:" + speedKBps);
		}
		return line(date, LineType.HTTP_EVENT_V4, "type:" + httpEventType.name(), "ok:false", "time:" + timeInMs,
				"error:" + errors);
	}

	@Override
	public String encodeVoiceCallStatus(Date date, CallState callState, boolean testCall) {
		return line(date, LineType.CALL_STATE, "state:" + callState.name(), "test:" + testCall);
	}

	@Override
	public String encodeSMSEventLine(Date date, SMSEventType smsEventType, String smsId, String sender, Date sendTime,
			int counter) {
		return line(date, LineType.SMS_EVENT, "type:" + smsEventType.name(), "id:" + smsId, "msisdn:" + sender,
				sdf.format(sendTime == null ? new Date(0) : sendTime), "counter:" + counter);
	}
}
