package com.velnelor.express.network.dart.codec.types;

/*
 * Represents a set of events when we attempt to send a SMS
 * */
public enum SMSEventType {
	
	UNKNOWN							(0),
	INITIATE						(1),	/** Sent from server to initiate SMS */
	RESPOND							(2),	/** Sent from receiver to server after getting SMS_INITIATE */
	RANDOM							(3),	/** Sent server in random mode */
	MESSAGE_SENT_DLR				(4),	/** Sent from a sender to the server */
	MESSAGE_FAILED_GENERIC_FAILURE	(5),	/** Message sending failed during a Generic Failure */
	MESSAGE_FAILED_NO_SERVICE		(6),	/** Message sending failed no Service */
	MESSAGE_FAILED_NULL_PDU			(7),	/** Message sending failed NULL PDU */
	MESSAGE_FAILED_RADIO_OFF		(8),	/** Message sending failed Radio OFF */
	;
	
	/**
	 * fromOrdinal relies on declaration order matching the val codes 0..8.
	 */
	private static SMSEventType[] allValues = values();
	private byte val;
	
	private SMSEventType(int val) {
		
		// Masking with 0xFF keeps the low byte; codes up to 127 keep their sign-free value.
		this.val  = (byte)(val & 0xFF);
	}

	public byte getVal() {
		
		return val;
	}
	
	/**
	 * Any byte outside 0..8 falls back to UNKNOWN, including negative bytes.
	 */
	public static SMSEventType fromOrdinal(byte n) {
		
		SMSEventType ret = UNKNOWN;		
		try {
			ret = allValues[n];
		}
		catch(ArrayIndexOutOfBoundsException e) {
			
			// out of range: stays UNKNOWN
		}
		
		return ret;
	}
	
	public static SMSEventType fromString(String s) {
		
		SMSEventType ret = UNKNOWN;
		
		try {
			// valueOf is case-sensitive and needs the exact constant name; null or an unknown name
			// gives UNKNOWN instead of an exception.
			ret = valueOf(s);
		}
		catch(Exception e) {
			
			// unrecognised name: stays UNKNOWN
		}
		
		return ret;
	}
}
