/*
 * Models the seven week-day toggles of an alarm and converts them to and from an int bit mask.
 * getDailySetting builds a shared static list of seven entries on first use, then sets each
 * entry's highlight from the mask. getWeekDailySettingValue sums the highlights of that same list
 * back into a mask. It therefore relies on getDailySetting having run first, and it picks up any
 * highlight changes callers made to the returned entries.
 */
package com.lanralio.freebee.util.alarm;

import com.lanralio.freebee.R;
import com.lanralio.freebee.core.ui.MainApplicationBase;

import java.util.ArrayList;
import java.util.List;

public class AlarmWeekDailyData {
    private int bleBit;
    private boolean highlight;
    private String text;

    public int getBleBit() {
        return bleBit;
    }

    public void setBleBit(int bleBit) {
        this.bleBit = bleBit;
    }

    public boolean getHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    private static List<AlarmWeekDailyData> defaultWeekDaily = null;

    /**
     * return week day setting
     *
     * @param daySetting bit 0: Repeat, bits 1-7: week days
     * @return daily week data
     */
    public static List<AlarmWeekDailyData> getDailySetting(int daySetting) {
        if (defaultWeekDaily == null) {
            defaultWeekDaily = new ArrayList<>(7);
            // The week_day_str resource is split on a literal '|' and must yield at least seven
            // names, one for each entry.
            String[] dayStr = MainApplicationBase.getContext().getString(R.string.week_day_str).split("\\|");
            for (int i = 0; i < 7; i++) {
                AlarmWeekDailyData dailyData = new AlarmWeekDailyData();
                // The first name takes bit 7 and the rest take bits 1 to 6, which leaves bit 0 for
                // the repeat flag.
                if (i == 0) {
                    dailyData.setBleBit(7);
                } else {
                    dailyData.setBleBit(i);
                }
                dailyData.setHighlight(false);
                dailyData.setText(dayStr[i]);
                defaultWeekDaily.add(dailyData);
            }

        }

        String byteStr = Integer.toBinaryString(daySetting);
        StringBuffer stringBuffer = new StringBuffer(byteStr);//构造一个StringBuffer对象
        String bitStr = stringBuffer.reverse().toString();

        for (AlarmWeekDailyData data : defaultWeekDaily) {
            // Bits above the highest set bit are absent from the string, so they count as off.
            // Example: daySetting 5 is '101', which reads the same reversed, so bit 2 is on and
            // bits 1 and 7 are off.
            if (data.getBleBit() < byteStr.length()) {
                if (bitStr.substring(data.getBleBit(), data.getBleBit() + 1).equals("1")) {
                    data.setHighlight(true);
                } else {
                    data.setHighlight(false);
                }
            } else {
                data.setHighlight(false);
            }
        }

        return defaultWeekDaily;
    }

    /**
     * get week daily setting value, which could be saved to ble
     *
     * @return week daily setting value
     */
    public static int getWeekDailySettingValue(boolean repeat) {
        int value = repeat ? 1 : 0;
        for (AlarmWeekDailyData data : defaultWeekDaily) {
            // Example: with repeat true and the entries for bits 2 and 7 highlighted, the result
            // is 1 + 4 + 128 = 133. The compound assignment narrows the double sum back to int.
            value += (data.getHighlight() ? 1 : 0) * Math.pow(2, data.getBleBit());
        }
        return value;
    }
}
