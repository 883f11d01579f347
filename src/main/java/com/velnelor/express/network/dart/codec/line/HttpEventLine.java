/*
 * Records one HTTP transfer with its outcome, byte count, elapsed time, optional thread count,
 * reported speed and error text, tagged LineType.HTTP_EVENT. Speed goes through
 * CodecUtils.calculateValidDownloadSpeedKBps, which works from timeInMs, bytes and the reported
 * speed.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.HttpEventType;
import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.util.CodecUtils;

import java.util.Date;

public class HttpEventLine extends Line {

	public HttpEventType httpEventType;
	public boolean wasSuccessful;
	public int bytes;
	public int timeInMs;
	public Integer threads; // if downloaded in chunks, number of threads
	public Double originalSpeedKBps;
	/**
	 * Computed once in the constructor and read only by toString, so it does not follow later
	 * changes to the public fields.
	 */
	private Integer speedKBps;
	public String errors;

	/**
	 * Recomputes from the current field values on each call instead of returning the stored
	 * speedKBps.
	 */
	public Integer getSpeedKBps() {
		return CodecUtils.calculateValidDownloadSpeedKBps(timeInMs, bytes, originalSpeedKBps);
	}

	/**
	 * A null reported speed gives 0. Otherwise intValue truncates toward zero, so 12.9 becomes 12.
	 */
	public int getOriginalSpeedKBps() {
		return originalSpeedKBps == null ? 0 : originalSpeedKBps.intValue();
	}

	public HttpEventLine(
			Date date, HttpEventType httpEventType, 
			boolean wasSuccessful, int bytes, int timeInMs, 
			Integer threads,
			Double originalSpeedKBps,
			String errors
			) {
		super(date, LineType.HTTP_EVENT);
		this.httpEventType = httpEventType;
		this.wasSuccessful = wasSuccessful;
		this.bytes = bytes;
		this.timeInMs = timeInMs;
		this.threads = threads;
		this.originalSpeedKBps = originalSpeedKBps;
		this.speedKBps = CodecUtils.calculateValidDownloadSpeedKBps(timeInMs, bytes, originalSpeedKBps);
		this.errors = errors;
	}

	@Override
	public String toString() {
		return "HttpEventLine [httpEventType=" + httpEventType + ", wasSuccessful=" + wasSuccessful + ", bytes=" + bytes + ", timeInMs=" + timeInMs + ", threads=" + threads
				+ ", originalSpeedKBps=" + originalSpeedKBps + ", speedKBps=" + speedKBps + ", errors=" + errors + ", date=" + date + ", type=" + type + "]";
	}
}
