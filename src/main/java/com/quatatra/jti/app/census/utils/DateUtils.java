package com.quatatra.jti.app.census.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public final static String DATE_PATTERN_API = "MM/dd/yyyy";
    public final static String TIME_PATTERN= "HH:mm:ss";
    public final static String DATE_PATTERN_UI = "dd/MM/yyyy";
    public final static String DATE_PATTERN_ID = "yyyyMMdd HHmmss";

    public final static String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static SimpleDateFormat getSimpleDateFormateAPI(){
        return getSimpleDateFormate(DATE_PATTERN_API);
    }

    public static SimpleDateFormat getSimpleDateFormateUI(){
        return getSimpleDateFormate(DATE_PATTERN_UI);
    }
    public static SimpleDateFormat getSimpleDateFormateId(){
        return getSimpleDateFormate(DATE_PATTERN_ID);
    }
    public static SimpleDateFormat getSimpleDateFormateTime(){
        return getSimpleDateFormate(TIME_PATTERN);
    }

    /**
     * A new formatter is built per call, since SimpleDateFormat holds mutable state and is not
     * thread-safe.
     */
    public static SimpleDateFormat getSimpleDateFormate(String datePatternId){
        return new SimpleDateFormat(datePatternId);
    }

    /**
     * Return new Date with added number of days
     */
    public static Date addDays(Date currentDate,int days){

        // Only the upper bound is checked; zero and negative values pass.
        if(days > 365){
            throw new IllegalArgumentException("Added value cant be more than 365 days");
        }

        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);

        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);


        // Calendar is lenient by default, so a day past the month end is normalized on the next
        // read instead of throwing.
        c.set(Calendar.DAY_OF_MONTH, currentDay + days);

        int domainDay = c.get(Calendar.DAY_OF_MONTH);

        // A smaller day after the set means the day wrapped past month end, e.g. January day 30
        // plus 5 reads back as day 4. The lenient calendar has then already carried it into the
        // following months; the month is moved here only when it has not.
        if(currentDay > domainDay && c.get(Calendar.MONTH) == currentMonth){
            // enter to next month
            c.set(Calendar.MONTH, currentMonth + 1);

            int domainMonth = c.get(Calendar.MONTH);
            // MONTH is zero-based, so a drop from 11 to 0 marks a wrap into the next year.
            if(currentMonth > domainMonth){
                //enter to next year
                c.set(Calendar.YEAR, currentYear + 1);

            }
        }

        return c.getTime();

    }


    public static Date subtractDays(Date currentDate,int days){

        if(days > 365){
            throw new IllegalArgumentException("Added value cant be more than 365 days");
        }

        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);

        int currentDay = c.get(Calendar.DAY_OF_MONTH);
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);


        c.set(Calendar.DAY_OF_MONTH, currentDay - days);

        int domainDay = c.get(Calendar.DAY_OF_MONTH);

        // A larger day after the set means the day wrapped before the 1st, e.g. March day 3 minus
        // 5 in a non-leap year reads back as 26, already in February; the month is moved here only
        // when the calendar has not moved it.
        if(currentDay < domainDay && c.get(Calendar.MONTH) == currentMonth){
            // enter to previous month
            c.set(Calendar.MONTH, currentMonth - 1);

            int domainMonth = c.get(Calendar.MONTH);
            if(currentMonth < domainMonth){
                //enter to previous year
                c.set(Calendar.YEAR, currentYear - 1);

            }
        }

        return c.getTime();

    }

    /**
     * Clear time from date
     */
    public  static String clearHours(String date){

        // Keeps text before the first space and appends a midnight time; text without a space
        // keeps all of it, and null throws.
        String[] split = date.split(" ");
        String newDate = split[0];
        newDate +=" 00:00:00.000";

        return newDate;

    }
}
