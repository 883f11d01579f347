package com.velnelor.express.network.dart.codec.types;

import java.util.EnumSet;

/**
 * Signal strength (bars) common to <a href="http://3gpp.org">3GPP</a> technologies.
 * <p>Represented by 5 values:
 * <ol>
 * <li>{@link #RF_SIGNAL_GREAT},{@link #RF_SIGNAL_STRONG}</li>
 * <li>{@link #RF_SIGNAL_GOOD},{@link #RF_SIGNAL_MID}</li>
 * <li>{@link #RF_SIGNAL_MARGINAL}</li>
 * <li>{@link #RF_SIGNAL_POOR}</li>
 * <li>{@link #RF_SIGNAL_VERY_POOR}</li>
 * </ol></p>
 * <p>Also representing device signal quality 'bars':
 * <ol>
 * <li>{@link #RF_SIGNAL_VERY_GOOD}</li>
 * <li>{@link #RF_SIGNAL_GOOD}</li>
 * <li>{@link #RF_SIGNAL_MARGINAL}</li>
 * <li>{@link #RF_SIGNAL_POOR}</li>
 * <li>{@link #RF_SIGNAL_VERY_POOR}</li>
 * </ol></p>
 * <p>Also representing throughput:
 * <ol>
 * <li>{@link #RF_SIGNAL_THROUGHPUT_GTE_2_MBITSPS}</li>
 * <li>{@link #RF_SIGNAL_THROUGHPUT_LT_2_MBITSPS}</li>
 * <li>{@link #RF_SIGNAL_THROUGHPUT_LT_400_KBITSPS}</li>
 * </ol></p>
 * <p>Also representing ping latency:
 * <ol>
 * <li>{@link #RF_SIGNAL_LATENCY_GTE_5_SECONDS}</li>
 * <li>{@link #RF_SIGNAL_LATENCY_LT_5_SECONDS}</li>
 * <li>{@link #RF_SIGNAL_LATENCY_LT_3_SECONDS}</li>
 * </ol></p>
 * <p>Also representing service quality:
 * <ol>
 * <li>{@link #RF_SIGNAL_HEAVY_WEB_BROWSING}</li>
 * <li>{@link #RF_SIGNAL_LIGHT_WEB_BROWSING}</li>
 * <li>{@link #RF_SIGNAL_VOICE}</li>
 * <li>{@link #RF_SIGNAL_SUB_VOICE}</li>
 * </ol></p>
 */
public enum RFSignalStrength implements JsonCompatible {

    /**
     * The declaration order groups several separate scales: bars, throughput, latency, service
     * quality and finer throughput and latency bands. JSON uses only the constant name, so
     * renaming a constant changes the output.
     */
    RF_SIGNAL_STRONG("Strong"),
    RF_SIGNAL_MID("Mid"),
    RF_SIGNAL_WEAK("Weak"),
    RF_SIGNAL_VERY_WEAK("Very weak"),
    RF_SIGNAL_GREAT("Great"),
    RF_SIGNAL_VERY_GOOD("VeryGood"),
    RF_SIGNAL_GOOD("Good"),
    RF_SIGNAL_MARGINAL("Marginal"),
    RF_SIGNAL_POOR("Poor"),
    RF_SIGNAL_VERY_POOR("VeryPoor"),
    RF_SIGNAL_TERRIBLE("Terrible"),

    RF_SIGNAL_THROUGHPUT_LT_400_KBITSPS("Lt400kbps"),
    RF_SIGNAL_THROUGHPUT_LT_2_MBITSPS("Lt2Mbps"),
    RF_SIGNAL_THROUGHPUT_GTE_2_MBITSPS("Gte2Mbps"),

    RF_SIGNAL_LATENCY_LT_3_SECONDS("Lt3Secs"),
    RF_SIGNAL_LATENCY_LT_5_SECONDS("Lt5Secs"),
    RF_SIGNAL_LATENCY_GTE_5_SECONDS("Gte5Secs"),

    /**
     * Only the four service-quality levels carry a colour. Every other constant has a null
     * radioColour.
     */
    RF_SIGNAL_HEAVY_WEB_BROWSING("Heavy Web Browsing", RadioColour.RADIOSQUARE_MID_PURPLE),
    RF_SIGNAL_LIGHT_WEB_BROWSING("Light Web Browsing", RadioColour.RADIOSQUARE_MID_BLUE),
    RF_SIGNAL_VOICE("Voice", RadioColour.RADIOSQUARE_MID_GREEN),
    RF_SIGNAL_SUB_VOICE("No Voice", RadioColour.RADIOSQUARE_BLACK),

    RF_SIGNAL_NONE("None"),

