/*
 * Static date helpers: a difference in seconds, a symmetric millisecond window around a date, and
 * two text formats.
 */
package com.velnelor.express.network.dartpassivecollectorlib.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	
	/**
	 * Returns (d1 - d2) in whole seconds, truncated toward zero, so 2500 ms gives 2 and -2500 ms
	 * gives -2. A null date gives 0.
	 */
	public static long subract(Date d1, Date d2) {
		
		long secs = 0;
		
		Calendar cal = Calendar.getInstance();
		if (cal != null && d1 != null) {
			cal.setTime(d1);
			Calendar cal2 = Calendar.getInstance();
			if (cal2 != null && d2 != null) {
				cal2.setTime(d2);
				long milisecs = cal.getTimeInMillis() - cal2.getTimeInMillis();
				secs = milisecs / 1000;
			}
		}
		
		return secs;
	}
	
	public static String formatDate(Date d) {
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
		return sdf.format(d);
	}
	
	/**
	 * Returns {d - secs, d + secs} as epoch milliseconds, so secs 30 gives a window 60000 ms wide.
	 * A null date gives null.
	 */
	public static long[] rangeDate(Date d, int secs) {
		
		long[] r = null;
		
		if (d == null) {
			return null;
		}
		
		r = new long[2];
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.SECOND, (secs * -1));
		long ts = cal.getTimeInMillis();
		r[0] = ts;
		
		cal.setTime(d);
		cal.add(Calendar.SECOND, (secs));
		ts = cal.getTimeInMillis();
		r[1] = ts;
		
		return r;
	}
	
	public static String formatSafeDate(Date d) {
		// The output has a fixed width and no spaces or colons, so FileStore can put it in file
		// names and compare those names as strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
		return sdf.format(d);
	}

}
