/*
 * Turns Base64 text records, one per line, into typed Line objects. Each record starts with a
 * one-byte type ordinal and an eight-byte epoch in milliseconds, then a payload whose layout
 * depends on the type. getLineType and getEpoch decode only a short prefix to read that header,
 * while decodeLine decodes the whole record and reads its payload field by field from a
 * ByteBuffer, which is big-endian by default. Text fields are mostly length-prefixed runs of
 * two-byte chars read by readCharArray. The IMSI given at construction is attached to radio-state
 * records that carry none of their own.
 */
package com.velnelor.express.network.dart.codec.v2;

import com.velnelor.express.network.dart.codec.line.ActivityLine;
import com.velnelor.express.network.dart.codec.line.BatteryLine;
import com.velnelor.express.network.dart.codec.line.CallStateLine;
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
import com.velnelor.express.network.dart.codec.util.Base64;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class MRV2Decoder implements V2Decoder {

    /**
     * Charset for URL-decoding ACTIVITY_V3 keys and values, so each escaped byte maps to exactly
     * one char.
     */
    private static final String URL_ENCODING_CHARSET = "ISO-8859-1";

    /**
     * Used only by RADIO_STATE records; RADIO_STATE_V2 reads its IMSI from the payload instead.
     */
    private String recordImsi;

    public MRV2Decoder(String recordImsi) {
        this.recordImsi = recordImsi;
    }

    /**
     * Returns the type from the first byte. MISC_INFO records are fully decoded because their text
     * may turn into an HttpEventLine, so the reported type is that of the decoded line. Any
     * failure, including input shorter than four characters, where substring throws, gives
     * UNKNOWN.
     */
    @Override
    public LineType getLineType(String base64Line) {
        LineType type = LineType.UNKNOWN;
        try {
            // Four Base64 characters decode to three bytes, and only the first, the type byte, is
            // read.
            ByteBuffer buf = ByteBuffer.wrap(Base64.decode(base64Line.substring(0, 4)));
            type = LineType.fromOrdinal((short) buf.get());
            if (LineType.MISC_INFO == type) {
                Line miscInfoLine = decodeLine(base64Line);
                if (miscInfoLine != null) {
                    type = miscInfoLine.type;
                }
            }
        } catch (Exception e) {
            type = LineType.UNKNOWN;
        }
        return type;
    }

    @Override
    public long getEpoch(String base64Line) {
        long l = 0L;
        try {
            // Twelve Base64 characters decode to nine bytes: the type byte plus the eight-byte
            // epoch. On any failure 0 is returned, so a result of 0 cannot be told apart from a
            // real epoch of 0.
            ByteBuffer buf = ByteBuffer.wrap(Base64.decode(base64Line.substring(0, 12)));
            buf.get(); //Discard Type
            l = buf.getLong();
        } catch (Exception e) {
        }
        return l;
    }

    @Override
    public Line decodeLine(String base64Line) throws V2CodecException {
        try {
            Line line;
            // Empty input returns null, as do a null decode result and any type the switch does
            // not handle.
            if (base64Line.length() <= 0) line = null;
            else {
                byte[] payload = Base64.decode(base64Line);
                if (payload == null) {
                    line = null;
                } else {
                    ByteBuffer buf = ByteBuffer.wrap(payload);
                    short type = (short) buf.get();
                    Date datetime = new Date(buf.getLong());
                    // Each case must read fields in exactly the order and widths the record was
                    // written with. Reading past the end throws BufferUnderflowException, which
                    // the outer catch wraps. Trailing bytes that are not read are ignored.
                    switch (LineType.fromOrdinal(type)) {
                        case DEBUG:
                            line = new DebugLine(datetime, new String(readCharArray(buf)));
                            break;
                        case MISC_INFO:
                            String info = new String(readCharArray(buf));
                            // Text with this prefix is turned into a download event rather than
                            // kept as free text.
                            if (info.startsWith("HTTP_EVENT:")) {
                                // HTTP_EVENT:true,12345,654321 OR HTTP_EVENT:false,54321,Java.net
                                String[] split = info.substring("HTTP_EVENT:".length()).split(",", 3);
                                // The split limit of 3 keeps commas inside the error text:
                                // "false,54321,a,b" gives ["false", "54321", "a,b"]. Anything
                                // other than the exact string "true" counts as a failure.
                                boolean wasSuccessful = "true".equals(split[0]);
                                int bytesDownloaded;
                                int timeToDownloadInMs;
                                String downloadErrors;

                                // On success the fields are bytes then time, so
                                // "true,12345,654321" gives 12345 bytes and 654321 ms. On failure
                                // they are time then error text, and the byte count is set to 0.
                                if (wasSuccessful) {
                                    bytesDownloaded = Integer.parseInt(split[1]);
                                    timeToDownloadInMs = Integer.parseInt(split[2]);
                                    downloadErrors = null;
                                } else {
                                    bytesDownloaded = 0;
                                    timeToDownloadInMs = Integer.parseInt(split[1]);
                                    downloadErrors = split[2];
                                }

                                // The text form carries no thread count or speed, so both are
                                // passed as null.
                                line = new HttpEventLine(datetime, HttpEventType.DOWNLOAD_VELNELOR_NOW, wasSuccessful, bytesDownloaded,
                                        timeToDownloadInMs, null, null, downloadErrors);
                            } else {
                                line = new MiscInfoLine(datetime, info);
                            }
                            break;
                        case LOCATION:
                            // Coordinates are stored as signed ints in millionths of a degree;
                            // 51500000 becomes 51.5.
                            double lat = 1.0 * buf.getInt() / 1e6;
                            double lon = 1.0 * buf.getInt() / 1e6;
                            // Java evaluates arguments left to right, which fixes the read order:
                            // three raw shorts, then a short scaled by 1/1000 (2500 becomes 2.5f),
                            // then the provider byte.
                            line = new LocationLine(datetime, lat, lon, buf.getShort(), buf.getShort(), buf.getShort(), 1.0f * buf.getShort() / 1000, LocationProviderType.fromOrdinal(buf.get()));
                            break;
                        case HTTP_EVENT:
                            // This older form holds the byte count in two bytes, read unsigned, so
                            // counts up to 65535 keep their value.
                            int bytes = buf.getShort() & 0xFFFF;
                            int timeInMs = buf.getInt();
                            // A zero count marks a failure, and only then does an error string
                            // follow. Because the count is read unsigned, it is never negative
                            // here.
                            String errorsStr = bytes <= 0 ? new String(readCharArray(buf)) : null;
                            line = new HttpEventLine(datetime, HttpEventType.DOWNLOAD, bytes > 0, bytes, timeInMs, null, null, errorsStr); //speedKbPs and noThreads Unset
                            break;
                        // Adds to the older form a four-byte count, a thread-count byte and a
                        // float speed.
                        case HTTP_EVENT_V3:
                            bytes = buf.getInt();
                            timeInMs = buf.getInt();
                            Integer noThreads = null;
                            Double speedKbPs = null;
                            errorsStr = null;

                            // Thread count and speed are always read, even on failure, so the
                            // buffer sits at the error string. They are cleared afterwards.
                            noThreads = new Integer(buf.get());
                            speedKbPs = new Double(buf.getFloat());
                            errorsStr = bytes <= 0 ? new String(readCharArray(buf)) : null;
                            if (bytes <= 0) {
                                //Not Set when Failure
                                noThreads = null;
                                speedKbPs = null;
                            }

                            line = new HttpEventLine(datetime, HttpEventType.DOWNLOAD, bytes > 0, bytes, timeInMs, noThreads, speedKbPs,
                                    errorsStr);
                            break;
                        // Same layout as HTTP_EVENT_V3, preceded by one byte naming the event
                        // type.
                        case HTTP_EVENT_V4:
                            HttpEventType httpEventType = HttpEventType.fromOrdinal(buf.get());
                            bytes = buf.getInt();
                            timeInMs = buf.getInt();
                            noThreads = null;
                            speedKbPs = null;
                            errorsStr = null;

                            noThreads = new Integer(buf.get());
                            speedKbPs = new Double(buf.getFloat());
                            errorsStr = bytes <= 0 ? new String(readCharArray(buf)) : null;
                            if (bytes <= 0) {
                                //Not Set when Failure
                                noThreads = null;
                                speedKbPs = null;
                            }
                            line = new HttpEventLine(datetime, httpEventType, bytes > 0, bytes, timeInMs, noThreads, speedKbPs,
                                    errorsStr);
                            break;
                        case RADIO: {
                            RatType rat = RatType.fromOrdinal((short) buf.get());
                            int mccmnc = buf.getInt();
                            int cid = buf.getInt();
                            int lac = buf.getInt();
                            // The signed short widens to int, so negative readings keep their
                            // sign.
                            int sigStrength = buf.getShort();
                            byte bars = buf.get();
                            // Signal quality is only meaningful on 4G; zero means unset
                            Integer rsrq = (int) buf.getShort();
                            if (rsrq.intValue() == 0 || !rat.is4G()) {
                                rsrq = null;
                            }
                            // Unlike rsrq, snr is not filtered by RAT; only a zero value is
                            // dropped.
                            Integer snr = (int) buf.getShort();
                            if (snr.intValue() == 0) {
                                snr = null;
                            }
                            int uarfcn = buf.getInt();
                            // The network type byte is the last field and is read while the
                            // constructor arguments are evaluated.
                            line = new RadioLine(datetime, rat, mccmnc, cid, lac, sigStrength, bars, rsrq, snr, Integer.valueOf(uarfcn), null, null, NetworkType.fromOrdinal(buf.get()));
                            break;
                        }
                        case RADIO_STATE:
                            boolean isUp = buf.get() == 0 ? false : true;
                            // The length is a signed byte. A negative value makes the array
                            // allocation throw, and the outer catch wraps that.
                            int ipAddressLen = buf.get();
                            byte[] ipAddress = new byte[ipAddressLen];
                            for (int i = 0; i < ipAddressLen; i++) {
                                ipAddress[i] = buf.get();
                            }
                            line = new RadioStateLine(datetime, isUp, ipAddress, recordImsi);
                            break;
                        case RADIO_STATE_V2:
                            isUp = buf.get() == 0 ? false : true;
                            ipAddressLen = buf.get();
                            ipAddress = new byte[ipAddressLen];
                            for (int i = 0; i < ipAddressLen; i++) {
                                ipAddress[i] = buf.get();
                            }
                            // The eight-byte IMSI is written out in plain decimal, with no
                            // padding.
                            long imsiLong = buf.getLong();
                            String imsi = String.format("%d", imsiLong);
                            line = new RadioStateLine(datetime, isUp, ipAddress, imsi);
                            break;
                        case RADIO_SETTINGS:
                            // The APN text here uses a one-byte length and one byte per char,
                            // unlike readCharArray's two-byte fields.
                            int preferredApnLen = buf.get();
                            char[] preferredApnStr = new char[preferredApnLen];
                            for (int i = 0; i < preferredApnLen; i++) {
                                preferredApnStr[i] = (char) buf.get();
                            }
                            // The mode byte follows the APN text, so it must be read after the
                            // loop. Mapping the text to a PreferredApn can wait until after that.
                            PreferredNetworkModeType networkType = PreferredNetworkModeType.fromOrdinal(buf.get());
                            PreferredApn preferredApn = PreferredApn.fromString(new String(preferredApnStr));
                            line = new RadioSettingsLine(datetime, preferredApn, networkType);
                            break;
                        case RADIO_SETTINGS_V2:
                            // The APN is sent as an ordinal. Optional custom APN text of one-byte
                            // chars follows the mode byte, and setOtherApn is called only when its
                            // length is above zero.
                            PreferredApn preferredApnV2 = PreferredApn.fromOrdinal(buf.get());
                            PreferredNetworkModeType networkTypeV2 = PreferredNetworkModeType.fromOrdinal(buf.get());
                            int preferredApnStrLenV2 = buf.get();
                            if (preferredApnStrLenV2 > 0) {
                                char[] preferredApnStrV2 = new char[preferredApnStrLenV2];
                                for (int i = 0; i < preferredApnStrLenV2; i++) {
                                    preferredApnStrV2[i] = (char) buf.get();
                                }
                                preferredApnV2.setOtherApn(new String(preferredApnStrV2));
                            }
                            line = new RadioSettingsLine(datetime, preferredApnV2, networkTypeV2);
                            break;
                        case WIFI_V1:
                            WifiState state_v1 = WifiState.fromOrdinal((short) buf.get());
                            // Version 1 carries only the state, so the line gets a placeholder
                            // access point with null fields and strength 0, a zero neighbour count
                            // and no scan list.
                            WifiAccessPoint connectAp_v1 = new WifiAccessPoint(null, null, 0);
                            line = new WifiLine(datetime, LineType.WIFI_V1, state_v1, connectAp_v1, (short) 0, null);
                            break;
                        case WIFI_V2:
                            WifiState state = WifiState.fromOrdinal((short) buf.get());
                            // The total neighbour count is stored as its own field, separate from
                            // the number of scanned entries that follow.
                            byte totalNeighbourWifiAps = buf.get();
                            byte scanNeighbourWifiApsLen = buf.get();
                            WifiAccessPoint[] neighbourScanAPs = null;
                            // This is a signed byte. Zero or a negative value leaves the scan list
                            // null and reads no entries. Each entry takes 8 bytes: a two-byte
                            // strength and a six-byte BSSID.
                            if (scanNeighbourWifiApsLen > 0) {
                                neighbourScanAPs = new WifiAccessPoint[scanNeighbourWifiApsLen];
                                for (int i = 0; i < scanNeighbourWifiApsLen; i++) {
                                    short neighbourSigStrength = buf.getShort();
                                    byte[] neighbourBssid = new byte[6];
                                    for (int j = 0; j < 6; j++) {
                                        neighbourBssid[j] = buf.get();
                                    }
                                    neighbourScanAPs[i] = new WifiAccessPoint(null, neighbourBssid, neighbourSigStrength);
                                }
                            }
                            // Only a flag of exactly 1 is followed by the connected access point's
                            // strength and BSSID. Any other value leaves it null and reads nothing
                            // further.
                            byte gotConnectedAp = buf.get();
                            WifiAccessPoint connectAp = null;
                            if (gotConnectedAp == 1) {
                                short signalStrength = buf.getShort();
                                byte[] bssid = new byte[6];
                                for (int i = 0; i < 6; i++) {
                                    bssid[i] = buf.get();
                                }
                                connectAp = new WifiAccessPoint(null, bssid, signalStrength);
                            }
                            line = new WifiLine(datetime, LineType.WIFI_V2, state, connectAp, (short) totalNeighbourWifiAps, neighbourScanAPs);
                            break;
                        case BATTERY:
                            // The level is a signed byte, so it keeps its value only for 0 to 127.
                            int level = buf.get();
                            boolean charging = buf.get() == 0 ? false : true;
                            // Version 1 has no USB flag, so it is passed as null. BATTERY_V2 adds
                            // it as a third byte.
                            line = new BatteryLine(datetime, level, charging, null);
                            break;
                        case BATTERY_V2:
                            int levelv2 = buf.get();
                            boolean chargingv2 = buf.get() == 0 ? false : true;
                            boolean usbCharging = buf.get() == 0 ? false : true;
                            line = new BatteryLine(datetime, levelv2, chargingv2, usbCharging);
                            break;
                        case CALL_STATE:
                            CallState callState = CallState.fromOrdinal(buf.get());
                            boolean isDataActive = buf.get() == 0 ? false : true;
                            // The record carries only the call state and the data flag; the last
                            // constructor argument is fixed at 0.
                            line = new CallStateLine(datetime, callState, isDataActive, 0);
                            break;
                        case GPS_STATUS:
                            GpsStatusState status = GpsStatusState.fromOrdinal(buf.get());
                            // Both satellite counts are signed bytes widened to int.
                            int numberOfFixSatellites = (int) buf.get();
                            int numberOfTotalSatellites = (int) buf.get();
                            line = new GpsStatusLine(datetime, status, numberOfFixSatellites, numberOfTotalSatellites);
                            break;
                        case ACTIVITY:
                            String activityStr = new String(readCharArray(buf));
                            String headingStr = new String(readCharArray(buf));
                            String keyStr = new String(readCharArray(buf));
                            String valueStr = new String(readCharArray(buf));
                            // The first version has no summary, so null is passed in its place.
                            line = new ActivityLine(datetime, activityStr, headingStr, null, keyStr, valueStr);
                            break;
                        case ACTIVITY_V2:
                            activityStr = new String(readCharArray(buf));
                            headingStr = new String(readCharArray(buf));
                            // Version 2 inserts a summary string between the heading and the key.
                            String summaryStr = new String(readCharArray(buf));
                            keyStr = new String(readCharArray(buf));
                            valueStr = new String(readCharArray(buf));
                            line = new ActivityLine(datetime, activityStr, headingStr, summaryStr, keyStr, valueStr);
                            break;
                        case ACTIVITY_V3:
                            activityStr = new String(readCharArray(buf));
                            headingStr = new String(readCharArray(buf));
                            summaryStr = new String(readCharArray(buf));
                            keyStr = new String(readCharArray(buf));
                            // Version 3 has the same layout as version 2, but the key and value
                            // are URL-decoded: "a%20b+c" becomes "a b c".
                            keyStr = urlDecode(keyStr);
                            valueStr = new String(readCharArray(buf));
                            valueStr = urlDecode(valueStr);
                            line = new ActivityLine(datetime, activityStr, headingStr, summaryStr, keyStr, valueStr);
                            break;
                        case SMS_EVENT:
                            SMSEventType eventType = SMSEventType.fromOrdinal(buf.get());
                            String idString = new String(readCharArray(buf));
                            String msisdnString = new String(readCharArray(buf));
                            // The sender time is an eight-byte epoch in milliseconds, read after
                            // the two strings and before the four-byte counter.
                            Date senderTime = new Date(buf.getLong());
                            int counter = buf.getInt();
                            line = new SMSEventLine(datetime, eventType, idString, msisdnString, senderTime, counter);
                            break;
                        case START_RUN:
                            // These marker types carry nothing beyond the type and timestamp
                            // header.
                            line = new Line(datetime, LineType.START_RUN);
                            break;
                        case END_RUN:
                            line = new Line(datetime, LineType.END_RUN);
                            break;
                        case UNKNOWN:
                            line = new Line(datetime, LineType.UNKNOWN);
                            break;
                        case NCELL: {
                            // Read the number of neighbour cells
                            byte size = buf.get();

                            // Read the fields for each cell
                            ArrayList<NeighbourCell> neighbours = new ArrayList<>(size);
                            // Each cell takes 13 bytes: one RAT byte, four shorts and a four-byte
                            // uarfcn. A negative count makes the ArrayList constructor throw
                            // IllegalArgumentException, which is wrapped below.
                            for (int i = 0; i < size; i++) {
                                RatType ratType = RatType.fromOrdinal((short) buf.get());
                                short rsrp = buf.getShort();
                                short rsrq = buf.getShort();
                                short snr = buf.getShort();
                                short pci = buf.getShort();
                                int uarfcn = buf.getInt();

                                NeighbourCell neighbour = new NeighbourCell(ratType, rsrp, rsrq, snr, pci, uarfcn);
                                neighbours.add(neighbour);
                            }

                            line = new NeighbourCellsLine(datetime, neighbours);
                            break;
                        }
                        default:
                            // An unhandled type returns null instead of throwing, so callers must
                            // check for null.
                            line = null;
                            break;
                    }
                }
            }
            return line;
        } catch (Exception e) {
            // Every parsing failure, such as a short buffer, a bad number in HTTP_EVENT text or a
            // bad length, is reported as one exception type that includes the original line.
            throw new V2CodecException(e, "Exception parsing MR line: " + base64Line);
        }
    }

    /**
     * Turns '+' into a space and %XX escapes into ISO-8859-1 chars. On any exception, such as a
     * malformed escape like "%G1", the input is returned unchanged.
     */
    public String urlDecode(String s) {
        String ret = s;
        try {
            ret = URLDecoder.decode(s, URL_ENCODING_CHARSET);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Reads a signed two-byte length, then that many two-byte big-endian chars. A length of 3
     * consumes 2 + 6 = 8 bytes. A negative length throws when the array is allocated, and
     * decodeLine wraps that.
     */
    private char[] readCharArray(ByteBuffer buf) {
        int valueLen = buf.getShort();
        char[] value = new char[valueLen];
        for (int i = 0; i < valueLen; i++) {
            value[i] = buf.getChar();
        }
        return value;
    }
}
