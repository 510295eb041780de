/*
 * Holds what the sleep list pages share: interval and awakened-hour queries, a main-thread
 * handler, date formatters and creation of the hourly child rows. Both queries are static lazy
 * lists sorted newest first; each constructor and refreshData close the current lists and query
 * again, so every page reads the latest result. inflateRootView loads the page layout and looks up
 * the swipe layout and sticky list, which subclasses use once it returns.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.views.CircleAnimatorView;
import com.lanralio.freebee.views.ListValueBarView;

import de.greenrobot.dao.query.LazyList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormat;
import org.joda.time.format.PeriodFormatter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Because both queries sort by descending time, position 0 of either list is the newest record.
 */
public abstract class SleepTimeBarListManager extends AbstractTimeBarListManager
{
    // Data storage for awakened data
    protected static LazyList<SleepData> mAwakenedDataStorage = null;
    // Data storage for interval data
    protected static LazyList<SleepIntervalData> mIntervalDataStorage = null;
    // UI: Swipe refresh layout
    protected SwipeRefreshLayout mRefreshLayout;
    // UI: Sticky list header view
    protected StickyListHeadersListView mListView;
    // UI: List adapter pointing to a child class object
    protected ListAdapter mListAdapter;
    // Pools: Hourly list view pool
    private final Queue<View> mHourlyDataListItemPool  = new ArrayDeque<View>();
    protected final Calendar mCalendar1 = Calendar.getInstance();
    protected final Calendar mCalendar2 = Calendar.getInstance();
    // Threading: Handler
    protected Handler mHandler;

    /**
     * Short, locale-aware date used for the list headers.
     */
    protected DateFormat mDateFormatter;
    /**
     * Prints the hour 00 to 11 with minutes and a marker, for an interval's start and end.
     */
    protected DateTimeFormatter mDateMinuteFormatter;
    /**
     * Prints only the hour 0 to 11 and a marker, without padding, for the hourly rows.
     */
    protected DateTimeFormatter mDateHourFormatter;
    protected PeriodFormatter mPeriodFormatter;

    // Inflated UI components and views
    protected class ItemViewHolder
    {
        /**
         * Filled once when a row is built and stored as that row's tag.
         */
        public ViewGroup LayoutHourlyList;
        public CircleAnimatorView CircleSleepTime;
        public CircleAnimatorView CircleDeepSleep;
        public ImageView ImgFace;
        public TextView TextPeriod;
        public TextView TextSleepTimeRatio;
        public TextView TextDeepSleepTimeRatio;
        public TextView TextSummary;
    }

    public SleepTimeBarListManager(Context ctx)
    {
        super(ctx);

        // Bound to the main looper so work posted from any thread runs on the UI thread.
        mHandler = new Handler(ctx.getMainLooper());

        // Reset and recreate a query of AwakenedData
        if(mAwakenedDataStorage != null)    {
            // The lists are static, so this closes the query left by any earlier manager before
            // replacing it; each manager built re-queries both tables.
            mAwakenedDataStorage.close();
        }
        mAwakenedDataStorage = Common.SleepDataDB.queryBuilder()
                .orderDesc(SleepDataDao.Properties.TimeHour)
                .listLazy();

        // Reset and recreate a query of IntervalData
        if(mIntervalDataStorage != null)    {
            mIntervalDataStorage.close();
        }
        mIntervalDataStorage = Common.SleepIntervalDB.queryBuilder()
                .orderDesc(SleepIntervalDataDao.Properties.StartTime)
                .listLazy();

        // Initialize formatters
        Locale locale = ctx.getResources().getConfiguration().locale;

        mDateFormatter = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, locale);
        mDateMinuteFormatter = DateTimeFormat.forPattern("KK:mm a");
        mDateHourFormatter = DateTimeFormat.forPattern("Ka");
        mPeriodFormatter = PeriodFormat.wordBased(locale);
    }
    
    /**
     * Runs the same close-and-requery as the constructor without an instance; the pager adapter
     * posts it to the main looper when a refresh completes.
     */
    public static void refreshData()
    {   // Refresh data for all item classes
        if(mAwakenedDataStorage != null)    {
            mAwakenedDataStorage.close();
        }
        if(mIntervalDataStorage != null)    {
            mIntervalDataStorage.close();
        }

        mAwakenedDataStorage = Common.SleepDataDB.queryBuilder()
                .orderDesc(SleepDataDao.Properties.TimeHour)
                .listLazy();

        mIntervalDataStorage = Common.SleepIntervalDB.queryBuilder()
                .orderDesc(SleepIntervalDataDao.Properties.StartTime)
                .listLazy();
    }

    /**
     * Both lookups must happen before subclasses touch mRefreshLayout or mListView.
     */
    private void injectView(View container)
    {
        mRefreshLayout   = (SwipeRefreshLayout) container.findViewById(R.id.layout_sleep_time_bar_swipe_refresh);
        mListView        = (StickyListHeadersListView) container.findViewById(R.id.list_view_sleep_time_bar);
    }

    @Override
    public View inflateRootView(ViewGroup container)
    {
        //-- Load layout components first
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the caller decides where the view is attached.
        View baseView = inflater.inflate(R.layout.layout_time_bar_sleep_list, container, false);
        injectView(baseView);

        return baseView;
    }

    /**
     * Creates a new row on every call, tagged with a NormalListItemViewHolder that callers cast to
     * fill the time, value and bar.
     */
    protected View getHourlyListItem(ViewGroup baseContainer, LayoutInflater inflater)
    {
        return newHourlyListItem(baseContainer, inflater);
    }

    protected void recycleHourlyListItem(View listItem)
    {
    }

    private View newHourlyListItem(ViewGroup baseContainer, LayoutInflater inflater)
    {
        //-- Create and initialize a view for querying an hourly sleep data
        View hourlyDataView = inflater.inflate(R.layout.layout_time_bar_list_item_normal,
                baseContainer, false);

        //-- Find all needed field views
        NormalListItemViewHolder holder = new NormalListItemViewHolder();
        holder.TextTime  = (TextView) hourlyDataView.findViewById(R.id.text_time_field);
        holder.TextValue = (TextView) hourlyDataView.findViewById(R.id.text_num_field);
        holder.ImgStar   = (ImageView) hourlyDataView.findViewById(R.id.img_best_score);
        holder.BarValue  = (ListValueBarView) hourlyDataView.findViewById(R.id.view_value_bar_field);

        // The holder in the tag lets callers fill the row without repeating the view lookups.
        hourlyDataView.setTag(holder);

        return hourlyDataView;
    }
}
