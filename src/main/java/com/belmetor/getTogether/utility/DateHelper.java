package com.belmetor.getTogether.utility;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * class for date format and calculation
 *
 */
public class DateHelper {
    public enum DateFormatType {
        yyyyMMdd("yyyyMMdd"),
        yyyyMMddHHmmss("yyyyMMddHHmmss"),
        yyyyMMdddHHmm("yyyy-MM-dd HH:mm"),
        yyyyMMdddHHmmssfff("yyyy-MM-dd HH:mm:ss.SSS"),
        HHmm("HH:mm"),
        EEE("EEE"),
        ddMMMyyyySpace("dd MMM yyyy");

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    public enum DayUnit {
        Day(Calendar.DAY_OF_MONTH),
        Hour(Calendar.HOUR_OF_DAY);

        private final int calendarField;

        DayUnit(int calendarField) {
            this.calendarField = calendarField;
        }
    }

    public static String format(Date date, DateFormatType formatType) {
        return format(date, formatType, null);
    }

    /**
     * A null locale uses the default one, so month and day names follow the device language.
     */
    public static String format(Date date, DateFormatType formatType, Locale locale) {
        SimpleDateFormat format = locale == null ? new SimpleDateFormat(formatType.getPattern())
                : new SimpleDateFormat(formatType.getPattern(), locale);
        return format.format(date);
    }

    /**
     * e.g. "2016-03-01"
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * e.g. "2016-03-01 14:05:09"; null for no date (the cloud sync logs stamps that may be missing)
     */
    public static String formatTime(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Calendar arithmetic, so adding one day across a daylight-saving change keeps the clock time.
     */
    public static Date add(Date date, DayUnit unit, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(unit.calendarField, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, DayUnit.Day, days);
    }

    /**
     * Whole years from birthday to date: one less until the birthday of that year is reached.
     */
    public static int getAge(Date birthday, Date date) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * Calendar days from start to end, negative when end is earlier; the time of day is ignored.
     */
    public static int getDaysDifference(Date start, Date end) {
        return Days.daysBetween(new LocalDate(start), new LocalDate(end)).getDays();
    }

    /**
     * Milliseconds from start to end.
     */
    public static long getTimeDifference(Date start, Date end) {
        return end.getTime() - start.getTime();
    }
}
