/*
 * Queries WifiManager and ConnectivityManager to learn whether Wi-Fi is enabled and connected.
 * Each scan() caches the connected access point and up to three of the strongest other visible
 * access points. scan returns the current state, while the getters return whatever the last scan
 * cached, so they hold null or zero before any scan. The scan list is read only when location
 * permission is granted; otherwise the previous list and count stay in place. Exceptions are
 * logged and swallowed, and scan returns whatever state had been determined by then.
 */
package com.velnelor.express.network.dartpassivecollectorlib.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.velnelor.express.network.dart.codec.types.WifiAccessPoint;
import com.velnelor.express.network.dart.codec.types.WifiState;
import com.velnelor.express.network.dartpassivecollectorlib.main.Config;
import com.velnelor.express.network.dartpassivecollectorlib.main.Permissions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiTracker {
	private String scanResults = "";
	private WifiAccessPoint connectedWifiAP = null;
	/**
	 * Counts every visible access point, including the connected one, narrowed to a short.
	 */
	private short totalWifiAps = 0;
	private WifiAccessPoint[] scanWifiAPs = null;
	private WifiManager wifi;
	private ConnectivityManager cm;
	private Context ctx;

	public WifiTracker(android.content.Context context) {
		this.ctx = context;
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 *
	 * @return boolean -  true when the device is connected to a wifi network.
	 */
	public boolean isConnected() {
		// Any exception, such as a failed network lookup, is reported as not connected.
		boolean isConnected = false;
        try {
            if(wifi.isWifiEnabled())
                isConnected= cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        }catch(Exception e){
            isConnected =  false;
        }
        return isConnected;
	}

    /**
     * take a wifi scan, store its results and return the wifi state
     */
	public WifiState scan() {
        WifiState wifiState = WifiState.DISABLED;
        if(wifi.isWifiEnabled()) {
            try {
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    this.connectedWifiAP = new WifiAccessPoint(wifiInfo.getSSID(), WifiAccessPoint.getBssid(wifiInfo.getBSSID()), wifiInfo.getRssi());
                    wifiState = WifiState.CONNECTED;
                } else {
                    wifiState = WifiState.DISCONNECTED;
                    this.connectedWifiAP = null;
                }
                if(Permissions.hasLocationPermission(ctx)) {
                    List<ScanResult> wifiList = wifi.getScanResults();
                    Collections.sort(wifiList, new Comparator<ScanResult>() {
                        @Override
                        public int compare(ScanResult obj1, ScanResult obj2) {
                            // Sorts by signal level in descending order, so an access point at -40
                            // comes before one at -70.
                            return Integer.valueOf(obj1.level).compareTo(obj2.level) * -1;
                        }
                    });
                    this.totalWifiAps = (short) wifiList.size();

                    // Only three slots are ever filled, because the loop below stops as soon as i
                    // reaches 3.
                    WifiAccessPoint tmpScan[] = new WifiAccessPoint[4]; // stores the top 3 wifi Ap strengths
                    int i = 0;
                    for (int ScanResultIndex = 0; ScanResultIndex < this.totalWifiAps; ScanResultIndex++) {
                        ScanResult result = wifiList.get(ScanResultIndex);
                        // Skips access points whose SSID matches the connected one; the connection
                        // info gives the SSID in quotes, and scan results do not.
                        if (connectedWifiAP == null || (connectedWifiAP != null && !connectedWifiAP.ssid.replaceAll("^\"(.*)\"$", "$1").equals(result.SSID))) {
                            tmpScan[i++] = new WifiAccessPoint(result.SSID, WifiAccessPoint.getBssid(result.BSSID), result.level);
                            if (i >= 3)
                                break;
                        }
                    }
                    // Copy the collected APs, already ordered from greatest signal strength by the sort above
                    this.scanWifiAPs = new WifiAccessPoint[i];
                    for (int j = 0; j < i; j++) {
                        this.scanWifiAPs[j] = tmpScan[j];
                    }
                }
            } catch (Exception e) {
                Log.e(Config.DART_LOG_TAG, "Exception in isWifiConnected: ", e);
            }
        } else {
            wifiState = WifiState.DISABLED;
        }
        return wifiState;
	}


	/* ===================================================================================
	 * 										Getter methods
	 * =================================================================================== */
	public WifiAccessPoint getConnectedWifiAP() {
		return connectedWifiAP;
	}
	
	public WifiAccessPoint[] getScanWifiAPs() {
		// Returns the internal array itself, which stays null until a scan runs with location
		// permission.
		return scanWifiAPs;
	}
	
	public short getTotalWifiAps() {
		return totalWifiAps;
	}
	
	public String getScanResults() {
		return scanResults;
	}
}
