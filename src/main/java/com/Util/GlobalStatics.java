/*
 * Converts between Date, Joda DateTime and strings, with yyyy-MM-dd as the stored date format.
 * Parsing into Joda goes through getJodaTime, which falls back to the current time on any failure.
 * The Joda-based helpers therefore give today's date, not an error, for bad input.
 */
package com.Util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GlobalStatics {
    public static final String DATE_FORMAT_SQL_SERVER = "yyyy-MM-dd";
    public static final String BUNDLE_KEY_ENTITY_ID = "__id";

    public static SimpleDateFormat getSimpleDateFormat()
    {
        // Locale.US fixes the formatter's locale, so output does not vary with the device locale.
        return new SimpleDateFormat(DATE_FORMAT_SQL_SERVER, Locale.US);
    }

    public static String formatDateString(Date date)
    {
        return getSimpleDateFormat().format(date);
    }

    public static Date convertToDate(String formattedDate)
    {
        Date date = null;
        // Null or empty input returns null without parsing; an unparseable string prints the stack
        // trace and also returns null.
        if(!TextUtils.isEmpty(formattedDate))
        {
            try {
                date = getSimpleDateFormat().parse(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public static String formatJodaTimeString(String dateString)
    {
        // The dash is returned only if printing throws; a bad date string has already become today
        // inside getJodaTime.
        String newString = "-";
        try {
            DateTimeFormatter dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd");
            newString = dtfOut.print(getJodaTime(dateString));
        } catch (Exception e) {}
        return newString;
    }

    public static DateTime getJodaTime(String dateString)
    {
        DateTime dateTime;
        try
        {
            // DateTime.parse expects ISO-8601 text; null or any other format lands in the catch.
            dateTime = DateTime.parse(dateString);
        } catch (Exception e) {
            dateTime = new DateTime(); // today
        }
        return dateTime;
    }

    public static Date jodaDateToDate(String joda) {
        return getJodaTime(joda).toDate();
    }

    public static Date jodaDateToDate(DateTime joda) {
        return joda.toDate();
    }

    public static DateTime DateToJodaDate(Date date) {
        return new DateTime(date);
    }

    public static String DateToJodaString(Date date) {
        return DateToJodaDate(date).toString(DATE_FORMAT_SQL_SERVER);
    }

    public static String formatToSqlDateString(String s)
    {
        // Round-trips through Date and Joda, so an ISO timestamp with a time part comes back as
        // just its date part in the default time zone.
        Date date = jodaDateToDate(s);
        return DateToJodaString(date);
    }
}
