/*
 * Serves a two-page pager: page 0 is built by a SwimTimeBarStyleManager and page 1 by a
 * SwimTimeBarRecordsManager, both kept in a map keyed by page index. The pager asks the map for
 * the page count, creates page views through each manager's getRootView, and on destroy detaches
 * the view and unregisters the manager from the default EventBus. As the page-change listener, it
 * forwards selection to the matching manager and then calls notifyDataSetChanged. changeMode and
 * shareRecord pass straight through to the style and records managers.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lanralio.freebee.fragments.IDataRefreshCompleteListener;
import com.lanralio.freebee.views.IPagerViewInteraction;
import com.lanralio.freebee.views.IPagerViewSelectedListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SwimTimeBarPagerAdapter extends PagerAdapter  implements ViewPager.OnPageChangeListener, IDataRefreshCompleteListener{

    private static final String TAG = SwimTimeBarPagerAdapter.class.getName();

    /**
     * Keys must be exactly 0 to size-1, because getCount returns the map size and instantiateItem
     * looks up by raw position, so a gap would return null.
     */
    private final Map<Integer, AbstractTimeBarListManager> mListManagersMap = new HashMap<>();

    private SwimTimeBarStyleManager swimTimeBarStyleManager;
    private SwimTimeBarRecordsManager swimTimeBarRecordsManager;

    public SwimTimeBarPagerAdapter(Context ctx, IPagerViewInteraction<Integer, String> callback) {

        swimTimeBarStyleManager = new SwimTimeBarStyleManager(ctx);
        mListManagersMap.put(0, swimTimeBarStyleManager);

        swimTimeBarRecordsManager = new SwimTimeBarRecordsManager(ctx);
        mListManagersMap.put(1, swimTimeBarRecordsManager);


        // Gives each manager the same tab-text callback that was passed to the constructor.
        for (Integer pageIndex : mListManagersMap.keySet()) {
            mListManagersMap.get(pageIndex).setTabTextCallback(callback);
        }
    }

    /**
     * Only the style page reacts to mode; a value of 4 or more switches it to its medley layout.
     */
    public void changeMode(int m) {
        swimTimeBarStyleManager.changeMode(m);
    }
    public void shareRecord(){ swimTimeBarRecordsManager.shareRecord();}

    @Override
    public void refreshComplete() {

    }

    @Override
    public int getCount() {
        return mListManagersMap.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is returned as the page key, which is why isViewFromObject can compare
        // by identity.
        View pageView = mListManagersMap.get(position).getRootView(container);
        container.addView(pageView);
        return pageView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        AbstractTimeBarListManager listManager = mListManagersMap.get(position);
        if(listManager != null) {
            // Removal happens only when the manager reports a root view, and removeRootView runs
            // after the view has left the container.
            if(listManager.getRootView(container) != null) {
                container.removeView(listManager.getRootView(container));
                listManager.removeRootView();
            }
            // The isRegistered check means unregister is called only for managers currently
            // registered with the default bus.
            if(EventBus.getDefault().isRegistered(listManager)) {
                Log.d(TAG, "ListManager " + position + " event unregister");
                EventBus.getDefault().unregister(listManager);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        IPagerViewSelectedListener selectedListener = null;

        // Only positions 0 and 1 map to a manager; any other position leaves the listener null, so
        // no callback fires.
        switch(position) {
            case 0:
            case 1:
                selectedListener = mListManagersMap.get(position);
                break;
            default:
                break;
        }

        if(selectedListener != null) {
            selectedListener.onPageSelected();
        }

        // Runs on every selection, even when no manager was notified, so the pager re-checks its
        // items each time.
        notifyDataSetChanged();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
