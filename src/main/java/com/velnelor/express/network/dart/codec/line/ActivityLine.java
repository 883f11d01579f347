/*
 * Holds an activity record with its timestamp, tagged LineType.ACTIVITY in the base Line. The
 * two-argument constructor stores the whole raw line as activityType and leaves heading, summary,
 * key and value null. The six-argument constructor sets every field.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class ActivityLine extends Line {
	public String activityType;
	public String heading;
	public String summary;
	public String key;
	public String value;

	public ActivityLine(Date date, String line) {
		super(date, LineType.ACTIVITY);
		this.activityType = line;
	}
	public ActivityLine(Date date, String type, String heading, String summary,String key, String value) {
		super(date, LineType.ACTIVITY);
		this.activityType = type;
		this.heading = heading;
		this.summary = summary;
		this.key = key;
		this.value = value;
	}
	/**
	 * Also prints the inherited date and type fields after the activity fields.
	 */
	@Override
	public String toString() {
		return "ActivityLine [activityType=" + activityType + ", heading=" + heading + ", summary=" + summary + ", key=" + key + ", value="
				+ value + ", date=" + date + ", type=" + type + "]";
	}
}
