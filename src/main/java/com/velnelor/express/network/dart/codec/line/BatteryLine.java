/*
 * Records a battery sample of charge level, charging flag and screen state, tagged
 * LineType.BATTERY_V2.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

public class BatteryLine extends Line {
	public int level;
	public boolean charging;
	public Boolean isScreenOn; // true - ON, false - OFF, null - unknown

	public BatteryLine(Date date, int level, boolean charging, Boolean isScreenOn) {
		super(date, LineType.BATTERY_V2);
		this.level = level;
		this.charging = charging;
		this.isScreenOn = isScreenOn;
	}

	/**
	 * Prints only the battery fields and omits the inherited date and type, unlike ActivityLine
	 * and DataTestLine.
	 */
	@Override
	public String toString() {
		return "BatteryLine [level=" + level + ", charging=" + charging + ", isScreenOn=" + isScreenOn + "]";
	}
}
