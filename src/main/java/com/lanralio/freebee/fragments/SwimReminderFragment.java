/*
 * Lets the user choose one swim reminder, by distance, time or lap count, and send it to the
 * device over Bluetooth. onCreateView loads the saved values, builds a number-picker data source
 * for each kind and paints the three texts. Tapping a text opens a dialog: OK makes that kind the
 * active reminder, and Cancel turns reminders off if that kind was active. The reminder type and
 * the time, distance and lap values are shared by the dialogs, updateGoalText and
 * setReminderOnClick, which writes them into mNewAccount and the account database for the
 * transfer.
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
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.PEDPedometerCalcHelper;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.PicketViewDataSource;

/**
 * @description Swim Reminder Fragment
 * 
 */
public class SwimReminderFragment extends BleSyncBaseFragment implements IFragmentInfoProvider {

    private final static String TAG = UnitFragment.class.getName();

    @InjectView(R.id.but_picker_distance)
    TextView but_picker_distance;

    @InjectView(R.id.but_picker_set_time)
    TextView but_picker_time;

    @InjectView(R.id.but_picker_lap)
    TextView but_picker_lap;

    private PicketViewDataSource timeDataSource;
    private PicketViewDataSource distanceDataSource;
    private PicketViewDataSource lapDataSource;

    /**
     * The active reminder kind; only one can be active, and NO leaves all three texts
     * unhighlighted.
     */
    private Common.SwimReminders mReminderType = Common.SwimReminders.NO;

    /**
     * Minutes, since the time formatter splits this value into hours and minutes.
     */
    private int mTimeValue;
    /**
     * Always in meters, whatever the display unit; mDistanceValueFeet holds the same distance in
     * feet for the picker and the text when the unit is not meter.
     */
    private int mDistanceValue;
    private int mDistanceValueFeet;
    private int mLapValue;

    /**
     * One picker layout is reused across dialogs as long as it has no parent.
     */
    private NumberPicker mNumberPickerView;
    private View mNumberPickerLayout;
    /**
     * Picker position for the open dialog. It is seeded with the current selection when the dialog
     * opens, updated on each scroll and read back by OK.
     */
    private int mNumberTmpStorage = 0;

    public SwimReminderFragment() {
        mInfo.put(-1, R.string.set_swim_reminder);
    }

    public static SwimReminderFragment newInstance() {
        SwimReminderFragment fragment = new SwimReminderFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swim_reminder, container, false);
        ButterKnife.inject(this, rootView);
        super.initAfterOnCreateView(inflater, container, savedInstanceState);

        // Matches the stored type code against each enum value; if none matches, mReminderType
        // stays NO.
        for (Common.SwimReminders type : Common.SwimReminders.values()) {
            if (type.intValue() == Common.CurrentAccount.getSwimReminderType()) {
                mReminderType = type;
            }
        }

        // Zero means nothing is stored, so defaults apply: 100 m, 5 minutes and 5 laps.
        if (mNewAccount.getSwimReminderDistance() == 0) {
            mDistanceValue = 100;
        } else {
            mDistanceValue = mNewAccount.getSwimReminderDistance();
        }
        // The feet value is truncated toward zero by the int cast.
        mDistanceValueFeet = (int) PEDPedometerCalcHelper.convertMeterToFeet(mDistanceValue);

        if (mNewAccount.getSwimReminderTime() == 0) {
            mTimeValue = 5;
        } else {
            mTimeValue = mNewAccount.getSwimReminderTime();
        }

        if (mNewAccount.getSwimReminderLap() == 0) {
            mLapValue = 5;
        } else {
            mLapValue = mNewAccount.getSwimReminderLap();
        }

        initDistanceDataSource();
        initTimeDataSource();
        initLapDataSource();
        updateGoalText();

