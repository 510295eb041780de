/*
 * Lists the current account's run intervals, newest end time first, in a sticky-header list. Each
 * row shows the time span and five metrics, each as a label and a proportional bar. The fragment
 * owns a lazy database list, mRunList, which updateDataSet reopens on attach and on view creation,
 * closing any previous list first, and which onDestroy closes. The inner adapter reads mRunList by
 * position for both headers and rows. It shares the fragment's two Calendar fields and its minute
 * formatter. Header ids hash the start and end times to the minute, so adjacent rows share a
 * header only when both times match.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.controllers.AbstractTimeBarListManager;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.RunIntervalData;
import com.lanralio.freebee.views.ListValueBarView;

import de.greenrobot.dao.query.LazyList;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RunBarFragment extends Fragment {
    public static RunBarFragment newInstance(){
        return new RunBarFragment();
    }

    @InjectView(R.id.list_view_run_bar)
    StickyListHeadersListView mListView;

    /**
     * Holds an open query result that must be closed before it is replaced or dropped. It is null
     * before the first load and after onDestroy, and getCount treats null as an empty list.
     */
    private LazyList<RunInterval> mRunList;
    /**
     * Scratch calendars reused on every getHeaderId call instead of allocating new ones per row.
     */
    private final Calendar mCalendar1 = Calendar.getInstance();
    private final Calendar mCalendar2 = Calendar.getInstance();
    /**
     * K is the hour of the half-day, 0 to 11, so 13:05 prints as 01:05 PM and 12:30 as 00:30 PM.
     */
    protected final DateTimeFormatter mDateMinuteFormatter = DateTimeFormat.forPattern("KK:mm a");

    /**
     * Closing the old list before the reassignment keeps each reload from leaving the previous
     * result open.
     */
    private void updateDataSet(){
        if (mRunList != null) {
            mRunList.close();
        }
        // Common.CurrentAccount must already be set, since its id is read to filter rows by
        // account.
        mRunList = Common.RunIntervalDB.queryBuilder()
                .where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderDesc(RunIntervalDao.Properties.EndTime).listLazy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_run_bar, container, false);
        ButterKnife.inject(this, rootView);

        // onAttach has already loaded mRunList, and the call below replaces that list with a fresh
        // query after closing it.
        RunListAdapter adapter = new RunListAdapter(getActivity());
        mListView.setAdapter(adapter);

        updateDataSet();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        updateDataSet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling after close makes getCount report 0 instead of reading a closed list.
        if (mRunList != null) {
            mRunList.close();
            mRunList = null;
        }
    }

    protected class RunListAdapter extends AbstractTimeBarListManager.ListAdapter {
        /**
         * Each bar width is value divided by its maximum; 4000 steps gives 0.5, and values above
         * the maximum give more than 1, passed on unclamped.
         */
        private final float STEPS_MAX = 8000f;
        private final float DURATION_HOUR_MAX = 3.0f;
        private final float AVG_SPEED_MAX = 20.0f;
        private final float DISTANCE_KM_MAX = 15.0f;
        private final float BURNED_MAX = 30000f;

        public RunListAdapter(Context ctx) {
            super(ctx);
        }
        private PeriodFormatter mHourPeriodFormatter = new PeriodFormatterBuilder()
                .appendHours().toFormatter();

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            AbstractTimeBarListManager.HeaderViewHolder headerHolder;
            // A recycled view is reused only if its tag holds a HeaderViewHolder; otherwise a
            // fresh header is inflated and tagged.
            if(convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof  AbstractTimeBarListManager.HeaderViewHolder)) {
                convertView = mInflater.inflate(R.layout.layout_time_bar_sleep_list_header, parent, false);
                headerHolder = new AbstractTimeBarListManager.HeaderViewHolder();
                headerHolder.TextTime = (TextView) convertView.findViewById(R.id.text_time_bar_sleep_list_header);
                convertView.setTag(headerHolder);
            }else{
                headerHolder = (AbstractTimeBarListManager.HeaderViewHolder)convertView.getTag();
            }

            // The header shows the run's start date in the default locale's date format.
            RunInterval sleepSession = mRunList.get(position);
            headerHolder.TextTime.setText(SimpleDateFormat.getDateInstance().format(
                    sleepSession.getStartTime()));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // The hash covers year, month, date, hour and minute of both start and end. For
            // example, two runs of 09:00 to 09:30 on the same day get the same id, but 09:00 to
            // 09:31 does not.
            RunInterval sleepSession = mRunList.get(position);
            mCalendar1.setTime(sleepSession.getStartTime());
            mCalendar2.setTime(sleepSession.getEndTime());
            return mHeadHasher.newHasher()
                    .putLong(mCalendar1.get(Calendar.YEAR))
                    .putLong(mCalendar1.get(Calendar.MONTH))
                    .putLong(mCalendar1.get(Calendar.DATE))
                    .putLong(mCalendar1.get(Calendar.HOUR_OF_DAY))
                    .putLong(mCalendar1.get(Calendar.MINUTE))
                    .putLong(mCalendar2.get(Calendar.YEAR))
                    .putLong(mCalendar2.get(Calendar.MONTH))
                    .putLong(mCalendar2.get(Calendar.DATE))
                    .putLong(mCalendar2.get(Calendar.HOUR_OF_DAY))
                    .putLong(mCalendar2.get(Calendar.MINUTE))
                    .hash().asLong();
        }

        @Override
        public int getCount() {
            return mRunList == null ? 0 : mRunList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the run, and getItemId does the same.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RunViewHolder holder;
            // Row views are reused only when their tag is a RunViewHolder, so header views are
            // never mistaken for rows.
            if(convertView == null || convertView.getTag() == null
                    || !(convertView.getTag() instanceof  RunViewHolder)) {
                convertView = mInflater.inflate(R.layout.layout_run_bar_item, parent, false);
                holder = new RunViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (RunViewHolder)convertView.getTag();
            }

            RunInterval runInterval = mRunList.get(position);
            final DateTime startDateTime = new DateTime(runInterval.getStartTime().getTime());
            final DateTime endDateTime = new DateTime(runInterval.getEndTime().getTime());
            holder.TextPeriod.setText(mDateMinuteFormatter.print(startDateTime) + " - "
                    + mDateMinuteFormatter.print(endDateTime));

            RunInterval lastRunInterval = null;
            DateTime endDateTimeLast = null;
            // Because the list is sorted by end time descending, position + 1 is the next-older
            // run; the last row has none.
            if(position < mRunList.size() -1){
                lastRunInterval = mRunList.get(position+1);
                endDateTimeLast = new DateTime(lastRunInterval.getEndTime().getTime());
            }else{
                lastRunInterval = null;
                endDateTimeLast = null;
            }

            final DateTimeFormatter yyyy_MM_d = DateTimeFormat.forPattern("yyyy MM d");

            RunIntervalData runIntervalData = runInterval.getRunIntervalData();
            // Metric views are written only when the run has a data record.
            if(runIntervalData != null){
                holder.TextValueSteps.setText("" + runIntervalData.getSteps());
                holder.BarSteps.setWidthPercent(runIntervalData.getSteps() / STEPS_MAX);

                Period runPeriod = Period.seconds(runIntervalData.getDurationSec().intValue());
                int durationSecond = runIntervalData.getDurationSec().intValue();
                String runTimeText = "";
                // The duration text is built from whole hours and the minutes left over. For
                // example, 5430 s gives 1 hour, with 1830 s left, or 30 minutes, so it reads
                // 1h30m. Exactly 3600 s gives 1h, 45 s gives 0m, and 0 s gives an empty string.
                if(durationSecond >= 3600){
                    runTimeText += (durationSecond/3600) + "h";
                }
                if(durationSecond%3600 > 0){
                    int restDurationSec = durationSecond - durationSecond/3600 * 3600;
                   runTimeText += restDurationSec/60 + "m";
                }
                // The bar uses fractional hours; 5430 s is about 1.508 h, and divided by 3.0 that
                // is about 0.503.
                holder.BarDuration.setWidthPercent((float)(durationSecond/3600.0)/DURATION_HOUR_MAX);
                holder.TextValueDuration.setText(runTimeText);

                // Despite its name, this holds kilometres after the division by 1000; 2500 becomes
                // 2.5 and prints as 2.5.
                float distanceMeter = runIntervalData.getDistanceMeter() / 1000f;
                holder.TextValueDistance.setText(String.format("%.1f", distanceMeter));
                holder.BarDistance.setWidthPercent(distanceMeter / DISTANCE_KM_MAX);

                // Speed is in kilometres per hour. For example, 2.5 km over 1800 s (0.5 h) gives
                // 5.0, and a zero duration yields 0 rather than dividing by zero.
                float averageSpeed = durationSecond > 0 ? distanceMeter / (float)(durationSecond/3600.0) : 0f;
                holder.TextValueAvgSpeed.setText(getString(R.string.single_one_float, averageSpeed));
                holder.BarAvgSpeed.setWidthPercent(averageSpeed / AVG_SPEED_MAX);

                // Opens the preferences file named by the app_name string in private mode. The
                // flag read from it defaults to false when it has not been stored.
                SharedPreferences preferences = mContext.getSharedPreferences(getString(R.string.app_name), 0);
                boolean isA07_A09 = preferences.getBoolean("is-a07-a09", false);
                // With the flag set and an older run present, burned is shown as the increase over
                // the older run. For example, 1200 against 900 shows 300. If the increase is not
                // positive, or the older run has no data, the raw value is shown.
                if(isA07_A09 && lastRunInterval != null) {
                    RunIntervalData lastRunIntervalData = lastRunInterval.getRunIntervalData();
                    if (lastRunIntervalData != null && runIntervalData.getBurned() - lastRunIntervalData.getBurned() > 0) {
                        holder.TextValueBurned.setText("" + (runIntervalData.getBurned() - lastRunIntervalData.getBurned()));
                        holder.BarBurned.setWidthPercent((runIntervalData.getBurned()
                                - lastRunIntervalData.getBurned()) / BURNED_MAX);
                    } else {
                        holder.TextValueBurned.setText("" + runIntervalData.getBurned());
                        holder.BarBurned.setWidthPercent(runIntervalData.getBurned() / BURNED_MAX);
                    }
                }else{
                    holder.TextValueBurned.setText("" + runIntervalData.getBurned());
                    holder.BarBurned.setWidthPercent(runIntervalData.getBurned() / BURNED_MAX);
                }
            }

            return convertView;
        }

        protected class RunViewHolder{
            @InjectView(R.id.text_value_time_period)public TextView TextPeriod;
            @InjectView(R.id.text_steps_num_field)public TextView TextValueSteps;
            @InjectView(R.id.text_duration_num_field)public TextView TextValueDuration;
            @InjectView(R.id.text_avgspeed_num_field)public TextView TextValueAvgSpeed;
            @InjectView(R.id.text_distance_num_field)public TextView TextValueDistance;
            @InjectView(R.id.text_burned_num_field)public TextView TextValueBurned;
            @InjectView(R.id.view_steps_value_bar_field)public ListValueBarView BarSteps;
            @InjectView(R.id.view_duration_value_bar_field)public ListValueBarView BarDuration;
            @InjectView(R.id.view_avgspeed_value_bar_field)public ListValueBarView BarAvgSpeed;
            @InjectView(R.id.view_distance_value_bar_field)public ListValueBarView BarDistance;
            @InjectView(R.id.view_burned_value_bar_field)public ListValueBarView BarBurned;

            /**
             * Binds this holder's fields to the given row through the generated injector, which
             * throws if any required id is missing from the row layout.
             */
            public RunViewHolder(View view){
                ButterKnife.inject(this, view);
            }
        }
    }
}
