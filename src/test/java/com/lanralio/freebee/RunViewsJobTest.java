/*
 * Checks the run screens against the data DataViewsUser.openMainScreen(true) seeds: the day totals
 * and best day, the hourly bar chart switching from steps to distance, the runs popup opened and
 * closed by the page indicator, and the week and month charts on the second page. The expected
 * week average is worked out from RUN_STEPS and the dates day(k) gives, so it follows the calendar
 * the test runs on.
 */
package com.lanralio.freebee;

import com.github.mikephil.charting.data.Entry;
import com.lanralio.freebee.fragments.MainRunChartFragment;
import com.lanralio.freebee.fragments.MainRunFragment;
import com.lanralio.freebee.fragments.RunBarFragment;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.lanralio.freebee.DataViewsUser.RUN_STEPS;
import static com.lanralio.freebee.DataViewsUser.chooseType;
import static com.lanralio.freebee.DataViewsUser.day;
import static com.lanralio.freebee.DataViewsUser.drawFrames;
import static com.lanralio.freebee.DataViewsUser.entries;
import static com.lanralio.freebee.DataViewsUser.idle;
import static com.lanralio.freebee.DataViewsUser.shown;
import static com.lanralio.freebee.DataViewsUser.swipeTo;
import static com.lanralio.freebee.DataViewsUser.tap;
import static com.lanralio.freebee.DataViewsUser.text;
import static org.junit.Assert.assertEquals;

/** The run day view, best day, hourly chart, the runs popup and week/month charts. */
@RunWith(RobolectricTestRunner.class)
public class RunViewsJobTest {
    /**
     * Each test opens its screens through DataViewsUser, so they are closed after each one.
     */
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    @Test
    public void runDayBestRunsListAndCharts() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(true);
        chooseType(main, R.id.layout_main_activity_menu_run);
        assertEquals("Run", main.mToolbarTitle.getText().toString());
        MainRunFragment run = shown(main, MainRunFragment.class);

        assertEquals("1400 steps", text(run, R.id.text_performance_run));
        assertEquals("1.50 km", text(run, R.id.text_performance_distance));
        assertEquals("90 kcal", text(run, R.id.text_performance_calories));
        assertEquals("10m 0s", text(run, R.id.text_performance_activitytime));
        assertEquals("5600 steps", text(run, R.id.text_best_performance_run));
        assertEquals(new SimpleDateFormat("dd MMM,yyyy", Locale.US).format(day(2)),
                text(run, R.id.text_best_performance_run_date));
        // the run ends in the 06:00 hour
        assertEquals(1400f, entries(run, R.id.barChart).get(6).getVal(), 0);
        // Tapping the distance tile switches the bars to metres: 1.50 km becomes 1500.
        tap(run, R.id.layout_performance_distance);
        assertEquals(1500f, entries(run, R.id.barChart).get(6).getVal(), 0);

        // The page indicator toggles the runs popup; drawFrames lets it draw before its fields are
        // read.
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);
        RunBarFragment runs = shown(main, RunBarFragment.class);
        assertEquals("06:00 AM - 06:10 AM", text(runs, R.id.text_value_time_period));
        assertEquals("1400", text(runs, R.id.text_steps_num_field));
        assertEquals("10m", text(runs, R.id.text_duration_num_field));
        assertEquals("1.5", text(runs, R.id.text_distance_num_field));
        // 1.5 km in 10 minutes is 1.5 / (10/60) = 9.0 km/h.
        assertEquals("9.0", text(runs, R.id.text_avgspeed_num_field));
        // The second click closes the popup so the swipe below reaches the pager.
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);

        swipeTo(main, 1);
        MainRunChartFragment charts = shown(main, MainRunChartFragment.class);
        // Only the seeded days in the current year are counted, e.g. if two of the four fall in
        // the year before, weekSteps sums two entries and weekDays is 2.
        long weekSteps = 0;
        int weekDays = 0;
        for (int k = 0; k < 4; k++) {
            Calendar c = Calendar.getInstance();
            c.setTime(day(k));
            if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                weekSteps += RUN_STEPS[k];
                weekDays++;
            }
        }
        List<? extends Entry> week = entries(charts, R.id.run_chart);
        // The week chart has seven entries and the last carries the same 1400 steps the day view
        // shows.
        assertEquals(7, week.size());
        assertEquals(1400f, week.get(6).getVal(), 0);
        // The average uses long division, so a remainder is dropped: 5000 steps over 3 days gives
        // 1666.
        assertEquals((weekSteps / weekDays) + " steps", text(charts, R.id.text_steps_content));
        ((SegmentControl) charts.getView().findViewById(R.id.segment_control)).getChildAt(1).performClick();
        idle();
        // Clicking the second segment switches the same chart to the month.
        List<? extends Entry> month = entries(charts, R.id.run_chart);
        // One entry per day of the month; today's value sits at DATE - 1, e.g. index 14 on the
        // 15th.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE), month.size());
        assertEquals(1400f, month.get(Calendar.getInstance().get(Calendar.DATE) - 1).getVal(), 0);
    }
}