        return rootView;
    }

    /**
     * Chooses the range, step and label by length unit: any unit other than "meter" uses the
     * English-unit resources, feet formatting and the feet value as the first selection.
     */
    private void initDistanceDataSource() {
        
        int maxValue, minValue, interval;
        if (Common.CurrentAccount.getLengthUnit().equals("meter")) {
            maxValue = getResources().getInteger(R.integer.swim_reminder_distance_max);
            minValue = getResources().getInteger(R.integer.swim_reminder_distance_min);
            interval = getResources().getInteger(R.integer.swim_reminder_distance_interval);

            distanceDataSource = new PicketViewDataSource(minValue, maxValue, interval, new NumberPicker.Formatter() {

                @Override
                public String format(int value) {
                    return String.format(MainApplicationBase.getString(R.string.swim_distance_format), value);
                }

            }, mDistanceValue);
        } else {
            maxValue = getResources().getInteger(R.integer.swim_reminder_distance_max_english);
            minValue = getResources().getInteger(R.integer.swim_reminder_distance_min_english);
            interval = getResources().getInteger(R.integer.swim_reminder_distance_interval_english);

            distanceDataSource = new PicketViewDataSource(minValue, maxValue, interval, new NumberPicker.Formatter() {

                @Override
                public String format(int value) {
                    return String.format(MainApplicationBase.getString(R.string.swim_distance_format_feet), value);
                }

            }, mDistanceValueFeet);
        }
    }

    /**
     * Range and step come from integer resources, and the first selection is mTimeValue.
     */
    private void initTimeDataSource() {
        int maxValue = getResources().getInteger(R.integer.swim_reminder_time_max);
        int minValue = getResources().getInteger(R.integer.swim_reminder_time_min);
        int interval = getResources().getInteger(R.integer.swim_reminder_time_interval);

        timeDataSource = new PicketViewDataSource(minValue, maxValue, interval, new NumberPicker.Formatter() {
            
            @Override
            public String format(int integer) {
                // Values are minutes. Below 60 only minutes are shown, for example 45 uses
                // time_format_min with 45. From 60 up, hours and the remainder are shown, for
                // example 75 uses time_format_hour_min with 1 and 15.
                return integer / 60 == 0 ? String.format(getString(R.string.time_format_min), integer % 60)
                        : String.format(getString(R.string.time_format_hour_min),
                                integer / 60, integer % 60);
            }

        }, mTimeValue);
    }

    private void initLapDataSource() {
        int maxValue = getResources().getInteger(R.integer.swim_reminder_lap_max);
        int minValue = getResources().getInteger(R.integer.swim_reminder_lap_min);
        int interval = getResources().getInteger(R.integer.swim_reminder_lap_interval);

        lapDataSource = new PicketViewDataSource(minValue, maxValue, interval, new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format(getString(R.string.swim_lap_format), value);
            }

        }, mLapValue);
    }
    
    /**
     * Resets all three colours first so a kind that was active before loses its highlight, then
     * highlights only the active kind.
     */
    private void updateGoalText() {
        
        but_picker_lap.setTextColor(getResources().getColor(R.color.theme_text_setting_value_default));
        but_picker_distance.setTextColor(getResources().getColor(R.color.theme_text_setting_value_default));
        but_picker_time.setTextColor(getResources().getColor(R.color.theme_text_setting_value_default));

        if (mReminderType == Common.SwimReminders.DISTANCE) {
            but_picker_distance.setTextColor(getResources().getColor(R.color.theme_text_setting_value_selected));
        } else if (mReminderType == Common.SwimReminders.TIME) {
            but_picker_time.setTextColor(getResources().getColor(R.color.theme_text_setting_value_selected));
        } else if (mReminderType == Common.SwimReminders.LAP) {
            but_picker_lap.setTextColor(getResources().getColor(R.color.theme_text_setting_value_selected));
        }
        // The text is formatted from the same unit value that the distance picker uses, so the
        // number shown matches the picker's list.
        if (Common.CurrentAccount.getLengthUnit().equals("meter")) {
            but_picker_distance.setText(distanceDataSource.format(mDistanceValue));
        } else {
            but_picker_distance.setText(distanceDataSource.format(mDistanceValueFeet));
        }
        but_picker_time.setText(timeDataSource.format(mTimeValue));
        but_picker_lap.setText(lapDataSource.format(mLapValue));
    }

    private void initNumberPickerView() {
        // Inflated with no parent so the layout can be given to a dialog as its view.
        mNumberPickerLayout = getActivity().getLayoutInflater().inflate(R.layout.view_number_picker, null);
        mNumberPickerView = (NumberPicker) mNumberPickerLayout.findViewById(R.id.view_number_picker);

        // Blocks focus on the picker's children, so the value cannot be typed in and can only be
        // scrolled.
        mNumberPickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The picker's value is a position; OK turns it back into a real value through
                // getSelectedValueWithIndex.
                mNumberTmpStorage = newVal;
            }

        });
    }

    @OnClick({R.id.but_picker_distance, R.id.but_picker_set_time, R.id.but_picker_lap})
    protected void propertyFieldsOnClick(View butView) {

        // A view can have only one parent, and the layout stays in the last dialog's view tree. So
        // a fresh layout is inflated while it is still attached, because setting an attached view
        // into a new dialog would throw.
        if (mNumberPickerLayout == null || mNumberPickerView == null || mNumberPickerLayout.getParent() != null) {
            initNumberPickerView();
        }

        switch (butView.getId()) {
            case R.id.but_picker_distance:
                // Seeds both the picker and the stored position with the current distance, so
                // pressing OK without scrolling keeps it.
                mNumberTmpStorage = distanceDataSource.initPickerWithSelIndexReturn(mNumberPickerView);

                new AlertDialog.Builder(getActivity())
                        .setView(mNumberPickerLayout).setTitle(getString(R.string.set_distance))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // In non-meter mode the picked value is in feet. It goes to
                                // mDistanceValueFeet and is converted to meters, with truncation,
                                // so mDistanceValue stays in meters.
                                mDistanceValue = distanceDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                                if (!Common.CurrentAccount.getLengthUnit().equals("meter")) {
                                    mDistanceValueFeet = mDistanceValue;
                                    mDistanceValue = (int)PEDPedometerCalcHelper.convertFeetToMeter(mDistanceValue);
                                }
                                // OK always makes distance the active kind, replacing time or lap.
                                mReminderType = Common.SwimReminders.DISTANCE;
                                updateGoalText();
                            }

                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Cancel turns reminders off only if distance was the active kind;
                                // cancelling while time or lap is active leaves that kind active.
                                if (mReminderType == Common.SwimReminders.DISTANCE) {
                                    mReminderType = Common.SwimReminders.NO;
                                    updateGoalText();
                                }
                            }
                        })
                        .create().show();

                break;
            case R.id.but_picker_set_time:
                mNumberTmpStorage = timeDataSource.initPickerWithSelIndexReturn(mNumberPickerView);

                new AlertDialog.Builder(getActivity())
                        .setView(mNumberPickerLayout).setTitle(getString(R.string.set_time))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The confirmed time becomes the active reminder; the distance and
                                // lap values are kept but are no longer selected.
                                mTimeValue = timeDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                                mReminderType = Common.SwimReminders.TIME;
                                updateGoalText();
                            }

                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // As with distance, Cancel turns reminders off only when time was
                                // the active kind.
                                if (mReminderType == Common.SwimReminders.TIME) {
                                    mReminderType = Common.SwimReminders.NO;
                                    updateGoalText();
                                }
                            }
                        })
                        .create().show();

                break;
            case R.id.but_picker_lap:
                mNumberTmpStorage = lapDataSource.initPickerWithSelIndexReturn(mNumberPickerView);

                new AlertDialog.Builder(getActivity())
                        .setView(mNumberPickerLayout).setTitle(getString(R.string.set_lap))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The confirmed lap count becomes the active reminder, replacing
                                // distance or time.
                                mLapValue = lapDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                                mReminderType = Common.SwimReminders.LAP;
                                updateGoalText();
                            }

                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Cancel turns reminders off only when lap was the active kind.
                                if (mReminderType == Common.SwimReminders.LAP) {
                                    mReminderType = Common.SwimReminders.NO;
                                    updateGoalText();
                                }
                            }
                        })
                        .create().show();

                break;
            default:
                break;
        }

    }
    
    @OnClick(R.id.but_set_reminder)
    protected void setReminderOnClick() {
        
        // The callback tells the base class to run the SetSwimReminder Bluetooth operation and
        // supplies blePrepareUpdate, which saves the chosen values into the account.
        beginBleTransfer(new BleSyncCallback() {

            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetSwimReminder;
            }

            @Override
            public void blePrepareUpdate() {
                // All four values are stored, not only the active kind's value, so the others
                // survive a later switch of kind; distance is stored in meters.
                mNewAccount.setSwimReminderType(mReminderType.intValue());
                mNewAccount.setSwimReminderTime(mTimeValue);
                mNewAccount.setSwimReminderDistance(mDistanceValue);
                mNewAccount.setSwimReminderLap(mLapValue);
                
                // Persists the edited account through the account database.
                Common.AccountDB.update(mNewAccount);
                
            }

            @Override
            public void bleUpdateCompleteSuccess() {
                
            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {
                
            }

            @Override
            public void setBleSyncOption(BleSyncOption mOption) {
                
            }
        });
    }
}
