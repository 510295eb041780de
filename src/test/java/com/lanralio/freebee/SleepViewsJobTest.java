/*
 * Checks the sleep screens against the data seeded by DataViewsUser.openMainScreen(true): last
 * night's totals, progress rings, rating, title and bar chart, then the night before, the time-bar
 * popup and the week chart. The expected week average is worked out again from the shared
 * constants, counting only nights that fall in the current year.
 */
package com.lanralio.freebee;

import com.github.mikephil.charting.data.Entry;
import com.lanralio.freebee.fragments.MainSleepChartFragment;
import com.lanralio.freebee.fragments.MainSleepFragment;
import com.lanralio.freebee.fragments.TimeBarSleepFragment;
import com.lanralio.freebee.views.RoundProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static com.lanralio.freebee.DataViewsUser.AWAKE_SECONDS;
import static com.lanralio.freebee.DataViewsUser.SLEEP_SECONDS;
import static com.lanralio.freebee.DataViewsUser.chooseType;
import static com.lanralio.freebee.DataViewsUser.day;
import static com.lanralio.freebee.DataViewsUser.drawFrames;
import static com.lanralio.freebee.DataViewsUser.entries;
import static com.lanralio.freebee.DataViewsUser.shown;
import static com.lanralio.freebee.DataViewsUser.swipeTo;
import static com.lanralio.freebee.DataViewsUser.tap;
import static com.lanralio.freebee.DataViewsUser.text;
import static org.junit.Assert.assertEquals;

/** The sleep day view, 5-minute chart, time-bar popup and week chart. */
@RunWith(RobolectricTestRunner.class)
public class SleepViewsJobTest {
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    @Test
    public void sleepNightChartPopupAndWeek() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(true);
        chooseType(main, R.id.layout_main_activity_menu_sleep);
        MainSleepFragment sleep = shown(main, MainSleepFragment.class);

        // last night 23:00-06:00, awake twice for 10 min in the 02:00 hour
        assertEquals("7h 0m", text(sleep, R.id.text_performance_sleep_time));
        assertEquals("10m 0s", text(sleep, R.id.text_performance_awakened_time));
        assertEquals("6h 50m", text(sleep, R.id.text_performance_deep_sleep));
        assertEquals("2", text(sleep, R.id.text_performance_awakended));
        assertEquals(87, ((RoundProgressView) sleep.getView().findViewById(R.id.roundProgressView_sleep_time)).getProgress());
        assertEquals(97, ((RoundProgressView) sleep.getView().findViewById(R.id.roundProgressView_deep_sleep)).getProgress());
        assertEquals("Excellent", text(sleep, R.id.text_evaluate_type_remark));
        assertEquals("23:00-6:00", text(sleep, R.id.text_chart_title));
        List<? extends Entry> bars = entries(sleep, R.id.barChart);
        assertEquals(96, bars.size());
        assertEquals(4f, bars.get(36).getVal(), 0);
        assertEquals(2f, bars.get(38).getVal(), 0);
        // The night before has no awake time, so all 7h count as deep sleep and the awakening
        // count is 0.
        tap(sleep, R.id.but_prev_date);
        assertEquals("0", text(sleep, R.id.text_performance_awakended));
        assertEquals("7h 0m", text(sleep, R.id.text_performance_deep_sleep));

        // The page indicator toggles the time-bar popup; drawFrames lets its animation run before
        // the fragment is read, and the second click closes it again.
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);
        TimeBarSleepFragment timeBar = shown(main, TimeBarSleepFragment.class);
        assertEquals("2", text(timeBar, R.id.text_awakened));
        assertEquals("0h 10m", text(timeBar, R.id.text_awakened_time));
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);

        swipeTo(main, 1);
        MainSleepChartFragment charts = shown(main, MainSleepChartFragment.class);
        long deep = 0;
        int nights = 0;
        // Walks the four seeded nights, day(0) to day(3); a night from the previous year is left
        // out, which happens in early January.
        for (int k = 0; k < 4; k++) {
            Calendar c = Calendar.getInstance();
            c.setTime(day(k));
            if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                // Only the most recent night has awake time to subtract; for example, with
                // SLEEP_SECONDS 25200 and AWAKE_SECONDS 600 over four nights, deep is 3 × 25200 +
                // 24600 = 100200.
                deep += SLEEP_SECONDS - (k == 0 ? AWAKE_SECONDS : 0);
                nights++;
            }
        }
        List<? extends Entry> week = entries(charts, R.id.deep_sleep_chart);
        assertEquals(7, week.size());
        // The last of the seven entries is last night, in seconds.
        assertEquals(SLEEP_SECONDS - AWAKE_SECONDS, week.get(6).getVal(), 0);
        assertEquals("7h 0m", text(charts, R.id.text_sleep_time_content));
        // Integer division; in the example, 100200 / 4 = 25050 s, and 25050 / 3600 = 6 with 3450 s
        // left, / 60 = 57, shown as "6h 57m".
        long average = deep / nights;
        assertEquals(average / 3600 + "h " + average % 3600 / 60 + "m", text(charts, R.id.text_deep_sleep_content));
    }
}
