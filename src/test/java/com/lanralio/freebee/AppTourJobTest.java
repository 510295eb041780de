/*
 * Opens the app tour from the drawer and checks that its pager shows one page per drawer row with
 * matching titles. It then pages to the end and checks that the tour's back button opens the
 * drawer. Page texts are read from the pager's attached children, which hold only the pages near
 * the current one. That is why the same check finds a page at the start and misses it at the end.
 */
package com.lanralio.freebee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanralio.freebee.fragments.AppTourFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app tour from the drawer, page by page. */
@RunWith(RobolectricTestRunner.class)
public class AppTourJobTest {
    private EventsSettingsTourUser user;

    @After
    public void tearDown() {
        // The user is made inside the test, so it is still null if the test fails before that.
        if (user != null) user.close();
    }

    /** The texts of the pages the pager holds now. */
    private static List<String> pages(ViewPager pager) {
        // Only the pages the pager has attached as children are read, not every page of the
        // adapter.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            texts.add(((TextView) pager.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void tourPagesThroughTheMainScreensAndItsButtonOpensTheDrawer() throws Exception {
        user = new EventsSettingsTourUser();
        MainActivity main = user.openMain();
        user.drawer(8);

        // While the tour shows, the main toolbar is gone.
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_main).getVisibility());
        View tour = user.fragment(AppTourFragment.class).getView();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.pager_tour);
        assertEquals(8, pager.getAdapter().getCount());
        assertTrue(pages(pager).contains("Main Board"));
        assertTrue(pages(pager).contains("Swim Leaderboard"));
        // one page a drawer row, in the drawer's order
        ListView rows = (ListView) main.findViewById(R.id.list_drawer_menu);
        for (int page = 0; page < 8; page++) {
            TextView row = (TextView) rows.getAdapter().getView(page, null, rows).findViewById(R.id.text_drawer_item_text);
            // instantiateItem into a throwaway FrameLayout yields each page's view whether or not
            // the pager holds it now.
            TextView shown = (TextView) pager.getAdapter().instantiateItem(new FrameLayout(main), page);
            assertEquals(row.getText(), shown.getText());
        }

        // Steps one page at a time and idles 500 ms after each, so the scroll settles and the
        // pager drops the far pages.
        for (int page = 1; page <= 7; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(7, pager.getCurrentItem());
        assertTrue(pages(pager).contains("Account"));
        // After reaching page 7, the first page is no longer attached.
        assertFalse(pages(pager).contains("Main Board"));

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_main);
        View menu = main.findViewById(R.id.layout_main_drawer);
        assertFalse(drawer.isDrawerOpen(menu));
        tour.findViewById(R.id.buttonBackBig).performClick();
        // the drawer slides in over the frames the screen draws
        Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Each pass advances the clock 16 ms and draws the whole window; the loop stops once the
        // drawer reports open, or after 60 frames, about 960 ms.
        for (int frame = 0; frame < 60 && !drawer.isDrawerOpen(menu); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(screen);
        }
        assertTrue(drawer.isDrawerOpen(menu));
    }
}
