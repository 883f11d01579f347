package com.velnelor.express.network.dartpassivecollectorlib.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

/**
 * Reads the battery state from the sticky battery broadcast, and the screen state from the power
 * manager. Without a battery broadcast the level is 0 and the device counts as unplugged.
 */
public class BatteryLevel {

	private final Context ctx;

	public BatteryLevel(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * A null receiver on the sticky ACTION_BATTERY_CHANGED only reads the last broadcast and
	 * subscribes to nothing, so nothing needs unregistering.
	 */
	private Intent batteryStatus() {
		return ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/** The charge in percent, 0 to 100. */
	public int batteryLevel() {
		Intent status = batteryStatus();
		if (status == null) {
			return 0;
		}
		int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		// A missing scale defaults to 100, so level reads as a percent; for example level 37 on
		// scale 50 gives 37 * 100 / 50 = 74.
		int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// The guard keeps a zero or negative scale from dividing by zero.
		return scale > 0 ? level * 100 / scale : 0;
	}

	/** Whether the device is plugged in to any power source. */
	public boolean isConnected() {
		Intent status = batteryStatus();
		// EXTRA_PLUGGED is 0 on battery, so any plug type counts as connected.
		return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	public boolean isScreenOn() {
		PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		// Without a power service the screen reads as off.
		return powerManager != null && powerManager.isScreenOn();
	}
}
