package com.velnelor.express.network.dart.codec.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velnelor.express.network.dart.codec.line.ActivityLine;
import com.velnelor.express.network.dart.codec.line.BatteryLine;
import com.velnelor.express.network.dart.codec.line.CallStateLine;
import com.velnelor.express.network.dart.codec.line.DebugLine;
import com.velnelor.express.network.dart.codec.line.GpsStatusLine;
import com.velnelor.express.network.dart.codec.line.HttpEventLine;
import com.velnelor.express.network.dart.codec.line.Line;
import com.velnelor.express.network.dart.codec.line.LocationLine;
import com.velnelor.express.network.dart.codec.line.MiscInfoLine;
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
import com.velnelor.express.network.dart.codec.types.NetworkType;
import com.velnelor.express.network.dart.codec.types.PreferredApn;
import com.velnelor.express.network.dart.codec.types.PreferredNetworkModeType;
import com.velnelor.express.network.dart.codec.types.RatType;
import com.velnelor.express.network.dart.codec.types.SMSEventType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.WifiState;

import com.velnelor.express.network.dart.codec.line.DataTestLine;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Objects;

/** Every line type that Logger writes goes through each encoder and back through its decoder. */
public class CodecRoundTripTest {

    /**
     * The millisecond part is non-zero, so a codec that truncates to seconds fails the getEpoch
     * checks.
     */
    private static final Date DATE = new Date(1700000000123L);
    /**
     * Leading zero and bytes above 0x7F, which are negative as Java bytes, test that BSSIDs keep
     * every byte unchanged.
     */
    private static final byte[] BSSID_1 = { 0, 0x11, 0x22, 0x33, 0x44, 0x55 };
    private static final byte[] BSSID_2 = { (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, 1, 2, 3 };

    private final V2Encoder mr = new MRV2Encoder();
    private final V2Encoder hr = new HRV2Encoder();
    /**
     * Lines that carry no IMSI are decoded with this one, as the noImsi case below expects.
     */
    private final V2Decoder mrDecoder = new MRV2Decoder("505021234567890");
    private final V2Decoder hrDecoder = new HRV2Decoder("505021234567890");

    /** Decodes both lines and compares every field of the result with the expected line. */
    private void roundTrip(String mrLine, String hrLine, Line expectedMr, Line expectedHr) throws Exception {
        // Logs are split on "\n" when read, so an encoded line must never contain one.
        assertFalse(mrLine.contains("\n"));
        assertSameLine(expectedMr, mrDecoder.decodeLine(mrLine));
        // getLineType may name a longer type than the decoded line, for example a versioned one.
        // Only the prefix has to agree.
        assertTrue(mrDecoder.getLineType(mrLine).name().startsWith(expectedMr.type.name()));
        assertEquals(DATE.getTime(), mrDecoder.getEpoch(mrLine));
        assertSameLine(expectedHr, hrDecoder.decodeLine(hrLine));
        assertEquals(DATE.getTime(), hrDecoder.getEpoch(hrLine));
    }

    /**
     * Only assertTrue is imported, so this inverts it.
     */
    private static void assertFalse(boolean b) {
        assertTrue(!b);
    }

    /**
     * Compares every instance field up the class chain, private ones included, so a field added to
     * a Line class is checked without editing this test.
     */
    private static void assertSameLine(Line expected, Line actual) throws Exception {
        assertEquals(expected.getClass(), actual.getClass());
        for (Class<?> c = expected.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static constants are shared, not part of a line's value.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object e = f.get(expected);
                Object a = f.get(actual);
                // Object arrays compare by their deepToString text, so equal elements must print
                // the same text.
                if (e instanceof Object[]) {
                    assertEquals(f.getName(), java.util.Arrays.deepToString((Object[]) e), java.util.Arrays.deepToString((Object[]) a));
                } else if (!Objects.deepEquals(e, a)) {
                    fail(c.getSimpleName() + "." + f.getName() + ": expected " + e + " but was " + a);
                }
            }
        }
    }

