/*
 * Lets the user choose a run reminder, either by distance or by time, and sends the choice to the
 * device over BLE. onCreateView reads the stored reminder type, distance and time, then builds
 * picker data sources whose ranges come from integer resources and depend on the account's length
 * unit, and paints both labels. Confirming a value in a picker dialog makes that kind of reminder
 * active, and cancelling clears it only if it was the active kind. The set-reminder button starts
 * a transfer whose prepare step writes type, time and distance into mNewAccount and updates the
 * account database.
 */
package com.lanralio.freebee.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.Common.Reminders;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.core.misc.Enums;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.PEDPedometerCalcHelper;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.PicketViewDataSource;

public class RunReminderFragment  extends BleSyncBaseFragment implements IFragmentInfoProvider {

    private static final String TAG = UnitFragment.class.getName();

    public static RunReminderFragment newInstance(){
        return new RunReminderFragment();
    }

    public RunReminderFragment() {
        mInfo.put(-1, R.string.run_reminder);
    }

    @InjectView(R.id.but_picker_distance)
    TextView but_picker_distance;

    @InjectView(R.id.but_picker_set_time)
    TextView but_picker_time;

    /**
     * Stays NO unless onCreateView finds a Reminders value whose intValue equals the stored type.
     */
    private Reminders mReminderType = Common.Reminders.NO;

    /**
     * The encoded metric distance, which is the only distance that is persisted; the real distance
     * is (value+5)*0.1, so 45 means 5.0.
     */
    private int mDistanceValue;
    /**
     * The same encoding applied to miles, derived from the metric value at load time and shown
     * when the length unit is not "meter".
     */
    private int mDistanceValueEnglish;
    private int mTimeValue;

    private View mNumberPickerLayout;

    private NumberPicker mNumberPickerView;

    /**
     * Holds the picker's current index: it is seeded when a dialog opens, updated by the change
     * listener, and read when OK is pressed.
     */
    private int mNumberTmpStorage = 0;

