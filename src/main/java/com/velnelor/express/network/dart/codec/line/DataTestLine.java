/*
 * Records one data-test event with its state, thread id, length, elapsed milliseconds, URL and
 * error text, tagged LineType.DATA_TEST. The date-only constructor leaves every field at its
 * default.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.DataTestState;
import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class DataTestLine extends Line {
	public DataTestState state;
	public int threadId;
	public int timeMs;
	public int length;
	public String url;
	public String error;

	public DataTestLine(Date date) {
		super(date, LineType.DATA_TEST);
	}

	/**
	 * The parameters take length before timeMs, the reverse of the field order, so callers pass
	 * length fourth and timeMs fifth.
	 */
	public DataTestLine(Date date, 
		DataTestState state, int threadId, int length, int timeMs, String url, String error) {
		super(date, LineType.DATA_TEST);
		this.state = state;
		this.threadId = threadId;
		this.timeMs = timeMs;
		this.length = length;
		this.url = url;
		this.error = error;
	}

	@Override
	public String toString() {
		return "DataTestLine [state=" + state + ", threadId=" + threadId + 
			", length=" + length + ", timeMs=" + timeMs + 
			", url=" + url + ", error=" + error + 
			", date=" + date + ", type=" + type + "]";
	}
}
