package com.velnelor.express.network.dart.codec.types;

import java.util.ArrayList;
import java.util.Arrays;

/*
 * Represents a set of RATs 
 * Try to keep the RatToPrettyString mapping consistent
 * */
public enum RatType implements JsonCompatible {

	UNKNOWN					(0),	/** unknown */
	RAT2G					(1),	/** 2G */
	RAT3G					(2),	/** 3G */
	RAT4G					(3),	/** 4G */
	FLIGHT_MODE				(4),	/** Flight Mode */
	NO_COVERAGE				(5),	/** No Coverage */
	OFF						(6),	/** Off */
	HOMEZONE				(7),	/** Home Zone */
    NO_SIM					(8),	/** No Sim */
	POWERSAVE				(9)	,	/** Power Save */
	MAX_RAT					(10)	/** Number of RATs modeled for */
	;
	
	/**
	 * fromOrdinal indexes this array by declaration order, so constants must stay ordered to match
	 * their val codes 0..10.
	 */
	private static RatType[] allValues = values();
	private short val;

	RatType(int val) {
		
		// Masking with 0xFFFF and casting to short keeps the low 16 bits; all declared values
		// 0..10 fit unchanged.
		this.val = (short) (val & 0xFFFF);
	}

	public short getVal() {
		
		return val;
	}
	
	/**
	 * Negative or too-large codes fall back to UNKNOWN, e.g. fromOrdinal((short)11) or
	 * fromOrdinal((short)-1).
	 */
	public static RatType fromOrdinal(short n) {
		
		RatType ret = UNKNOWN;		
		try {
			ret = allValues[n];
		}
		catch(ArrayIndexOutOfBoundsException e) {
			// out of range: stays UNKNOWN
		}
		
		return ret;
	}

	public boolean is4G() {
		return this == RAT4G;
	}

	public boolean is3G() {
		return this == RAT3G;
	}

	public boolean is2G() {
		return this == RAT2G;
	}

	public boolean isHomeZone() {
		return this == HOMEZONE;
	}

	public boolean isValidForPlanningCsv() {
		// Builds a fresh array and list on every call; membership is just RAT2G, RAT3G and RAT4G.
		return Arrays.asList(getAllValidForPlanningCsvRats()).contains(this);
	}

	/**
	 * Returns an array of RAT type values that are valid for Planning CSV
	 */
	public static RatType[] getAllValidForPlanningCsvRats() {
		return new RatType[] {
				RAT2G,
				RAT3G,
				RAT4G
		};
	}

	public boolean isValidForSignalStrength() {
		return Arrays.asList(getAllValidForSignalStrengthRats()).contains(this);
	}

	/**
	 * Returns an array of RAT type values that have Signal Strength values
	 * associated with them
	 */
	public static RatType[] getAllValidForSignalStrengthRats() {
		return new RatType[] {
				RAT2G,
				RAT3G,
				RAT4G,
				HOMEZONE
		};
	}

	public boolean isValid() {
		return Arrays.asList(getAllValidRats()).contains(this);
	}

	/**
	 * Excludes UNKNOWN, OFF and MAX_RAT.
	 */
	public static RatType[] getAllValidRats() {
		return new RatType[] {
				RAT2G,
				RAT3G,
				RAT4G,
				HOMEZONE,
				FLIGHT_MODE,
				NO_COVERAGE,
				NO_SIM,
				POWERSAVE
		};
	}

	public static String[] getAllValidRatsPrettyString() {
		ArrayList<String> ratsPrettyStrings = new ArrayList<String>();
		for (RatType rat : getAllValidRats()) {
			ratsPrettyStrings.add(rat.toPrettyString());
		}
		return ratsPrettyStrings.toArray(new String[0]);
	}

	/**
	 * Accepts the toPrettyString forms case-insensitively; anything else, including "Unknown",
	 * yields UNKNOWN. A null argument throws NullPointerException.
	 */
	public static RatType fromString(String ratStr) {
		if (ratStr.equalsIgnoreCase("2g")) {
			return RAT2G;
		} else if (ratStr.equalsIgnoreCase("3g")) {
			return RAT3G;
		} else if (ratStr.equalsIgnoreCase("4g")) {
			return RAT4G;
		} else if (ratStr.equalsIgnoreCase("FlightMode")) {
			return FLIGHT_MODE;
		} else if (ratStr.equalsIgnoreCase("NoCoverage")) {
			return NO_COVERAGE;
		} else if (ratStr.equalsIgnoreCase("HomeZone")) {
			return HOMEZONE;
		} else if (ratStr.equalsIgnoreCase("NoSIM")) {
			return NO_SIM;
		} else if (ratStr.equalsIgnoreCase("PowerSave")) {
			return POWERSAVE;
		} else if (ratStr.equalsIgnoreCase("Off")) {
			return OFF;
		}

		return UNKNOWN;
	}

	@Override
	public String toString() {
		String str = null;

		// MAX_RAT has no case and falls to the default, so it prints "UNKNOWN".
		switch (this) {
			case RAT2G  : str = "2G";   		break;
			case RAT3G  : str = "3G";   		break;
			case RAT4G  : str = "4G";   		break;
			case UNKNOWN: str = "UNKNOWN";   	break;
			case OFF	: str = "OFF";   		break;
			case FLIGHT_MODE: str = "FLIGHT_MODE"; break;
			case NO_COVERAGE: str = "NO_COVERAGE"; break;
			case HOMEZONE: str = "HOMEZONE"; break;
			case NO_SIM: str = "NO_SIM"; break;
			case POWERSAVE: str = "POWERSAVE"; break;
			default		: str = "UNKNOWN";   	break;
		}

		return str;
	}

	/**
	 * toPrettyString is synonymous to toString, except when required.
	 * Otherwise, it's a more user friendly *name* to use if there isn't a
	 * GUI specific entity.
	 */
	public String toPrettyString() {
		String str = null;

		// These strings must stay parseable by fromString, except "Unknown", which maps back to
		// UNKNOWN anyway.
		switch (this) {
			case RAT2G  : str = "2G";        break;
			case RAT3G  : str = "3G";        break;
			case RAT4G  : str = "4G";        break;
			case UNKNOWN: str = "Unknown";   break;
			case OFF	: str = "Off";   	 break;
			case FLIGHT_MODE: str = "FlightMode"; break;
			case NO_COVERAGE: str = "NoCoverage"; break;
			case HOMEZONE: str = "HomeZone"; break;
			case NO_SIM: str = "NoSIM"; break;
			case POWERSAVE: str = "PowerSave"; break;
			default		: str = "UNKNOWN";   	 break;
		}

		return str;
	}

	@Override
	public String toJsonString() {
		// Prefixes the class name, e.g. RAT4G becomes "RatTypeRAT4G", so it differs from TechType
		// constants of the same name.
		return getClass().getSimpleName() + name();
	}
}
