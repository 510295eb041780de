/*
 * Turns second counts into display strings: durations become hours and minutes, clock times are
 * shown on a 12-hour face with a separate A/P marker, and integers are printed with a dash for -1.
 * It also builds a list of formatted dates around a reference day. Leftover seconds are rounded
 * into minutes, and 60 minutes carry into the next hour.
 */
package com.lanralio.freebee.core.util;

import com.belmetor.getTogether.utility.DateHelper;

import java.util.ArrayList;
import java.util.Date;

public class PEDPedometerDataHelper {



    /**
     * 秒转时间:02:29
     */
    public static String integerToTimeString(int intValue){
        int h = intValue / 3600;
        int m = (intValue % 3600) / 60;
        int s = (intValue % 3600) % 60;
        // Leftover seconds round to the nearest minute, carrying into the hour when needed.
        // 8999 s gives "02:30".
        m = m + Math.round(s / 60f);
        if (m == 60) { h = h + 1; m = 0; }

        return String.format("%02d:%02d",h,m);
    }

    public static String integerToString(int intValue){
        // -1 is the no-data marker and is shown as a single dash.
        if (intValue==-1){
            return "-";
        }
        return String.format("%d",intValue);
    }

    /**
     * 秒转时间：H:MM
     */
    public static String getSleepTimeString(double time) {
        if (time == -1) { // when time is -1, it means there is no data for input time, use - to present
            return "--";
        }

        return getSleepTimeString(time,"%d:%02d");
    }
    /**
     * Leftover seconds are rounded into minutes the same way as in integerToTimeString, and any
     * fraction of time is dropped by the int cast. The hour is then folded to 12-hour form: 48600
     * s (13:30) gives "1:30", and an hour of 0 is shown as 12.
     */
    public static String getSleepTimeString(double time, String format) {
        // Get hour and minute based on total second
        String ret = "-:--";
        if (time != -1){
            int h = (int) time / 3600;
            int m = ((int) time % 3600) / 60;
            int s = ((int) time % 3600) % 60;
            m = m + Math.round(s / 60f);
            if (m == 60) { h = h + 1; m = 0; }
            // Adjust hour format to am and pm
            if (h >= 12) {
                h = h - 12;
            }
            if (h == 0){
                h = 12;
            }
            ret  = String.format(format,h,m);
        }
        return ret;
    }

    /**
     * Uses the raw hour with no minute rounding, so 43200 s (12:00) and later give "P" and earlier
     * times give "A".
     */
    public static String getSleepTimeRemark(double time) {
        String remark = "";
        if (time != -1) {
            // Get hour
            int h = ((int) time) / 3600;
            if (h >= 12) {
                remark = "P";
            } else {
                remark = "A";
            }
        }
        return remark;
    }

    public static ArrayList<String> getDaysQueue(int dayCount,
                                                 int daySpacing,
                                                 DateHelper.DateFormatType dateFormat,
                                                 Date referDate) {
        ArrayList<String> daysArray = new ArrayList<String>(dayCount);
        // The anchor is referDate plus dayCount/2 days. i runs from dayCount-daySpacing-1 down to
        // -daySpacing, which gives exactly dayCount dates in ascending order. E.g. dayCount 7 and
        // daySpacing 3 with reference D: the anchor is D+3, i goes from 3 to -3, and the list runs
        // from D to D+6.
        Date date = DateHelper.addDays(referDate,dayCount / 2);
        for(int i = dayCount - daySpacing -1; i >= -daySpacing; i--) {
            Date date1 = DateHelper.addDays(date,-i);
            daysArray.add(DateHelper.format(date1,dateFormat));
        }

        return daysArray;
    }

}
