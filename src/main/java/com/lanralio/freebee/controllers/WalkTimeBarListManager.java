/*
 * Base for the walk list pages that share one greenDAO lazy list of all WalkData rows, ordered
 * newest time first.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;

import de.greenrobot.dao.query.LazyList;

public abstract class WalkTimeBarListManager extends AbstractTimeBarListManager
{
	protected Handler mHandler = null;
	/**
	 * Static, so every page reads the same rows; only the first constructor creates it, and
	 * refreshData replaces it.
	 */
	protected static LazyList<WalkData> mDataStorage = null;

	public WalkTimeBarListManager(Context context)
	{
		super(context);
		// Main-looper handler that subclasses use to move event work onto the UI thread.
		mHandler = new Handler(context.getMainLooper());
		if (mDataStorage == null)
		{
			mDataStorage = Common.WalkDataDB.queryBuilder()
					.orderDesc(WalkDataDao.Properties.Time)
					.listLazy();
		}
	}

	public static void refreshData()
	{
		if (mDataStorage != null)
		{
			// Closing releases the old lazy list's cursor before the new query replaces it.
			mDataStorage.close();
		}
		mDataStorage = Common.WalkDataDB.queryBuilder()
				.orderDesc(WalkDataDao.Properties.Time)
				.listLazy();
	}

	abstract protected View inflateRootView(ViewGroup group);
}
