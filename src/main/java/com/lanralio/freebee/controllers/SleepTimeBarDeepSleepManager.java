/*
 * Fills the deep-sleep page of the sleep time bar: a sticky-header list with one row per stored
 * sleep interval, read by position from the shared interval query in SleepTimeBarListManager. For
 * each row, getView splits the interval into clock-hour windows, pairs each window with the stored
 * awakened seconds of that hour, and shows minutes slept per hour, a sleep percentage against an
 * eight-hour night, a deep-sleep percentage and a rating. As the list scrolls, the sticky-header
 * callback picks the interval in view and pushes its awakened, deep and total times to the tab
 * texts through mTabTextCallback. Messages -12 and -6 reaching onEvent are moved onto the main
 * thread to rebuild the list or show the refresh spinner.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.dao.SleepData;
import com.lanralio.freebee.dao.SleepDataDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.views.CircleAnimatorView;

import de.greenrobot.dao.query.LazyList;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Interval;
import org.joda.time.MutableInterval;
import org.joda.time.MutablePeriod;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SleepTimeBarDeepSleepManager extends SleepTimeBarListManager
{
    private static final String TAG = SleepTimeBarDeepSleepManager.class.getName();

    /**
     * Adapter for the deep-sleep list; it is also the sticky-header listener, so the tab texts
     * follow the interval whose header is pinned.
     */
    private class DeepSleepListAdapter extends AbstractTimeBarListManager.ListAdapter implements
            StickyListHeadersListView.OnStickyHeaderOffsetChangedListener
    {
        /**
         * The base constructor runs first; the call with a null header then fills the tabs for
         * position 0, the newest interval, and returns early when there are no intervals.
         */
        public DeepSleepListAdapter(Context ctx)
        {
            super(ctx);

            //--///////////////////////////////////////--/
            // Initialize tab texts
            //--///////////////////////////////////////--/

            // Simulate item with index = 0 to init tab texts
            this.onStickyHeaderOffsetChanged(mListView, null, 0);
        }

        /**
         * Headers show the interval's start and end dates in the locale's short date form; the
         * position kept in the holder lets onStickyHeaderOffsetChanged map a pinned header back to
         * its row.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent)
        {
            HeaderViewHolder holder;

            // A convertView is reused only if its tag is a HeaderViewHolder; any other view gets a
            // freshly inflated header.
            if(convertView == null || convertView.getTag() == null ||
                    !(convertView.getTag() instanceof HeaderViewHolder))
            {   // Create and initialize a new HeaderView
                convertView = mInflater.inflate(R.layout.layout_time_bar_sleep_list_header,
                        parent, false);

                holder = new HeaderViewHolder();
                holder.TextTime  = (TextView) convertView.findViewById(R.id.text_time_bar_sleep_list_header);

                convertView.setTag(holder);
            }
            else
            {   // Reuse holder from a convertView
                holder = (HeaderViewHolder) convertView.getTag();
            }

            Date startTime = mIntervalDataStorage.get(position).getStartTime();
            Date endTime   = mIntervalDataStorage.get(position).getEndTime();

            holder.TextTime.setText(mDateFormatter.format(startTime) + " - " +
                    mDateFormatter.format(endTime));
            holder.position = position;

            return convertView;
        }

        /**
         * Each header id is a hash of the interval's start and end milliseconds, so each row gets
         * its own header unless two intervals share both times; an empty list gives id 0 without
         * reading storage.
         */
        @Override
        public long getHeaderId(int position)
        {
            long headerId = 0;

            if(this.getCount() <= 0)
            {
                return headerId;
            }

            //-- Get IntervalData from storage to extract key
            SleepIntervalData intervalData = mIntervalDataStorage.get(position);

            headerId = mHeadHasher.newHasher().putLong(intervalData.getStartTime().getTime())
                .putLong(intervalData.getEndTime().getTime()).hash().asLong();

            return headerId;
        }

        @Override
        public int getCount()
        {
            // Storage is the static query shared through the base class; a null query counts as an
            // empty list, and the long size is narrowed to int.
            return (mIntervalDataStorage == null ? 0 : (int)mIntervalDataStorage.size());
        }

        @Override
        public Object getItem(int position)
        {
            // The position itself serves as item and id; rows read their data from storage by
            // position, not through getItem.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a new row on every call and rebuilds its hourly child rows, percentages and
         * summary from the interval at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            //-- Create and initialize a view
            convertView = mInflater.inflate(R.layout.layout_time_bar_sleep_list_item,
                    parent, false);

            //-- Use a holder object for best performance
            ItemViewHolder holder = new ItemViewHolder();
            holder.TextPeriod         = (TextView) convertView.findViewById(R.id.text_value_time_period);
            holder.LayoutHourlyList   = (ViewGroup) convertView.findViewById(R.id.layout_hourly_data_list);
            holder.CircleSleepTime    = (CircleAnimatorView) convertView.findViewById(R.id.view_sleep_time_circle);
            holder.TextSleepTimeRatio = (TextView) convertView.findViewById(R.id.text_value_sleep_time_percent);
            holder.CircleDeepSleep    = (CircleAnimatorView) convertView.findViewById(R.id.view_deep_sleep_circle);
            holder.TextDeepSleepTimeRatio = (TextView) convertView.findViewById(R.id.text_value_deep_sleep_percent);
            holder.ImgFace            = (ImageView) convertView.findViewById(R.id.img_summary_face);
            holder.TextSummary        = (TextView) convertView.findViewById(R.id.text_value_summary_title);

            convertView.setTag(holder);

            //-- Start to inflate from the interval start time
            SleepIntervalData intervalData = mIntervalDataStorage.get(position);
            DateTime startDateTime = new DateTime(intervalData.getStartTime().getTime());
            DateTime endDateTime = new DateTime(intervalData.getEndTime().getTime());
            // Starts as a zero-length interval at the start time and is widened only when the end
            // lies after the start, since Joda's Interval constructor throws when the end is
            // before the start.
            Interval sleepInterval = new Interval(startDateTime,startDateTime);

            if(intervalData.getEndTime().after(intervalData.getStartTime()))
            {   // Use the real interval only when the end time is after the start time
                sleepInterval = new Interval(startDateTime, endDateTime);
            }

            //-- Inflate the period field
            holder.TextPeriod.setText(mDateMinuteFormatter.print(intervalData.getStartTime().getTime())
              + " - " + mDateMinuteFormatter.print(intervalData.getEndTime().getTime()));

            //-- Recycle and remove existing hourly list items
            for(int index = 0 ; index < holder.LayoutHourlyList.getChildCount(); index++)
            {
                View child = holder.LayoutHourlyList.getChildAt(index);
                recycleHourlyListItem(child);

                holder.LayoutHourlyList.removeViewAt(index);
            }

            //-- Prepare the list of hourly sleep data to query
            long awakenedSumSec = 0;

            // The query's upper bound is one hour past the end awakened hour, and between()
            // includes both ends, so the record stamped at that extra hour is loaded too.
            Calendar c = Calendar.getInstance();
            c.setTime(intervalData.getEndAwakenedHour());
            c.add(Calendar.HOUR,1);

            LazyList<SleepData> awakenedLazyList = Common.SleepDataDB.queryBuilder()
                    .where(SleepDataDao.Properties.TimeHour
                            .between(intervalData.getStartAwakenedHour(), c.getTime()))
                    .orderAsc(SleepDataDao.Properties.TimeHour)
                    .listLazy();

            // The lazy result is copied into a queue in ascending hour order so the hour loop can
            // consume records front to back; the lazy list itself is closed after the loop.
            Queue<SleepData> awakenedList = (awakenedLazyList == null ?
                    null : new LinkedList<SleepData>(awakenedLazyList));

            //-- Initialize variables for the loop process
            String minuteShortHand =  mContext.getString(R.string.minute_shorthand);

            // The first window starts at the top of the start hour and lasts one hour, e.g. a
            // start of 23:40 gives 23:00 to 00:00.
            Interval itInterval = new Interval(
                    startDateTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0),
                    Hours.ONE);
            Interval minuteInHour = null;
            // The loop runs once per clock hour the sleep interval touches and stops at the first
            // window with no overlap. Example: 23:40 to 01:15 yields windows at 23:00, 00:00 and
            // 01:00 with 20, 60 and 15 minutes, then 02:00 has no overlap and ends it.
            MutableInterval mutableItInterval = itInterval.toMutableInterval();

            //-- Start to inflate the list of hourly data
            while((minuteInHour = sleepInterval.overlap(mutableItInterval)) != null)
            {   // Create and initialize a view for querying an hourly sleep data
                // Hourly rows come from the base class with a NormalListItemViewHolder as their
                // tag.
                View hourlyDataView = getHourlyListItem(parent, mInflater);
                NormalListItemViewHolder hourlyDataHolder = (NormalListItemViewHolder) hourlyDataView.getTag();

                // Inflate hourly time value
                hourlyDataHolder.TextTime.setText(mDateHourFormatter.print(mutableItInterval.getStart()));

                // The "Ka" pattern prints the hour 0 to 11 with a marker, e.g. 0PM; the letters
                // are lowercased and a leading 0 becomes 12, so 0PM shows as 12pm while 11AM shows
                // as 11am.
                String awParseTime = hourlyDataHolder.TextTime.getText().toString();
                awParseTime = awParseTime.replaceAll("A","a");
                awParseTime = awParseTime.replaceAll("P","p");
                awParseTime = awParseTime.replaceAll("M","m");

                if(awParseTime.startsWith("0"))
                {
                    awParseTime = awParseTime.replaceAll("0", "12");
                }

                hourlyDataHolder.TextTime.setText(awParseTime);

                // Accumulate the awakened time of this hour
                long awakenedSec = 0;

                // A stored record is used only by the hourly row with the same hour; hours without
                // a matching record count as having no awakened time.
                long hourStartMillis = mutableItInterval.getStart().getMillis();
                // Records for hours before this window are dropped; since the queue is ascending,
                // a record left at the head belongs to this hour or a later one. Example: records
                // at 22:00 and 00:00 with a 23:00 window drop 22:00, keep 00:00 for the next row
                // and give this hour 0 awakened seconds.
                while(awakenedList != null && awakenedList.size() > 0 &&
                        awakenedList.peek().getTimeHour().getTime() < hourStartMillis)
                {
                    awakenedList.poll();
                }

                if(awakenedList != null && awakenedList.size() > 0 &&
                        awakenedList.peek().getTimeHour().getTime() == hourStartMillis)
                {
                    SleepData savedAwakenedData = awakenedList.poll();
                    awakenedSec = savedAwakenedData.getAwakenedTimeSec();
                    awakenedSumSec += awakenedSec;
                }

                // Calculate the overall minute in this hour interval
                int intervalMinute;

                // A partial hour has a period of 0 hours, so its minutes come from the overlap; a
                // full window is 1 hour and 0 minutes and counts as 60. Awakened seconds are cut
                // to whole minutes, e.g. 20 minutes of overlap with 300 awakened seconds gives 15.
                if(minuteInHour.toPeriod().getHours() == 0)
                {   // Remaining interval
                    intervalMinute = minuteInHour.toPeriod().getMinutes() - (int)(awakenedSec / 60l);
                }
                else
                {   // Full one hour interval
                    intervalMinute = 60 - (int) (awakenedSec / 60l);
                }

                // Awakened time longer than the overlap would make the value negative, so it is
                // floored at 0.
                if(intervalMinute < 0)   {
                    intervalMinute = 0;
                }

                hourlyDataHolder.TextValue.setText(intervalMinute + " " + minuteShortHand);
                // The bar width is the share of a full hour, e.g. 45 minutes gives 0.75.
                hourlyDataHolder.BarValue.setWidthPercent((float)intervalMinute / 60.0f);

                // Add this list view to the linear layout
                holder.LayoutHourlyList.addView(hourlyDataView);

                // Next hour interval
                mutableItInterval.setInterval(
                        mutableItInterval.getStart().plus(Hours.ONE),
                        mutableItInterval.getStart().plus(Hours.TWO));
            }

            //-- End of inflation

            if(awakenedLazyList != null)    {
                // Closing releases the lazy list; the records it held were already copied into the
                // queue.
                awakenedLazyList.close();
            }

            //-- Inflate the sleep and deep sleep percentage
            long time = intervalData.getEndTime().getTime() - intervalData.getStartTime().getTime();
            time = TimeUnit.MILLISECONDS.toSeconds(time);

            // Dividing seconds by 288 equals multiplying by 100 and dividing by 28800, so this is
            // the percentage of an eight-hour night and can pass 100; e.g. 6 hours (21600 s) gives
            // 75.
            float totalSleepTimePercentage = (float)time / 288.0f;

            MutablePeriod mutableSleepPeriod = sleepInterval.toPeriod().toMutablePeriod();
            mutableSleepPeriod.addSeconds((int)awakenedSumSec * -1);

            // Deep sleep is the share of the interval not spent awake, e.g. 21600 s with 2160
            // awakened seconds gives 90; a zero-length interval yields 0 instead of dividing by
            // zero.
            float deepSleepTimePercentage = totalSleepTimePercentage == 0.0f ? 0.0f :
                    ((float)time - awakenedSumSec) * 100.0f / (float)time;

            // Both labels drop the fraction by casting to int.
            holder.TextSleepTimeRatio.setText("" + (int)totalSleepTimePercentage);
            holder.TextDeepSleepTimeRatio.setText("" + (int)deepSleepTimePercentage);

            // The arc angle turns the percentage into degrees, e.g. 75 percent gives 270.
            holder.CircleSleepTime.setAngle((totalSleepTimePercentage / 100.0f) * 360.0f);
            holder.CircleSleepTime.startCircleAnimation();

            holder.CircleDeepSleep.setAngle((deepSleepTimePercentage / 100.0f) * 360.0f);
            holder.CircleDeepSleep.startCircleAnimation();

            //-- Summary the average sleep value and inflate the summary title
            float averageSleepPercentage = ((totalSleepTimePercentage / 100.0f) +
                    (deepSleepTimePercentage / 100.0f)) / 2.0f;

            // The rating uses the mean of both fractions: 75 and 90 percent give 0.825, which
            // rates excellent, and anything below 0.4 rates poor.
            if(averageSleepPercentage >= 0.8f)
            {
                holder.TextSummary.setText(R.string.summary_excellent);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_excellent);
            }
            else if(averageSleepPercentage >= 0.6f && averageSleepPercentage < 0.8f)
            {
                holder.TextSummary.setText(R.string.summary_good);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_good);
            }
            else if(averageSleepPercentage >= 0.4f && averageSleepPercentage < 0.6f)
            {
                holder.TextSummary.setText(R.string.summary_average);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_average);
            }
            else
            {
                holder.TextSummary.setText(R.string.summary_poor);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_poor);
            }

            return convertView;
        }

        /**
         * Picks the interval in view and fills three tabs with its awakened, deep and total sleep
         * time in hours and minutes.
         */
        @Override
        public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset)
        {
            int position = 0;

            // Derive the current item position from the sticky header
            if(header != null)
            {
                HeaderViewHolder holder = (HeaderViewHolder)header.getTag();
                position = holder.position;

                // Once the pinned header's offset reaches 10, the next interval is treated as
                // current, provided one exists.
                if(offset >= 10)
                {   // Simulate item position based the header offset
                    if(position + 1 < mIntervalDataStorage.size())
                    {
                        position++;
                    }
                }
            }

            //-- Sanity check
            if(mIntervalDataStorage.size() == 0)   {
                // With no intervals the tab texts are left unchanged.
                return;
            }

            //-- Get current sleep interval
            SleepIntervalData currentInterval = mIntervalDataStorage.get(position);
            // Unlike getView, the upper bound here is the end awakened hour itself, with no extra
            // hour added.
            LazyList<SleepData> awakenedDataList = Common.SleepDataDB.queryBuilder()
                    .where(SleepDataDao.Properties.TimeHour
                            .between(currentInterval.getStartAwakenedHour(), currentInterval.getEndAwakenedHour()))
                    .listLazy();

            //-- Calculate the total awakened time (seconds)
            long awakenedTime = 0;
            // Total sleep comes from the stored sleep seconds, not from the start and end times
            // getView uses.
            long sleepTime = currentInterval.getSleepTimeSec();

            if(awakenedDataList != null)
            {
                Iterator<SleepData> itData     = awakenedDataList.iterator();
                SleepData sleepData = null;

                while (itData.hasNext())
                {
                    sleepData = itData.next();
                    awakenedTime += sleepData.getAwakenedTimeSec();
                }

                awakenedDataList.close();
            }

            //-- Calculate the deep sleep time (seconds)
            long deepSleepTime = sleepTime - awakenedTime;

            //-- Inflate these time fields in the tabs
            String formatString = mContext.getString(R.string.time_format_h_m);

            // Seconds become whole hours and leftover minutes, e.g. 5430 s gives 1 and 30; the tab
            // keys are 2 for awakened, 0 for deep and -1 for total sleep.
            mTabTextCallback.set(2,String.format(formatString,
                    (int)(awakenedTime / 3600),
                    (int)((awakenedTime % 3600) / 60)));
            mTabTextCallback.set(0,String.format(formatString,
                    (int)(deepSleepTime / 3600),
                    (int)((deepSleepTime % 3600) / 60)));
            mTabTextCallback.set(-1,String.format(formatString,
                    (int)(sleepTime / 3600),
                    (int)((sleepTime % 3600) / 60)));
        }
    }

    //--///////////////////////////////////////--/
    // A subclass for swipe refresh layout callback
    //--///////////////////////////////////////--/

    private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener
    {
        /**
         * Clears the spinner at once; no data is reloaded here.
         */
        @Override
        public void onRefresh()
        {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Queries, the handler and the formatters are all set up by the base constructor.
     */
    public SleepTimeBarDeepSleepManager(Context ctx)
    {
        super(ctx);
    }

    @Override
    public void onPageSelected()
    {
    }

    /**
     * Dispatches on the message code; UI work is posted to mHandler, which the base class binds to
     * the main looper, so it runs on the UI thread whichever thread delivered the message. Other
     * codes are ignored.
     */
    @Override
    public void onEvent(Message msg)
    {
        switch (msg.what)
        {
            case -12:
            {
                // -12 is the code refreshComplete in the pager adapter posts: the list rebuilds
                // its rows from storage and the spinner stops.
                mHandler.post (new Runnable ()
                {
                    @Override
                    public void run ()
                    {
                        Log.d (TAG, "DeepSleep got notified");

                        if(mListAdapter != null)
                        {
                            mListAdapter.notifyDataSetChanged();
                        }

                        if(mRefreshLayout != null)
                        {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
            break;

            case -6:
            {
                // -6 only turns the refresh spinner on.
                mHandler.post (new Runnable ()
                {
                    @Override
                    public void run ()
                    {
                        if(mRefreshLayout != null)
                        {
                            mRefreshLayout.setRefreshing(true);
                        }
                    }
                });
            }
            break;

            default:
            {
            }
        }
    }

    /**
     * The base inflation must run first, since it sets mListView and mRefreshLayout used below.
     */
    @Override
    public View inflateRootView(ViewGroup container)
    {
        View baseView = super.inflateRootView(container);

        //-- Prepare an adapter for list view
        mListAdapter = new DeepSleepListAdapter(mContext);
        mListView.setAdapter(mListAdapter);
        // The adapter doubles as the sticky-header listener, which keeps the tabs in step with
        // scrolling.
        mListView.setOnStickyHeaderOffsetChangedListener((DeepSleepListAdapter)mListAdapter);

        //-- Swipe refresh is disabled for this list
        mRefreshLayout.setEnabled(false);

        return baseView;
    }

}
