/*
 * Edits one schedule alarm, chosen by mAlarmIndex as the key into Common.scheduleAlarmDataList,
 * and sends it to the device. onStart rebuilds the time and date dialogs and the labels from that
 * entry, or from a new alarm set an hour ahead when none is stored, so setAlarmIndex must be
 * called before the fragment starts. Both dialogs edit the working copy selDate. The set button
 * gives a new alarm the first free group from 1 to 3, then the BLE prepare step saves title, date
 * and enabled state to the database and the shared list.
 */
package com.lanralio.freebee.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.lanralio.freebee.dao.ScheduleAlarmData;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.FormatHelper;
import com.belmetor.getTogether.utility.DateHelper;

import java.util.Calendar;
import java.util.Date;

public class ScheduleAlarmEditFragment extends BleSyncBaseFragment implements IFragmentInfoProvider {

    private static final String TAG = UnitFragment.class.getName();

    private int mAlarmIndex;

    public int getAlarmIndex(){
        return mAlarmIndex;
    }

    public void setAlarmIndex(int index){
        mAlarmIndex = index;
    }

    /**
     * Holds the most recently created instance; newInstance always replaces it with a new
     * fragment.
     */
    private static ScheduleAlarmEditFragment _instance;
    public static ScheduleAlarmEditFragment newInstance(){
        if(_instance != null)
            _instance = null;
        _instance = new ScheduleAlarmEditFragment();
        return _instance;
    }

    public ScheduleAlarmEditFragment() {
        mInfo.put(-1, R.string.edit_alarm);
    }

    @InjectView(R.id.but_picker_time)
    TextView mTimePicker;

    @InjectView(R.id.but_picker_date)
    TextView mDatePicker;

    @InjectView(R.id.edit_title)
    EditText editTittle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_alarm_edit, container, false);
        ButterKnife.inject(this, view);
        super.initAfterOnCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateLayout();
    }

    private ScheduleAlarmData alarmData;
    DatePickerDialog datePicker;
    TimePickerDialog timePicker;
    private Date selDate;

    private void updateLayout(){
        // A missing entry yields null, so a new alarm is built with a null id, the current
        // account, a date one hour ahead, group 0, disabled, and an empty title.
        alarmData = Common.scheduleAlarmDataList.get(mAlarmIndex);
        if(alarmData == null) {
            alarmData = new ScheduleAlarmData(null, Common.CurrentAccount.getId(),
                    DateHelper.add(new Date(), DateHelper.DayUnit.Hour, 1), 0, false,"");
        }
        // selDate is the working copy; it reaches alarmData only in blePrepareUpdate, so edits
        // that are never sent are not kept.
        selDate = alarmData.getDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(alarmData.getDate());
        // The dialog opens at the alarm's hour and minute in 12-hour mode, and the listener
        // changes only the hour and minute of selDate, keeping its date.
        timePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selDate);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE,minute);
                selDate = calendar.getTime();
                // formatHour receives seconds since midnight: 14:30 gives 14*3600 + 30*60 = 52200.
                mTimePicker.setText(FormatHelper.formatHour(selDate.getHours() * 3600 + selDate.getMinutes() * 60));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        mTimePicker.setText(FormatHelper.formatHour(selDate.getHours() * 3600 + selDate.getMinutes() * 60));


        // Calendar.MONTH and the picker's monthOfYear are both zero-based, so the month passes
        // through unchanged, while the time part of selDate is kept.
        datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selDate);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selDate =calendar.getTime();
                mDatePicker.setText(DateHelper.format(selDate, DateHelper.DateFormatType.ddMMMyyyySpace));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        mDatePicker.setText(DateHelper.format(selDate,DateHelper.DateFormatType.ddMMMyyyySpace));

        editTittle.setText(alarmData.getTitle());
    }

    @OnClick({R.id.but_picker_time,R.id.but_picker_date,R.id.but_set_reminder})
    protected void setViewOnClick(View butView){
        switch (butView.getId()){
            case R.id.but_set_reminder: {
                // A null id marks an alarm not yet stored. Groups 1 to 3 are scanned for the first
                // unused key: with 1 and 3 taken it picks 2, and with all three taken the break
                // leaves the switch and nothing is sent.
                if(alarmData.getId() == null){
                    int availNo = 0;
                    for(int i=1;i<=3;i++){
                        if(!Common.scheduleAlarmDataList.containsKey(new Integer(i))){
                            availNo = i;
                            break;
                        }
                    }
                    if(availNo == 0)
                        break;
                    alarmData.setGroup(availNo);
                }

                this.beginBleTransfer(new BleSyncBaseFragment.BleSyncCallback() {

                    @Override
                    public BluetoothMainService.BleLinkType getBleLinkType() {
                        return BluetoothMainService.BleLinkType.SetScheduleAlarm;
                    }

                    @Override
                    public void setBleSyncOption(BleSyncBaseFragment.BleSyncOption option) {

                    }

                    @Override
                    public void blePrepareUpdate() {
                        // The title is read from the EditText only when sending, so typing alone
                        // changes nothing until the transfer starts.
                        alarmData.setTitle(editTittle.getText().toString());
                        alarmData.setEnable(true);
                        alarmData.setDate(selDate);
                        Common.ScheduleAlarmDataDB.insertOrReplace(alarmData);
                        // The list is keyed by group, the same keys the free-slot scan checks, and
                        // the current index is set to that group.
                        Common.currentScheduleAlarmDataIndex = alarmData.getGroup();
                        Common.scheduleAlarmDataList.put(alarmData.getGroup(),alarmData);
                    }

                    @Override
                    public void bleUpdateCompleteSuccess() {
                            ((MainActivity)getActivity()).changeToDropMenuActivity(Enums.ActivityType.SCHEDULEALARM);
                        }

                    @Override
                    public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {

                    }
                });
            }break;
            // The dialogs are created in updateLayout on each onStart, so these clicks show the
            // instances built from the latest data.
            case R.id.but_picker_time:{
                timePicker.show();
            }break;
            case R.id.but_picker_date:{
                datePicker.show();
            }break;
        }
    }
}
