/*
 * Carries only a date, tagged with the UNPARSED line type.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class UnparsedLine extends Line {

	public UnparsedLine(Date date) {
		super(date, LineType.UNPARSED);
	}

}
