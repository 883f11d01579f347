/*
 * Codes preferred network modes as bytes and reads them back by ordinal or exact name, with failed
 * lookups returning LTE_GSM_WCDMA_AUTO rather than an unknown value.
 */
package com.velnelor.express.network.dart.codec.types;

public enum PreferredNetworkModeType {

    GSM_WCDMA_PREFERRED(0),
    GSM_ONLY(1),
    WCDMA_ONLY(2),
    GSM_WCDMA_AUTO(3),
    CDMA_EVDO_AUTO(4),
    CDMA_WITHOUT_EVDO(5),
    EVDO_ONLY(6),
    GLOBAL(7),
    LTE_GSM_WCDMA_AUTO(9);

    private byte val;
    private static PreferredNetworkModeType[] allValues = values();

    private PreferredNetworkModeType(int val) {
        this.val = (byte) (val & 0xff);
    }

    public byte getVal() { return val; }

    static public PreferredNetworkModeType fromOrdinal(byte n) {
        PreferredNetworkModeType result;
        try {
            // LTE_GSM_WCDMA_AUTO has code 9 but ordinal 8; code 9 is out of range and falls back
            // to that same constant, so fromOrdinal(getVal()) still returns it.
            result = allValues[n];
        } catch (ArrayIndexOutOfBoundsException e) {
            result = LTE_GSM_WCDMA_AUTO;
        }
        return result;
    }

    static public PreferredNetworkModeType fromString(String s) {

        PreferredNetworkModeType result;

        try {
            // Only exact, case-sensitive names match; null also falls back.
            result = PreferredNetworkModeType.valueOf(s);
        } catch (Exception e) {
            result = LTE_GSM_WCDMA_AUTO;
        }

        return result;
    }
}
