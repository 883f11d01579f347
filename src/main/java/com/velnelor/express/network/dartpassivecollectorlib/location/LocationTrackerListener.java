/*
 * Receives each location that the tracker accepts after filtering repeats.
 */
package com.velnelor.express.network.dartpassivecollectorlib.location;

import android.location.Location;

public interface LocationTrackerListener {
	public void onLocation(Location location);
}
