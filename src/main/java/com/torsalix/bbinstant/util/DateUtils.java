/*
 * Converts fixed-pattern date and time strings into display text. Each method parses with a fresh
 * SimpleDateFormat in the default time zone and formats with Android's DateFormat or a second
 * SimpleDateFormat. Parse failures print a stack trace and yield an empty string, except in
 * formatDateTime, which returns its input.
 */
package com.torsalix.bbinstant.util;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * "14:05:00" becomes "2:05 PM", with the AM/PM text taken from the default locale; unparseable
     * input gives "".
     */
    public static String formatTime(String timeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat displaySdf = new SimpleDateFormat("h:mm a");

        Date parsetime;
        try {
            parsetime = sdf.parse(timeString);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        return displaySdf.format(parsetime);
    }

    /**
     * Parses "yyyy-MM-dd" and returns "dd MMM yyyy", prefixed with "TODAY, " or "YESTERDAY, " when
     * the date matches the device's current day or the day before.
     */
    public static String formatRelativeDate(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        long when = 0;
        try {
            when = simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        Calendar cal = Calendar.getInstance();

        Calendar whenCal = Calendar.getInstance();
        whenCal.setTimeInMillis(when);

        int todayDate = cal.get(Calendar.DAY_OF_YEAR);
        int whenDate =  whenCal.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = cal.get(Calendar.YEAR) == whenCal.get(Calendar.YEAR);
        // Yesterday is found by rolling a clone back one day, so the first day of a year correctly
        // maps to the last day of the previous year.
        Calendar yesterdayCal = (Calendar) cal.clone();
        yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);

        String prefix = "";

        // Both year and day of year are compared, because DAY_OF_YEAR repeats every year.
        if (sameYear && todayDate == whenDate) {
            prefix = "TODAY";
        } else if (yesterdayCal.get(Calendar.YEAR) == whenCal.get(Calendar.YEAR)
                && yesterdayCal.get(Calendar.DAY_OF_YEAR) == whenDate) {
            prefix = "YESTERDAY";
        }

        String postfix = DateFormat.format("dd MMM yyyy", whenCal).toString();

        // Dates older than yesterday, or in the future, get no prefix.
        if (prefix.isEmpty()) {
            return postfix;
        } else {
            return prefix + ", " + postfix;
        }
    }

    /**
     * Pattern uses HH (0 to 23 hours), so an input such as "2024-01-01 14:00:00" is read as 2 PM and
     * "12:30:00" as half past noon; on parse failure the input is returned unchanged.
     */
    public static String formatDateTime(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date parsedDate = formatter.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(parsedDate.getTime());

            return DateFormat.format("dd MMM yyyy, hh:mm a", calendar).toString();
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
}
