/*
 * A minimal formatter and parser for a single layout, year-month-day hour:minute:second.millis,
 * with a four- or two-digit year, read in a given time zone. The constructor fixes the year width
 * from the pattern. parse splits the text on separators and sets calendar fields, while format
 * pads each field back out. Each call builds its own GregorianCalendar, so the only state kept
 * between calls is the year width and the zone.
 */
package com.velnelor.express.network.dartpassivecollectorlib.main;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SimpleDateFormat {

    private final boolean twoDigitYear;
    private final TimeZone timeZone;

    public SimpleDateFormat(String pattern) {
        this(pattern, TimeZone.getDefault());
    }

    // Supports only two fixed patterns, differing in the number of year digits
    public SimpleDateFormat(String pattern, TimeZone timeZone) {
        this.timeZone = timeZone;
        if ("yyyy-MM-dd HH:mm:ss.SSS".equals(pattern)) {
            twoDigitYear = false;
        }
        else if ("yy-MM-dd HH:mm:ss.SSS".equals(pattern)) {
            twoDigitYear = true;
        }
        else {
            throw new IllegalArgumentException("Unsupported pattern: " + pattern);
        }
    }

    // Assumes input in one of the following supported formats:
    // "YYYY-MM-DD HH:MM:SS.XYZ"
    // "YY-MM-DD HH:MM:SS.XYZ"
    // Does not check for validity beyond required
    public Date parse(String source) throws ParseException {
        // Splits on '-', space, ':' or '.', so "24-03-05 10:20:30.040" yields seven parts. Any
        // parts after the seventh are ignored.
        String[] split = source.split("-| |:|\\.");
        if (split.length < 7) {
            throw new ParseException("Unable to split " + source, 0);
        }
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        try {
            int year = Integer.parseInt(split[0]);
            // Two-digit years map into 2000-2099, so 24 becomes 2024. In four-digit mode the year
            // is used as given.
            if (twoDigitYear && (year < 100)) {
                year += 2000;
            }
            cal.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so "03" becomes 2, which is March. Out-of-range
            // values are not rejected; the default lenient calendar rolls them over.
            cal.set(Calendar.MONTH, Integer.parseInt(split[1]) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(split[2]));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[3]));
            cal.set(Calendar.MINUTE, Integer.parseInt(split[4]));
            cal.set(Calendar.SECOND, Integer.parseInt(split[5]));
            cal.set(Calendar.MILLISECOND, Integer.parseInt(split[6]));
        }
        catch (NumberFormatException nfe) {
            // Non-numeric parts are reported as a ParseException at offset 0.
            throw new ParseException(nfe.toString(), 0);
        }
        return cal.getTime();
    }

    public String format(Date date) {
        GregorianCalendar cal = new GregorianCalendar(timeZone);
        cal.setTime(date);
        String yearFormat = twoDigitYear ? "%02d" : "%04d";
        int year = cal.get(Calendar.YEAR);
        if (twoDigitYear) {
            // Keeps only the last two digits: 2024 gives 24, and 2005 gives 5, which %02d prints
            // as "05".
            year %= 100;
        }
        return String.format(yearFormat, year) + "-" +
                String.format("%02d", cal.get(Calendar.MONTH) + 1) + "-" +
                String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + " " +
                String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                String.format("%02d", cal.get(Calendar.MINUTE)) + ":" +
                String.format("%02d", cal.get(Calendar.SECOND)) + "." +
                String.format("%03d", cal.get(Calendar.MILLISECOND));
    }
}
