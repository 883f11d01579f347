package com.velnelor.express.network.dart.codec.types;

/**
 * The val of every constant equals its ordinal, so fromOrdinal can index values() directly. New
 * types must be appended with the next number.
 */
public enum LineType {

    UNKNOWN(0),
    DEBUG(1),
    LOCATION(2),
    RADIO(3),
    WIFI_V1(4),
    RADIO_STATE(5),
    HTTP_EVENT(6),
    BATTERY(7),
    START_OF_LOG(8),
    END_OF_SUBRECORD(9),
    CALL_STATE(10),
    DATA_TEST(11),
    RAT_CHANGE_TEST(12),
    CALL_DROP_REASON(13),
    PING_TEST(14),
    FEEDBACK(15),
    ACTIVITY(16),
    START_RUN(17),
    END_RUN(18),
    NCELL(19),
    RADIO_SETTINGS(20),
    WIFI_COMPRESSED(21),
    WIFI_V2(22),
    MISC_INFO(23),
    BATTERY_V2(24),
    HTTP_EVENT_V3(25),
    GPS_STATUS(26),
    RADIO_SETTINGS_V2(27),
    ACTIVITY_V2(28),
    HTTP_EVENT_V4(29),
    SMS_EVENT(30),
    UNPARSED(31),
    RADIO_STATE_V2(32),
    ACTIVITY_V3(33);

    private short val;
    private static LineType[] allValues = values();

    private LineType(int val) {
        this.val = (short) (val & 0xffff);
    }

    public short getVal() {
        return val;
    }

    /**
     * Indexing by ordinal relies on val matching declaration order. A negative short or one of 34
     * or more gives UNKNOWN.
     */
    static public LineType fromOrdinal(short n) {
        LineType result;

        try {
            result = (allValues[n]);
        } catch (ArrayIndexOutOfBoundsException e){
            result = UNKNOWN;
        }

        return result;
    }

    /**
     * An unrecognised name or null gives UNKNOWN.
     */
    static public LineType fromString(String s) {

        LineType result;

        try {
            result = LineType.valueOf(s);
        } catch (Exception e) {
            result = UNKNOWN;
        }

        return result;
    }

    /**
     * @return true if the {@code LineType} is a wifi {@code LineType}.
     * @see {@link #WIFI_V1}, {@link #WIFI_V2} and {@link #WIFI_COMPRESSED}
     */
    public boolean isWifi() {
        // Callers that treat all wifi versions alike rely on this list. A new wifi version must be
        // added here.
        return this == WIFI_V1 || this == WIFI_V2 || this == WIFI_COMPRESSED;
    }

    /**
     * @return true if the {@code LineType} is an activity {@code LineType}.
     * @see {@link #ACTIVITY}, {@link #ACTIVITY_V2} and {@link #ACTIVITY_V3}
     */
    public boolean isActivity() {
        // A new activity version must be added here, or callers will skip it.
        return this == ACTIVITY || this == ACTIVITY_V2 || this == ACTIVITY_V3;
    }

    /**
     * @return true if the {@code LineType} is a battery {@code LineType}.
     * @see {@link #BATTERY} and {@link #BATTERY_V2}
     */
    public boolean isBattery() {
        return this == BATTERY || this == BATTERY_V2;
    }

    /**
     * @return true if the {@code LineType} is a HTTP event {@code LineType}.
     * @see {@link #HTTP_EVENT}, {@link #HTTP_EVENT_V3} and {@link #HTTP_EVENT_V4}
     */
    public boolean isHttpEvent() {
        return this == HTTP_EVENT || this == HTTP_EVENT_V3 || this == HTTP_EVENT_V4;
    }

    /**
     * @return true if the {@code LineType} is a radio settings {@code LineType}.
     * @see {@link #RADIO_SETTINGS} and {@link #RADIO_SETTINGS_V2}
     */
    public boolean isRadioSettings() {
        return this == RADIO_SETTINGS || this == RADIO_SETTINGS_V2;
    }
}
