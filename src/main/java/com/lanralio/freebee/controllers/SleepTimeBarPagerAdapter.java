package com.lanralio.freebee.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import java.util.Iterator;
import java.util.Map;

/**
 * Pager over the three sleep list pages. The map keys are the page positions, so the keys must
 * stay 0..n-1 with no gaps.
 */
public class SleepTimeBarPagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener, IDataRefreshCompleteListener
{
    private static final String TAG = SleepTimeBarPagerAdapter.class.getName();

    // The collection managing different TimeBarListManager
    private final Map<Integer,AbstractTimeBarListManager> mListManagersMap = new HashMap<>();

    public SleepTimeBarPagerAdapter(Context ctx, IPagerViewInteraction<Integer, String> callback)
    {
        // Deep sleep, awakened and awakened time views
        mListManagersMap.put(0, new SleepTimeBarDeepSleepManager(ctx));
        mListManagersMap.put(1, new SleepTimeBarAwakenedManager(ctx));
        mListManagersMap.put(2, new SleepTimeBarAwakenedTimeManager(ctx));

        // Set the callback by iterating the list manager map
        Iterator<Integer> itMap = mListManagersMap.keySet().iterator();

        while(itMap.hasNext())
        {
            Integer pageIndex = itMap.next();
            // Every page gets the same callback, so all of them write to one set of tab texts.
            mListManagersMap.get(pageIndex).setTabTextCallback(callback);
        }
    }

    @Override
    public void refreshComplete()
    {
        // Refresh all item list data on the main looper, where the rows read it, ahead of the
        // work the managers post there on -12
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SleepTimeBarListManager.refreshData();
            }
        });

        // Notify all list managers data set have changed
        Message msg = Message.obtain();
        msg.what = -12;
        EventBus.getDefault().post(msg);
    }
    
    @Override
    public int getCount()
    {   // One page per list manager
        return mListManagersMap.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {   // Inflate the view for the viewpager body
        // Assumes every position up to getCount has a manager in the map; a missing key would
        // throw a NullPointerException here.
        View pageView = mListManagersMap.get(position).getRootView(container);
        container.addView(pageView);

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {   // Remove the view for the viewpager body
        AbstractTimeBarListManager listManager = mListManagersMap.get(position);

        if(listManager != null)
        {
            if(listManager.getRootView(container) != null)
            {
                container.removeView(listManager.getRootView(container));
                listManager.removeRootView();
            }

            // Unregister out of dated list objects
            if(EventBus.getDefault().isRegistered(listManager))
            {
                Log.d (TAG, "ListManager " + position + " event unregister");
                EventBus.getDefault().unregister (listManager);
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {   // Compare two objects to test if they are equivalent
        // instantiateItem returns the page view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public void onPageSelected(int position)
    {
        IPagerViewSelectedListener selectedListener = null;

        // Get a page selected listener by the position
        switch (position)
        {
            case 0:
            case 1:
            case 2:
                selectedListener = mListManagersMap.get(position);
                break;

            default:

                break;
        }

        // Raise the callback
        if(selectedListener != null)    {
            selectedListener.onPageSelected();
        }

        // Asks the ViewPager to check its pages again every time the page changes.
        notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
