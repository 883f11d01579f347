package com.velnelor.express.network.dartcrowdsourcinglib;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("unused")
public class DartCalendar {

    /**
     * Gets the current hour of the day.
     *
     * @return the hour of day
     */
    public static int getHourOfDay() {
        Calendar now = Calendar.getInstance();
        int hourNow = now.get(Calendar.HOUR_OF_DAY);
        return hourNow;
    }

    /**
     * Returns the seconds elapsed since the given epoch milliseconds, or null when none is given.
     * For example, 90500 ms ago gives 90. The cast to int wraps after about 68 years of
     * difference.
     */
    public static Integer timeSince(Long lastSeenUTCtime) {

        Integer result = null;

        if (lastSeenUTCtime != null) {
            Date dNow = new Date();
            result = (int) ((dNow.getTime() - lastSeenUTCtime) / 1000);
        }
        return result;
    }
}
