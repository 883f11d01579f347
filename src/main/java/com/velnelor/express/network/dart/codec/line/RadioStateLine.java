/*
 * Records whether the radio connection is up, with its address bytes and subscriber identity, as a
 * RADIO_STATE line, and renders the address as text.
 */
package com.velnelor.express.network.dart.codec.line;

import com.velnelor.express.network.dart.codec.types.LineType;
import com.velnelor.express.network.dart.codec.util.UnknownHostException;

import java.util.Date;

public class RadioStateLine extends Line {
    public boolean isUp;
    public byte[] ipAddress;
    public String imsi;

    public RadioStateLine(Date datetime, boolean isUp,  byte[] address, String imsi) {
        super(datetime, LineType.RADIO_STATE);
        this.isUp = isUp;
        this.ipAddress = address;
        this.imsi = imsi;
    }


    public String getIpAddress() throws UnknownHostException {
            return getIpAddressString(ipAddress);
    }

    public static String getIpAddressString(byte[] address) {
        // Formats the first four bytes as a dotted quad, masking each with 0xff so signed bytes
        // print as 0 to 255; e.g. {-64, -88, 1, 10} gives 192.168.1.10. The array needs at least
        // four bytes.
        final String ipAddress = String.format("%d.%d.%d.%d", (0xff & address[0]), (0xff & address[1]), (0xff & address[2]), (0xff & address[3]));
        return ipAddress;
    }
}
