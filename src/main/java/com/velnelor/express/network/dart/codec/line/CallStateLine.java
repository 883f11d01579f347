/*
 * Call-state record holding the state, a test-call flag and a call number. The date-only
 * constructor leaves callState null, testCall false and callNumber zero for callers to fill in.
 * The full constructor sets all three.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.CallState;
import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class CallStateLine extends Line {
	public CallState callState;
	public boolean testCall;
	public int callNumber;
	
	public CallStateLine(Date date) {
		super(date, LineType.CALL_STATE);
	}

	public CallStateLine(Date date, CallState callState, boolean testCall, int callNumber) {
		super(date, LineType.CALL_STATE);
		this.callState = callState;
		this.testCall = testCall;
		this.callNumber = callNumber;
	}
}
