/*
 * Codes HTTP event kinds as single bytes whose value equals the ordinal, so getVal and fromOrdinal
 * are inverses; fromString needs the exact constant name, and both lookups turn bad input into
 * UNKNOWN, while toPrettyString gives CamelCase labels such as DownloadSpeedTest.
 */
package com.velnelor.express.network.dart.codec.types;

public enum HttpEventType {

    UNKNOWN(0), DOWNLOAD(1), UPLOAD(2), PING(3), DOWNLOAD_SPEED_TEST(4), UPLOAD_SPEED_TEST(5), PING_SPEED_TEST(6), DOWNLOAD_VELNELOR_NOW(7);

    private byte val;
    private static HttpEventType[] allValues = values();

    private HttpEventType(int val) {
        this.val = (byte) (val & 0xff);
    }

    public byte getVal() {
        return val;
    }

    public static HttpEventType fromOrdinal(byte n) {
        HttpEventType result;
        try {
            // Any byte outside 0 to 7, negatives included, throws and becomes UNKNOWN.
            result = (allValues[n]);
        } catch (ArrayIndexOutOfBoundsException e) {
            result = UNKNOWN;
        }
        return result;
    }

    public static HttpEventType fromString(String s) {
        HttpEventType result;
        try {
            // valueOf is case-sensitive and also throws on null, so "ping" or null gives UNKNOWN.
            result = HttpEventType.valueOf(s);
        } catch (Exception e) {
            result = UNKNOWN;
        }
        return result;
    }

    /**
     * Returns a human-readable form of this HttpEventType.
     */
    public String toPrettyString() {
        switch (this) {
        case DOWNLOAD:
            return "Download";
        case DOWNLOAD_VELNELOR_NOW:
            return "DownloadVelnelorNow";
        case DOWNLOAD_SPEED_TEST:
            return "DownloadSpeedTest";
        case PING:
            return "Ping";
        case PING_SPEED_TEST:
            return "PingSpeedTest";
        case UPLOAD:
            return "Upload";
        case UPLOAD_SPEED_TEST:
            return "UploadSpeedTest";
        case UNKNOWN:
            return "Unknown";
        default:
            // Every constant has a case above, so this runs only if a constant is added without
            // one.
            throw new IllegalArgumentException("Unexpected HttpEventType: " + this);
        }
    }
}
