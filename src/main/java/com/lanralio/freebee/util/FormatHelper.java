/*
 * Turns durations, distances and dates into display strings using string resources and the current
 * account's length unit. Each distance method checks whether that unit equals "meter" and
 * otherwise converts to miles or feet through PEDPedometerCalcHelper. Event photo names combine
 * the account email, the activity name and either a date or a fixed suffix.
 */
package com.lanralio.freebee.util;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.core.misc.Enums;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.PEDPedometerCalcHelper;
import com.belmetor.getTogether.utility.DateHelper;

import java.util.Date;

public class FormatHelper {
    public static String formatTime(long timeBySecond) {
        // The cast applies to timeBySecond before each division. Example: 3725 gives hour 1, min
        // 2, second 5 and uses the hour-minute format, dropping the seconds; 125 gives 2 minutes 5
        // seconds.
        int hour = (int) timeBySecond / 3600;
        int min = (int) timeBySecond % 3600 / 60;
        int second = (int) timeBySecond % 60;
        if (hour > 0) {
            return String.format(MainApplicationBase.getString(R.string.time_format_h_m), hour,
                    min);
        } else {
            return String.format(MainApplicationBase.getString(R.string.time_format_m_s), min,
                    second);
        }
    }

    /**
     * Pads both parts to two digits and ignores seconds. For example, 3725 gives "01:02", and
     * hours above 99 print with more digits.
     */
    public static String formatHour(int timeBySecond) {
        int hour = timeBySecond / 3600;
        int min = timeBySecond % 3600 / 60;
        return String.format("%02d:%02d", hour, min);
    }

    public static String formatDate(Date date) {
        return DateHelper.formatDate(date);
    }

    public static String formatDistance(double killometer) {
        // Any unit other than "meter" is treated as imperial, and the value is converted from
        // kilometers to miles.
        if (Common.CurrentAccount.getLengthUnit().equals("meter")) {
            return String.format(MainApplicationBase.getString(R.string.distance_format),
                    killometer, PEDPedometerCalcHelper.getDistanceUnit(
                            Enums.MeasureUnit.MEASURE_UNIT_METRIC,
                            false));
        } else {
            return String.format(MainApplicationBase.getString(R.string.distance_format),
                    PEDPedometerCalcHelper.convertKmToMile(killometer), PEDPedometerCalcHelper.getDistanceUnit(
                            Enums.MeasureUnit.MEASURE_UNIT_ENGLISH,
                            false));
        }
    }

    /**
     * Returns feet for non-metric accounts and otherwise the meters unchanged.
     */
    public static double convertDistanceFromMeter(double meter) {
        if (!Common.CurrentAccount.getLengthUnit().equals("meter")) {
            return PEDPedometerCalcHelper.convertMeterToFeet(meter);
        }
        return meter;
    }

    public static double convertDistanceFromKillometer(double killometer) {
        if (!Common.CurrentAccount.getLengthUnit().equals("meter")) {
            return PEDPedometerCalcHelper.convertKmToMile(killometer);
        }
        return killometer;
    }

    public static String formatSwimDistance(double meter) {
        // The (int) cast truncates, so 49.9 meters shows as 49, and feet are truncated the same
        // way after conversion.
        if (Common.CurrentAccount.getLengthUnit().equals("meter")) {
            return String.format(MainApplicationBase.getString(R.string.swim_distance_format),
                    (int) meter);
        } else {
            return String.format(MainApplicationBase.getString(R.string.swim_distance_format_feet),
                    (int) PEDPedometerCalcHelper.convertMeterToFeet(meter));
        }
    }

    public static String getSwimUnit() {
        if (Common.CurrentAccount.getLengthUnit().equals("meter")) {
            return MainApplicationBase.getString(R.string.swim_distance_meter);
        } else {
            return MainApplicationBase.getString(R.string.swim_distance_feet);
        }
    }

    /**
     * Produces "<email>_event_<activity name>_<yyyyMMdd>.png", giving one name per user, activity
     * and day, so a second photo on the same day gets the same name.
     */
    public static String fromatEventPhotoName(com.lanralio.freebee.common.Enums.ActivityType activityType, Date date) {
        return String.format("%s_event_%s_%s.png",
                Common.CurrentAccount.getEmail(),
                activityType.getName(),
                DateHelper.format(date, DateHelper.DateFormatType.yyyyMMdd));
    }


    /**
     * Uses the fixed suffix "best" instead of a date, so each user and activity share a single
     * name.
     */
    public static String fromatEventPhotoName4Best(com.lanralio.freebee.common.Enums.ActivityType activityType) {
        return String.format("%s_event_%s_best.png",
                Common.CurrentAccount.getEmail(),
                activityType.getName());
    }

    /**
     * Works like formatTime but adds a seconds-only format under one minute. Example: 45 uses the
     * seconds format, 125 gives minutes and seconds, and 3725 gives hours and minutes.
     */
    public static String formatSwimTime(int timeBySecond) {
        int hour = timeBySecond / 3600;
        int min = timeBySecond % 3600 / 60;
        int second = timeBySecond % 60;
        if (hour > 0) {
            return String.format(MainApplicationBase.getString(R.string.time_format_h_m), hour,
                    min);
        } else if (min > 0) {
            return String.format(MainApplicationBase.getString(R.string.time_format_m_s), min,
                    second);
        }

        return String.format(MainApplicationBase.getString(R.string.time_format_s), second);
    }
}
