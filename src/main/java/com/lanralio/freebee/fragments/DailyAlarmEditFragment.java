/*
 * Edits one daily alarm taken from the shared list Common.dailyAlarmDataList at the index given
 * through setAlarmIndex, which defaults to 0. Each time the fragment starts, updateLayout reads
 * that alarm and fills the time label, the repeat switch and the weekday buttons. It also builds a
 * time picker dialog whose choice is held in mTempTime as seconds since midnight. The reminder
 * button starts a SetDailyAlarm BLE transfer whose prepare step writes the repeat flag, enabled
 * state, weekday bits and time into the alarm and the database; on success it returns to the daily
 * alarm screen.
 */
package com.lanralio.freebee.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.util.alarm.AlarmWeekDailyData;
import com.lanralio.freebee.views.linearListLayout.LinearLayoutBaseAdapter;
import com.lanralio.freebee.views.linearListLayout.MyLinearLayoutForListView;

import java.util.List;

public class DailyAlarmEditFragment extends BleSyncBaseFragment implements IFragmentInfoProvider {
    /***************************************************
     *  Private Static Param Area
     ***************************************************/
    @SuppressWarnings("unused")
    private final static String TAG = UnitFragment.class.getName();

    /***************************************************
     *  Private Param Area
     ***************************************************/
    private static DailyAlarmEditFragment _instance = null;
    /**
     * This is the element object held by the shared list, not a copy, so changes made in
     * blePrepareUpdate are also seen by the list screen, which uses the same list.
     */
    private DailyAlarmData alarmData;
    /**
     * Built from the alarm's weekday bits; the weekday buttons toggle the highlight on these
     * objects in place.
     */
    private List<AlarmWeekDailyData> mDailySelectedDatas;
    private int mAlarmIndex;
    /**
     * This is the picked time in seconds since midnight, kept apart from alarmData until the
     * reminder is sent. For example, 07:30 is 27000.
     */
    private int mTempTime;

    /**
     * The dialog is rebuilt on every start, so its initial hour and minute always come from the
     * stored alarm time.
     */
    TimePickerDialog timePicker;

    /***************************************************
     *  Property Area
     ***************************************************/
    public int getAlarmIndex() {
        return mAlarmIndex;
    }

    public void setAlarmIndex(int mAlarmIndex) {
        this.mAlarmIndex = mAlarmIndex;
    }

    /***************************************************
     *  UI Control Param Area
     ***************************************************/
    @InjectView(R.id.list_week_date) MyLinearLayoutForListView list_week_date;
    @InjectView(R.id.btnRepeat) Switch btnRepeat;
    @InjectView(R.id.but_picker_time) TextView mTimePicker;

    /***************************************************
     *  Override Methods
     ***************************************************/
    // region Override Method - onCreate
    public DailyAlarmEditFragment() {
        // Registers the edit_alarm string under key -1 in the inherited mInfo map.
        this.mInfo.put(-1, R.string.edit_alarm);
    }

