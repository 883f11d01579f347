package com.velnelor.express.network.dart.codec.util;

import java.util.TimeZone;

/**
 * The log's date format in a given time zone; the logic is the collector's SimpleDateFormat.
 */
public class SimpleDateFormat extends com.velnelor.express.network.dartpassivecollectorlib.main.SimpleDateFormat {

    /**
     * Pattern and zone are passed on unchanged to the collector's class.
     */
    public SimpleDateFormat(String pattern, TimeZone timeZone) {
        super(pattern, timeZone);
    }
}
