/*
 * Turns comma-separated log lines into typed Line objects. Each line starts with a timestamp field
 * and a line-type field, and the type decides which further fields are read and in what order.
 * decodeLine splits the line and stores a fresh Tokeniser in an instance field, and every private
 * getNext helper reads from that one cursor, so fields are consumed once, left to right. Most
 * fields are "key:value" tokens whose keys are ignored and whose values are parsed. The date
 * format and the tokeniser are instance state reused by every call, so one decoder handles one
 * line at a time, and any parse failure surfaces as a V2CodecException carrying the raw line.
 */
package com.velnelor.express.network.dart.codec.v2;

import com.velnelor.express.network.dart.codec.line.ActivityLine;
import com.velnelor.express.network.dart.codec.line.BatteryLine;
import com.velnelor.express.network.dart.codec.line.CallStateLine;
import com.velnelor.express.network.dart.codec.line.DataTestLine;
import com.velnelor.express.network.dart.codec.line.DebugLine;
import com.velnelor.express.network.dart.codec.line.GpsStatusLine;
import com.velnelor.express.network.dart.codec.line.HttpEventLine;
import com.velnelor.express.network.dart.codec.line.Line;
import com.velnelor.express.network.dart.codec.line.LocationLine;
import com.velnelor.express.network.dart.codec.line.MiscInfoLine;
import com.velnelor.express.network.dart.codec.line.NeighbourCellsLine;
import com.velnelor.express.network.dart.codec.line.RadioLine;
import com.velnelor.express.network.dart.codec.line.RadioSettingsLine;
import com.velnelor.express.network.dart.codec.line.RadioStateLine;
import com.velnelor.express.network.dart.codec.line.SMSEventLine;
import com.velnelor.express.network.dart.codec.line.WifiLine;
import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.DataTestState;
import com.velnelor.express.network.dart.codec.types.GpsStatusState;
import com.velnelor.express.network.dart.codec.types.HttpEventType;
import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.LocationProviderType;
import com.velnelor.express.network.dart.codec.types.NeighbourCell;
import com.velnelor.express.network.dart.codec.types.NetworkType;
import com.velnelor.express.network.dart.codec.types.PreferredApn;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkModeType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dart.codec.types.SMSEventType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.WifiState;
import com.velnelor.express.network.dart.codec.util.CodecUtils;
import com.velnelor.express.network.dart.codec.util.InetAddress;
import com.velnelor.express.network.dart.codec.util.SimpleDateFormat;

