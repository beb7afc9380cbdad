/*
 * Converts between Calendar values and one fixed UTC text form with milliseconds and no zone
 * suffix, and gives locale month and weekday names plus a next-day helper.
 */
package com.branerix.clm.common;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    private static final String UTC_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static String calendarToUTCString(Calendar c) {
        // Cloning leaves the caller's Calendar and its zone unchanged; the formatter's UTC zone is
        // what produces the UTC fields.
        Calendar utcCalendar = (Calendar) c.clone();
        utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat in = new SimpleDateFormat(UTC_DATETIME_FORMAT);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = utcCalendar.getTime();


        return in.format(d);
    }

    public static Calendar calendarFromUTCString(String time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat in = new SimpleDateFormat(UTC_DATETIME_FORMAT);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date d = in.parse(time);
            c.setTimeInMillis(d.getTime());
        } catch (ParseException e) {
            // A string in the wrong format gives null instead of an exception, so callers must
            // check for it.
            c = null;
        }

        return c;
    }

    public static Calendar calendarInCurrentTimeZoneFromUtcString(String time) {
        SimpleDateFormat in = new SimpleDateFormat(UTC_DATETIME_FORMAT);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Same instant as calendarFromUTCString, but in the device's default zone, so field
        // getters give the local hour and day.
        Calendar c = Calendar.getInstance();

        try {
            Date d = in.parse(time);
            c.setTimeInMillis(d.getTime());
        } catch (ParseException e) {
            c = null;
        }

        return c;
    }

    public static String shortDateFromUTCString(String time) {
        Calendar c = calendarFromUTCString(time);
        String s;

        // If parsing fails, the input text is returned unchanged, so the result is not always a
        // short date.
        if (c == null)
            s = new String(time);
        else {
            DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            s = shortDateFormat.format(c.getTime());
        }
        return s;
    }

    public static String monthToString(int month) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();

        return months[month];

    }

    public static String weekDayToString(int weekDay) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] day = dfs.getWeekdays();

        // getWeekdays leaves index 0 empty, so pass Calendar.SUNDAY (1) through SATURDAY (7).
        return day[weekDay];
    }

    public static Calendar getNextDay(int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        // Month is zero-based and the time of day stays at the current time. add rolls over, so
        // day 31 of month 0 becomes day 1 of month 1.
        cal.set(year, month, day);
        cal.add(Calendar.DATE, 1);

        return cal;

    }
}
