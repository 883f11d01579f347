/*
 * Holds one Wi-Fi sample under a line type chosen by the caller: the connection state, the
 * connected access point, a neighbour count and the scanned neighbours. It turns the scan into a
 * delimited string and classifies the sample as indoor or not from signal strengths.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.Doorness;
import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.WifiState;

import java.util.Arrays;
import java.util.Date;

/**
 *
 *  Line containing WiFi info
 */
public class WifiLine extends Line {

	public WifiState state;
	public WifiAccessPoint connectedAP;
	/**
	 * Stored apart from neighbourScanAPs and never checked against its length.
	 */
	public short totalNeighbourWifiAps;
	public WifiAccessPoint[] neighbourScanAPs;

    public WifiLine(Date date, LineType type, WifiState state, WifiAccessPoint connectedAP,
			short totalNeighbourWifiAps,
			WifiAccessPoint[] neighbourScanAPs) {
		super(date, type);
		this.state = state;
		this.connectedAP = connectedAP;
		this.totalNeighbourWifiAps = totalNeighbourWifiAps;
		this.neighbourScanAPs = neighbourScanAPs;
	}

	/**
	 * Each AP is written as ssid;bssid;signalStrength;; and the result is empty when there is no scan.
	 */
	public String getNeighbourScanAPs()
	{
		String apList;
		if (this.neighbourScanAPs == null)
        {
        	apList = "";
        }
        else
        {
        	StringBuilder scan = new StringBuilder();
        	for (int i=0; i < neighbourScanAPs.length; i++ )
        	{
        		scan.append(neighbourScanAPs[i].ssid + ";" + neighbourScanAPs[i].getBssidStr() + ";" + neighbourScanAPs[i].signalStrength + ";;");
        	}
        	apList = scan.toString();
        }
		return apList;
	}

	/**
	 * Returns true when connected, when at least seven neighbours were counted, or when any
	 * scanned AP is stronger than -60. E.g. three neighbours with the best AP at -65 give false,
	 * and a null scan gives false.
	 */
	public boolean oldIsIndoors() {
		boolean indoors;

		indoors = true;
		if(this.state == WifiState.CONNECTED) {

		} else if(this.totalNeighbourWifiAps >= 7) {
		} else {
			if(this.neighbourScanAPs == null) {
				indoors = false;
			} else {
				for(WifiAccessPoint ap : this.neighbourScanAPs) {
					if(ap.signalStrength > -60) {
						return indoors;
					}
				}


				indoors = false;
			}
		}
		return indoors;
	}

	public boolean isIndoors() {
		if (this.state == WifiState.CONNECTED) {
			// The test is strictly above -60, so an AP at -55 counts as indoor and one at -60 does
			// not. A connected state with no AP returns false.
			if(this.connectedAP != null && this.connectedAP.signalStrength > -60) {
				return true;
			}
		}
		return false;
	}

	public Doorness getDoorness() {
		// Only INDOOR or UNKNOWN can come back.
		return isIndoors()? Doorness.INDOOR : Doorness.UNKNOWN;
	}

	@Override
	public String toString() {
		return "WifiLine [state=" + state + ", connectedAP=" + connectedAP
				+ ", totalNeighbourWifiAps=" + totalNeighbourWifiAps
				+ ", neighbourScanAPs=" + Arrays.toString(neighbourScanAPs) + ", date=" + date + (date!=null?" ("+date.getTime()+")":"")+", type=" + type + "]";
	}



}
