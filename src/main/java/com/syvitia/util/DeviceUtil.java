/*
 * Formats times as yyyy-MM-dd HH:mm:ss strings and converts them between the device's zone and
 * UTC. Each call makes new formatters, since SimpleDateFormat is not thread-safe.
 */
package com.syvitia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The local time the given number of seconds from now.
     */
    public static String localTimeAfter(long seconds)
    {
        // seconds is scaled to milliseconds as a long; 60 gives the local time one minute from
        // now.
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(System.currentTimeMillis() + 1000 * seconds);
    }

    public static String localTimeToUTC(String localTime)
    {
        return convertTime(localTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    public static String UTCTimeToLocal(String utcTime)
    {
        return convertTime(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    /**
     * A time that can't be parsed comes back unchanged.
     */
    private static String convertTime(String time, TimeZone from, TimeZone to)
    {
        SimpleDateFormat in = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        SimpleDateFormat out = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        in.setTimeZone(from);
        out.setTimeZone(to);
        try
        {
            // Parsed in the source zone and formatted in the target zone; 08:00:00 local in a
            // UTC+8 zone becomes 00:00:00 UTC.
            return out.format(in.parse(time));
        }
        catch (ParseException e)
        {
            return time;
        }
    }
}
