/*
 * Maps call states to one-byte codes and back; each code equals the constant's ordinal, so
 * fromOrdinal(getVal()) returns the same constant, and unknown codes or names become UNKNOWN.
 */
package com.velnelor.express.network.dart.codec.types;

public enum CallState {

	UNKNOWN(0),
	START(1),
	END_SUCCESSFUL(2),
	END_CALL_DROP(3),
	OFFHOOK(4),
	DIALING(5),
	ALERTING(6),
	ACTIVE(7);

	private byte val;
	private static CallState[] allValues = values();
	
	private CallState(int val) {
		this.val = (byte) (val & 0xff);
	}

	public byte getVal() {
		return val;
	}
	
	static public CallState fromOrdinal(byte n) {
		CallState result;
		
		try {
			// Negative bytes throw here too, so -1 gives UNKNOWN.
			result = (allValues[n]);
		} catch (ArrayIndexOutOfBoundsException e){
			result = UNKNOWN;
		}
		
		return result;
	}
	
	static public CallState fromString(String s) {
		
		CallState result;
		
		try {
			result = CallState.valueOf(s);
		} catch (Exception e) {
			result = UNKNOWN;
		}
		
		return result;
	}
}
