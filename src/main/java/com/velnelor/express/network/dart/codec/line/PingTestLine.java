/*
 * Ping-test record holding a count and a total ping time, both zero until assigned after
 * construction.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class PingTestLine extends Line {
	public int count;
	public float totalPingTime;
	
	public PingTestLine(Date date) {
		super(date, LineType.PING_TEST);
	}
}
