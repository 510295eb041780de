/*
 * Opens the main screen on the standard four days of records and checks today's dashboard texts,
 * progress rings and overall rating. It then steps back one day and follows each evaluate row to
 * the page of its type, checking the toolbar title. The drawer's first row brings the dashboard
 * back between taps.
 */
package com.lanralio.freebee;

import com.lanralio.freebee.fragments.MainActivityFragment;
import com.lanralio.freebee.fragments.MainRunFragment;
import com.lanralio.freebee.fragments.MainSleepFragment;
import com.lanralio.freebee.fragments.MainSwimFragment;
import com.lanralio.freebee.fragments.MainWalkFragment;
import com.lanralio.freebee.views.RoundProgressView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanralio.freebee.DataViewsUser.drawerRow;
import static com.lanralio.freebee.DataViewsUser.shown;
import static com.lanralio.freebee.DataViewsUser.tap;
import static com.lanralio.freebee.DataViewsUser.text;
import static org.junit.Assert.assertEquals;

/** The day dashboard the main screen opens on. */
@RunWith(RobolectricTestRunner.class)
public class DayDashboardJobTest {
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    /**
     * The ring's progress as an integer percent.
     */
    private static int progress(MainActivityFragment board, int id) {
        return ((RoundProgressView) board.getView().findViewById(id)).getProgress();
    }

    @Test
    public void dayTotalsAgainstGoalsAndTapsOpenTheirPagers() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(true);
        MainActivityFragment board = shown(main, MainActivityFragment.class);

        // today: walk 2100 s, run 600 s, swim laps 180 s, sleep 7 h; goals 60/40/40/480 min
        assertEquals("35m 0s", text(board, R.id.text_steps_content));
        assertEquals("10m 0s", text(board, R.id.text_distance_content));
        // 180 s is today's four laps of 45, 40, 50 and 45 s.
        assertEquals("3m 0s", text(board, R.id.text_swim_content));
        assertEquals("7h 0m", text(board, R.id.text_calories_content));
        // Ring values drop fractions: 35 - 10 of 60 walk minutes is 41.7, 10 of 40 run minutes is
        // 25, 3 of 40 swim minutes is 7.5, and 420 of 480 sleep minutes is 87.5.
        assertEquals(41, progress(board, R.id.roundProgressView_steps));
        assertEquals(25, progress(board, R.id.roundProgressView_run));
        assertEquals(7, progress(board, R.id.roundProgressView_swim));
        assertEquals(87, progress(board, R.id.roundProgressView_sleep));
        assertEquals("73", text(board, R.id.text_value_percent));
        assertEquals("Good", text(board, R.id.text_evaluate_remark));

        // the day shown goes with the tap: yesterday's run
        tap(board, R.id.but_prev_date);
        assertEquals("30m 0s", text(board, R.id.text_steps_content));
        tap(board, R.id.layout_evaluate_run);
        assertEquals("Run", main.mToolbarTitle.getText().toString());
        // The run page opens on yesterday, the day the dashboard showed, with its 2800 steps.
        assertEquals("2800 steps", text(shown(main, MainRunFragment.class), R.id.text_performance_run));

        int[] rows = {R.id.layout_evaluate_steps, R.id.layout_evaluate_swim, R.id.layout_evaluate_sleep};
        String[] titles = {"Walk", "Swim", "Sleep"};
        Class<?>[] pages = {MainWalkFragment.class, MainSwimFragment.class, MainSleepFragment.class};
        for (int i = 0; i < rows.length; i++) {
            // Tapping an evaluate row replaces the dashboard, so each pass first picks the
            // drawer's first row to get it back.
            drawerRow(main, 0);
            tap(shown(main, MainActivityFragment.class), rows[i]);
            assertEquals(titles[i], main.mToolbarTitle.getText().toString());
            // asSubclass satisfies shown's type bound, and shown throws if that page is not on
            // screen.
            shown(main, pages[i].asSubclass(android.app.Fragment.class));
        }
    }
}
