/*
 * Call-drop reason record with two integer code parts, both left zero by the constructor until
 * assigned.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class CallDropReasonLine extends Line {

	public int codePart1;
	public int codePart2;

	public CallDropReasonLine(Date date) {
		super(date, LineType.CALL_DROP_REASON);
	}
}