    /**
     * Each call creates a new fragment and stores it in _instance, replacing any earlier one.
     */
    public static DailyAlarmEditFragment newInstance() {
        if (_instance != null) {
            _instance = null;
        }
        _instance = new DailyAlarmEditFragment();
        return _instance;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_daily_alarm_edit, container, false);
        // Binds the @InjectView fields and the click handler to rootView before the base class
        // setup runs.
        ButterKnife.inject(this, rootView);
        super.initAfterOnCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this fragment rereads the alarm and drops any
        // picked time that was not sent.
        updateLayout();
    }

    /***************************************************
     *  Private Methods
     ***************************************************/
    private void updateLayout() {
        // get throws IndexOutOfBoundsException when mAlarmIndex is outside the shared list, for
        // example when the list screen found no alarm in the database.
        this.alarmData = Common.dailyAlarmDataList.get(mAlarmIndex);

        this.mTempTime = alarmData.getTime();

        // The stored seconds are split into hour = time/3600 and minute = remainder/60; for 27000
        // that gives 7 and 1800/60 = 30. The last argument false asks for a 12-hour dialog.
        this.timePicker = new TimePickerDialog(this.getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Converts the chosen time back to seconds; for example, 18:05 gives 18*3600 +
                // 5*60 = 65100.
                DailyAlarmEditFragment.this.mTempTime = hourOfDay * 3600 + minute * 60;
                mTimePicker.setText(FormatHelper.formatHour(DailyAlarmEditFragment.this.mTempTime));
            }
        }, alarmData.getTime()/3600, alarmData.getTime()%3600/60, false);

        this.mTimePicker.setText(FormatHelper.formatHour(this.mTempTime));
        this.btnRepeat.setChecked(this.alarmData.getIsRepeat());
        // Turns the stored weekday bitmask into one item per day, with the highlight flag set for
        // chosen days.
        this.mDailySelectedDatas = AlarmWeekDailyData.getDailySetting(alarmData.getWeekDaily());

        list_week_date.setAdapter(new DailyAlarmEditFragment.WeekDailyItemAdapter(this.getActivity(), this.mDailySelectedDatas));
    }

    /***************************************************
     *  UI Control Method
     ***************************************************/
    // region UI Control Method - UI Event

    @OnClick({R.id.but_set_reminder, R.id.but_picker_time}) @SuppressWarnings("unused")
    protected void propertyFieldsOnClick(View butView) {
        // Both buttons reach this method through the view injector, so the view id is the only way
        // to tell which one was pressed.
        switch (butView.getId()) {
            case R.id.but_set_reminder:
                // beginBleTransfer in the base fragment drives the callbacks below for a write of
                // the daily alarm.
                this.beginBleTransfer(new BleSyncBaseFragment.BleSyncCallback() {
                    @Override
                    public BluetoothMainService.BleLinkType getBleLinkType() {
                        return BluetoothMainService.BleLinkType.SetDailyAlarm;
                    }

                    // Leaves the options as given. The list screen's read transfer turns the
                    // message box off; this write does not.
                    @Override
                    public void setBleSyncOption(BleSyncOption option) {

                    }

                    @Override
                    public void blePrepareUpdate() {
                        // Copies the UI state into the shared alarm object and enables the alarm
                        // whenever it is sent from this screen.
                        alarmData.setIsRepeat(btnRepeat.isChecked());
                        alarmData.setEnable(true);
                        // The weekday bits come from AlarmWeekDailyData.getWeekDailySettingValue,
                        // given the repeat flag that was just set.
                        alarmData.setWeekDaily(AlarmWeekDailyData.getWeekDailySettingValue(alarmData.getIsRepeat()));
                        alarmData.setTime(mTempTime);

                        // Persists the updated alarm, so the next database read by the list screen
                        // sees these values.
                        Common.DailyAlarmDataDB.update(alarmData);
                    }

                    @Override
                    public void bleUpdateCompleteSuccess() {
                        ((MainActivity)getActivity()).changeToDropMenuActivity(Enums.ActivityType.DAILYALARM);
                    }

                    // Takes no action on failure.
                    @Override
                    public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {

                    }
                });
                break;
            case R.id.but_picker_time:
                // Shows the dialog built in updateLayout; its callback updates mTempTime and the
                // label.
                timePicker.show();
                break;
        }
    }

    /***************************************************
     *  Inner Class
     ***************************************************/
    private class WeekDailyItemAdapter extends LinearLayoutBaseAdapter {
        /**
         * Builds an adapter without a context or list.
         */
        public WeekDailyItemAdapter() {
            super();
        }
        /**
         * Takes the context and the weekday items to show, one button per item.
         */
        public WeekDailyItemAdapter(Context context, List<? extends Object> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // A final copy of the position, captured by the click listener below.
            final int positionIndex = position;
            // A new row is inflated on every call; no view is reused.
            final View convertView = this.getLayoutInflater().inflate(R.layout.alarm_week_day, parent, false);
            final Button btnIcon = (Button)convertView.findViewById(R.id.btn_icon);
            final AlarmWeekDailyData iconData = (AlarmWeekDailyData)getItem(position);

            btnIcon.setText(iconData.getText());

            // A highlighted day is drawn in light blue and any other day in light gray.
            if (iconData.getHighlight() == true) {
                btnIcon.setTextColor(DailyAlarmEditFragment.this.getResources().getColor(R.color.theme_light_blue));
            }
            else {
                btnIcon.setTextColor(DailyAlarmEditFragment.this.getResources().getColor(R.color.theme_light_gray));
            }

            btnIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button btnIcon = (Button)v;

                    // Fetches the item again by position; it is the same object as iconData above.
                    AlarmWeekDailyData iconData = (AlarmWeekDailyData)getItem(positionIndex);

                    // Flips the highlight on the shared item, which changes mDailySelectedDatas in
                    // place, then recolours the button to match.
                    iconData.setHighlight(!iconData.getHighlight());

                    if (iconData.getHighlight() == true) {
                        btnIcon.setTextColor(DailyAlarmEditFragment.this.getResources().getColor(R.color.theme_light_blue));
                    }
                    else {
                        btnIcon.setTextColor(DailyAlarmEditFragment.this.getResources().getColor(R.color.theme_light_gray));
                    }
                }
            });

            return convertView;
        }
    }
}
