/*
 * Mutable Wi-Fi access point record holding an SSID, a six-byte BSSID and a signal strength, with
 * conversion of the BSSID to and from hex text. equals and hashCode use only the SSID and BSSID
 * and ignore signal strength.
 */
package com.velnelor.express.network.dart.codec.types;

import java.util.Arrays;

/* Represents a simplified description of a WifiAccessPoint */
public class WifiAccessPoint {
	public String ssid;
	/**
	 * Starts as six zero bytes, and the constructor keeps this default when given null or any
	 * length other than six.
	 */
	public byte[] bssid= {0, 0, 0, 0, 0, 0};
	public int signalStrength;
	
	public WifiAccessPoint() {}
	public WifiAccessPoint (String ssid, byte[] bssid, int signalStrength) {
		
		this.ssid = ssid;
		if (bssid != null && bssid.length == 6){
			this.bssid = bssid;
		}
		this.signalStrength = signalStrength;
	}
	
	// upper case hex bytes separated by '-'
	public String getBssidStr () {
		StringBuilder str = new StringBuilder();
		
		int len = bssid.length;
		for (int i = 0; i < len; i++) {
			// %02X prints a negative byte as its unsigned value, so (byte)-1 gives FF.
			str.append(String.format("%02X", bssid[i]));
			
			if (i < len - 1) {
				str.append("-");
			}
		}
		
		return str.toString();
	}

    public static byte[] getBssid (String bssidStr) {
    	// Accepts '-' or ':' separators. More than six groups throws
    	// ArrayIndexOutOfBoundsException, fewer leave trailing zero bytes, and a non-hex group
    	// throws NumberFormatException.
    	String[] elems = bssidStr.split("[-:]");
    	byte[] tmpBssid = new byte[6];
    	int len = elems.length;

    	for (int i = 0; i < len; i++) {

    		tmpBssid[i] = (byte)Integer.parseInt(elems[i], 16);

    	}
    	return tmpBssid;
    }

    public void setBssidStr (String bssidStr) {
    	bssid = getBssid(bssidStr);
    }
	
    @Override
    public boolean equals(Object wifiAP) {

        boolean result = false;

        if (wifiAP instanceof WifiAccessPoint) {

        	WifiAccessPoint other = (WifiAccessPoint)wifiAP;

        	boolean ssidEqual = false;
        	if (other.ssid != null && this.ssid != null) {
        		ssidEqual = other.ssid.equals(this.ssid);
        	} else if (other.ssid == null && this.ssid == null) {
        		// both ssids null count as equal
        		ssidEqual = true;
        	}

        	if (ssidEqual &&
        			(Arrays.equals(other.bssid, this.bssid))) {

        		result = true;
        	}

        }

        return result;    	
    }    
    
    
    @Override
    public int hashCode () {
    	
    	// A null SSID hashes as the text "null", which is consistent with equals treating two null
    	// SSIDs as equal.
    	return (this.ssid+this.getBssidStr()).hashCode();
    }
    
    
    @Override
    public String toString() {
    	
    	return "WifiAccessPoint [ssid:" + this.ssid + ", bssid:" + this.getBssidStr() + "]";
    }
}
