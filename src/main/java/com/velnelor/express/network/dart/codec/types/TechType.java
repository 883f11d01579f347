/*
 * Finer-grained technology and band values, each bound to one RatType, with parsing from text or
 * from a RAT and several string renderings. fromStringOrRat picks a parser: null or empty text
 * falls back to fromRat, otherwise fromString is used. The renderers build on the RAT's pretty
 * string or the constant name. Each switch below lists every member, so a new constant without a
 * case in each reaches the default and throws IllegalArgumentException at runtime.
 */
package com.velnelor.express.network.dart.codec.types;

import java.util.ArrayList;

/*
 * Represents a more precise set of technologies than RatType
 * Can be used to represent bands
 * Try to keep the PrettyString mapping consistent
 * */
public enum TechType implements JsonCompatible {
	
	UNKNOWN           (RatType.UNKNOWN),
	UNKNOWN_2G        (RatType.RAT2G),
	GSM900            (RatType.RAT2G),
	GSM1800           (RatType.RAT2G),
	
	UNKNOWN_3G        (RatType.RAT3G),
	UMTS900           (RatType.RAT3G),
	UMTS2100          (RatType.RAT3G),
	
	UNKNOWN_4G		  (RatType.RAT4G),
	LTE700            (RatType.RAT4G),
	LTE1800           (RatType.RAT4G),
	LTE2100           (RatType.RAT4G),
	LTE2300           (RatType.RAT4G),
	LTE2600           (RatType.RAT4G),
	LTE3500           (RatType.RAT4G),
	
	FLIGHT_MODE       (RatType.FLIGHT_MODE),
	NO_COVERAGE       (RatType.NO_COVERAGE),
	OFF               (RatType.OFF),
	HOMEZONE          (RatType.HOMEZONE),
	NO_SIM            (RatType.NO_SIM),
	POWERSAVE         (RatType.POWERSAVE),

	MAX_LAYER         (RatType.MAX_RAT)
	;
	
	
    /**
     * RAT family this tech belongs to; toPrettyString and toPlanningCsvString reuse its pretty
     * string.
     */
    private final RatType rat; 
    
    private TechType(RatType rat) {
    	
        this.rat = rat;
    }

    public RatType getRat() {
    	
        return rat;
    }

    /*
     * For not worrying about being careful in supplying correct values, remove
     * the _ in rat and techTypes.
     */
    public static TechType fromString(String text) {
    	
    	// Lower-casing both the input and each name makes the match case-insensitive, so "Lte1800"
    	// finds LTE1800; null text throws NullPointerException here.
    	text = text.toLowerCase();
    	
    	for (TechType t : TechType.values()) {
    	
    		String s = t.toString().toLowerCase();
    		
    		// The second test strips underscores from the constant name only, so "noSim" matches
    		// NO_SIM through "nosim", while "unknown_2g" still matches UNKNOWN_2G through the
    		// first test.
    		if (s.equals(text) || s.replace("_", "").equals(text)) {
    		
    			return t;
    		}
    	}
		
		// Unlike RatType.fromString there is no fallback member; any text that matches no name,
		// with or without underscores, throws.
		throw new IllegalArgumentException("Unknown tech type: " + text);
	}

    public static TechType fromRat(RatType rat) {
    	
    	TechType t;
    	
    	// Maps each RAT to the generic member of its family, so RAT3G gives UNKNOWN_3G rather than
    	// a band; a null rat throws NullPointerException at the switch.
    	switch (rat) {
    		case UNKNOWN		: t = UNKNOWN;			break;
    		case RAT2G			: t = UNKNOWN_2G;		break;
    		case RAT3G			: t = UNKNOWN_3G;		break;
    		case RAT4G			: t = UNKNOWN_4G;		break;
    		case FLIGHT_MODE	: t = FLIGHT_MODE;		break;
    		case NO_COVERAGE	: t = NO_COVERAGE;		break;
    		case OFF			: t = OFF;				break;
    		case HOMEZONE		: t = HOMEZONE;			break;
    		case MAX_RAT		: t = MAX_LAYER;		break;
    		case NO_SIM			: t = NO_SIM;			break;
    		case POWERSAVE		: t = POWERSAVE;		break;
    		default 			:
    			{
    				throw new IllegalArgumentException("Unknown RAT: " + rat);
    			}
    	}
    	
    	return t;
    }

    /**
     * Returns an array of TechType values that are valid
     */
    public static TechType[] getAllValidTechTypes() {
        // UNKNOWN, OFF and MAX_LAYER are left out; a new array is built on each call, so callers
        // may change it.
        return new TechType[] {
                GSM1800,
                GSM900,
                UMTS900,
                UMTS2100,
                LTE700,
                LTE1800,
                LTE2100,
                LTE2300,
                LTE2600,
                LTE3500,
                UNKNOWN_2G, 
                UNKNOWN_3G,
                UNKNOWN_4G,
                FLIGHT_MODE,
                NO_COVERAGE,
                HOMEZONE,
                NO_SIM,
                POWERSAVE
            };
    }

    public static String[] getAllValidTechTypesPrettyString() {
        ArrayList<String> ratsPrettyStrings = new ArrayList<String>();
        // Keeps the order of getAllValidTechTypes, so the first entry is GSM1800's "2G GSM1800".
        for (TechType tech : getAllValidTechTypes()) {
        	ratsPrettyStrings.add(tech.toPrettyString());
        }
        return ratsPrettyStrings.toArray(new String[0]);
    }

