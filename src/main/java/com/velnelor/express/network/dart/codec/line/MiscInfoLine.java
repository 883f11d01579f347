/*
 * Wraps a free-form information string with its date, tagged LineType.MISC_INFO.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class MiscInfoLine extends Line {
    public String info;

	public MiscInfoLine(Date date, String info) {
		super(date, LineType.MISC_INFO);
        this.info = info;
	}
}