    private PicketViewDataSource distanceDataSource;
    private PicketViewDataSource timeDataSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_reminder, container, false);
        ButterKnife.inject(this, view);
        super.initAfterOnCreateView(inflater, container, savedInstanceState);

        // If no enum value matches the stored int, the default NO is kept.
        for(Reminders type : Reminders.values())
            if(type.intValue() == Common.CurrentAccount.getReminderType())
                mReminderType = type;

        mDistanceValue = mNewAccount.getReminderDistance();
        // Decodes the metric value, converts it to miles and re-encodes it; if the conversion
        // gives 3.1 miles, then 3.1*10-5 = 26, and the cast truncates any fraction.
        mDistanceValueEnglish = (int)distanceForStore((float) PEDPedometerCalcHelper.convertKmToMile(distanceFormula(mNewAccount.getReminderDistance())));
        mTimeValue = mNewAccount.getReminderTime();

        // Both data sources must exist before updateGoalText, because it formats the labels
        // through them.
        initDistanceDataSource();
        initTimeDataSource();

        updateGoalText();
        return view;
    }

    private void initDistanceDataSource(){
        // Only the exact string "meter" selects the metric resources; any other unit falls through
        // to the mile ranges, seeded with the English value.
        if(Common.CurrentAccount.getLengthUnit().equals("meter")) {
            int max = getResources().getInteger(R.integer.run_reminder_distance_max);
            int min = getResources().getInteger(R.integer.run_reminder_distance_min);
            int interval = getResources().getInteger(R.integer.run_reminder_distance_interval);
            distanceDataSource = new PicketViewDataSource(min, max, interval, new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Shows the decoded distance, so value 15 is displayed as (15+5)*0.1 = 2.0
                    // together with the metric unit.
                    return String.format(MainApplicationBase.getString(R.string.distance_format), distanceFormula(value),
                            PEDPedometerCalcHelper.getDistanceUnit(Enums.MeasureUnit.MEASURE_UNIT_METRIC, false));
                }
            },mDistanceValue);
        }
        else{
            int max = getResources().getInteger(R.integer.run_reminder_distance_max_mile);
            int min = getResources().getInteger(R.integer.run_reminder_distance_min_mile);
            int interval = getResources().getInteger(R.integer.run_reminder_distance_interval_mile);
            distanceDataSource = new PicketViewDataSource(min, max, interval, new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(MainApplicationBase.getString(R.string.distance_format), distanceFormula(value),
                            PEDPedometerCalcHelper.getDistanceUnit(Enums.MeasureUnit.MEASURE_UNIT_ENGLISH, false));
                }
            },mDistanceValueEnglish);
        }
    }

    private void initTimeDataSource(){
        int max = getResources().getInteger(R.integer.run_reminder_time_max);
        int min = getResources().getInteger(R.integer.run_reminder_time_min);
        int interval = getResources().getInteger(R.integer.run_reminder_time_interval);
        timeDataSource = new PicketViewDataSource(min,max,interval,new NumberPicker.Formatter(){
            @Override
            public String format(int value) {
                return timeFormula(value);
            }
        },mTimeValue);
    }

    /**
     * Maps the encoded picker value to a distance: 0 gives 0.5 and 15 gives 2.0.
     */
    private float distanceFormula(int value){
        return (value+5) * 0.1f;
    }

    /**
     * Inverse of distanceFormula: 2.0 gives 15.
     */
    private float distanceForStore(float value){
        return value*10 - 5;
    }

    /**
     * The value encodes value+5 minutes: 25 gives 30, shown in the minutes-only format, while 85
     * gives 90, shown with the hour-and-minute format as 1 and 30.
     */
    private String timeFormula(int value){
        int time = value+5;
        return time/60 == 0 ? String.format(getString(R.string.time_format_min), time%60) :
                String.format(getString(R.string.time_format_hour_min),time/60,time%60);
    }

    /**
     * Resets both labels to the default color, then highlights only the one matching the active
     * reminder type; NO leaves both at the default.
     */
    private void updateGoalText() {
        but_picker_distance.setTextColor(getResources().getColor(R.color.theme_text_setting_value_default));
        but_picker_time.setTextColor(getResources().getColor(R.color.theme_text_setting_value_default));
        if(mReminderType == Reminders.DISTANCE)
            but_picker_distance.setTextColor(getResources().getColor(R.color.theme_text_setting_value_selected));
        else if(mReminderType == Reminders.TIME)
            but_picker_time.setTextColor(getResources().getColor(R.color.theme_text_setting_value_selected));

        if(Common.CurrentAccount.getLengthUnit().equals("meter"))
            but_picker_distance.setText(distanceDataSource.format(mDistanceValue));
        else
            but_picker_distance.setText(distanceDataSource.format(mDistanceValueEnglish));
        but_picker_time.setText(timeDataSource.format(mTimeValue));
    }

    /**
     * Inflates a fresh picker layout. Blocking descendant focus keeps the picker's inner text
     * field from taking focus, and the listener copies each new index into mNumberTmpStorage.
     */
    private void initNumberPickerView() {
        mNumberPickerLayout = getActivity().getLayoutInflater().inflate(R.layout.view_number_picker, null);
        mNumberPickerView = (NumberPicker) mNumberPickerLayout.findViewById(R.id.view_number_picker);
        mNumberPickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mNumberTmpStorage = newVal;
            }
        });
    }

    @OnClick({R.id.but_picker_set_time, R.id.but_picker_distance})
    protected void propertyFieldsOnClick(View butView){
        // A view can have only one parent, so if an earlier dialog still holds the layout, a new
        // one is inflated before it is handed to setView again.
        if(mNumberPickerLayout == null || mNumberPickerView == null
                || mNumberPickerLayout.getParent() != null){
            initNumberPickerView();
        }

        switch (butView.getId()){
            case R.id.but_picker_distance:{
                // Seeding with the returned index means pressing OK without scrolling keeps the
                // initial selection.
                mNumberTmpStorage = distanceDataSource.initPickerWithSelIndexReturn(mNumberPickerView);
                new AlertDialog.Builder(getActivity())
                    .setView(mNumberPickerLayout)
                    .setTitle(getString(R.string.set_distance))
                    .setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(Common.CurrentAccount.getLengthUnit().equals("meter")) {
                                mDistanceValue = (int) distanceDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                            }
                            else{
                                int englishValue = distanceDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                                // The metric value is recomputed only when the chosen mile value
                                // falls in a different interval bucket; with interval 5, values 26
                                // and 25 both give 5, so an unchanged confirmation does not shift
                                // the stored metric value through a lossy round trip.
                                if(englishValue / distanceDataSource.getInterval() != mDistanceValueEnglish / distanceDataSource.getInterval()) {
                                    mDistanceValueEnglish = englishValue;
                                    // Converts miles back to an encoded metric value, rounding
                                    // here where the load path truncates.
                                    mDistanceValue = Math.round(distanceForStore((float) PEDPedometerCalcHelper.convertMileToKm(distanceFormula(mDistanceValueEnglish))));
                                }
                            }
                            mReminderType = Reminders.DISTANCE;
                            updateGoalText();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling the distance dialog clears the reminder only when
                            // distance was the active type, so an active time reminder survives.
                            dialog.cancel();
                            if(mReminderType == Reminders.DISTANCE){
                                mReminderType = Reminders.NO;
                                updateGoalText();
                            }
                        }
                    })
                    .create()
                    .show();
            }break;
            case R.id.but_picker_set_time:{
                mNumberTmpStorage = timeDataSource.initPickerWithSelIndexReturn(mNumberPickerView);
                new AlertDialog.Builder(getActivity())
                        .setView(mNumberPickerLayout)
                        .setTitle(getString(R.string.set_time))
                        .setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mTimeValue = (int)timeDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                                mReminderType = Reminders.TIME;
                                updateGoalText();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Mirrors the distance cancel: only an active time reminder is
                                // cleared.
                                if(mReminderType == Reminders.TIME){
                                    mReminderType = Reminders.NO;
                                    updateGoalText();
                                }
                            }
                        })
                        .create()
                        .show();
            }break;
        }
    }

    @OnClick(R.id.but_set_reminder)
    protected void setReminderOnClick(){
        // The transfer uses the SetReminder link type. The chosen values are committed to the
        // account only in blePrepareUpdate, and the success and failure callbacks do nothing to
        // the UI.
        this.beginBleTransfer(new BleSyncBaseFragment.BleSyncCallback() {

            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetReminder;
            }

            @Override
            public void setBleSyncOption(BleSyncBaseFragment.BleSyncOption option) {

            }

            @Override
            public void blePrepareUpdate() {
                // Stores the type's int form, which is the same form onCreateView matches against
                // on the next load.
                mNewAccount.setReminderType(mReminderType.intValue());
                mNewAccount.setReminderTime(mTimeValue);
                mNewAccount.setReminderDistance(mDistanceValue);
                Common.AccountDB.update(mNewAccount);
            }

            @Override
            public void bleUpdateCompleteSuccess() {

            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {

            }
        });
    }
}