import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class HRV2Decoder implements V2Decoder {

	private static final String URL_ENCODING_CHARSET = "ISO-8859-1";

	/**
	 * Shared by getEpoch and Tokeniser.getNextDateTime. The pattern is exactly 23 characters long,
	 * which is why both callers cut the timestamp field to its first 23 characters before parsing,
	 * so any trailing text is ignored.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault());

	/**
	 * Replaced on every decodeLine call; the private read helpers below only work after decodeLine
	 * has set it.
	 */
	private Tokeniser tokeniser;

	/**
	 * Used as the IMSI for RADIO_STATE lines, which carry none of their own; RADIO_STATE_V2 lines
	 * read theirs from the line instead.
	 */
	private String recordImsi;

	public HRV2Decoder(String recordImsi) {
		this.recordImsi = recordImsi;
	}

	@Override
	public LineType getLineType(String line) {

		LineType type;
		try
		{
			// The type is the second comma field, taken raw rather than as key:value. A line with
			// no comma, or any failure inside fromString, yields UNKNOWN instead of an exception.
			type = LineType.fromString(line.split(",")[1]);
		} catch (Exception e) {
			type = LineType.UNKNOWN;
		}
		return type;
	}

	@Override
	public long getEpoch(String line) {
		try {
			// Any failure, such as a first field shorter than 23 characters or one that does not
			// match the pattern, returns 0, so 0 marks an unreadable timestamp rather than a real
			// epoch.
			return sdf.parse(line.split(",")[0].substring(0, 23)).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Line decodeLine(String line) throws V2CodecException {
		try {
			// Lines shorter than two characters, such as an empty trailing line, return null
			// rather than throwing, so callers must handle a null result.
			if(line.length() < 2)
			{
				return null;
			}
			tokeniser = new Tokeniser(line.split(","));
			Date datetime = getNextDateTime();
			Line retLine = null;
			// Types that have no case below fall through to the default branch and become a plain
			// UNKNOWN Line.
			LineType type = LineType.fromString(getNext());

			switch (type) {
				case HTTP_EVENT: {
					boolean wasSuccessful = getNextBoolean();
					int bytes = 0;
					int timeInMs = 0;
					String errors = null;
					// Success and failure carry different fields: success gives bytes and then
					// time, failure gives time and then error text. Bytes stays 0 on failure and
					// errors stays null on success.
					if (wasSuccessful) {
						bytes = getNextInt();
						timeInMs = getNextInt();
					} else {
						timeInMs = getNextInt();
						errors = getNextVal();
					}
					// This oldest form has no direction, thread or speed fields, so the direction
					// is fixed to DOWNLOAD and the last two numeric values are null.
					retLine = new HttpEventLine(datetime, HttpEventType.DOWNLOAD, wasSuccessful, bytes, timeInMs, null, null, errors);
					break;
				}
				case HTTP_EVENT_V3: {
					boolean wasSuccessful = getNextBoolean();
					int bytes = 0;
					int timeInMs = 0;
					Integer threads = null;
					Double speedKBps = null;
					String errors = null;
					if (wasSuccessful) {
						bytes = getNextInt();
						timeInMs = getNextInt();
						threads = getNextInt();
						speedKBps = getNextDouble();
					} else {
						timeInMs = getNextInt();
						errors = getNextVal();
					}
					retLine = new HttpEventLine(datetime, HttpEventType.DOWNLOAD, wasSuccessful, bytes, timeInMs, threads, speedKBps, errors);
					break;
				}
				case HTTP_EVENT_V4: {
					// V4 differs from V3 only by this leading event-type token, which comes before
					// the success flag.
					HttpEventType httpEventType = HttpEventType.fromString(getNextVal());
					boolean wasSuccessful = getNextBoolean();
					int bytes = 0;
					int timeInMs = 0;
					Integer threads = null;
					Double speedKBps = null;
					String errors = null;
					if (wasSuccessful) {
						bytes = getNextInt();
						timeInMs = getNextInt();
						threads = getNextInt();
						speedKBps = getNextDouble();
					} else {
						timeInMs = getNextInt();
						errors = getNextVal();
					}
					retLine = new HttpEventLine(datetime, httpEventType, wasSuccessful, bytes, timeInMs, threads, speedKBps, errors);
					break;
				}
				case DEBUG: {
					retLine = new DebugLine(datetime, getNext());
					break;
				}
				case MISC_INFO: {
					retLine = new MiscInfoLine(datetime, getNext());
					break;
				}
				case DATA_TEST: {
					DataTestState dataTestState = DataTestState.fromString(getNextVal());
					int threadId = getNextInt();
					// -1 marks values the state does not carry. For example, START_DATA_TEST reads
					// only the URL, so time and length stay -1. Any other state reads nothing
					// after the thread id.
					int timeMs = -1;
					int length = -1;
					String error = null;
					String url = null;
					switch (dataTestState) {
						case START_DATA_TEST: {
							url = getNextVal();
							break;
						}
						case DATA_DOWNLOAD_SUCCESSFUL: {
							timeMs = getNextInt();
							length = getNextInt();
							break;
						}
						case DATA_DOWNLOAD_FAILED: {
							error = getNextVal();
							break;
						}
					}
					retLine = new DataTestLine(datetime, dataTestState, threadId, length, timeMs, url, error);
					break;
				}
				case LOCATION: {
					double lat = getNextDouble();
					double lon = getNextDouble();
					int accuracy =  getNextInt();
					int altitude = getNextInt();
					// Speed is parsed as a float and truncated toward zero, so a value of 3.9
					// becomes 3.
					int speed = (int) getNextFloat();
					float course = getNextFloat();
					LocationProviderType prov = LocationProviderType.fromString(getNextVal());
					retLine = new LocationLine(datetime, lat, lon, accuracy, altitude, speed, course, prov);
					break;
				}
				case GPS_STATUS: {
					GpsStatusState status = GpsStatusState.fromString(getNextVal());
					int numberOfFixSatellites = getNextInt();
					int numberOfTotalSatellites = getNextInt();
					retLine = new GpsStatusLine(datetime, status, numberOfFixSatellites, numberOfTotalSatellites);
					break;
				}
				case RADIO: {
					RatType rat = RatType.fromString(getNextVal());
					// RAT values not listed below read no further fields and keep these -1, null
					// and UNKNOWN defaults.
					int mccmnc = -1;
					int cid = -1;
					int lac = -1;
					int sigStrength = -1;
					int bars = -1;
					Integer rsrq = null;
					Integer snr = null;
					Integer uarfcn = null;
					Integer band = null;
					Integer tac = null;
					NetworkType networkType = NetworkType.UNKNOWN;
					switch (rat) {
						case HOMEZONE: {
							mccmnc = getNextInt();
							cid = getNextInt();
							lac = getNextInt();
							sigStrength = getNextInt();
							// Here a literal "null" value gives null through getNextInteger. RAT3G
							// uses getNextInt instead, which maps "null" to 0, and the zero check
							// below turns that into null as well.
							snr = getNextInteger();
							uarfcn = getNextInt();
							bars = getNextInt();
							networkType = NetworkType.fromString(getNextVal());
							break;
						}
						case RAT2G: {
							mccmnc = getNextInt();
							cid = getNextInt();
							lac = getNextInt();
							sigStrength = getNextInt();
							bars = getNextInt();
							networkType = NetworkType.fromString(getNextVal());
							break;
						}
						case RAT3G: {
							mccmnc = getNextInt();
							cid = getNextInt();
							lac = getNextInt();
							sigStrength = getNextInt();
							snr = getNextInt();
							uarfcn = getNextInt();
							bars = getNextInt();
							networkType = NetworkType.fromString(getNextVal());
							break;
						}
						case RAT4G: {
							mccmnc = getNextInt();
							cid = getNextInt();
							lac = getNextInt();
							sigStrength = getNextInt();
							rsrq = getNextInteger();
							snr = getNextInteger();
							uarfcn = getNextInteger();
							band = getNextInteger();
							tac = getNextInteger();
							bars = getNextInt();
							networkType = NetworkType.fromString(getNextVal());
							break;
						}
					}
					// A zero SNR is treated as absent. For example, "snr:0" or, for RAT3G,
					// "snr:null" both end as null here.
					if (snr != null && snr == 0)
					{
						snr = null;
					}
					retLine = new RadioLine(datetime, rat, mccmnc, cid, lac, sigStrength, bars, rsrq, snr, uarfcn, band, tac, networkType);
					break;
				}
				case BATTERY: {
					// Any percent sign is stripped before parsing, so a value of "85%" gives 85.
					int level = Integer.parseInt(getNextVal().replaceAll("%", ""));
					boolean charging = getNextBoolean();
					retLine = new BatteryLine(datetime, level, charging, null);
					break;
				}
                case BATTERY_V2: {
                    int level = Integer.parseInt(getNextVal().replaceAll("%", ""));
                    boolean charging = getNextBoolean();
                    boolean isScreenOn = getNextBoolean();
                    retLine = new BatteryLine(datetime, level, charging, isScreenOn);
                    break;
                }
                case START_OF_LOG: {
					retLine = new Line(datetime, LineType.START_OF_LOG);
					break;
				}
				case END_OF_SUBRECORD: {
					retLine = new Line(datetime, LineType.END_OF_SUBRECORD);
					break;
				}
				case START_RUN: {
					retLine = new Line(datetime, LineType.START_RUN);
					break;
				}
				case SMS_EVENT: {
					Date date = datetime;
					SMSEventType eventType = SMSEventType.fromString(getNextVal());
					String ID = getNextVal();
					String msisdn = getNextVal();
					// The sender time is read like the leading timestamp: the whole raw token is
					// cut to 23 characters, not split as key:value.
					Date senderDatetime = getNextDateTime();
					int counter = getNextInt();
					retLine = new SMSEventLine(date, eventType, ID, msisdn, senderDatetime, counter);
					break;
				}
				case RADIO_STATE: {
					boolean isUp = getNextBoolean();
					byte[] ipAddress = InetAddress.getByName(getNextVal()).getAddress();
					// This older form has no IMSI field, so the one given to the constructor is
					// used.
					retLine = new RadioStateLine(datetime, isUp, ipAddress, recordImsi);
					break;
				}
				case RADIO_STATE_V2: {
					boolean isUp = getNextBoolean();
					byte[] ipAddress = InetAddress.getByName(getNextVal()).getAddress();
					String imsi = getNextVal();
					retLine = new RadioStateLine(datetime, isUp, ipAddress, imsi);
					break;
				}
				case RADIO_SETTINGS: {
					// The APN token comes before the mode token on the line, so it must be read
					// first even though it is converted second.
					String preferredApnStr = getNextVal();
					PreferredNetworkModeType preferredNetworkMode = PreferredNetworkModeType.fromString(getNextVal());
					PreferredApn preferredApn = PreferredApn.fromString(preferredApnStr);
					retLine = new RadioSettingsLine(datetime, preferredApn, preferredNetworkMode);
					break;
				}
				case RADIO_SETTINGS_V2: {
					String preferredApnStr = getNextVal();
					PreferredNetworkModeType preferredNetworkMode = PreferredNetworkModeType.fromString(getNextVal());
					PreferredApn preferredApn = PreferredApn.fromString(preferredApnStr);
					retLine = new RadioSettingsLine(datetime, preferredApn, preferredNetworkMode);
					break;
				}
				case END_RUN: {
					retLine = new Line(datetime, LineType.END_RUN);
					break;
				}
				case WIFI_V2: {
					WifiState wifiState = WifiState.fromString(getNextVal());
		
					// The count is its own field and is not checked against the number of entries
					// parsed below; it is narrowed to short.
					short totalNeighbourWifiAps = (short) getNextInt();
					WifiAccessPoint[] neighbourScanAPs = null;
				            WifiAccessPoint connectAp = null;
				            String neighbourScanAPsStr = getNextVal();
		
					// An empty value gives null, leaving the scan list null. Entries are separated
					// by ";;" and each entry's name, BSSID and level by ";", so "a;x;-60;;b;y;-71"
					// yields two access points with levels -60 and -71.
					if(neighbourScanAPsStr != null) {
						String[] neighbourScanAPsStrElems = neighbourScanAPsStr.split(";;");
						if(neighbourScanAPsStrElems != null && neighbourScanAPsStrElems.length > 0) {
							neighbourScanAPs = new WifiAccessPoint[neighbourScanAPsStrElems.length];
		
							for(int i = 0; i < neighbourScanAPsStrElems.length; i++) {
								String[] neighbourScanApElems = neighbourScanAPsStrElems[i].split(";");
								neighbourScanAPs[i] = new WifiAccessPoint(neighbourScanApElems[0], WifiAccessPoint.getBssid(neighbourScanApElems[1]), Integer.parseInt(neighbourScanApElems[2]));
		                    }
						}
					}
					// The connected access point token is present only in the CONNECTED state and
					// uses the same ";" layout as a scan entry.
					if (wifiState == WifiState.CONNECTED) {
		                	String connectedAPStr = getNextVal();
		                	String[] elems = connectedAPStr.split(";");
		                	connectAp = new WifiAccessPoint(elems[0], WifiAccessPoint.getBssid(elems[1]), Integer.parseInt(elems[2]));
                            }
					retLine = new WifiLine(datetime, LineType.WIFI_V2, wifiState, connectAp, totalNeighbourWifiAps, neighbourScanAPs);
					break;
				}
				case ACTIVITY_V2: {
					// Activity fields are read raw, not as key:value. In this version the key
					// comes before the summary, while in V3 the summary comes first.
					String activity = getNext();
					String heading = getNext();
					String key = getNext();
					String summary = getNext();
					String value = getNext();
					// The value may itself contain commas, which the initial split broke apart, so
					// every remaining field is joined back with commas. For example, a tail of
					// "a,b,c" gives the value "a,b,c".
					while (hasNext()) {
						value += "," +getNext();
					}
					retLine = new ActivityLine(datetime, activity, heading, summary, key, value);
					break;
				}
				case ACTIVITY: {
					String activity = getNext();
					String heading = getNext();
					String key = getNext();
					String value = getNext();
					while (hasNext()) {
						value += "," +getNext();
					}
					retLine = new ActivityLine(datetime, activity, heading, null, key, value);
					break;
				}
				case ACTIVITY_V3: {
					String activity = getNext();
					String heading = getNext();
					String summary = getNext();
					// Only the key and the first value field are URL-decoded here; fields joined
					// on below stay as they appear on the line.
					String key = urlDecode(getNext());
					String value = urlDecode(getNext());
					while (hasNext()) {
						value += "," + getNext();
					}
					retLine = new ActivityLine(datetime, activity, heading, summary, key, value);
					break;
				}
				case CALL_STATE:
					CallState callState = CallState.fromString(getNextVal());
					boolean testCall = getNextBoolean();
					// Call-state lines carry no numeric field, so 0 is passed for the last
					// argument.
					retLine = new CallStateLine(datetime, callState, testCall, 0);
					break;
				case NCELL: {
					ArrayList<NeighbourCell> neighbours = new ArrayList<NeighbourCell>();
					// The neighbour list spans several comma fields: the first starts with
					// "NEIGHBOURS:[" and the last ends with "]", and each field holds one cell. An
					// empty list "NEIGHBOURS:[]" is both first and last with nothing left, so it
					// ends the loop with no cells.
					for (boolean first = true, last = false; !last;) {
						String next = getNext();
						if (next.endsWith("]")) {
							next = next.substring(0, next.length() - 1);
							last = true;
						}
						if (first) {
							CodecUtils.assertState(next.startsWith("NEIGHBOURS:["));
							next = next.substring("NEIGHBOURS:[".length());
							first = false;
							if (last) {
								CodecUtils.assertState(next.length() == 0);
								break;
							}
						}

						// The pipe is quoted because an unquoted "|" is an empty regex
						// alternation, which would split between every character.
						Tokeniser t = new Tokeniser(next.split(Pattern.quote("|")));
						RatType rat = RatType.fromString(t.getNextVal());
						short rsrp = (short) t.getNextInt();
						short rsrq = (short) t.getNextInt();
						short snr = (short) t.getNextInt();
						short pci = (short) t.getNextInt();
						int uarfcn = t.getNextInt();
						// Each cell must hold exactly six values, no more.
						CodecUtils.assertState(!t.hasNext());

						neighbours.add(new NeighbourCell(rat, rsrp, rsrq, snr, pci, uarfcn));
					}
					retLine = new NeighbourCellsLine(datetime, neighbours);
					break;
				}
				default:
					retLine = new Line(datetime, LineType.UNKNOWN);
			}
			return retLine;
		} catch (Exception e) {
			// Every failure, including running past the last field or a bad number, is wrapped
			// together with the raw line.
			throw new V2CodecException(e, "ErrorLine: [" + line + "]");
		}
	}


	/**
	 * These helpers delegate to the tokeniser that decodeLine created for the current line.
	 */
	private boolean hasNext() {
		return tokeniser.hasNext();
	}

	private String getNext() {
		return tokeniser.getNext();
	}

	private Date getNextDateTime() throws ParseException {
		return tokeniser.getNextDateTime();
	}

	private String getNextVal() {
		return tokeniser.getNextVal();
	}

	private double getNextDouble() {
		return tokeniser.getNextDouble();
	}

	private int getNextInt() {
		return tokeniser.getNextInt();
	}

	private Integer getNextInteger() {
		return tokeniser.getNextInteger();
	}

	private float getNextFloat() {
		return tokeniser.getNextFloat();
	}

	private boolean getNextBoolean() {
		return tokeniser.getNextBoolean();
	}

	/**
	 * ISO-8859-1 maps each %XX escape to one character, and "+" becomes a space. For example,
	 * "a%2Cb" decodes to "a,b", so encoded commas survive the comma split. If decoding fails, the
	 * input string is returned unchanged.
	 */
	public String urlDecode(String s) {
		String ret = s;
		try {
			ret = URLDecoder.decode(s, URL_ENCODING_CHARSET);
		} catch (Exception e) {}
		return ret;
	}

	/**
	 * A cursor over one line's comma fields. Reading past the end throws
	 * ArrayIndexOutOfBoundsException, which decodeLine converts into a V2CodecException.
	 */
	private class Tokeniser {

		private int posCounter = 0;
		private final String[] curLine;

		public Tokeniser(String[] curLine) {
			this.curLine = curLine;
		}

		public boolean hasNext() {
			return posCounter < curLine.length;
		}

		public String getNext() {
			return curLine[posCounter++];
		}

		public Date getNextDateTime() throws ParseException {
			// The raw token must have at least 23 characters, or substring throws before parsing
			// starts.
			return sdf.parse(getNext().substring(0, 23));
		}

		public String getNextVal() {
			String nextStr = getNext();
			String[] e = nextStr.split(":", 2);
			// A token is read as "key:value", and only the part after the first colon is used, so
			// a value such as a URL keeps its own colons. A token without a colon or without a
			// value yields null, so callers must cope with a null value.
			return e.length != 2 || e[1].isEmpty() ? null : e[1];
		}

		/**
		 * A null value from getNextVal makes parseDouble throw a NullPointerException.
		 */
		public double getNextDouble() {
			return Double.parseDouble(getNextVal());
		}

		/**
		 * A literal "null" value gives 0, while an empty value gives null, which parseInt rejects
		 * with a NumberFormatException.
		 */
		public int getNextInt() {
			String v = getNextVal();
			return "null".equals(v) ? 0 : Integer.parseInt(v);
		}

		/**
		 * A literal "null" gives null, but an empty value makes the equals call throw.
		 */
		public Integer getNextInteger() {
			String intStr = getNextVal();
			return intStr.equals("null") ? null : Integer.parseInt(intStr);
		}

		public float getNextFloat() {
			return Float.parseFloat(getNextVal());
		}

		/**
		 * Only a case-insensitive "true" gives true; any other text, including a null value, gives
		 * false.
		 */
		public boolean getNextBoolean() {
			return Boolean.parseBoolean(getNextVal());
		}
	}
}