    @Test
    public void textLines() throws Exception {
        roundTrip(mr.encodeDebugLine(DATE, "free text"), hr.encodeDebugLine(DATE, "free text"),
                new DebugLine(DATE, "free text"), new DebugLine(DATE, "free text"));
        roundTrip(mr.encodeMiscInfoLine(DATE, "Run speed test: true"), hr.encodeMiscInfoLine(DATE, "Run speed test: true"),
                new MiscInfoLine(DATE, "Run speed test: true"), new MiscInfoLine(DATE, "Run speed test: true"));
        // The comma, "=" and "&" in the values must survive the HR format, whose fields are
        // separated by commas.
        ActivityLine activity = new ActivityLine(DATE, "Login", "Usage", "summary", "key, with comma", "a=b&c");
        roundTrip(mr.encodeActivityLine(DATE, "Login", "Usage", "summary", "key, with comma", "a=b&c"),
                hr.encodeActivityLine(DATE, "Login", "Usage", "summary", "key, with comma", "a=b&c"), activity, activity);
        roundTrip(mr.encodeStartRun(DATE), hr.encodeStartRun(DATE), new Line(DATE, LineType.START_RUN), new Line(DATE, LineType.START_RUN));
        roundTrip(mr.encodeEndRun(DATE), hr.encodeEndRun(DATE), new Line(DATE, LineType.END_RUN), new Line(DATE, LineType.END_RUN));
    }

    @Test
    public void locationAndGpsLines() throws Exception {
        // A negative latitude and a fractional float check sign and precision in both encodings.
        LocationLine location = new LocationLine(DATE, -33.8688, 151.2093, 15, 40, 3, 1.5f, LocationProviderType.GPS);
        roundTrip(mr.encodeLocationLine(DATE, -33.8688, 151.2093, 15, 40, 3, 1.5f, LocationProviderType.GPS),
                hr.encodeLocationLine(DATE, -33.8688, 151.2093, 15, 40, 3, 1.5f, LocationProviderType.GPS), location, location);
        GpsStatusLine gps = new GpsStatusLine(DATE, GpsStatusState.GOT_FIX, 7, 11);
        roundTrip(mr.encodeGpsStatusLine(DATE, GpsStatusState.GOT_FIX, 7, 11), hr.encodeGpsStatusLine(DATE, GpsStatusState.GOT_FIX, 7, 11), gps, gps);
        // A satellite count written as null reads as none.
        assertSameLine(new GpsStatusLine(DATE, GpsStatusState.GOT_FIX, 0, 11),
                hrDecoder.decodeLine(hr.encodeGpsStatusLine(DATE, GpsStatusState.GOT_FIX, 7, 11).replace("fix:7", "fix:null")));
    }

