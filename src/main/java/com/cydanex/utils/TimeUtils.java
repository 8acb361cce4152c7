/*
 * Converts, formats and parses millisecond timestamps, reading and writing yyyy-MM-dd HH:mm:ss
 * text as UTC through one shared formatter. Local conversions use a single offset captured at
 * class load, and the static initializer fills the time constants.
 */
package com.cydanex.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * The zone and daylight offsets are read once, so conversions keep that offset after any later
     * daylight change.
     */
    private static final long zoneOffsetMillis = (new GregorianCalendar().get(Calendar.ZONE_OFFSET) + new GregorianCalendar().get(Calendar.DST_OFFSET));
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    public static final long futureTime;
    private static long minTimestamp;
    private static long maxTimestamp;
    
    static {
        // The formatter must switch to UTC before the constants below are parsed, or they would be
        // read in the default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        futureTime = parseDate("2100-01-01 00:00:00").getTime();
        minTimestamp = TimeUtils.parseDate("1970-01-02 00:00:00").getTime();
        maxTimestamp = TimeUtils.parseDate("2038-01-01 00:00:00").getTime();
    }
    
    public static long LocalToUTC(long time) {
        return time - zoneOffsetMillis;
    }
    
    public static long getUTCDateLong(int year, int monthOfYear1Based, int dayOfMonth, int hourOfDay, int minute, int second) {
        Calendar c = Calendar.getInstance(utcZone);
        // Calendar months are zero-based, hence the minus one. Milliseconds are zeroed because
        // getInstance starts from the current time.
        c.set(year, monthOfYear1Based - 1, dayOfMonth, hourOfDay, minute, second);
        c.set(Calendar.MILLISECOND, 0);
        long dateLong = c.getTimeInMillis();
        return dateLong;
    }
    
    public static long UTCToLocal(long time) {
        return time + zoneOffsetMillis;
    }
    
    public static long addDuration(long time, Duration duration) {
        return time + duration.inMillis();
    }
    
    public static Date addDuration(Date date, Duration duration) {
        return new Date(addDuration(date.getTime(), duration));
    }
    
    public static long getUTCTime() {
        return System.currentTimeMillis();
    }

    public static Date getUTCDate() {
        return new Date(getUTCTime());
    }
    
    public static String formatDate(Date date) {
        // SimpleDateFormat holds mutable state while working, so each use of the shared instance
        // locks on it.
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    public static String formatDate(long date) {
        return formatDate(new Date(date));
    }

    public static Date parseDateThrow(String date) throws ParseException {
        synchronized (dateFormat) {
            return dateFormat.parse(date);
        }
    }
    
    public static Date parseDate(String date) {
        try {
            return parseDateThrow(date);
        } catch (ParseException ex) {
            // Unparseable text gives null instead of an exception.
            return null;
        }
    }        

    public static long normalizeTime(long time, long min, long max)
    {
        // Clamps time into [min, max]: with min 10 and max 20, an input of 25 gives 20.
        return time < min ? min : time > max ? max : time;
    }
    
    public static long normalizeMySqlTimestamp(long time) {
        return normalizeTime(time, minTimestamp, maxTimestamp);
    }
}