    RF_SIGNAL_THROUGHPUT_LT_100_KBITSPS("Lt100kbps"),
    RF_SIGNAL_THROUGHPUT_LT_250_KBITSPS("Lt250kbps"),
    RF_SIGNAL_THROUGHPUT_LT_500_KBITSPS("Lt500kbps"),
    RF_SIGNAL_THROUGHPUT_LT_1000_KBITSPS("Lt1000kbps"),
    RF_SIGNAL_THROUGHPUT_LT_1500_KBITSPS("Lt1500kbps"),
    RF_SIGNAL_THROUGHPUT_LT_2000_KBITSPS("Lt2000kbps"),
    RF_SIGNAL_THROUGHPUT_LT_2500_KBITSPS("Lt2500kbps"),
    RF_SIGNAL_THROUGHPUT_LT_3000_KBITSPS("Lt3000kbps"),
    RF_SIGNAL_THROUGHPUT_LT_5000_KBITSPS("Lt5000kbps"),
    RF_SIGNAL_THROUGHPUT_LT_10000_KBITSPS("Lt10000kbps"),
    RF_SIGNAL_THROUGHPUT_LT_25000_KBITSPS("Lt25000kbps"),
    RF_SIGNAL_THROUGHPUT_LT_50000_KBITSPS("Lt50000kbps"),
    RF_SIGNAL_THROUGHPUT_GTE_50000_KBITSPS("Gte50000kbps"),

    RF_SIGNAL_LATENCY_LT_50_MS("Lt50ms"),
    RF_SIGNAL_LATENCY_LT_100_MS("Lt100ms"),
    RF_SIGNAL_LATENCY_LT_200_MS("Lt200ms"),
    RF_SIGNAL_LATENCY_LT_500_MS("Lt500ms"),
    RF_SIGNAL_LATENCY_LT_750_MS("Lt750ms"),
    RF_SIGNAL_LATENCY_LT_1000_MS("Lt1000ms"),
    RF_SIGNAL_LATENCY_LT_1500_MS("Lt1500ms"),
    RF_SIGNAL_LATENCY_LT_2000_MS("Lt2000ms"),
    RF_SIGNAL_LATENCY_LT_3000_MS("Lt3000ms"),
    RF_SIGNAL_LATENCY_LT_5000_MS("Lt5000ms"),
    RF_SIGNAL_LATENCY_LT_10000_MS("Lt10000ms"),
    RF_SIGNAL_LATENCY_LT_30000_MS("Lt30000ms"),
    RF_SIGNAL_LATENCY_GTE_30000_MS("Gte30000ms")
    ;

    /**
     * This is the display label. Its spacing and case are not the same as the constant name, for
     * example "VeryGood".
     */
    public final String description;
    public final RadioColour radioColour;

    private RFSignalStrength(String description) {
        this.description = description;
        this.radioColour = null;
    }

    private RFSignalStrength(String description, RadioColour radioColour) {
        this.description = description;
        this.radioColour = radioColour;
    }

    /**
     * @return all of those RFSignalStrength enum values useful to the signal strength Bars representation.
     */
	public static EnumSet<RFSignalStrength> getNetworkLevelRFSignalStrengths() {
        // Returns a new set on every call, so callers may change it. It holds six levels,
        // including TERRIBLE.
        return EnumSet.of(RFSignalStrength.RF_SIGNAL_GREAT,
                RFSignalStrength.RF_SIGNAL_GOOD,
                RFSignalStrength.RF_SIGNAL_MARGINAL,
                RFSignalStrength.RF_SIGNAL_POOR,
                RFSignalStrength.RF_SIGNAL_VERY_POOR,
                RFSignalStrength.RF_SIGNAL_TERRIBLE);
    }

    /**
     * @return the description of this {@code RFSignalStrength}.
     */
    public String getDescription() {
    	return description;
    }

    /**
     * Finds the {@code RFSignalStrength} entry whose name matches the given text, ignoring case
     * and optionally ignoring underscores.
     * @param text a name of an entry of {@code RFSignalStrength}.
     * @return the {@code RFSignalStrength} entry corresponding to the given {@code text}.
     * @throws IllegalArgumentException if {@code text} is not a name of an entry of
     * {@code RFSignalStrength}.
     */
    public static RFSignalStrength fromString(String text) {

        // Compares the input against constant names, not descriptions. For example
        // "rf_signal_good" and "rfsignalgood" both match, but "Good" does not. A null text throws
        // NullPointerException.
        String s = text.toLowerCase();
        for (RFSignalStrength sigStr : RFSignalStrength.values()) {
            String s1 = sigStr.toString().toLowerCase();
            // The input itself keeps its underscores. Only the candidate name has its underscores
            // removed.
            if (s1.equals(s) || s1.replace("_", "").equals(s))
                return sigStr;
        }

        // The message shows the lower-cased input rather than the original text.
        throw new IllegalArgumentException("Unknown RFSignalStrength: " + s);
    }

    @Override
    public String toJsonString() {
        // Uses name() rather than toString or the description, so the JSON form stays the constant
        // identifier.
        return this.name();
    }
}