    @Test
    public void radioLines() throws Exception {
        // 4G keeps rsrq and snr; band and tac are not carried in MR, and -1 means unset in HR.
        RadioLine lte = new RadioLine(DATE, RatType.RAT4G, 50502, 1234, 56, -95, 3, -10, 12, 1800, null, null, NetworkType.LTE);
        // Band and tac passed as -1 come back as null.
        roundTrip(mr.encodeRadioLine(DATE, RatType.RAT4G, 50502, 1234, 56, -95, 3, -10, 12, 1800, -1, -1, NetworkType.LTE),
                hr.encodeRadioLine(DATE, RatType.RAT4G, 50502, 1234, 56, -95, 3, -10, 12, 1800, -1, -1, NetworkType.LTE), lte, lte);
        // On 3G the rsrq slot is dropped by both decoders; a zero snr means unset.
        RadioLine umtsMr = new RadioLine(DATE, RatType.RAT3G, 50502, 77, 8, -80, 4, null, null, 10713, null, null, NetworkType.HSPA);
        // rsrq -7 and snr 0 are written, and both decode as null on 3G.
        roundTrip(mr.encodeRadioLine(DATE, RatType.RAT3G, 50502, 77, 8, -80, 4, -7, 0, 10713, -1, -1, NetworkType.HSPA),
                hr.encodeRadioLine(DATE, RatType.RAT3G, 50502, 77, 8, -80, 4, -7, 0, 10713, -1, -1, NetworkType.HSPA), umtsMr, umtsMr);
        // The byte 200 is negative as a Java byte and must decode back to 200.
        RadioStateLine state = new RadioStateLine(DATE, true, new byte[] { 10, 0, 0, (byte) 200 }, "505021234567000");
        roundTrip(mr.encodeRadioStateLine(DATE, true, new byte[] { 10, 0, 0, (byte) 200 }, "505021234567000"),
                hr.encodeRadioStateLine(DATE, true, new byte[] { 10, 0, 0, (byte) 200 }, "505021234567000"), state, state);
        // Without an IMSI the line carries none, and the decoder uses the record's.
        RadioStateLine noImsi = new RadioStateLine(DATE, false, new byte[] { 10, 0, 0, 1 }, "505021234567890");
        roundTrip(mr.encodeRadioStateLine(DATE, false, new byte[] { 10, 0, 0, 1 }, null),
                hr.encodeRadioStateLine(DATE, false, new byte[] { 10, 0, 0, 1 }, null), noImsi, noImsi);
        RadioSettingsLine settings = new RadioSettingsLine(DATE, PreferredApn.VIRGIN_INTERNET, PreferredNetworkModeType.LTE_GSM_WCDMA_AUTO);
        roundTrip(mr.encodeRadioSettingsLine(DATE, PreferredApn.VIRGIN_INTERNET, PreferredNetworkModeType.LTE_GSM_WCDMA_AUTO),
                hr.encodeRadioSettingsLine(DATE, PreferredApn.VIRGIN_INTERNET, PreferredNetworkModeType.LTE_GSM_WCDMA_AUTO), settings, settings);
    }

    @Test
    public void wifiBatteryCallAndSmsLines() throws Exception {
        WifiAccessPoint[] scan = { new WifiAccessPoint("home", BSSID_1, -60), new WifiAccessPoint("cafe", BSSID_2, -75) };
        WifiAccessPoint connected = new WifiAccessPoint("home", BSSID_1, -60);
        // MR keeps no SSIDs.
        WifiLine wifiMr = new WifiLine(DATE, LineType.WIFI_V2, WifiState.CONNECTED, new WifiAccessPoint(null, BSSID_1, -60), (short) 5,
                new WifiAccessPoint[] { new WifiAccessPoint(null, BSSID_1, -60), new WifiAccessPoint(null, BSSID_2, -75) });
        WifiLine wifiHr = new WifiLine(DATE, LineType.WIFI_V2, WifiState.CONNECTED, connected, (short) 5, scan);
        roundTrip(mr.encodeWifiLine(DATE, WifiState.CONNECTED, connected, (short) 5, scan),
                hr.encodeWifiLine(DATE, WifiState.CONNECTED, connected, (short) 5, scan), wifiMr, wifiHr);
        // A null connected AP and a null scan must decode as null, not as empty values.
        WifiLine off = new WifiLine(DATE, LineType.WIFI_V2, WifiState.DISABLED, null, (short) 0, null);
        roundTrip(mr.encodeWifiLine(DATE, WifiState.DISABLED, null, (short) 0, null), hr.encodeWifiLine(DATE, WifiState.DISABLED, null, (short) 0, null), off, off);

        BatteryLine battery = new BatteryLine(DATE, 85, true, false);
        roundTrip(mr.encodeBatteryLine(DATE, 85, true, false), hr.encodeBatteryLine(DATE, 85, true, false), battery, battery);
        // The encoder takes no fourth value, and the decoded line holds 0.
        CallStateLine call = new CallStateLine(DATE, CallState.END_CALL_DROP, true, 0);
        roundTrip(mr.encodeVoiceCallStatus(DATE, CallState.END_CALL_DROP, true), hr.encodeVoiceCallStatus(DATE, CallState.END_CALL_DROP, true), call, call);
        // The SMS time differs from the line time, so the decoder must keep the two apart.
        SMSEventLine sms = new SMSEventLine(DATE, SMSEventType.MESSAGE_SENT_DLR, "sms-7", "0411111111", new Date(1700000000000L), 3);
        roundTrip(mr.encodeSMSEventLine(DATE, SMSEventType.MESSAGE_SENT_DLR, "sms-7", "0411111111", new Date(1700000000000L), 3),
                hr.encodeSMSEventLine(DATE, SMSEventType.MESSAGE_SENT_DLR, "sms-7", "0411111111", new Date(1700000000000L), 3), sms, sms);
    }

