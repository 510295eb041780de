/*
 * Checks the walk screens against the seeded data: today's totals, the best day and its date, the
 * hourly chart and its calories view, the day before, the time-bar popup and its refresh from
 * another thread, and the week, month and year charts. The expected chart figures are rebuilt from
 * WALK_STEPS and day(k), keeping only days in the current year or month.
 */
package com.lanralio.freebee;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.github.mikephil.charting.data.Entry;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.fragments.IDataRefreshCompleteListener;
import com.lanralio.freebee.fragments.MainWalkChartFragment;
import com.lanralio.freebee.fragments.MainWalkFragment;
import com.lanralio.freebee.fragments.TimeBarWalkFragment;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.lanralio.freebee.DataViewsUser.WALK_STEPS;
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

/** The walk day view, best day, hourly chart, time-bar popup and week/month/year charts. */
@RunWith(RobolectricTestRunner.class)
public class WalkViewsJobTest {
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    /**
     * True when the date is in the current year and its value for the given field equals now's;
     * with YEAR the second check repeats the first, and with MONTH it means this calendar month.
     */
    private static boolean sameField(Date a, int field) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(a);
        Calendar c2 = Calendar.getInstance();
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(field) == c2.get(field);
    }

    @Test
    public void walkDayBestHoursPopupAndCharts() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(true);
        chooseType(main, R.id.layout_main_activity_menu_step);
        assertEquals("Walk", main.mToolbarTitle.getText().toString());
        MainWalkFragment walk = shown(main, MainWalkFragment.class);

        assertEquals("4000 steps", text(walk, R.id.text_performance_step));
        assertEquals("3.00 km", text(walk, R.id.text_performance_distance));
        assertEquals("200 kcal", text(walk, R.id.text_performance_calories));
        assertEquals("35m 0s", text(walk, R.id.text_performance_activitytime));
        assertEquals("9000 steps", text(walk, R.id.text_best_performance_step));
        // The best day, 9000 steps, is day(2), formatted with US month names.
        assertEquals(new SimpleDateFormat("dd MMM,yyyy", Locale.US).format(day(2)),
                text(walk, R.id.text_best_performance_step_date));
        // One entry per hour of today; hours 0 and 2 hold 1000 and 2000 steps.
        List<? extends Entry> hours = entries(walk, R.id.barChart);
        assertEquals(24, hours.size());
        assertEquals(1000f, hours.get(0).getVal(), 0);
        assertEquals(2000f, hours.get(2).getVal(), 0);
        // Tapping the calories panel switches the chart to calories, so hour 2 then shows 100.
        tap(walk, R.id.layout_performance_calories);
        assertEquals(100f, entries(walk, R.id.barChart).get(2).getVal(), 0);
        // The previous day shows 3000 steps.
        tap(walk, R.id.but_prev_date);
        assertEquals("3000 steps", text(walk, R.id.text_performance_step));

        // the bar under the pager pops the hourly time bar up, a second tap takes it away
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);
        TimeBarWalkFragment timeBar = shown(main, TimeBarWalkFragment.class);
        assertEquals("4000", text(timeBar, R.id.text_steps));
        // a refresh that ends on the insert thread swaps the new rows in on the main looper, where the list reads them
        ListAdapter rows = ((StickyListHeadersListView) timeBar.getView().findViewById(R.id.list_view_walk_time_bar)).getAdapter();
        int shown = rows.getCount();
        // A new row for the current account is written before the refresh, so the list has one
        // more item to pick up.
        Common.WalkDataDB.insert(new WalkData(new Date(), Common.CurrentAccount.getId(), 10L, 1L, 0.01f, 6L, false, false, null));
        // refreshComplete runs on this separate thread, and join makes sure it has returned before
        // the count is read.
        Thread insert = new Thread(((IDataRefreshCompleteListener) ((ViewPager) timeBar.getView()
                .findViewById(R.id.view_time_bar_walk_pager)).getAdapter())::refreshComplete);
        insert.start();
        insert.join();
        // The list stays unchanged until the main looper runs the posted swap.
        assertEquals(shown, rows.getCount());
        idle();
        assertEquals(shown + 1, rows.getCount());
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);
        // The second tap removes the time-bar fragment.
        assertEquals(false, timeBar.isAdded());

        swipeTo(main, 1);
        MainWalkChartFragment charts = shown(main, MainWalkChartFragment.class);
        long weekSteps = 0, monthSteps = 0;
        int weekDays = 0;
        // Walks the four seeded days: a day outside the current year is left out of the week
        // average, and a day outside the current month is left out of the month total. For
        // example, if today is the 2nd, day(2) and day(3) fall in last month and monthSteps is
        // WALK_STEPS[0] + WALK_STEPS[1].
        for (int k = 0; k < 4; k++) {
            if (sameField(day(k), Calendar.YEAR)) {
                weekSteps += WALK_STEPS[k];
                weekDays++;
            }
            if (sameField(day(k), Calendar.MONTH)) {
                monthSteps += WALK_STEPS[k];
            }
        }
        List<? extends Entry> week = entries(charts, R.id.steps_chart);
        assertEquals(7, week.size());
        assertEquals(4000f, week.get(6).getVal(), 0);
        // Integer division of the summed steps by the counted days, as the average label shows it.
        assertEquals((weekSteps / weekDays) + " steps", text(charts, R.id.text_steps_content));

        SegmentControl range = (SegmentControl) charts.getView().findViewById(R.id.segment_control);
        // The second segment switches to the month, with one entry per day of this month and today
        // at index date - 1.
        range.getChildAt(1).performClick();
        idle();
        List<? extends Entry> month = entries(charts, R.id.steps_chart);
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE), month.size());
        assertEquals(4000f, month.get(Calendar.getInstance().get(Calendar.DATE) - 1).getVal(), 0);
        // The third segment switches to the year, with one entry per month; the current month
        // holds that month's summed steps.
        range.getChildAt(2).performClick();
        idle();
        List<? extends Entry> year = entries(charts, R.id.steps_chart);
        assertEquals(12, year.size());
        assertEquals(monthSteps, year.get(Calendar.getInstance().get(Calendar.MONTH)).getVal(), 0);
    }
}
