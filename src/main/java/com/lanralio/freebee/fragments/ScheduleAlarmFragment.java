/*
 * Shows the current account's schedule alarms in a swipeable list and keeps them in step with the
 * watch over BLE. Each start reloads the rows from the database into alarmDatas, mirrors them into
 * Common.scheduleAlarmDataList, and asks the watch for its alarms; on success the list is rebuilt
 * from that shared list. Deleting a row through the swipe menu or toggling a row's switch changes
 * the database and the shared state, then starts a transfer to the watch. The add button is shown
 * only while fewer than three alarms are listed, and the event bus is bound in onStart and
 * onResume and unbound in onPause.
 */
package com.lanralio.freebee.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.MainActivity;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.dao.ScheduleAlarmData;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.alarm.AlarmUtil;
import com.belmetor.getTogether.utility.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleAlarmFragment extends BleSyncBaseFragment implements IFragmentReloadHandle {
    private static final String TAG = ScheduleAlarmFragment.class.getName();
    /**
     * Created anew in each initListLayout call; reload and the BLE success callback call
     * notifyDataSetChanged on it, so they expect initListLayout to have run first.
     */
    DailyAlarmListAdapter categoryListAdapter;

    @InjectView(R.id.layout_list_display)
    SwipeMenuListView list_display;

    /**
     * Holds the most recently created fragment; each newInstance call replaces it with a new one.
     */
    private static ScheduleAlarmFragment _instance = null;

    public static ScheduleAlarmFragment newInstance() {
        if (_instance != null) {
            _instance = null;
        }
        _instance = new ScheduleAlarmFragment();
        return _instance;
    }


    public ScheduleAlarmFragment() {
        // Stores the schedule alarm title string in the inherited mInfo map under key -1.
        mInfo.put(-1, R.string.schedule_alarm);
    }

    /**
     * Rows backing the adapter and counted by showAddButton. initListLayout, reload and the BLE
     * success callback replace the whole list, while deletion and the switch change it in place.
     */
    private List<ScheduleAlarmData> alarmDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_alarm_schedule, container, false);

        // Injection must come before onStart, because initListLayout uses list_display.
        ButterKnife.inject(this, rootView);

        super.initAfterOnCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the list is rebuilt in every onStart, returning to the fragment re-reads the
        // database and queries the watch again.
        this.initListLayout();
        this.bindEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart already binds the bus; binding again here covers a resume that follows onPause
        // without a new start.
        this.bindEventBus();
    }

    @Override
    public void onPause() {
        this.unbindEventBus();
        super.onPause();
    }


    private void initListLayout() {
        alarmDatas = new ArrayList<ScheduleAlarmData>();

        List<ScheduleAlarmData> dailyAlarmData = Common.ScheduleAlarmDataDB
                .getScheduleAlarm(Common.CurrentAccount.getId());

        alarmDatas = dailyAlarmData;

        // Mirrors the database rows into the shared list that the BLE transfers and the delete
        // handler read.
        Common.scheduleAlarmDataList = AlarmUtil.convertScheduleAlarm(alarmDatas);

        categoryListAdapter = new DailyAlarmListAdapter();
        list_display.setDirectShowMenu(true);
        list_display.setAdapter(categoryListAdapter);
        list_display.setOnItemClickListener(categoryListAdapter);


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
                        .getApplicationContext());

                deleteItem.setBackground(R.color.theme_row_button_bg);

                deleteItem.setTitleColor(getResources().getColor(
                        R.color.theme_row_button_font_color));

                deleteItem.setTitle(R.string.delete);

                deleteItem.setTitleSize(16);

                deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.daily_alarm_row_button_width));

                // The menu has a single item, so the click listener below receives index 0 for
                // delete.
                menu.addMenuItem(deleteItem);
            }
        };

        list_display.setMenuCreator(creator);

        list_display.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The shared list is indexed by the row's group value, not by its list
                        // position. For example, a row at position 1 with group 2 deletes entry 2
                        // of the shared list and row 1 of alarmDatas.
                        int groupIndex = alarmDatas.get(position).getGroup();
                        ScheduleAlarmData scheduleAlarmData = Common.scheduleAlarmDataList.get(groupIndex);

                        if (scheduleAlarmData != null) {
                            Common.ScheduleAlarmDataDB.delete(scheduleAlarmData);
                        }
                        Common.scheduleAlarmDataList.remove(groupIndex);
                        // The deleted group is stored in shared state before the transfer to the
                        // watch starts.
                        Common.currentScheduleAlarmDataIndex = groupIndex;
                        alarmDatas.remove(position);

                        categoryListAdapter.notifyDataSetChanged();

                        // deleteWatchAlarm prepares nothing before sending, so it relies on the
                        // shared list having been changed just above.
                        deleteWatchAlarm();

                        // Re-checks the limit: going from 3 rows to 2 shows the add button again.
                        showAddButton();

                        break;
                }
            }
        });

        list_display.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // The watch read starts only after the adapter is attached, so its success callback can
        // refresh the list.
        loadWatchAlarmSetting();
    }

    private void loadWatchAlarmSetting() {
        // Reads the watch's schedule alarms. Before the transfer the shared list is refilled from
        // alarmDatas; after success alarmDatas is rebuilt from the shared list, so a successful
        // read replaces the rows on screen. A failure leaves the rows loaded from the database.
        beginBleTransfer(new BleSyncBaseFragment.BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.GetScheduleAlarm;
            }

            @Override
            public void blePrepareUpdate() {
                Common.scheduleAlarmDataList = AlarmUtil.convertScheduleAlarm(alarmDatas);
            }

            @Override
            public void bleUpdateCompleteSuccess() {
                alarmDatas = AlarmUtil.convertScheduleAlarm(Common.scheduleAlarmDataList);
                showAddButton();
                categoryListAdapter.notifyDataSetChanged();
            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResultType) {

            }

            @Override
            public void setBleSyncOption(BleSyncBaseFragment.BleSyncOption bleSyncOption) {
                // No message box is shown for this background read.
                bleSyncOption.setShowMsgBox(false);
            }
        });
    }

    private void deleteWatchAlarm() {
        // Sends the alarms after a delete. Only success is handled, and it just re-checks the add
        // button.
        beginBleTransfer(new BleSyncBaseFragment.BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetScheduleAlarm;
            }

            @Override
            public void blePrepareUpdate() {

            }

            @Override
            public void bleUpdateCompleteSuccess() {
                showAddButton();
            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResultType) {

            }

            @Override
            public void setBleSyncOption(BleSyncBaseFragment.BleSyncOption bleSyncOption) {

            }
        });
    }

    /**
     * Allows at most three alarms: with 0 to 2 rows the add button is shown, and with 3 or more it
     * is hidden. The event bus is bound again here as well.
     */
    public void showAddButton() {
        ((MainActivity) getActivity()).showAddAlarmButton(alarmDatas.size() < 3);
        this.bindEventBus();
    }

    /**
     * Pushes the alarms to the watch. blePrepareUpdate converts alarmDatas into the shared list
     * just before sending, so changes already made to alarmDatas, such as a switch toggle, are
     * included. Both the set-reminder button and each switch change call this method.
     */
    @OnClick(R.id.but_set_reminder)
    protected void setGoalOnClick() {
        beginBleTransfer(new BleSyncBaseFragment.BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetScheduleAlarm;
            }

            @Override
            public void blePrepareUpdate() {
                Common.scheduleAlarmDataList = AlarmUtil.convertScheduleAlarm(ScheduleAlarmFragment.this.alarmDatas);
            }

            @Override
            public void bleUpdateCompleteSuccess() {
            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResultType) {

            }

            @Override
            public void setBleSyncOption(BleSyncBaseFragment.BleSyncOption bleSyncOption) {

            }
        });
    }


    @Override
    public void onEvent(Message msg) {
        // The base class handles the message first. This class adds only a case for what == -144,
        // which opens the schedule alarm editor with 0 as the group argument.
        super.onEvent(msg);

        switch (msg.what) {
            case -144: {
                ((MainActivity) this.getActivity()).goToAlarmEdit(Enums.ActivityType.SCHEDULEALARM, 0);

                break;
            }
        }
    }

    @Override
    public void reload(Map<Integer, Object> bundle) {
        // Rebuilds the rows from the shared list, re-checks the add button and refreshes the
        // adapter. The bundle argument is not read.
        alarmDatas = AlarmUtil.convertScheduleAlarm(Common.scheduleAlarmDataList);
        showAddButton();
        categoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Serves alarmDatas rows by position and uses the positions themselves as item ids. The outer
     * field is read on every call, so replacing alarmDatas and then calling notifyDataSetChanged
     * is enough to show new data.
     */
    private class DailyAlarmListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater mLayoutInflater;

        public DailyAlarmListAdapter() {
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return alarmDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return alarmDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a holder is created only when a row is inflated; otherwise the
            // holder stored earlier in the row's tag is reused.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.alarm_list_row, parent, false);
                // the holder attaches itself to the row as its tag
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            final ScheduleAlarmData data = (ScheduleAlarmData) alarmDatas.get(position);

            holder.textTime.setText(DateHelper.format(data.getDate(), DateHelper.DateFormatType.HHmm));
            holder.textDate.setText("," + DateHelper.format(data.getDate(), DateHelper.DateFormatType.ddMMMyyyySpace));
            holder.textDate.setVisibility(View.VISIBLE);
            holder.textRemark.setText(data.getTitle());

            // Tapping the time opens the editor for this row's group, not its position.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).goToAlarmEdit(Enums.ActivityType.SCHEDULEALARM, data.getGroup());
                }
            };
            holder.textTime.setOnClickListener(clickListener);

            //have to disable for init value (a recycled row still has the listener of the row it showed)
            holder.switchEnable.setEnabled(false);
            holder.switchEnable.setOnCheckedChangeListener(null);

            // setChecked runs while no listener is attached, so filling in a row neither writes to
            // the database nor starts a transfer.
            holder.switchEnable.setChecked(data.getEnable());
            // The listener captures position. Each toggle writes alarmDatas, the stored row and
            // the shared index, and then starts a SetScheduleAlarm transfer through
            // setGoalOnClick.
            holder.switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((ScheduleAlarmData) alarmDatas.get(position)).setEnable(isChecked);

                    // The stored row is fetched by account and group, updated, and then its group
                    // is sent to the watch.
                    ScheduleAlarmData dailyAlarmData = (ScheduleAlarmData) Common.ScheduleAlarmDataDB
                            .getScheduleAlarm(Common.CurrentAccount.getId(), ((ScheduleAlarmData) alarmDatas.get(position)).getGroup());

                    dailyAlarmData.setEnable(isChecked);

                    Common.ScheduleAlarmDataDB.update(dailyAlarmData);

                    // Points the shared index at the toggled group before the transfer starts.
                    Common.currentScheduleAlarmDataIndex = dailyAlarmData.getGroup();
                    setGoalOnClick();
                }

            });

            // The switch is re-enabled only after its state and listener are in place.
            holder.switchEnable.setEnabled(true);

            return convertView;
        }

        /**
         * Row taps do nothing here; the editor opens from the time text instead.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * ViewHolder design pattern
         * Replace findViewById, reduces clutter in adapter's getView method.
         */
        private class ViewHolder {
            public TextView textTime;
            public TextView textRemark;
            public TextView textDate;
            public Switch switchEnable;
            public Button btnDelete;

            public ViewHolder(View alarm_list_row) {
                this.textTime = (TextView) alarm_list_row.findViewById(R.id.text_time);
                this.textRemark = (TextView) alarm_list_row.findViewById(R.id.text_remark);
                this.textDate = (TextView) alarm_list_row.findViewById(R.id.text_date);
                this.switchEnable = (Switch) alarm_list_row.findViewById(R.id.btnEnable);
                this.btnDelete = (Button) alarm_list_row.findViewById(R.id.btnDelete);

                alarm_list_row.setTag(this);
            }
        }
    }


}
