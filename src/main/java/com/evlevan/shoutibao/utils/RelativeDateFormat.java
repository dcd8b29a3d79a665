/*
 * Turns a past Date into a short relative label: seconds under a minute, minutes under 45 minutes,
 * hours under a day, and a month-day string beyond that. Counts are truncated and then raised to
 * at least 1. So 50 minutes (3,000,000 ms) gives toHours 0 and prints 1小时前, and a future date
 * gives a negative delta that prints 1秒前.
 */
package com.evlevan.shoutibao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RelativeDateFormat {

    public static String format(Date date)
    {
        long delta = new Date().getTime() -date.getTime();
        if (delta < 1L*60000L)
        {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + "秒前";
        }
        else if (delta < 45L*60000L)
        {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + "分钟前";
        }
        else if (delta < 24L*3600000L)
        {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + "小时前";
        }
        else
        {
            // The pattern has no year, so dates more than a day old in different years with the
            // same month and day print identically.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd");
            return sDateFormat.format(date);
        }
    }

    private static long toSeconds(long millis)
    {
        return millis/1000L;
    }

    private static long toMinutes(long millis)
    {
        return toSeconds(millis)/60L;
    }

    private static long toHours(long millis)
    {
        return toMinutes(millis)/60L;
    }

}
