/*
 * Shows the current account's daily alarm as a list and keeps it in step with the watch over BLE.
 * initListLayout builds a list of at most one alarm from the database, publishes it as
 * Common.dailyAlarmDataList, attaches the adapter and starts a silent GetDailyAlarm transfer that
 * refreshes the rows on success. Tapping a row opens the edit screen at that position. The enable
 * switch updates both the row object and the stored alarm, then sends the alarm with a
 * SetDailyAlarm transfer. reload points alarmDatas at the shared list and refreshes the adapter.
 */
package com.lanralio.freebee.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.MainActivity;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.dao.DailyAlarmData;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.alarm.AlarmWeekDailyData;
import com.belmetor.getTogether.utility.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DailyAlarmFragment extends BleSyncBaseFragment
        implements IFragmentReloadHandle {

    /***************************************************
     *  Private Static Param Area
     ***************************************************/
    @SuppressWarnings("unused")
    private static final String TAG = DailyAlarmFragment.class.getName();

    /***************************************************
     *  Private Param Area
     ***************************************************/
    private static DailyAlarmFragment _instance = null;
    /**
     * This backs the adapter, and the same list object is published as Common.dailyAlarmDataList,
     * so the edit screen changes these very elements.
     */
    private List<DailyAlarmData> alarmDatas;


    /***************************************************
     *  UI Control Param Area
     ***************************************************/
    @InjectView(R.id.layout_list_display) ListView list_display;


    /***************************************************
     *  Override Methods
     ***************************************************/
    // region Override Method - onCreate

    public static DailyAlarmFragment newInstance() {
        // Each call creates a new fragment and stores it in _instance, replacing any earlier one.
        if (_instance != null) {
            _instance = null;
        }
        _instance = new DailyAlarmFragment();
        return _instance;
    }

    public DailyAlarmFragment() {
        // Registers the daily_alarm string under key -1 in the inherited mInfo map.
        this.mInfo.put(-1, R.string.daily_alarm);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
        ButterKnife.inject(this, rootView);
        super.initAfterOnCreateView(inflater, container, savedInstanceState);

        // onStart follows onCreateView, so on first display the list is built and the
        // GetDailyAlarm transfer starts again from onStart.
        this.initListLayout();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        this.initListLayout();
    }

    @Override
    public void reload(Map<Integer, Object> obj) {
        // The map argument is not read. This relies on initListLayout having created
        // categoryListAdapter first.
        this.alarmDatas = Common.dailyAlarmDataList;
        this.categoryListAdapter.notifyDataSetChanged();
    }


    /***************************************************
     *  Private Methods
     ***************************************************/
    DailyAlarmListAdapter categoryListAdapter;

    /**
     * This method needs list_display to be bound and the fragment to be attached to an activity,
     * because the adapter's constructor asks the activity for an inflater.
     */
    private void initListLayout() {

        // A fresh list is made on each call, so an entry added earlier is never kept twice.
        this.alarmDatas = new ArrayList<DailyAlarmData>();

        // Only one alarm per account is read; a null result leaves the list empty and the adapter
        // shows no rows.
        DailyAlarmData dailyAlarmData = Common.DailyAlarmDataDB.getDailyAlarm(Common.CurrentAccount.getId());
        if (dailyAlarmData != null) {
            this.alarmDatas.add(dailyAlarmData);
        }

        // Published before the edit screen can open, since that screen looks up its alarm by the
        // row position in this list.
        Common.dailyAlarmDataList = this.alarmDatas;

        this.categoryListAdapter = new DailyAlarmListAdapter();
        this.list_display.setAdapter(categoryListAdapter);
        // The adapter is also the row click listener and opens the edit screen for the clicked
        // position.
        this.list_display.setOnItemClickListener(categoryListAdapter);

        this.loadWatchAlarmSetting();
    }

    private void loadWatchAlarmSetting() {
        this.beginBleTransfer(new BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.GetDailyAlarm;
            }

            @Override
            public void setBleSyncOption(BleSyncOption option) {
                // The read runs in the background with the message box turned off.
                option.setShowMsgBox(false);
            }
            @Override
            public void blePrepareUpdate() {
                Common.dailyAlarmDataList = alarmDatas;
            }

            @Override
            public void bleUpdateCompleteSuccess() {
                // Success only redraws the rows from alarmDatas.
                categoryListAdapter.notifyDataSetChanged();
            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {

            }
        });
    }

    /***************************************************
     *  UI Control Method
     ***************************************************/
    // region UI Control Method - UI Event
    @OnClick(R.id.but_set_reminder) @SuppressWarnings("unused")
    protected void setGoalOnClick() {
        // This is the button handler and is also called from the enable switch after the database
        // is updated. It sends the alarm with the SetDailyAlarm link type and takes no action on
        // success or failure.
        this.beginBleTransfer(new BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetDailyAlarm;
            }

            @Override
            public void setBleSyncOption(BleSyncOption option) {

            }

            @Override
            public void blePrepareUpdate() {
                // Publishes this fragment's list before the transfer sends it.
                Common.dailyAlarmDataList = alarmDatas;
            }

            @Override
            public void bleUpdateCompleteSuccess() {
            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {

            }
        });
    }

    // endregion

    /***************************************************
     *  Inner Class
     ***************************************************/
    private class DailyAlarmListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Created once per adapter from the activity's system service.
         */
        private LayoutInflater mLayoutInflater = null;

        public DailyAlarmListAdapter() {
            mLayoutInflater = (LayoutInflater) DailyAlarmFragment.this.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return DailyAlarmFragment.this.alarmDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return DailyAlarmFragment.this.alarmDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so a fresh holder is made
            // every time.
            View rowView = mLayoutInflater.inflate(R.layout.alarm_list_row, parent, false);
            TextView textTime = (TextView) rowView.findViewById(R.id.text_time);
            TextView textRemark = (TextView) rowView.findViewById(R.id.text_remark);
            TextView textDate = (TextView) rowView.findViewById(R.id.text_date);
            Switch switchEnable = (Switch) rowView.findViewById(R.id.btnEnable);

            ViewHolder holder = new ViewHolder(textTime, textDate, textRemark, switchEnable);
            rowView.setTag(holder);

            // move pointer so that it points to the correct event that corresponds to the current row
            DailyAlarmData data = DailyAlarmFragment.this.alarmDatas.get(position);

            // put data from the event into the row
            holder.textTime.setText(String.format("%02d:%02d", data.getTime()/3600,  data.getTime()%3600/60));
            // The date text stays in the layout but is hidden; it still gets the click listener
            // below.
            holder.textDate.setVisibility(View.INVISIBLE);
            // When all seven bits from 1 to 7 of weekDaily are set, for example 0xFE or 0xFF, the
            // row shows the every_date text; bit 0 plays no part in this test.
            if ((data.getWeekDaily() & 0xFE) == 0xFE) {
                holder.textRemark.setText(R.string.every_date);
            } else {
                List<AlarmWeekDailyData> weekDailyDataList = AlarmWeekDailyData.getDailySetting(data.getWeekDaily());
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(getString(R.string.alarm_caption_title));
                // With an empty or null day list the remark keeps the layout's default text.
                if (weekDailyDataList != null && weekDailyDataList.size() > 0) {
                    // Date.getDay gives 0 for Sunday up to 6 for Saturday, and monDay adds 1 -
                    // weekDay days to today. On a Wednesday (3) that is 2 days back, which is
                    // Monday; on a Sunday (0) it is 1 day ahead, the following Monday.
                    int weekDay = new Date().getDay();
                    Date monDay = DateHelper.add(new Date(), DateHelper.DayUnit.Day, weekDay *(-1) + 1);
                    for (AlarmWeekDailyData weekDailyData : weekDailyDataList) {
                        if (weekDailyData.getHighlight() == true) {
                            // The day is monDay plus getBleBit - 1 days, so a getBleBit of 1 gives
                            // monDay itself and 3 gives two days later.
                            Date currentDate = DateHelper.add(monDay, DateHelper.DayUnit.Day, weekDailyData.getBleBit() -1);
                            // Each highlighted day is appended after a comma using DateHelper's
                            // EEE format. The result is the caption followed by the days in list
                            // order.
                            stringBuffer.append("," + DateHelper.format(currentDate, DateHelper.DateFormatType.EEE, null));
                        }
                    }

                    holder.textRemark.setText(stringBuffer.toString());
                }
            }

            // One listener serves the time, date and remark texts and opens the edit screen at
            // this row's position.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).goToAlarmEdit(Enums.ActivityType.DAILYALARM, position);
                }
            };
            holder.textTime.setOnClickListener(clickListener);
            holder.textDate.setOnClickListener(clickListener);
            holder.textRemark.setOnClickListener(clickListener);
            // The checked state is set before the listener is attached, and the view is freshly
            // inflated, so showing the row fires no change callback.
            holder.switchEnable.setChecked(data.getEnable());
            holder.switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The row object and the database copy are separate objects, so both are
                    // updated: the list element here, then a fresh read by account id, which is
                    // saved below.
                    DailyAlarmFragment.this.alarmDatas.get(position).setEnable(isChecked);

                    DailyAlarmData dailyAlarmData = Common.DailyAlarmDataDB.getDailyAlarm(Common.CurrentAccount.getId());
                    dailyAlarmData.setEnable(isChecked);
                    Common.DailyAlarmDataDB.update(dailyAlarmData);
                    // Sends the new enabled state to the watch with the SetDailyAlarm transfer.
                    DailyAlarmFragment.this.setGoalOnClick();
                }
            });

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((MainActivity)getActivity()).goToAlarmEdit(Enums.ActivityType.DAILYALARM, position);
        }

        // wrapper class for holding graphical items in the row layout for the event list.
        private class ViewHolder {
            public TextView textTime;
            public TextView textDate;
            public TextView textRemark;
            public Switch switchEnable;

            /**
             * Holds the four row views that getView finds; it is stored as the row's tag.
             */
            public ViewHolder(TextView t, TextView d, TextView remark, Switch enable) {
                this.textTime = t;
                this.textDate = d;
                this.textRemark = remark;
                this.switchEnable = enable;
            }
        }
    }
}
