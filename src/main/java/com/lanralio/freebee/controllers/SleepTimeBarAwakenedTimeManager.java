/*
 * Shows a list of sleep intervals, each with a sticky time-range header and a card that draws one
 * bar per hour of awake minutes, read from the sleep database, plus two percentage circles and a
 * summary face. Event messages posted through mHandler refresh the adapter or toggle the refresh
 * spinner. inflateRootView relies on the base inflation having created mListView and
 * mRefreshLayout, then wires the adapter into both. Moving the sticky header picks which
 * interval's totals are pushed to the tab texts through mTabTextCallback.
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

public class SleepTimeBarAwakenedTimeManager extends SleepTimeBarListManager{

    private static final String TAG = SleepTimeBarAwakenedTimeManager.class.getName();

    public SleepTimeBarAwakenedTimeManager(Context context) {
        super(context);
    }

    @Override
    public void onEvent(Message e) {
        // Both handled cases post to mHandler, so the adapter and refresh layout are touched on
        // the handler's thread; any other message code is ignored.
        switch (e.what) {
            // awakened time data updated
            case -12:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "AwakenedTime got notified");
                        // mListAdapter is only created in inflateRootView, so an event that
                        // arrives before inflation skips the notify.
                        if (mListAdapter != null)
                            mListAdapter.notifyDataSetChanged();
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(false);
                    }
                });

                break;
            // refresh started
            case -6:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRefreshLayout != null) mRefreshLayout.setRefreshing(true);
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public void onPageSelected() {

    }


    private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            mRefreshLayout.setRefreshing(false);
        }
    }
    @Override
    public View inflateRootView(ViewGroup container) {
        // The base inflation runs first because the lines below use the mListView and
        // mRefreshLayout it provides.
        View rootView = super.inflateRootView(container);
        mListAdapter = new AwakenedTimeListAdapter(mContext);
        mListView.setAdapter(mListAdapter);
        // The same adapter object also listens for sticky header offsets, so scrolling the header
        // drives the tab texts.
        mListView.setOnStickyHeaderOffsetChangedListener((AwakenedTimeListAdapter) mListAdapter);

        // Pull-to-refresh is turned off; the spinner is shown and hidden only by the -6 and -12
        // events.
        mRefreshLayout.setEnabled(false);
        return rootView;
    }

    private class AwakenedTimeListAdapter extends ListAdapter implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener{
        public AwakenedTimeListAdapter(Context context) {
            super(context);
            // A call with a null header selects index 0, so the tab texts show the first interval
            // before any scrolling.
            onStickyHeaderOffsetChanged(mListView, null, 0);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;

            // A recycled view is reused only when its tag is a HeaderViewHolder; otherwise a fresh
            // header is inflated.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
                convertView = mInflater.inflate(R.layout.layout_time_bar_sleep_list_header, parent, false);

                holder = new HeaderViewHolder();
                holder.TextTime = (TextView) convertView.findViewById(R.id.text_time_bar_sleep_list_header);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            Date startTime = mIntervalDataStorage.get(position).getStartTime();
            Date endTime = mIntervalDataStorage.get(position).getEndTime();

            holder.TextTime.setText(mDateFormatter.format(startTime) + " - " + mDateFormatter.format(endTime));
            // The position is kept so onStickyHeaderOffsetChanged can map the visible header back
            // to its interval.
            holder.position = position;
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // headers are keyed by a hash of the interval's start and end time
            long headerId = 0;
            // With an empty list every header id is 0.
            if (getCount() > 0) {
                SleepIntervalData dataItem = mIntervalDataStorage.get(position);
                headerId = mHeadHasher.newHasher().putLong(dataItem.getStartTime().getTime()).putLong(dataItem.getEndTime().getTime()).hash().asLong();
            }
            return headerId;
        }

        @Override
        public int getCount() {
            // A null storage is treated as an empty list.
            return mIntervalDataStorage == null ? 0 : mIntervalDataStorage.size();
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are just the positions; the data is read from mIntervalDataStorage by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new card is inflated on every call.
            convertView = mInflater.inflate(R.layout.layout_time_bar_sleep_list_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            holder.TextPeriod = (TextView)convertView.findViewById(R.id.text_value_time_period);
            holder.LayoutHourlyList = (ViewGroup)convertView.findViewById(R.id.layout_hourly_data_list);
            holder.CircleSleepTime = (CircleAnimatorView)convertView.findViewById(R.id.view_sleep_time_circle);
            holder.TextSleepTimeRatio = (TextView)convertView.findViewById(R.id.text_value_sleep_time_percent);
            holder.CircleDeepSleep = (CircleAnimatorView)convertView.findViewById(R.id.view_deep_sleep_circle);
            holder.TextDeepSleepTimeRatio = (TextView)convertView.findViewById(R.id.text_value_deep_sleep_percent);
            holder.ImgFace = (ImageView)convertView.findViewById(R.id.img_summary_face);
            holder.TextSummary = (TextView)convertView.findViewById(R.id.text_value_summary_title);
            convertView.setTag(holder);
            SleepIntervalData currentInterval = mIntervalDataStorage.get(position);

            DateTime sleepStartDate = new DateTime(currentInterval.getStartTime().getTime());
            DateTime sleepEndDate = new DateTime(currentInterval.getEndTime().getTime());
            Interval sleepInterval = new Interval(sleepStartDate, sleepEndDate);
            holder.TextPeriod.setText(mDateMinuteFormatter.print(currentInterval.getStartTime().getTime()) + " - " + mDateMinuteFormatter.print(currentInterval.getEndTime().getTime()));

            // set time axis
            for(int i = 0;i < holder.LayoutHourlyList.getChildCount(); i++) {
                View view = holder.LayoutHourlyList.getChildAt(i);
                recycleHourlyListItem(view);
                holder.LayoutHourlyList.removeViewAt(i);
            }
            // The query's upper bound is one hour past getEndAwakenedHour, and between includes
            // both ends; ascending order lets the queue below be consumed one hour slot at a time.
            Calendar c = Calendar.getInstance();
            c.setTime(currentInterval.getEndAwakenedHour());
            c.add(Calendar.HOUR, 1);
            LazyList<SleepData> lazyList = Common.SleepDataDB.queryBuilder().where(SleepDataDao.Properties.TimeHour.between(currentInterval.getStartAwakenedHour(), c.getTime())).orderAsc(SleepDataDao.Properties.TimeHour).listLazy();
            // The lazy results are copied into a queue for peek and poll; the lazy list itself is
            // closed after the loop.
            Queue<SleepData> datalist = lazyList == null ? null : new LinkedList<SleepData>(lazyList);
            long totalAwakenedTime = 0;
            String time_unit_short_hand = mContext.getString(R.string.minute_shorthand);
            // The first slot is the start hour with minutes, seconds and millis cleared, one hour
            // long: a start at 22:37 gives 22:00 to 23:00.
            MutableInterval timePeriod = new Interval(sleepStartDate.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0), Hours.ONE).toMutableInterval();

            // Joda's overlap returns null once the slot only abuts or lies past the sleep end; for
            // 22:37 to 06:10 this gives nine slots, 22:00 through 06:00.
            while(sleepInterval.overlap(timePeriod) != null) {
                View axisItemView= getHourlyListItem(parent, mInflater);
                NormalListItemViewHolder holder_axis = (NormalListItemViewHolder)axisItemView.getTag();
                holder_axis.TextTime.setText(mDateHourFormatter.print(timePeriod.getStart()));
                String timeText = holder_axis.TextTime.getText().toString();
                // The am/pm letters are lower-cased; a text starting with 0 then has every 0
                // replaced with 12.
                timeText = timeText.replaceAll("A", "a");
                timeText = timeText.replaceAll("P", "p");
                timeText = timeText.replaceAll("M", "m");
                if (timeText.startsWith("0")) {
                    timeText = timeText.replaceAll("0", "12");
                }
                holder_axis.TextTime.setText(timeText);
                Log.i(TAG, "TTFFF" + holder_axis.TextTime.getText());

                // Records earlier than the slot are skipped, and a slot gets a row only when the
                // next record's TimeHour falls inside it.
                while (datalist != null && datalist.size() > 0 && datalist.peek().getTimeHour().getTime() < timePeriod.getStartMillis()) {
                    datalist.poll();
                }
                if (datalist != null && datalist.size() > 0 && timePeriod.contains(datalist.peek().getTimeHour().getTime())) {
                    // Awake seconds become whole minutes by truncation: 1530 s gives 25 min and a
                    // bar width of 25/60, about 0.42 of the hour. A slot with no matching record
                    // adds no row.
                    long t = datalist.poll().getAwakenedTimeSec();
                    totalAwakenedTime += t;
                    int ti = (int)(t / 60.f);
                    holder_axis.TextValue.setText(ti+" " + time_unit_short_hand);
                    holder_axis.BarValue.setWidthPercent(ti / 60.f);
                    holder.LayoutHourlyList.addView(axisItemView);
                    Log.i(TAG, "TTFFF0" + holder_axis.TextTime.getText());
                }
                // The slot moves forward by exactly one hour.
                timePeriod.setInterval(timePeriod.getStart().plus(Hours.ONE), timePeriod.getStart().plus(Hours.TWO));
            }

            if (lazyList != null) lazyList.close();

            float tv = sleepInterval.toPeriod().getHours()/8.0f;
            MutablePeriod sleepPeriod = sleepInterval.toPeriod().toMutablePeriod();
            sleepPeriod.addSeconds( (int)totalAwakenedTime * - 1);

            // Sleep length comes from the interval's end minus start, converted to whole seconds.
            long sleepTimeMsec = (currentInterval.getEndTime().getTime() - currentInterval.getStartTime().getTime());
            long sleepTimeSec = TimeUnit.MILLISECONDS.toSeconds(sleepTimeMsec);
            // sleep time as a percentage of 8 hours
            float tt = sleepTimeSec / 288.0f;
            // Zero-length sleep is guarded to 0; otherwise it is the share not awake: 25200 s with
            // 2520 awake seconds gives 90.
            float sleepTimeRatio = sleepTimeSec == 0 ? 0 : (sleepTimeSec - totalAwakenedTime) * 100.f / sleepTimeSec;
            holder.TextSleepTimeRatio.setText("" + (int)tt);
            holder.TextDeepSleepTimeRatio.setText("" + (int)sleepTimeRatio);
            // Percent maps to degrees: 87.5 gives 315.
            holder.CircleSleepTime.setAngle( tt / 100.f * 360);
            holder.CircleSleepTime.startCircleAnimation();
            holder.CircleDeepSleep.setAngle( sleepTimeRatio / 100.f * 360);
            holder.CircleDeepSleep.startCircleAnimation();

            // The face uses the mean of both fractions: 0.875 and 0.9 average to 0.8875, which is
            // excellent; bands start at 0.8, 0.6 and 0.4, below that poor.
            float sum = ((tt / 100.f ) + (sleepTimeRatio / 100.f)) / 2.f;
            if (sum >= 0.8) {
                holder.TextSummary.setText(R.string.summary_excellent);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_excellent);
            } else if (sum >= 0.6 && sum < 0.8) {
                holder.TextSummary.setText(R.string.summary_good);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_good);
            } else if (sum >= 0.4 && sum < 0.6){
                holder.TextSummary.setText(R.string.summary_average);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_average);
            } else {
                holder.TextSummary.setText(R.string.summary_poor);
                holder.ImgFace.setImageResource(R.drawable.mainboard_icon_poor);
            }

            return convertView;
        }

        @Override
        public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
            // Index 0 is used when no header is given.
            int index = 0;
            if (header != null) {
                HeaderViewHolder holder = (HeaderViewHolder) header.getTag();
                index = holder.position;
                // Once the header has moved by 40 or more and a next interval exists, the next
                // interval's totals are shown instead.
                if (offset >= 40 && ((index + 1) < mIntervalDataStorage.size())) index += 1;
            }
            if (mIntervalDataStorage.size() == 0) return;
            SleepIntervalData currentInterval = mIntervalDataStorage.get(index);

            // Unlike getView, the upper bound here is not extended by an hour, and no ordering is
            // needed because the values are only summed.
            LazyList<SleepData> lazyList = Common.SleepDataDB.queryBuilder().where(SleepDataDao.Properties.TimeHour.between(currentInterval.getStartAwakenedHour(), currentInterval.getEndAwakenedHour())).listLazy();
            long awakenedValue = 0;
            // Sleep total comes from the stored getSleepTimeSec value, and the deep-sleep figure
            // is that total minus the summed awake seconds.
            long sleepValue = currentInterval.getSleepTimeSec();
            if (lazyList != null) {
                for (SleepData data : lazyList) {
                    awakenedValue += data.getAwakenedTimeSec();
                }
                lazyList.close();
            }
            long deepSleepValue = sleepValue - awakenedValue;
            String Hhms = mContext.getString(R.string.time_format_h_m);
            // Seconds are split into hours and leftover minutes: 27000 s gives 7 and 30 for the
            // h/m format string.
            mTabTextCallback.set(2, String.format(Hhms, (int)(awakenedValue / 3600), (int)(awakenedValue % 3600 / 60)));
            mTabTextCallback.set(0, String.format(Hhms, (int)(deepSleepValue / 3600), (int)(deepSleepValue % 3600 / 60)));
            mTabTextCallback.set(-1, String.format(Hhms, (int)(sleepValue / 3600), (int)(sleepValue % 3600 / 60)));
        }
    }
}
