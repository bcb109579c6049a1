/*
 * Holds the date and time patterns used across the app and builds SimpleDateFormat instances for
 * them. It also does day arithmetic on Calendar and resets a timestamp string to midnight. Each
 * getter returns a new formatter in the default locale, so callers never share one instance.
 */
package com.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public final static String DATE_PATTERN_UI = "dd/MM/yyyy";
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    public final static String DATE_PATTERN_API = "MM/dd/yyyy";
    public static final String TIME_PATTERN = "HH:mm:ss";
    public final static String DATE_PATTERN_ID  = "yyyyMMdd HHmmss";

    public static SimpleDateFormat getSimpleDateFormateAPI() {
        return getSimpleDateFormate(DATE_PATTERN_API);
    }

    public static SimpleDateFormat getSimpleDateFormateUI() {
        return getSimpleDateFormate(DATE_PATTERN_UI);
    }

    public static SimpleDateFormat getSimpleDateFormateId() {
        return getSimpleDateFormate(DATE_PATTERN_ID);
    }

    public static SimpleDateFormat getSimpleDateFormateTime() {
        return getSimpleDateFormate(TIME_PATTERN);
    }

    public static SimpleDateFormat getSimpleDateFormate(String pattern) {
        return new SimpleDateFormat(pattern);
    }

    public static Date addDays(Date oldDate, int addedValue) {
        // Only values above 365 are rejected; zero and negative values pass through.
        if (addedValue > 365)
            throw new IllegalArgumentException("Added value cant be more than 365 days");

        Calendar c = Calendar.getInstance();
        c.setTime(oldDate);
        int oldDay = c.get(Calendar.DAY_OF_MONTH);
        int oldMonth = c.get(Calendar.MONTH);
        int oldYear = c.get(Calendar.YEAR);

        int newDay = oldDay + addedValue;
        // With the default lenient calendar, an out-of-range day rolls over when the field is next
        // read. In January, day 30 plus 5 gives 35, which reads back as February 4, so the month
        // has already moved and the branch below is skipped.
        c.set(Calendar.DAY_OF_MONTH, newDay);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        // The lenient calendar already carries the day into the following months; the month is
        // moved here only when it did not.
        if (oldDay > currentDay && c.get(Calendar.MONTH) == oldMonth) {

            c.set(Calendar.MONTH, oldMonth + 1);
            int currentMonth = c.get(Calendar.MONTH);
            if (oldMonth > currentMonth)
                c.set(Calendar.YEAR, oldYear + 1);
        }
        return c.getTime();
    }

    public static Date subtractDays(Date oldDate, int addedValue) {
        if (addedValue > 365)
            throw new IllegalArgumentException("Added value cant be more than 365 days");

        Calendar c = Calendar.getInstance();
        c.setTime(oldDate);
        int oldDay = c.get(Calendar.DAY_OF_MONTH);
        int oldMonth = c.get(Calendar.MONTH);
        int oldYear = c.get(Calendar.YEAR);

        int newDay = oldDay - addedValue;
        c.set(Calendar.DAY_OF_MONTH, newDay);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        // Mirrors addDays: subtracting 5 from March 3 sets day -2, which the lenient calendar
        // reads back as February 26 in a non-leap year, so the month check is false and nothing
        // more is done.
        if (oldDay < currentDay && c.get(Calendar.MONTH) == oldMonth) {

            c.set(Calendar.MONTH, oldMonth - 1);
            int currentMonth = c.get(Calendar.MONTH);
            if (oldMonth < currentMonth)
                c.set(Calendar.YEAR, oldYear - 1);
        }
        return c.getTime();
    }

    public static String clearHours(String date ){
        // Keeps everything before the first space, so a value in DATE_PATTERN keeps its date and
        // gets a zeroed time; a string without a space is kept whole.
        date = date.split(" ")[0] ;
        return date + " 00:00:00.000";
    }
}
