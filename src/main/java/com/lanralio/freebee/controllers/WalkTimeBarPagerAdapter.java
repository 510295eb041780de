/*
 * Drives a four-page ViewPager in which each page is a list manager keyed by position 0 to 3:
 * steps, burned, distance and walking time. Each page is the view its manager returns from
 * getRootView; when a page is destroyed, its view is detached and its manager is unregistered from
 * EventBus. When a data refresh completes, the shared walk list is queried again on the main
 * looper, and a -4 message is posted on the default EventBus so the managers redraw. Selecting a
 * page notifies that page's manager and then redraws the adapter.
 */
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
import java.util.Map;

public class WalkTimeBarPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, IDataRefreshCompleteListener
{
	/**
	 * Keys are pager positions, and getCount returns the map size, so adding a manager adds a
	 * page.
	 */
	private final Map<Integer, AbstractTimeBarListManager> mListManagersMap = new HashMap<>();


	private static final String TAG = WalkTimeBarPagerAdapter.class.getName();

	Context mContext;

	public WalkTimeBarPagerAdapter(Context context, IPagerViewInteraction<Integer, String> callback)
	{
		mContext = context;

		AbstractTimeBarListManager manager = new WalkTimeBarStepsManager(context);
		mListManagersMap.put(0, manager);
		manager = new WalkTimeBarBurnedManager(context);
		mListManagersMap.put(1, manager);
		manager = new WalkTimeBarDistanceManager(context);
		mListManagersMap.put(2, manager);
		manager = new WalkTimeBarWalkingTimeManager(context);
		mListManagersMap.put(3, manager);

		// Every manager gets the same callback; the steps manager sets tab texts 0 to 3 through
		// it.
		for (Integer i : mListManagersMap.keySet())
		{
			mListManagersMap.get(i)
					.setTabTextCallback(callback);
		}
	}

	//IDataRefreshCompleteListener
	@Override
	public void refreshComplete()
	{
		// The shared list is queried again on the main looper, where the rows read it, ahead of the
		// work the managers post there on -4, so they read the new data.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				WalkTimeBarListManager.refreshData();
			}
		});
		Message msg = Message.obtain();
		// refresh-complete event for the list managers
		msg.what = -4;
		// Reaches only the managers registered with the default bus at posting time.
		EventBus.getDefault()
				.post(msg);
	}

	@Override
	public int getCount()
	{
		return mListManagersMap.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View page = mListManagersMap.get(position)
				.getRootView(container);
		container.addView(page);

		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		AbstractTimeBarListManager manager = mListManagersMap.get(position);

		if (manager != null)
		{
			if (manager.getRootView(container) != null)
			{
				container.removeView(manager.getRootView(container));
				manager.removeRootView();
			}
			// After this, a page that is off screen stops receiving -2 and -4 messages.
			if (EventBus.getDefault()
					.isRegistered(manager))
			{
				Log.d(TAG, "ListManager " + position + " event unregister");
				EventBus.getDefault()
						.unregister(manager);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		IPagerViewSelectedListener listener = null;
		// Every case reads the map at the same key, so any position outside 0 to 3 leaves listener
		// null and only the redraw runs.
		switch (position)
		{
			case 0:
				listener = mListManagersMap.get(position);
				break;
			case 1:
				listener = mListManagersMap.get(position);
				break;
			case 2:
				listener = mListManagersMap.get(position);
				break;
			case 3:
				listener = mListManagersMap.get(position);
				break;
			default:
				break;
		}
		if (listener != null)
		{
			listener.onPageSelected();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

}
