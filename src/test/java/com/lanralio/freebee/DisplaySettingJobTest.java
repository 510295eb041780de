package com.lanralio.freebee;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralio.freebee.fragments.DisplaySettingFragment;
import com.lanralio.freebee.views.linearListLayout.MyLinearLayoutForListView;
import com.lanralio.freebee.watch.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The display setting screen shows what the watch displays and sets what the user picks. */
@RunWith(RobolectricTestRunner.class)
// a screen tall enough to show the three categories without scrolling
@Config(shadows = {Watch.Gatt.class, Watch.Scanner.class, Watch.Host.class}, qualifiers = "h1200dp")
public class DisplaySettingJobTest {
    private final WatchSettingsUser user = new WatchSettingsUser();

    @After
    public void close() {
        user.close();
    }

    /** The icon at this place of this category's row, as shown. */
    private View icon(int category, int index) {
        ListView list = (ListView) user.main.findViewById(R.id.layout_list_display);
        MyLinearLayoutForListView icons = (MyLinearLayoutForListView) list.getChildAt(category).findViewById(R.id.list_type);
        return icons.getChildAt(index);
    }

    /** The name of the image the icon shows ("..._s" when highlighted). */
    private String image(int category, int index) {
        ImageButton button = (ImageButton) icon(category, index).findViewById(R.id.btn_icon);
        return user.main.getResources().getResourceEntryName(shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTheWatchDisplayAndSetsTheOneEdited() throws Exception {
        // bit 0 time (always shown), walk: steps; run: run time, calories; swim: laps, distance
        user.watch.display[0] = 0b00011;
        user.watch.display[1] = 0b100011;
        user.watch.display[2] = 0b000111;
        user.openMain();
        user.drawer(4);
        user.fragment(DisplaySettingFragment.class);

        // the screen reads the three settings from the watch (no notice) and shows them
        Watch.runUntil(() -> "display_icon_distance".equals(image(0, 2)) && "display_icon_steps_s".equals(image(0, 1)), 30000);
        assertEquals("Walk", ((TextView) ((ListView) user.main.findViewById(R.id.layout_list_display)).getChildAt(0)
                .findViewById(R.id.text_category)).getText().toString());
        assertEquals("display_icon_calories_s", image(1, 5));
        assertEquals("display_icon_pace", image(1, 3));
        assertEquals("display_icon_distance_s", image(2, 2));
        assertEquals("display_icon_strokes", image(2, 4));

        // walk distance on, run calories off
        icon(0, 2).findViewById(R.id.btn_icon).performClick();
        icon(1, 5).findViewById(R.id.btn_icon).performClick();
        assertEquals("display_icon_distance_s", image(0, 2));
        user.click(R.id.but_set_reminder);
        user.notice(R.string.update_complete);
        assertArrayEquals(new int[]{0b00111, 0b000011, 0b000111}, user.watch.display);
    }
}
