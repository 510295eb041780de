/*
 * Exercises the main screen's frame through DataViewsUser helpers, opening a fresh main screen in
 * each test and closing the screens after it. The type drop-down must set the toolbar title and
 * the pager page. The toolbar button opens the drawer, and a drawer row replaces the content and
 * closes the drawer. A sub-screen swaps the navigation icon for a back arrow that returns to the
 * list. Logout clears the current account and the cloud user and restarts at the entry screen in a
 * new task. Titles are read straight from the activity's mToolbarTitle field.
 */
package com.lanralio.freebee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brivelor.cloud.storage.KiiUser;
import com.lanralio.freebee.fragments.ActivityFragment;
import com.lanralio.freebee.fragments.MainActivityZoomFragment;
import com.lanralio.freebee.fragments.MainSleepChartFragment;
import com.lanralio.freebee.fragments.MainSleepFragment;
import com.lanralio.freebee.fragments.WalkGoalFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lanralio.freebee.DataViewsUser.chooseType;
import static com.lanralio.freebee.DataViewsUser.drawFrames;
import static com.lanralio.freebee.DataViewsUser.drawerRow;
import static com.lanralio.freebee.DataViewsUser.idle;
import static com.lanralio.freebee.DataViewsUser.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's toolbar, drawer, type drop-down, pagers, back and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobTest {
    @After
    public void close() {
        DataViewsUser.closeScreens();
    }

    /**
     * Reads the title text straight from the activity's toolbar title field, not from the
     * toolbar's own title.
     */
    private static String title(MainActivity main) {
        return main.mToolbarTitle.getText().toString();
    }

    @Test
    public void dropDownSwitchesTypeAndPagerPages() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(false);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_main);
        assertEquals("Main Board", title(main));

        // Activity Zoom lives on page 1 of the pager, while Sleep's first page 0 is the summary.
        chooseType(main, R.id.layout_main_activity_menu_activity_zoom);
        assertEquals("Activity Zoom", title(main));
        assertEquals(1, pager.getCurrentItem());
        shown(main, MainActivityZoomFragment.class);

        chooseType(main, R.id.layout_main_activity_menu_sleep);
        assertEquals("Sleep", title(main));
        assertEquals(0, pager.getCurrentItem());
        shown(main, MainSleepFragment.class);
        // Paging to Sleep's chart changes the shown fragment but keeps the Sleep title, so the
        // title follows the type and not the page.
        pager.setCurrentItem(1);
        idle();
        shown(main, MainSleepChartFragment.class);
        assertEquals("Sleep", title(main));
    }

    @Test
    public void drawerRowOpensScreenAndBackReturnsToIt() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(false);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_main);
        View drawerPanel = main.findViewById(R.id.layout_main_drawer);
        // The drawer toggle is found as an ImageButton child of the toolbar rather than by id, and
        // every such child is clicked.
        for (int i = 0; i < main.mToolbarMain.getChildCount(); i++) {
            if (main.mToolbarMain.getChildAt(i) instanceof ImageButton) {
                main.mToolbarMain.getChildAt(i).performClick();
            }
        }
        drawFrames(main);
        assertTrue(drawer.isDrawerOpen(drawerPanel));

        // Row 2 is the activity goal list; choosing it must close the drawer and show the fragment
        // holder.
        drawerRow(main, 2);
        drawFrames(main);
        assertFalse(drawer.isDrawerOpen(drawerPanel));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_main_fragment_holder).getVisibility());
        ActivityFragment goals = shown(main, ActivityFragment.class);
        assertEquals("Activity Goal", title(main));

        ListView goalRows = (ListView) goals.getView().findViewById(R.id.listView);
        // Row 0 of the goal list opens the walk goal screen.
        goalRows.performItemClick(goalRows.getAdapter().getView(0, null, goalRows), 0, 0);
        idle();
        shown(main, WalkGoalFragment.class);
        assertNull(main.mToolbarMain.getNavigationIcon());
        // in its place the back arrow shows
        ImageButton back = (ImageButton) main.findViewById(R.id.buttonBackBig);
        assertEquals(R.drawable.switch_lt_black, shadowOf(back.getDrawable()).getCreatedFromResId());

        // Back leads to the goal list and the Activity Goal title again.
        back.performClick();
        idle();
        shown(main, ActivityFragment.class);
        assertEquals("Activity Goal", title(main));
    }

    @Test
    public void logoutReturnsToEntryWithAccountCleared() throws Exception {
        MainActivity main = DataViewsUser.openMainScreen(false);
        assertTrue(main.getSharedPreferences(main.getString(R.string.app_name), Context.MODE_PRIVATE).contains("currentAccountId"));

        // Row 9 is logout, which first asks for confirmation in a dialog.
        drawerRow(main, 9);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the entry screen replace the whole task, so back cannot
        // return to the logged-out main screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both the saved current account id and the signed-in cloud user must be gone after
        // logout.
        assertFalse(main.getSharedPreferences(main.getString(R.string.app_name), Context.MODE_PRIVATE).contains("currentAccountId"));
        assertNull(KiiUser.getCurrentUser());
    }
}
