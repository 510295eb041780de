/*
 * A Robolectric test that opens the main screen through DataViewsUser, swipes to page index 1 and
 * checks the zoom fragment's title, four summary texts and its steps, run, swim time and sleep
 * charts. The @After hook closes the opened screens after each test.
 */
package com.lanralio.freebee;


import com.github.mikephil.charting.data.Entry;
import com.lanralio.freebee.fragments.MainActivityZoomFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.lanralio.freebee.DataViewsUser.entries;
import static com.lanralio.freebee.DataViewsUser.shown;
import static com.lanralio.freebee.DataViewsUser.swipeTo;
import static com.lanralio.freebee.DataViewsUser.text;
import static org.junit.Assert.assertEquals;

/** The 24-hour zoom, the main board's second page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityZoomJobTest {
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    @Test
    public void swipeToZoomShowsTheDayHourByHour() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(true);
        swipeTo(main, 1);
        // The toolbar title confirms the swipe reached the zoom page.
        assertEquals("Activity Zoom", main.mToolbarTitle.getText().toString());
        MainActivityZoomFragment zoom = shown(main, MainActivityZoomFragment.class);

        // These four views hold durations, in minutes-and-seconds or hours-and-minutes form.
        assertEquals("35m 0s", text(zoom, R.id.text_steps_content));
        assertEquals("10m 0s", text(zoom, R.id.text_distance_content));
        assertEquals("3m 0s", text(zoom, R.id.text_swimtime_content));
        assertEquals("7h 0m", text(zoom, R.id.text_calories_content));

        // running totals 1000, 2000, 4000 at 01:00, 02:00, 03:00 give the steps of hours 0, 1, 2
        List<? extends Entry> steps = entries(zoom, R.id.steps_chart);
        // One entry per hour of the day.
        assertEquals(24, steps.size());
        assertEquals(1000f, steps.get(0).getVal(), 0);
        // Hour 1 is 2000 minus 1000 and hour 2 is 4000 minus 2000.
        assertEquals(1000f, steps.get(1).getVal(), 0);
        assertEquals(2000f, steps.get(2).getVal(), 0);
        // No total follows 03:00, so hour 3 gets 0.
        assertEquals(0f, steps.get(3).getVal(), 0);
        // the run ends in the 06:00 hour, the swim laps start in the 07:00 hour
        assertEquals(1400f, entries(zoom, R.id.run_chart).get(6).getVal(), 0);
        assertEquals(180f, entries(zoom, R.id.swimtime_chart).get(7).getVal(), 0);

        // sleep 23:00-06:00 in 5-minute bars over 8 hours; awake in the first two slots of 02:00
        assertEquals("23:00-6:00", text(zoom, R.id.text_sleep_chart_title));
        List<? extends Entry> sleep = entries(zoom, R.id.sleep_chart);
        // Eight hours of 5-minute slots: 8 * 12 = 96.
        assertEquals(96, sleep.size());
        assertEquals(2f, sleep.get(0).getVal(), 0);
        // Slot 36 is 36 * 5 = 180 minutes after 23:00, that is 02:00, so slots 36 and 37 carry the
        // awake value 4, differing from the 2 at slots 0 and 38.
        assertEquals(4f, sleep.get(36).getVal(), 0);
        assertEquals(4f, sleep.get(37).getVal(), 0);
        assertEquals(2f, sleep.get(38).getVal(), 0);
    }
}
