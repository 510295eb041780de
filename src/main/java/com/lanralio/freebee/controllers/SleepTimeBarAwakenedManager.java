/*
 * Shows a list of sleep intervals from mIntervalDataStorage with sticky headers, where each item
 * breaks its interval into hourly windows with an awakened-count bar for each hour that has a
 * stored row, and shows sleep and deep-sleep percentage circles with a summary grade. Hourly rows
 * come from Common.SleepDataDB, queried by TimeHour per item, and deep sleep is the interval
 * length minus the awakened seconds of those rows. As the sticky header scrolls, the adapter
 * recomputes awakened, deep-sleep and total sleep durations for the interval on top and pushes
 * them through mTabTextCallback. onEvent posts view updates to mHandler that toggle the refresh
 * spinner and redraw the list. inflateRootView has to run first, because it creates the adapter
 * that later events refresh.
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
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Interval;
import org.joda.time.MutableInterval;
import org.joda.time.MutablePeriod;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SleepTimeBarAwakenedManager extends SleepTimeBarListManager {

    private static final String TAG = SleepTimeBarAwakenedManager.class.getName();

    public SleepTimeBarAwakenedManager(Context context) {
        super(context);
    }

    /**
     * No work is done when this page is selected.
     */
    @Override
    public void onPageSelected() {
    }

    /**
     * Both handled codes post their work to mHandler rather than touching views here; any other
     * code is ignored.
     */
    @Override
    public void onEvent(final Message msg) {

        switch (msg.what) {
            // Turns the spinner on; the null check skips this while mRefreshLayout is unset.
            case -6:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(true);
                        }
                    }
                });
                break;
            // Redraws every row from the current contents of mIntervalDataStorage, then turns the
            // spinner off.
            case -12:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Awakened got notified");
                        if (mListAdapter != null) {
                            mListAdapter.notifyDataSetChanged();
                        }

                        if (mRefreshLayout != null) {
                            mRefreshLayout.setRefreshing(false);
                        }

                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * super.inflateRootView must run first, since mListView and mRefreshLayout are used right
     * after it. The adapter is also the sticky-offset listener, so tab texts follow scrolling, and
     * pull-to-refresh is turned off.
     */
    @Override
    public View inflateRootView(ViewGroup parent) {
        View rootView = super.inflateRootView(parent);
        mListAdapter = new AwakenedListAdapter(mContext);
        mListView.setAdapter(mListAdapter);
        mListView.setOnStickyHeaderOffsetChangedListener((AwakenedListAdapter) mListAdapter);
        mRefreshLayout.setEnabled(false);

        return rootView;
    }


    /**
     * Position i of both headers and items maps to mIntervalDataStorage.get(i), and header views
     * record that index for onStickyHeaderOffsetChanged.
     */
    private class AwakenedListAdapter extends AbstractTimeBarListManager.ListAdapter
            implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {


        /**
         * Calling the offset listener with a null header and offset 0 fills the tab texts for the
         * first interval as soon as the adapter exists.
         */
        public AwakenedListAdapter(Context context) {
            super(context);
            onStickyHeaderOffsetChanged(mListView, null, 0);
        }


        /**
         * A convertView is reused only when its tag is a HeaderViewHolder; otherwise a new header
         * is inflated. The position stored in the holder is read back when the sticky header
         * moves.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            HeaderViewHolder holder;
            if (convertView != null && convertView.getTag() != null &&
                    convertView.getTag() instanceof HeaderViewHolder) {
                holder = (HeaderViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.layout_time_bar_sleep_list_header, parent, false);
                holder = new HeaderViewHolder();
                holder.TextTime = (TextView) convertView.findViewById(R.id.text_time_bar_sleep_list_header);
                convertView.setTag(holder);
            }

            Date startTime = mIntervalDataStorage.get(position).getStartTime();
            Date endTime = mIntervalDataStorage.get(position).getEndTime();
            holder.TextTime.setText(mDateFormatter.format(startTime) + " - "
                    + mDateFormatter.format(endTime));
            holder.position = position;

            return convertView;
        }

        /**
         * Hashing the start and end millis gives one id per distinct time range, so intervals with
         * the same start and end share a header. An empty list returns 0.
         */
        @Override
        public long getHeaderId(int position) {

            long hashTime = 0L;
            if (getCount() > 0) {
                SleepIntervalData data = mIntervalDataStorage.get(position);
                hashTime = mHeadHasher.newHasher()
                        .putLong(data.getStartTime().getTime())
                        .putLong(data.getEndTime().getTime())
                        .hash().asLong();
            }

            return hashTime;
        }

        @Override
        public int getCount() {
            return mIntervalDataStorage == null ? 0 : mIntervalDataStorage.size();

        }

        /**
         * Returns the position itself, not the interval data.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a fresh item view on every call without reusing convertView. It then walks the
         * interval hour by hour, pairing each hour with a stored row, and derives the circle
         * values and summary grade.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = mInflater.inflate(R.layout.layout_time_bar_sleep_list_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            holder.TextPeriod = (TextView) convertView.findViewById(R.id.text_value_time_period);
            holder.LayoutHourlyList = (ViewGroup) convertView.findViewById(R.id.layout_hourly_data_list);
            holder.CircleSleepTime = (CircleAnimatorView) convertView.findViewById(R.id.view_sleep_time_circle);
            holder.TextSleepTimeRatio = (TextView) convertView.findViewById(R.id.text_value_sleep_time_percent);
            holder.CircleDeepSleep = (CircleAnimatorView) convertView.findViewById(R.id.view_deep_sleep_circle);
            holder.TextDeepSleepTimeRatio = (TextView) convertView.findViewById(R.id.text_value_deep_sleep_percent);
            holder.ImgFace = (ImageView) convertView.findViewById(R.id.img_summary_face);
            holder.TextSummary = (TextView) convertView.findViewById(R.id.text_value_summary_title);

            convertView.setTag(holder);

            SleepIntervalData data = mIntervalDataStorage.get(position);
            DateTime startTime = new DateTime(data.getStartTime().getTime());
            DateTime endTime = new DateTime(data.getEndTime().getTime());
            // The interval defaults to zero length at the start, because Joda's Interval rejects
            // an end earlier than its start.
            Interval sleepInterval = new Interval(startTime, startTime);
            if (data.getEndTime().after(data.getStartTime())) {
                sleepInterval = new Interval(startTime, endTime);
            }

            holder.TextPeriod.setText(
                    mDateMinuteFormatter.print(data.getStartTime().getTime()) + " - " +
                            mDateMinuteFormatter.print(data.getEndTime().getTime()));


            for (int i = 0; i < holder.LayoutHourlyList.getChildCount(); ++i) {
                View child = holder.LayoutHourlyList.getChildAt(i);
                recycleHourlyListItem(child);
                holder.LayoutHourlyList.removeViewAt(i);
            }


            // Total awakened seconds over the rows matched to hourly windows; deep-sleep percent
            // is derived from it below.
            long awakenedSum = 0;

            // The upper bound of the query is one hour past the last awakened hour.
            Calendar endAwakenedHour = Calendar.getInstance();
            endAwakenedHour.setTime(data.getEndAwakenedHour());
            endAwakenedHour.add(Calendar.HOUR, 1);

            LazyList<SleepData> sleepDataList = Common.SleepDataDB.queryBuilder()
                    .where(SleepDataDao.Properties.TimeHour.between(
                            data.getStartAwakenedHour(), endAwakenedHour.getTime()))
                    .orderAsc(SleepDataDao.Properties.TimeHour)
                    .listLazy();

            // Rows are copied into a queue in TimeHour order. Each hourly window takes the row
            // whose TimeHour falls inside it.
            Queue<SleepData> sleepBlockingQueue = sleepDataList == null ? null :
                    new LinkedList<>(sleepDataList);

            // The first window is the whole hour holding the start time: a start of 23:40 gives a
            // window from 23:00 to 00:00.
            MutableInterval mutableItInterval = new Interval(
                    startTime.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0),
                    Hours.ONE).toMutableInterval();

            // Loops while the current window overlaps the sleep interval; for 23:40 to 02:10 it
            // runs for the 23, 0, 1 and 2 o'clock windows.
            while (sleepInterval.overlap(mutableItInterval) != null) {

                // The row view comes from getHourlyListItem and carries a NormalListItemViewHolder
                // as its tag.
                View child = getHourlyListItem(parent, mInflater);
                NormalListItemViewHolder childHolder = (NormalListItemViewHolder) child.getTag();

                childHolder.TextTime.setText(mDateHourFormatter.print(mutableItInterval.getStart()));

                // Lower-case the AM/PM marker and show hour 0 as 12
                String time = childHolder.TextTime.getText().toString();
                time = time.replaceAll("A", "a");
                time = time.replaceAll("P", "p");
                time = time.replaceAll("M", "m");
                if (time.startsWith("0")) {
                    time = time.replaceAll("0", "12");
                }

                childHolder.TextTime.setText(time);

                // Rows earlier than the window are skipped, and a window gets a child row only
                // when the next row's TimeHour falls inside it. peek and poll both read the same
                // head row.
                while (sleepBlockingQueue != null && sleepBlockingQueue.size() > 0 && sleepBlockingQueue.peek().getTimeHour().getTime() < mutableItInterval.getStartMillis()) {
                    sleepBlockingQueue.poll();
                }
                // A row is added to the hourly list only for a window that has a matching row, so
                // hours without data show no bar. The bar width is the count over 60, so 15
                // awakenings give 0.25.
                if (sleepBlockingQueue != null && sleepBlockingQueue.size() > 0 && mutableItInterval.contains(sleepBlockingQueue.peek().getTimeHour().getTime())) {
                    long awakenedSec = sleepBlockingQueue.peek().getAwakenedTimeSec();
                    awakenedSum += awakenedSec;

                    long awakenedCount = sleepBlockingQueue.poll().getAwakenedCount();
                    childHolder.TextValue.setText(awakenedCount + "");
                    childHolder.BarValue.setWidthPercent(awakenedCount / 60.0f);
                    holder.LayoutHourlyList.addView(child);
                }

                // Slides the window forward by one hour, from start+1h to start+2h.
                mutableItInterval.setInterval(mutableItInterval.getStart().plus(Hours.ONE),
                        mutableItInterval.getStart().plus(Hours.TWO));

            }

            // Closing the lazy list releases the cursor it holds.
            if (sleepDataList != null) {
                sleepDataList.close();
            }

            float sleepTimeRatio = sleepInterval.toPeriod().getHours() / 8.0f;
            MutablePeriod deepSleepPeriod = sleepInterval.toPeriod().toMutablePeriod();
            deepSleepPeriod.addSeconds(((int) (awakenedSum)) * -1);

            // Raw interval length in seconds; a seven-hour night gives 25200.
            long timeDiffInMs = data.getEndTime().getTime() -
                    data.getStartTime().getTime();

            long sleepTimeSec = TimeUnit.MILLISECONDS.toSeconds(timeDiffInMs);

            // Percent of an eight-hour night (28800 s / 100)
            float sleepTimePercent = ((sleepTimeSec)/ 288.0f);

            // Deep sleep is the share of the interval not spent awake: 25200 s with 2520 s awake
            // gives 90. The zero check avoids dividing by zero for an empty interval.
            float deepSleepTimePercent = sleepTimePercent == 0.0f ? 0.0f :
                    (sleepTimeSec - awakenedSum) * 100.0f / sleepTimeSec;

            // The percentages are cut to whole numbers for display, so 87.5 shows as 87.
            holder.TextSleepTimeRatio.setText((int)sleepTimePercent + "");
            holder.TextDeepSleepTimeRatio.setText((int)deepSleepTimePercent + "");
            // A percentage maps to degrees as p / 100 * 360, so 87.5 gives 315 degrees; nights
            // longer than eight hours go past 360.
            holder.CircleSleepTime.setAngle(((float) sleepTimePercent / 100.0f) * 360.0f);
            holder.CircleSleepTime.startCircleAnimation();

            holder.CircleDeepSleep.setAngle(deepSleepTimePercent / 100.0f * 360.0f);
            holder.CircleDeepSleep.startCircleAnimation();

            // Averages the two fractions: 0.875 and 0.9 give 0.8875, which rates excellent. Values
            // from 0.6 to 0.8 rate good, from 0.4 to 0.6 average, and anything lower poor.
            float finalValue = (sleepTimePercent / 100.0f + deepSleepTimePercent / 100.0f) / 2.0f;
            if (finalValue >= 0.8f) {
                holder.TextSummary.setText(R.string.summary_excellent);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_excellent);

            } else if (finalValue >= 0.6f && finalValue < 0.8f){
                holder.TextSummary.setText(R.string.summary_good);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_good);

            } else if (finalValue >= 0.4f && finalValue < 0.6f){
                holder.TextSummary.setText(R.string.summary_average);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_average);

            } else {
                holder.TextSummary.setText(R.string.summary_poor);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_poor);
            }

            return convertView;
        }

        /**
         * Picks the interval whose totals the tab texts show. It starts at the header's stored
         * position, moves to the next interval once the offset reaches 40 if one exists, and falls
         * back to position 0 when there is no header.
         */
        @Override
        public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

            int position = 0;

            if (header != null) {
                HeaderViewHolder holder = (HeaderViewHolder) header.getTag();

                position = holder.position;

                if (offset >= 40 && (position + 1) <
                        mIntervalDataStorage.size()) {
                    position++;
                }
            }

            // With no intervals, the tab texts are left as they are.
            if (mIntervalDataStorage.size() != 0) {
                SleepIntervalData data = mIntervalDataStorage.get(position);



                LazyList<SleepData> awakenedList =
                        Common.SleepDataDB.queryBuilder().where(SleepDataDao.Properties.TimeHour.between(
                                data.getStartAwakenedHour(), data.getEndAwakenedHour())).listLazy();

                long awakenedSum = 0;
                // Total sleep comes from the interval's stored seconds, not from its start and end
                // times.
                long sleepSum = data.getSleepTimeSec();
                if (awakenedList != null) {
                    for (SleepData s : awakenedList) {
                        awakenedSum += s.getAwakenedTimeSec();
                    }
                    awakenedList.close();
                }

                // Deep sleep is total sleep minus the awakened seconds summed from the hourly
                // rows.
                long deepSleepSum = sleepSum - awakenedSum;


                String timeFormat = mContext.getString(R.string.time_format_h_m);

                // Seconds split into whole hours and leftover minutes: 5430 s gives 1 h 30 min.
                int awakened_min = (int) (awakenedSum % 3600 / 60);
                int awakened_hour = (int) (awakenedSum / 3600);
                // Tab text slots 2, 0 and -1 receive the awakened, deep-sleep and total sleep
                // durations, in that order.
                mTabTextCallback.set(2, String.format(timeFormat, awakened_hour, awakened_min));

                int deepSleep_min = (int) (deepSleepSum % 3600 / 60);
                int deepSleep_hour = (int) (deepSleepSum / 3600);
                mTabTextCallback.set(0, String.format(timeFormat, deepSleep_hour, deepSleep_min));

                int sleep_min = (int) (sleepSum % 3600 / 60);
                int sleep_hour = (int) (sleepSum / 3600);
                mTabTextCallback.set(-1, String.format(timeFormat, sleep_hour, sleep_min));

            }

        }
    }

    /**
     * On a refresh gesture the spinner is switched off straight away, without loading anything.
     */
    private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            mRefreshLayout.setRefreshing(false);
        }
    }
}
