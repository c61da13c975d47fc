/*
 * Parses and formats date strings of the form yyyy/MM/dd HH:mm:ss and derives comparisons,
 * relative-time labels and day counts from them. All parsing goes through the shared
 * DATE_TIME_FORMAT, which is pinned to Asia/Tokyo, while the date-only and compact formats and the
 * Calendar in secondsUntilHour use the device's default zone. Every read of the current time goes
 * through now(). Input that fails to parse is returned unchanged or mapped to false or 0 instead
 * of throwing.
 */
package jp.co.weltalin.android.ychiebukuro.common.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.ychiebukuro.R;

public class DateUtils {
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private static final SimpleDateFormat COMPACT_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    static {
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    /**
     * True only when comp is strictly later than input: input 10:00:00 and comp 10:00:01 give
     * true, equal times give false.
     */
    public static boolean isAfter(String input, String comp) {
        try {
            Date compDate = DATE_TIME_FORMAT.parse(comp);
            Date inputDate = DATE_TIME_FORMAT.parse(input);
            return compDate.after(inputDate);
        } catch (ParseException e) {
            return false;
        }
    }

    public static String formatCompact(long dateSec) {
        // Date reads the argument as milliseconds since the epoch.
        return COMPACT_FORMAT.format(new Date(dateSec));
    }

    public static String toDateOnly(String dateTime) {
        try {
            // The time part is dropped; text that fails to parse is returned as given.
            return DATE_FORMAT.format(DATE_TIME_FORMAT.parse(dateTime));
        } catch (ParseException e) {
            return dateTime;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    public static String formatRelativeTime(Context context, long dateSec) {
        // The time is formatted and parsed again, so milliseconds are dropped before the
        // difference is taken.
        return formatRelativeTime(context, DATE_TIME_FORMAT.format(new Date(dateSec)));
    }

    public static String formatRelativeTime(Context context, String inputTime) {
        if (inputTime == null) {
            return null;
        }

        try {
            long inputDate = DATE_TIME_FORMAT.parse(inputTime).getTime();
            // The difference is in milliseconds; future times are clamped to zero and show as zero
            // minutes ago.
            long sec = now() - inputDate;
            if (sec < 0) {
                sec = 0;
            }
            // E.g. 90 minutes ago gives min 90 and hour 1, so the hour label with 1; anything 7
            // days old or more falls through to the plain date.
            long min = (sec / 1000) / 60;
            long hour = min / 60;
            long days = hour / 24;
            if (min < 60) {
                return context.getString(R.string.format_relative_time_min_ago, min);
            } else if (hour < 24) {
                return context.getString(R.string.format_relative_time_hour_ago, hour);
            } else if (days < 7) {
                return context.getString(R.string.format_relative_time_days_ago, days);
            } else {
                return DATE_FORMAT.format(DATE_TIME_FORMAT.parse(inputTime));
            }
        } catch (ParseException e) {
            return inputTime;
        }
    }

    public static int daysUntil(String date) {
        if (date == null) {
            return 0;
        }

        try {
            long future = DATE_TIME_FORMAT.parse(date).getTime();
            long diff = future - now();

            if (diff < 0) {
                return 0;
            }

            long sec = diff / 1000;
            long min = sec / 60;
            long hours = min / 60;
            long days = hours / 24;
            // Any part of a day counts as a whole one: 30 hours ahead gives days 1 and returns 2,
            // one second ahead returns 1; past, null or unparseable dates return 0.
            return (int) days + 1;
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isWithinRange(String from, String until) {
        boolean inRange = false;
        try {
            // from and until are date-only strings; the range covers both whole days inclusively,
            // so the same day for both covers 00:00:00 through 23:59:59.
            Date fromTime = DATE_TIME_FORMAT.parse(from + " 00:00:00");
            Date untilTime = DATE_TIME_FORMAT.parse(until + " 23:59:59");
            if (now() >= fromTime.getTime() && now() <= untilTime.getTime()) {
                inRange = true;
            }
        } catch (ParseException e) {

        }
        return inRange;
    }

    public static int secondsUntilHour(int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // If the hour has already passed today the target moves to tomorrow: at 22:30 with hour 6
        // the result is 27000 seconds.
        if (time.getTimeInMillis() < now()) {
            time.add(Calendar.DATE, 1);
        }
        return (int) ((time.getTimeInMillis() - now()) / 1000);
    }

}
