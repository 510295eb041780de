/*
 * Checks the swim screens against the seeded data: today's totals and bar chart, the stroke popup
 * filtering to freestyle, the lap list handed to LapInfoActivity and how it renders, the time-bar
 * popup and the week chart. Every step acts on the same MainActivity and its fragments, so the
 * order of the steps matters.
 */
package com.lanralio.freebee;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.lanralio.freebee.fragments.MainSwimChartFragment;
import com.lanralio.freebee.fragments.MainSwimFragment;
import com.lanralio.freebee.fragments.TimeBarSwimFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static com.lanralio.freebee.DataViewsUser.chooseType;
import static com.lanralio.freebee.DataViewsUser.drawFrames;
import static com.lanralio.freebee.DataViewsUser.entries;
import static com.lanralio.freebee.DataViewsUser.idle;
import static com.lanralio.freebee.DataViewsUser.shown;
import static com.lanralio.freebee.DataViewsUser.swipeTo;
import static com.lanralio.freebee.DataViewsUser.tap;
import static com.lanralio.freebee.DataViewsUser.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The swim day view, stroke menu, lap info screen, time-bar popup and week chart. */
@RunWith(RobolectricTestRunner.class)
public class SwimViewsJobTest {
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    @Test
    public void swimDayStrokeLapsAndCharts() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(true);
        chooseType(main, R.id.layout_main_activity_menu_swim);
        assertEquals("Swim", main.mToolbarTitle.getText().toString());
        MainSwimFragment swim = shown(main, MainSwimFragment.class);

        // today: 4 laps of 25 m, 45 + 40 + 50 + 45 s
        assertEquals("4", text(swim, R.id.text_performance_lapcount_content));
        assertEquals("80 strokes", text(swim, R.id.text_performance_stroke_content));
        assertEquals("100m", text(swim, R.id.text_performance_distance_content));
        // 45 + 40 + 50 + 45 = 180 s is the 3m 0s swim time, 180 / 4 = 45 s is the average lap, and
        // 4 × 25 m is the 100m distance.
        assertEquals("0m 45s", text(swim, R.id.text_performance_averagelaptime_content));
        assertEquals("3m 0s", text(swim, R.id.text_performance_swimtime_content));
        // The best day's lap count, which matches the 8 in the week chart below.
        assertEquals("8", text(swim, R.id.text_best_performance_lapcount));
        assertEquals(4f, entries(swim, R.id.barChart).get(7).getVal(), 0);

        tap(swim, R.id.rl_performance_menu);
        // The stroke menu opens as a popup window, read as the application shadow's latest one.
        PopupWindow strokes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        strokes.getContentView().findViewById(R.id.layout_swim_menu_freestyle).performClick();
        // Lets the filter's posted update run before the period and totals are read.
        idle();
        assertEquals("07:00-07:04", text(swim, R.id.text_periodtime));
        assertEquals("4", text(swim, R.id.text_lapcount));
        assertEquals("3m 0s", text(swim, R.id.text_swimtime));

        tap(swim, R.id.btn_lap_info);
        Intent lapInfo = shadowOf(main).getNextStartedActivity();
        assertEquals(LapInfoActivity.class.getName(), lapInfo.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<HashMap<String, String>> laps = (List<HashMap<String, String>>) lapInfo.getSerializableExtra("lapList");
        assertEquals(5, laps.size());
        assertEquals("25", laps.get(0).get("tvPoolLength"));
        assertEquals("07:00", laps.get(1).get("tvTime"));
        assertEquals("1", laps.get(2).get("best"));
        // The screen is built from the captured intent, so it reads the same lapList extra.
        LapInfoActivity lapScreen = Robolectric.buildActivity(LapInfoActivity.class, lapInfo).setup().get();
        ListView rows = (ListView) lapScreen.findViewById(R.id.list_view);
        // getView with a null convert view inflates a fresh row, read without laying out the list.
        View header = rows.getAdapter().getView(0, null, rows);
        assertEquals("Pool length: 25m", ((TextView) header.findViewById(R.id.text_poollength)).getText().toString());
        View fastest = rows.getAdapter().getView(2, null, rows);
        TextView fastestTime = (TextView) fastest.findViewById(R.id.text_lapinfo_laptime);
        assertEquals("0m 40s", fastestTime.getText().toString());
        // The fastest lap's time is drawn in yellow.
        assertEquals(Color.YELLOW, fastestTime.getCurrentTextColor());

        // Opens the time-bar popup and closes it again; only that its fragment shows is checked.
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);
        shown(main, TimeBarSwimFragment.class);
        main.findViewById(R.id.layout_page_indicator).performClick();
        drawFrames(main);

        // laps of the last seven days, today last; the average counts days with a swim
        swipeTo(main, 1);
        MainSwimChartFragment charts = shown(main, MainSwimChartFragment.class);
        List<? extends Entry> week = entries(charts, R.id.lapcount_chart);
        assertEquals(7, week.size());
        // Index 6 is today; indexes 3 and 4 are three and two days earlier.
        assertEquals(2f, week.get(3).getVal(), 0);
        assertEquals(8f, week.get(4).getVal(), 0);
        assertEquals(4f, week.get(6).getVal(), 0);
        assertEquals("5", text(charts, R.id.text_lapcount_content));
    }
}
