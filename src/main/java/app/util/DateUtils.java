/*
 * Converts the app's compact date and time strings (dates as ddMMyyyy, times as HHmmss, with
 * ddMMyy and HHmm variants) to and from Date objects, Unix seconds and display text, and compares
 * them or steps them by days. Parsing and formatting use the device's default locale and time
 * zone, so a date string stands for local midnight of that day. Every method that parses catches
 * the failure, prints it and returns a fallback (0, null, false, true, -1 or an empty string)
 * instead of throwing. Some formatters are created on first use in static fields and reused later.
 */
package app.util;

import app.model.DateTimeRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static final String TAG = "d";
    /**
     * Not final: a change reaches every method that builds a formatter from it, but not
     * dateTimeFormat or timeFormat once they exist, since those are built only on first use.
     */
    public static String timePattern = "HHmmss";
    /**
     * Reassigned by getFormattedDate, formatRecordDateTime and formatDateMonthName on each call,
     * and each reads it only right after setting it.
     */
    public static SimpleDateFormat dateFormat;
    /**
     * Created on first use by compareDateTimes or isFirstDateTimeBefore from the joined date and
     * time patterns, then shared by both.
     */
    public static SimpleDateFormat dateTimeFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat time12hFormat;

    public static long toUnixTime(String date, String time) {
        long timeInMillis = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy" + timePattern, Locale.getDefault());
            Date dateTime = null;
            try {
                dateTime = format.parse(date + time);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            // Date and time are joined before parsing, e.g. "05012024" + "143005" is 5 Jan 2024
            // 14:30:05 local time; a failed parse leaves dateTime null, getTime then throws into
            // the outer catch and 0 is returned. Milliseconds are divided down to seconds.
            timeInMillis = dateTime.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    public static String getTodayShortDate() {
        String todayShortString = null;
        try {
            Date today = Calendar.getInstance().getTime();
            String datePattern = "ddMMyy";
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            todayShortString = dateFormat.format(today);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return todayShortString;
    }

    public static String getTimeDifference(String date1, String time1, String date2, String time2) {
        String diffStr = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy" + timePattern, Locale.getDefault());
            Date startDateTime = null, stopDateTime = null;
            try {
                startDateTime = format.parse(date1 + time1);
                stopDateTime = format.parse(date2 + time2);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            // If either parse failed, a null here throws into the outer catch and the method
            // returns null.
            long difference = stopDateTime.getTime() - startDateTime.getTime();

            // Whole hours, then leftover minutes, with seconds dropped: 08:15:00 to 10:05:30 is
            // 6,630,000 ms, so 1 hour and 110 % 60 = 50 minutes, giving "1:50". Hours are not
            // wrapped at 24 and are not padded; only minutes get a leading zero.
            int diffHrs = (int) (difference / (60 * 60 * 1000));
            int diffMnt = (int) (difference / (60 * 1000)) % 60;

            if (diffMnt < 10) {
                diffStr = diffHrs + ":0" + diffMnt;
            } else {
                diffStr = diffHrs + ":" + diffMnt;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffStr;

    }

    public static int compareDateTimes(String date1, String time1, String date2, String time2) {
        int result = 0;
        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat("ddMMyyyy" + timePattern, Locale.getDefault());
        }
        try {
            // The sign follows Date.compareTo: negative if the first is earlier, positive if
            // later; a parse failure also returns 0, the same as equal instants.
            result = dateTimeFormat.parse(date1 + time1).compareTo(dateTimeFormat.parse(date2 + time2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isFirstDateTimeBefore(String date1Str, String time1Str, String date2Str, String time2Str) {
        int result = 0;
        boolean isFirstDateTimeBefore = false;

        Logger.verbose(TAG, "in isFirstDateTimeOldThanSecond(). date1Str: " + date1Str + "\tdate2Str" + date2Str);

        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat("ddMMyyyy" + timePattern, Locale.getDefault());
        }
        Date dateTime1 = null, dateTime2 = null;
        try {
            dateTime1 = dateTimeFormat.parse(date1Str + time1Str);
            dateTime2 = dateTimeFormat.parse(date2Str + time2Str);
            Logger.verbose(TAG, "in compareDateTime(). dateTime1: " + dateTime1 + "\tdateTime2" + dateTime2);
            // Only a strictly earlier first value gives true; equal instants or a parse failure
            // leave false.
            result = dateTime1.compareTo(dateTime2);

            if (result < 0) {
                isFirstDateTimeBefore = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirstDateTimeBefore;
    }

    public static boolean isFirstDateAfter(String date1Str, String date2Str) {
        int result = 0;
        boolean isFirstDateAfter = false;
        Logger.verbose(TAG, "in compareDates(). date1Str: " + date1Str + "\tdate2Str" + date2Str);
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        Date date1 = null, date2 = null;
        try {
            date1 = dateFormat.parse(date1Str);
            date2 = dateFormat.parse(date2Str);
            Logger.verbose(TAG, "in compareDates(). date1: " + date1 + "\tdate2" + date2);
            // True only when the first date is a later day; equal dates keep false, while a parse
            // failure sets true below.
            result = date1.compareTo(date2);
            if (result < 0) {
                isFirstDateAfter = false;
            } else if (result > 0) {
                isFirstDateAfter = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isFirstDateAfter = true;
        }
        return isFirstDateAfter;
    }

    public static boolean isToday(String dateStr) {
        String todayDateStr = getTodayDate();
        // dateStr must not be null, since equalsIgnoreCase is called on it and nothing here
        // catches.
        return dateStr.equalsIgnoreCase(todayDateStr);
    }

    public static boolean isTimeLessThan2(long unixTimeToCheck, int compareTime) {
        boolean isLessResult = false;
        try {
            long todayTimeinMillis = getCurrentUnixTime();
            Logger.verbose(TAG, "in isTimeLessThan(). \tcurrentUnixTime:" + todayTimeinMillis + " unixTimeToCheck:" + unixTimeToCheck);
            // Both values are Unix seconds, so compareTime is in seconds too: with now at
            // 1,000,000, a check time of 999,700 and compareTime 600, the gap of 300 is below 600
            // and the result is true. A time in the future gives a negative gap and also true.
            long timeDiff = todayTimeinMillis - unixTimeToCheck;
            if (timeDiff < compareTime) {
                isLessResult = true;
            }
            Logger.verbose(TAG, "timeDiff: " + timeDiff + " comparing to compareTime:" + compareTime + "...isLessResult: " + isLessResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLessResult;
    }

    public static boolean isOlderThan91Days(String dateStr) {
        int result = 0;
        boolean isOldThan91Days = false;
        try {
            Calendar calendar = Calendar.getInstance();
            // Goes back 91 days from now, keeping the current time of day, while the parsed date
            // is local midnight; so the day exactly 91 days back counts as older and the day after
            // it does not.
            calendar.add(Calendar.DAY_OF_MONTH, -91);
            Date diffDate = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
            Date diffDateObj = dateFormat.parse(dateStr);

            result = diffDate.compareTo(diffDateObj);

            if (result < 0) {
                isOldThan91Days = false;
            } else if (result > 0) {
                isOldThan91Days = true;
            } else {
                isOldThan91Days = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            isOldThan91Days = true;
        }
        return isOldThan91Days;
    }

    public static String getFormattedDate(int yr, int month, int day) {
        String formattedDate = null;
        Logger.verbose(TAG, "in getFormattedDate. month: " + month);
        try {
            GregorianCalendar gc = new GregorianCalendar();
            // month is zero-based as in Calendar, so (2024, 0, 5) gives "05012024"; out-of-range
            // values roll over, e.g. month 12 moves into the next year.
            gc.set(yr, month, day);
            String datePattern = "ddMMyyyy";
            try {
                dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
                formattedDate = dateFormat.format(gc.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.verbose(TAG, "in getFormattedDate. returning : formattedDate" + formattedDate);

        return formattedDate;
    }

    public static String getTodayDateString() {
        Calendar calendar = Calendar.getInstance();
        String todayAsString;
        String datePattern = "ddMMyyyy";
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
        todayAsString = dateFormat.format(calendar.getTime());
        Logger.verbose("Utility", "todayAsString: " + todayAsString);
        return todayAsString;
    }

    public static String getCurrentDayLabel() {
        Date d = Calendar.getInstance().getTime();
        // The weekday name is English whatever the device language, e.g. "Every Monday".
        String currentDay = "Every " + new SimpleDateFormat("EEEE", Locale.ENGLISH).format(d.getTime());
        Logger.verbose(TAG, "currentDay:" + currentDay);
        return currentDay;
    }

    public static String getCurrentTimeWithSeconds() {
        String currentTime = null;
        try {
            Calendar calendar = Calendar.getInstance();
            // 24-hour time with seconds, e.g. 2:30:05 PM gives "143005".
            currentTime = new SimpleDateFormat(timePattern, Locale.getDefault()).format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentTime;
    }

    public static String getDateNinetyDaysAgo() {
        String ninetyDaysAgoDateStr = null;
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -90);
            Date ninetyDaysAgoDate = cal.getTime();
            ninetyDaysAgoDateStr = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(ninetyDaysAgoDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ninetyDaysAgoDateStr;
    }

    public static String getCurrentTime() {
        String currentTime = null;
        Calendar calendar = Calendar.getInstance();
        // 24-hour hours and minutes without seconds, e.g. 9:05 AM gives "0905".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm", Locale.getDefault());
        currentTime = dateFormat.format(calendar.getTime());
        return currentTime;
    }

    public static long getCurrentUnixTime() {
        // Integer division drops the milliseconds, giving whole Unix seconds, the unit
        // isTimeLessThan2 expects.
        long currentUnixTime = System.currentTimeMillis() / 1000;
        return currentUnixTime;
    }

    public static String getCurrentTimeZoneOffset() {
        String currentTimezone = null;
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date date1 = mCalendar.getTime();
        // The calendar's GMT zone does not reach the output: this formatter uses the default time
        // zone, so the text is the device's own offset in RFC 822 form, such as "+0530".
        SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
        currentTimezone = dateFormat.format(date1);
        Logger.debug("getCurrentTimeZone", currentTimezone);
        return currentTimezone;
    }

    public static String getNextDay(String date) {
        String nextDateStr = null;
        SimpleDateFormat format = null;
        try {
            String dateFormat = "ddMMyyyy";
            format = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date dateObj = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            // Calendar arithmetic carries across month and year ends: "31122023" gives "01012024";
            // an unparsable input returns null.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            nextDateStr = format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nextDateStr;
    }

    public static String getPreviousDay(String date) {
        String previousDate = null;
        SimpleDateFormat format = null;
        try {
            String dateFormat = "ddMMyyyy";
            format = new SimpleDateFormat(dateFormat, Locale.getDefault());
            Date dateObj = format.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            // Steps back one day with the same carry rules, e.g. "01032024" gives "29022024" in a
            // leap year.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            previousDate = format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return previousDate;
    }

    public static String getTodayDate() {
        String todayAsString = null;
        try {
            Date today = Calendar.getInstance().getTime();
            String datePattern = "ddMMyyyy";
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            todayAsString = dateFormat.format(today);
            Logger.verbose(TAG, "ingetTodayDate, todayAsString:" + todayAsString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return todayAsString;
    }

    public static String formatRecordDateTime(DateTimeRecord timeRecord) {
        String dateStr = "";
        String timeStr = "";
        try {

            String datePattern = "ddMMyyyy";
            dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            Date dtDateStr = dateFormat.parse(timeRecord.getDate());

            // Reformats ddMMyyyy to dd-MM-yyyy, and with formatTime12h the result is two lines,
            // e.g. "05012024" and "143005" give "05-01-2024\n02:30 PM" with the AM/PM text
            // following the locale. A date parse failure skips the time and leaves only the
            // newline; a time failure makes formatTime12h return null, which joins as the text
            // "null".
            dateStr = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(dtDateStr);

            timeStr = formatTime12h(timeRecord.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }

        String dateTime = dateStr + "\n" + timeStr;
        return dateTime;
    }


    public static String formatDateMonthName(String date) {
        String dateStr = "";
        try {
            String datePattern = "ddMMyyyy";
            dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            Date dtDateStr = dateFormat.parse(date);
            // The month becomes a short name in the default locale, e.g. "05012024" gives
            // "05-Jan-2024" in English; an empty string on failure.
            dateStr = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(dtDateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    public static long getDaysOld(String date) {
        long days = -1;
        SimpleDateFormat myFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        try {
            Date d = myFormat.parse(date);
            Date weekOldDate = myFormat.parse(getTodayDate());
            // Both dates are local midnights, so the gap is whole days: "01012024" checked on 11
            // Jan 2024 gives 10. A future date gives a negative count, and a parse failure returns
            // -1, the same value tomorrow's date gives.
            long diff = weekOldDate.getTime() - d.getTime();
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Logger.verbose(TAG, "in getHowOldDate. days: " + days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    public static long getNDaysOldUnixTime(int days) {
        long nDayOldTimeInMills = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            // Subtracts calendar days from now in local time and returns seconds;
            // DatePickerFragment multiplies this by 1000 for its minimum selectable date.
            calendar.add(Calendar.DAY_OF_MONTH, -days);
            calendar.getTime();
            long calMills = calendar.getTimeInMillis();
            nDayOldTimeInMills = calMills / 1000;
            Logger.verbose(TAG, "in getNDaysOldUnixTime. nDayOldTimeInMills: " + nDayOldTimeInMills);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nDayOldTimeInMills;
    }


    public static String formatTime12h(String time) {
        String timeStr = null;
        try {
            if (time12hFormat == null) {
                time12hFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            }
            try {
                if (timeFormat == null) {
                    timeFormat = new SimpleDateFormat(timePattern, Locale.getDefault());
                }
                // Parses HHmmss and reformats in 12-hour form, e.g. "143005" gives "02:30 PM";
                // null if the input does not parse. Both formatters are built once and kept in
                // static fields.
                Date thisDate = timeFormat.parse(time);
                timeStr = time12hFormat.format(thisDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }
}
