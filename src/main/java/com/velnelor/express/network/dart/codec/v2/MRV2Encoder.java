package com.velnelor.express.network.dart.codec.v2;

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
import com.velnelor.express.network.dart.codec.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Writes measurement-record lines as MRV2Decoder reads them: Base64 of a one-byte type, an
 * eight-byte big-endian epoch in milliseconds and the type's fields in a fixed order.
 */
public class MRV2Encoder implements V2Encoder {

    /**
     * Same charset as the HR format, so both formats encode key and value the same way.
     */
    private static final String URL_ENCODING_CHARSET = "ISO-8859-1";

    /**
     * Writes a line type's own fields after the shared type and time header.
     */
    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Layout is one type byte, eight bytes of millis, then the body. A null body gives a 9-byte
     * record, as for START_RUN and END_RUN.
     */
    private String encode(LineType type, Date date, Body body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type.getVal());
            out.writeLong(date.getTime());
            if (body != null) {
                body.write(out);
            }
            out.flush();
            return Base64.encode(bytes.toByteArray());
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail.
            throw new IllegalStateException(e);
        }
    }

    /** A signed-short length and that many two-byte chars; null is written as length 0. */
    private static void writeString(DataOutputStream out, String s) throws IOException {
        String value = s == null ? "" : s;
        // The length counts chars, not bytes: "abc" takes 2 + 3 × 2 = 8 bytes.
        out.writeShort(value.length());
        out.writeChars(value);
    }

    private static void writeAccessPoint(DataOutputStream out, WifiAccessPoint ap) throws IOException {
        // Each AP takes 8 bytes: signal as a short, then the first six bytes of bssid, which must
        // hold at least six.
        out.writeShort(ap.signalStrength);
        out.write(ap.bssid, 0, 6);
    }

    private static String urlEncode(String s) {
        try {
            // Unlike the HR encoder, null stays null here, and writeString then writes it as
            // length 0.
            return s == null ? null : URLEncoder.encode(s, URL_ENCODING_CHARSET);
        } catch (Exception e) {
            return s;
        }
    }

    @Override
    public String encodeDebugLine(Date date, final String text) {
        return encode(LineType.DEBUG, date, out -> writeString(out, text));
    }

    @Override
    public String encodeMiscInfoLine(Date date, final String text) {
        return encode(LineType.MISC_INFO, date, out -> writeString(out, text));
    }

    @Override
    public String encodeActivityLine(Date date, final String activity, final String heading, final String summary,
            final String key, final String value) {
        return encode(LineType.ACTIVITY_V3, date, out -> {
            writeString(out, activity);
            writeString(out, heading);
            writeString(out, summary);
            writeString(out, urlEncode(key));
            writeString(out, urlEncode(value));
        });
    }

    @Override
    public String encodeStartRun(Date date) {
        return encode(LineType.START_RUN, date, null);
    }

    @Override
    public String encodeEndRun(Date date) {
        return encode(LineType.END_RUN, date, null);
    }

    @Override
    public String encodeLocationLine(Date date, final double lat, final double lon, final int accuracy,
            final int altitude, final int speed, final float course, final LocationProviderType prov) {
        return encode(LineType.LOCATION, date, out -> {
            // Degrees are stored as integer millionths, so 52.123456 becomes 52123456 and six
            // decimals are kept.
            out.writeInt((int) Math.round(lat * 1e6));
            out.writeInt((int) Math.round(lon * 1e6));
            out.writeShort(accuracy);
            out.writeShort(altitude);
            out.writeShort(speed);
            // Course is stored in thousandths: 12.5 becomes 12500.
            out.writeShort(Math.round(course * 1000));
            // Providers are stored by ordinal, so reordering LocationProviderType changes how
            // stored records decode.
            out.writeByte((prov == null ? LocationProviderType.UNKNOWN : prov).ordinal());
        });
    }

    @Override
    public String encodeGpsStatusLine(Date date, final GpsStatusState state, final int numberOfFixSatellites,
            final int numberOfTotalSatellites) {
        return encode(LineType.GPS_STATUS, date, out -> {
            // State is stored by ordinal. writeByte keeps only the low 8 bits of each count.
            out.writeByte(state.ordinal());
            out.writeByte(numberOfFixSatellites);
            out.writeByte(numberOfTotalSatellites);
        });
    }

    @Override
    public String encodeRadioLine(Date date, final RatType rat, final int mccmnc, final int cid, final int lac,
            final int sigStrength, final int bars, final int rsrq, final int snr, final int uarfcn, int band, int tac,
            final NetworkType netType) {
        // Band and tac are not carried in this format.
        return encode(LineType.RADIO, date, out -> {
            // This is the fixed read order. rsrq, snr and uarfcn are written for every RAT,
            // including 2G.
            out.writeByte(rat.ordinal());
            out.writeInt(mccmnc);
            out.writeInt(cid);
            out.writeInt(lac);
            out.writeShort(sigStrength);
            out.writeByte(bars);
            out.writeShort(rsrq);
            out.writeShort(snr);
            out.writeInt(uarfcn);
            // A null network type is written as UNKNOWN's code.
            out.writeByte((netType == null ? NetworkType.UNKNOWN : netType).getVal());
        });
    }

    @Override
    public String encodeBatteryLine(Date date, final int level, final boolean charging, final boolean isScreenOn) {
        return encode(LineType.BATTERY_V2, date, out -> {
            out.writeByte(level);
            out.writeBoolean(charging);
            out.writeBoolean(isScreenOn);
        });
    }

    @Override
    public String encodeRadioStateLine(Date date, final boolean isUp, byte[] ipAddress, final String imsi) {
        // A null address is written as length 0 with no bytes after it.
        final byte[] address = ipAddress == null ? new byte[0] : ipAddress;
        // The IMSI travels as a number; without a numeric one the line is the older RADIO_STATE.
        final boolean numericImsi = imsi != null && imsi.matches("\\d{1,18}");
        return encode(numericImsi ? LineType.RADIO_STATE_V2 : LineType.RADIO_STATE, date, out -> {
            out.writeBoolean(isUp);
            // A length byte comes before the address bytes, so an address of any size up to 255
            // bytes can be read back.
            out.writeByte(address.length);
            out.write(address);
            if (numericImsi) {
                // At most 18 digits always fit in a long, so parseLong cannot fail here.
                out.writeLong(Long.parseLong(imsi));
            }
        });
    }

    @Override
    public String encodeRadioSettingsLine(Date date, final PreferredApn preferredApn,
            final PreferredNetworkModeType preferredNetworkMode) {
        return encode(LineType.RADIO_SETTINGS_V2, date, out -> {
            out.writeByte(preferredApn.ordinal());
            out.writeByte(preferredNetworkMode.ordinal());
            // Only OTHER_APN carries a name. Every other APN writes a single zero length byte.
            String otherApn = preferredApn == PreferredApn.OTHER_APN ? preferredApn.getOtherApn() : null;
            if (otherApn == null) {
                out.writeByte(0);
            } else {
                out.writeByte(otherApn.length());
                // writeBytes keeps only the low byte of each char.
                out.writeBytes(otherApn);
            }
        });
    }

    @Override
    public String encodeWifiLine(Date date, final WifiState state, final WifiAccessPoint connectedWifiAP,
            final short totalWifiAps, final WifiAccessPoint[] scanWifiAPs) {
        return encode(LineType.WIFI_V2, date, out -> {
            out.writeByte(state.ordinal());
            out.writeByte(totalWifiAps);
            // At most 127 scanned APs are written, so the count stays positive as a signed byte.
            // Any further APs are dropped.
            int scanned = scanWifiAPs == null ? 0 : Math.min(scanWifiAPs.length, Byte.MAX_VALUE);
            out.writeByte(scanned);
            for (int i = 0; i < scanned; i++) {
                writeAccessPoint(out, scanWifiAPs[i]);
            }
            // A flag byte tells whether a connected AP record follows.
            out.writeBoolean(connectedWifiAP != null);
            if (connectedWifiAP != null) {
                writeAccessPoint(out, connectedWifiAP);
            }
        });
    }

    @Override
    public String encodeHttpEventV4Line(Date date, final HttpEventType httpEventType, final boolean wasSuccessful,
            final int bytes, final int timeInMs, final int numThreads, final float speedKBps, final String errors) {
        // The decoder takes a positive byte count as success, so a failure is written with none.
        final int bytesWritten = wasSuccessful ? bytes : 0;
        return encode(LineType.HTTP_EVENT_V4, date, out -> {
            out.writeByte(httpEventType.getVal());
            out.writeInt(bytesWritten);
            out.writeInt(timeInMs);
            out.writeByte(numThreads);
            out.writeFloat(speedKBps);
            // The error string follows whenever no bytes are written. A success reporting 0 bytes
            // therefore also carries one.
            if (bytesWritten <= 0) {
                writeString(out, errors);
            }
        });
    }

    @Override
    public String encodeVoiceCallStatus(Date date, final CallState callState, final boolean testCall) {
        return encode(LineType.CALL_STATE, date, out -> {
            out.writeByte(callState.getVal());
            out.writeBoolean(testCall);
        });
    }

    @Override
    public String encodeSMSEventLine(Date date, final SMSEventType smsEventType, final String smsId,
            final String sender, final Date sendTime, final int counter) {
        return encode(LineType.SMS_EVENT, date, out -> {
            out.writeByte(smsEventType.getVal());
            writeString(out, smsId);
            writeString(out, sender);
            // A missing send time is written as 0.
            out.writeLong(sendTime == null ? 0 : sendTime.getTime());
            out.writeInt(counter);
        });
    }
}
