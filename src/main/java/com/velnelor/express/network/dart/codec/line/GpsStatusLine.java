package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.Doorness;
import com.velnelor.express.network.dart.codec.types.GpsStatusState;
import com.velnelor.express.network.dart.codec.types.LineType;

import java.util.Date;

/**
 * Records a GPS status sample holding the state and the counts of satellites used for the fix and
 * of all satellites seen. From these it derives a coarse indoor/outdoor reading.
 */
public class GpsStatusLine extends Line {

	public GpsStatusState state;
	public int numberOfFixSatellites; // number of satellites using which position was fixed.
	public int numberOfTotalSatellites; // total number of all seen satellites

	public GpsStatusLine(Date date, GpsStatusState state, int numberOfFixSatellites, int numberOfTotalSatellites) {
		super(date, LineType.GPS_STATUS);
		this.state = state;
		this.numberOfFixSatellites = numberOfFixSatellites;
		this.numberOfTotalSatellites = numberOfTotalSatellites;
	}

	/**
	 * Gives OUTDOOR only for GOT_FIX with at least 8 fix satellites. GOT_FIX with 7 gives UNKNOWN,
	 * as does any other state whatever the count. No indoor value is ever returned.
	 */
	public Doorness getDoorness() {
		return state == GpsStatusState.GOT_FIX && numberOfFixSatellites >= 8 ? Doorness.OUTDOOR : Doorness.UNKNOWN;
	}

	public boolean isOutdoors() {
		return getDoorness() == Doorness.OUTDOOR;
	}
}
