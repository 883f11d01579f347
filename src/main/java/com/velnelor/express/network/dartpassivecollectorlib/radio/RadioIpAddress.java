/*
 * Finds an IP address on an interface whose name contains neither "wlan" nor "usb", and records
 * whether that interface is up. lookupRadioIpAddress must run before the getters; until then they
 * return null and false. Each lookup resets both fields and rescans all interfaces.
 */
package com.velnelor.express.network.dartpassivecollectorlib.radio;

import android.content.Context;
import android.util.Log;

import com.velnelor.express.network.dartpassivecollectorlib.main.Config;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class RadioIpAddress {
    private byte[] radioIpAddress;
    private boolean infUp;

    public RadioIpAddress(Context c) {
    }

    // Takes the last non-loopback, non-wlan address found on any interface
    public void lookupRadioIpAddress() {
        infUp = false;
        radioIpAddress = new byte[]{0, 0, 0, 0};
        try {
            if (NetworkInterface.getNetworkInterfaces() != null) {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    if ((intf != null) && !intf.getName().contains("wlan")) {
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                             enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // A '%' in the host address marks a scoped IPv6 address, such as a
                            // link-local one with a zone, and these are skipped.
                            if ((inetAddress != null) && !inetAddress.isLoopbackAddress() &&
                                    !intf.getName().contains("usb") &&
                                    !inetAddress.getHostAddress().contains("%")) {
                                // Later matches overwrite earlier ones, so the last qualifying
                                // address in enumeration order wins. The array holds 4 bytes for
                                // IPv4 or 16 for IPv6.
                                radioIpAddress = inetAddress.getAddress();
                                infUp = intf.isUp();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failure such as a SocketException is logged, and the fields keep whatever had been
            // found up to that point.
            Log.i(Config.DART_LOG_TAG, "Exception in getRadioIpAddress: " + ex.toString());
        }
    }

    public boolean getInfUp() {
        return infUp;
    }

    public byte[] getRadioIpAddress() {
        return radioIpAddress;
    }
}