    public static TechType fromStringOrRat(String text, RatType rat) {
    	
    	TechType t;
    	
    	// When text is present it wins and rat is ignored, so unparseable text throws even if rat
    	// is valid.
    	if (text == null || text.isEmpty()) {
    	
    		 t = fromRat(rat);
    	}
    	else {
    	
    		 t = fromString(text);
    	}
   	
    	return t;
    }

    private String getTechTypeString() {
    	
    	String str = "";
    	
    	// Returns the suffix for toPrettyString with its leading space included; non-radio states
    	// return empty so they render as the RAT name alone.
    	switch (this) {
			case UNKNOWN_2G		: str = " Unknown";       	break;
			case UNKNOWN_3G		: str = " Unknown";       	break;
            case UNKNOWN_4G     : str = " Unknown";           break;
			case UNKNOWN		:
            case FLIGHT_MODE	: 
            case NO_COVERAGE	:
            case OFF			:
            case HOMEZONE       :
            case NO_SIM         :
            case POWERSAVE      :            
            case MAX_LAYER		: str = "";               	break;
			case GSM900			:
			case GSM1800		:
			case UMTS900		:
			case UMTS2100		: 
            case LTE700         :
            case LTE1800        : 
            case LTE2100        : 
            case LTE2300        : 
            case LTE2600        : 
            case LTE3500        : str = " " + toString();   break;

					
			default				: throw new IllegalArgumentException("Unknown tech type: " + this);
    	}
    	
    	return str;
    }
    
    /**
     * toPrettyString is synonymous to toString, except when required.
     * Otherwise, it's a more user friendly name to use if there isn't a
     * GUI specific entity.
     */
    public String toPrettyString() {    
		// Examples: LTE1800 gives "4G" + " LTE1800" = "4G LTE1800", UNKNOWN_3G gives "3G Unknown",
		// and NO_SIM gives "NoSIM".
		return rat.toPrettyString() + getTechTypeString();
    }

    /**
     * Returns the Tech Type in a format to be used strictly
     * for Service Quality.
     */
    public String toServiceQualityString() {
    	String str;

    	// Generic members give UnknownNG labels, non-radio states get a TechType prefix, bands
    	// give their constant name, and OFF and MAX_LAYER give an empty string.
    	switch (this) {
    		case UNKNOWN        : str = "Unknown";      break;
    		case UNKNOWN_2G     : str = "Unknown2G";    break;
    		case UNKNOWN_3G     : str = "Unknown3G";    break;
    		case UNKNOWN_4G		: str = "Unknown4G";	break;
            case FLIGHT_MODE    : str = "TechTypeFlightMode"; break;
            case HOMEZONE       : str = "TechTypeHomeZone";   break;
            case NO_COVERAGE    : str = "TechTypeNoCoverage"; break;
            case NO_SIM         : str = "TechTypeNoSIM";      break;
            case POWERSAVE      : str = "TechTypePowerSave";  break; 
            case OFF		    : 
            case MAX_LAYER      : str = "";              break;
            case GSM900			:
            case GSM1800		:
            case UMTS900		:
            case UMTS2100		:
            case LTE700         :
            case LTE1800        :
            case LTE2100        :
            case LTE2300        :
            case LTE2600        :
            case LTE3500        : str = toString();      break;
			default				: throw new IllegalArgumentException("Unknown tech type: " + this);
    	}
   	
    	return str;
    }

    public String toPlanningCsvString () {
    	
    	String str = "";
    	
    	// Differs from toServiceQualityString only for the states: UNKNOWN gives "Unknown",
    	// NO_COVERAGE gives "NoCoverage", OFF gives "Off", and MAX_LAYER falls to RatType's
    	// default label "UNKNOWN".
    	switch (this) {
    		case UNKNOWN        : str = rat.toPrettyString(); break;
    		case UNKNOWN_2G     : str = "Unknown2G";    break;
    		case UNKNOWN_3G     : str = "Unknown3G";    break;
    		case UNKNOWN_4G		: str = "Unknown4G";    break;
            case FLIGHT_MODE    : str = rat.toPrettyString(); break;
            case HOMEZONE       : str = rat.toPrettyString(); break;
            case NO_COVERAGE    : str = rat.toPrettyString(); break;
            case NO_SIM         : str = rat.toPrettyString(); break;
            case POWERSAVE      : str = rat.toPrettyString(); break; 
            case MAX_LAYER      : str = rat.toPrettyString(); break;
            case OFF		    : str = rat.toPrettyString(); break;
            
            case GSM900			:
            case GSM1800		:
            case UMTS900		:
            case UMTS2100		:
            case LTE700         :
            case LTE1800        :
            case LTE2100        :
            case LTE2300        :
            case LTE2600        :
            case LTE3500        : str = toString();      break;
			default				: throw new IllegalArgumentException("Unknown tech type: " + this);
    	}
    	
    	return str;
    }
  
    @Override
    public String toJsonString() {
        // Prefixes the class name, so LTE700 becomes "TechTypeLTE700".
        return getClass().getSimpleName() + name();
    }
	public boolean isUnknown() {
		// True only for UNKNOWN_2G, UNKNOWN_3G and UNKNOWN_4G; plain UNKNOWN gives false.
		return this == UNKNOWN_2G |this == UNKNOWN_3G | this ==UNKNOWN_4G;
	}
}
