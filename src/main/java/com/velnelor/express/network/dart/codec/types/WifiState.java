/*
 * Wi-Fi connection states, each with a numeric code and a display label, looked up by index or by
 * exact constant name; a failed lookup gives UNKNOWN.
 */
package com.velnelor.express.network.dart.codec.types;

/*
 * Represents a Wifi state
 * */
public enum WifiState {
	
	UNKNOWN		(0, "Unknown"),
	CONNECTED	(1, "Connected"),	
	DISCONNECTED(2, "Disconnected"),
	DISABLED	(3, "Disabled")	;
	
	private static WifiState[] allValues = values();
	private short val;
	private String prettyString;
	
	private WifiState(int val, String prettyString) {
		
		this.val  = (short)(val & 0xFFFF);
		this.prettyString = prettyString;
	}

	public short getVal() {
		
		return val;
	}
	
	public String toPrettyString() {
		return prettyString;
	}
	
	public static WifiState fromOrdinal(short n) {
		
		WifiState ret = UNKNOWN;		
		try {
			// The index is the declaration position, which equals each code here; a negative or
			// too-large n gives UNKNOWN.
			ret = allValues[n];
		}
		catch(ArrayIndexOutOfBoundsException e) {
			
			// out of range: stays UNKNOWN
		}
		
		return ret;
	}
	
	public static WifiState fromString(String s) {
		
		WifiState ret = UNKNOWN;
		
		try {
			// valueOf is case-sensitive, so "connected" gives UNKNOWN; null is caught too.
			ret = valueOf(s);
		}
		catch(Exception e) {
			
			// unrecognised name: stays UNKNOWN
		}
		
		return ret;
	}
}
