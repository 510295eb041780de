/*
 * Supplies a ViewPager with tour pages built on demand. For each position, instantiateItem makes a
 * centered TextView from the matching PAGES row, adds it to the container and returns the view
 * itself as the page key. Because the key is the view, destroyItem can remove it by casting, and
 * isViewFromObject matches by identity. getCount ties the number of pages to the length of the
 * table.
 */
package com.lanralio.freebee;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Pages of the app tour: one page per main screen of the drawer, in the drawer's order, its icon
 * above its name. The pages are built in code.
 */
public class AppTourFragmentPagerAdapter extends PagerAdapter {
    /**
     * Each row is {drawable resource, string resource}, and the row index is the page position, so
     * adding or reordering rows changes the tour directly.
     */
    private static final int[][] PAGES = {
            {R.drawable.leftbar_mainboard, R.string.main_board},
            {R.drawable.leftbar_swimleadershipboard, R.string.listmenu_swim},
            {R.drawable.leftbar_activitygoal, R.string.listmenu_activity_goal},
            {R.drawable.leftbar_setpoollength, R.string.listmenu_set_pool_length},
            {R.drawable.leftbar_displaysetting, R.string.listmenu_display_setting},
            {R.drawable.menubar_icon3, R.string.event},
            {R.drawable.leftbar_alarm, R.string.listmenu_alarm},
            {R.drawable.leftbar_account, R.string.listmenu_account},
    };

    private final Context mContext;

    public AppTourFragmentPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(mContext);
        page.setGravity(Gravity.CENTER);
        // The drawable goes in the top slot, the second argument; zero for the other sides means
        // no drawable there.
        page.setCompoundDrawablesWithIntrinsicBounds(0, PAGES[position][0], 0, 0);
        page.setText(PAGES[position][1]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