    @Test
    public void httpEventLines() throws Exception {
        // 512.5 is exact as a float, so the float written and the double read compare equal.
        HttpEventLine download = new HttpEventLine(DATE, HttpEventType.DOWNLOAD, true, 2097152, 4000, 2, 512.5, null);
        roundTrip(mr.encodeHttpEventV4Line(DATE, HttpEventType.DOWNLOAD, true, 2097152, 4000, 2, 512.5f, null),
                hr.encodeHttpEventV4Line(DATE, HttpEventType.DOWNLOAD, true, 2097152, 4000, 2, 512.5f, null), download, download);
        // A failed event keeps its time and errors; byte count, threads and speed are dropped.
        HttpEventLine failed = new HttpEventLine(DATE, HttpEventType.PING, false, 0, 900, null, null, "java.net.ConnectException");
        roundTrip(mr.encodeHttpEventV4Line(DATE, HttpEventType.PING, false, 120, 900, 0, 0f, "java.net.ConnectException"),
                hr.encodeHttpEventV4Line(DATE, HttpEventType.PING, false, 120, 900, 0, 0f, "java.net.ConnectException"), failed, failed);

        // The oldest MR form holds the byte count in two bytes.
        ByteBuffer old = ByteBuffer.allocate(15).put((byte) LineType.HTTP_EVENT.getVal()).putLong(DATE.getTime())
                .putShort((short) 40000).putInt(800);
        assertSameLine(new HttpEventLine(DATE, HttpEventType.DOWNLOAD, true, 40000, 800, null, null, null),
                mrDecoder.decodeLine(Base64.getEncoder().encodeToString(old.array())));
        // An HR data test keeps the URL it fetched, colons and all.
        String start = hr.encodeDebugLine(DATE, "x").replace("DEBUG,x", "DATA_TEST,state:Start,thread:1,url:http://127.0.0.1:8089/dart/file");
        assertEquals("http://127.0.0.1:8089/dart/file", ((DataTestLine) hrDecoder.decodeLine(start)).url);
    }

    @Test
    public void badLinesGiveCodecExceptions() throws Exception {
        // getLineType and getEpoch give UNKNOWN and 0 for a bad line instead of throwing. Only
        // decodeLine throws.
        assertEquals(LineType.UNKNOWN, mrDecoder.getLineType("!"));
        assertEquals(0, mrDecoder.getEpoch("!"));
        expectCodecException(mrDecoder, "not base64 at all");
        // A LOCATION line cut short.
        String location = mr.encodeLocationLine(DATE, 1, 2, 3, 4, 5, 0.5f, LocationProviderType.NETWORK);
        // 16 Base64 characters decode to 12 bytes, fewer than a LOCATION line needs.
        expectCodecException(mrDecoder, location.substring(0, 16));

        assertEquals(LineType.UNKNOWN, hrDecoder.getLineType("no fields"));
        // A valid timestamp with an unparseable latitude.
        expectCodecException(hrDecoder, "2024-01-01 10:00:00.000,LOCATION,lat:north");
        // An unparseable timestamp.
        expectCodecException(hrDecoder, "yesterday,DEBUG,text");
        // An unknown type still gives a line, with the time it carries.
        Line unknown = hrDecoder.decodeLine(hr.encodeDebugLine(DATE, "x").replace("DEBUG", "NOT_A_TYPE"));
        assertEquals(LineType.UNKNOWN, unknown.type);
        assertEquals(DATE, unknown.date);
    }

    /**
     * Only V2CodecException passes. Any other exception propagates and fails the test.
     */
    private static void expectCodecException(V2Decoder decoder, String line) {
        try {
            decoder.decodeLine(line);
            fail("decoded " + line);
        } catch (V2CodecException expected) {
        }
    }
}
