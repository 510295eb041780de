/*
 * Lets the user pick a daily step goal in a number-picker dialog and sends it over Bluetooth.
 * onCreateView reads the current goal from mNewAccount. It builds a PicketViewDataSource from the
 * min, max and interval integer resources; the data source formats values and maps picker
 * positions to goal values. Tapping the goal text opens an AlertDialog that wraps a NumberPicker,
 * and OK converts the picked position into mWalkGoalValue and refreshes the text. Tapping the
 * set-goal button starts a SetWalkGoal transfer whose blePrepareUpdate stores the goal in the
 * account and the database.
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
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.PicketViewDataSource;

/**
 * Fragment to set walking goal
 *
 */
public class WalkGoalFragment extends BleSyncBaseFragment {

    private static final String TAG = WalkGoalFragment.class.getName();

    /**
     * This is null until onCreateView runs, and updateGoalText and both click handlers depend on
     * it.
     */
    private PicketViewDataSource goalDataSource;
    @InjectView(R.id.but_picker_walk_goal) TextView but_picker_walk_goal;

    /**
     * This is the goal in steps. It changes only when the dialog's OK is pressed, so a cancelled
     * dialog leaves it as it was.
     */
    private int mWalkGoalValue;
    private NumberPicker mNumberPickerView;
    private View mNumberPickerLayout;
    /**
     * This holds the picker position, not a step count. It is seeded from
     * initPickerWithSelIndexReturn and overwritten on each scroll. OK passes it to
     * getSelectedValueWithIndex.
     */
    private int mNumberTmpStorage = 0;
    /**
     * This listener is shared by every dialog; it only closes the dialog and never touches the
     * goal.
     */
    private final DialogInterface.OnClickListener mOnCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    public WalkGoalFragment() {
        // info of top
        mInfo.put(-1, R.string.walk_goal_set);
    }


    public static WalkGoalFragment newInstance() {
        WalkGoalFragment fragment = new WalkGoalFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_walk_goal, container, false);
        ButterKnife.inject(this, rootView);
        super.initAfterOnCreateView(inflater, container, savedInstanceState);

        mWalkGoalValue = mNewAccount.getWalkGoal();
        int max = getResources().getInteger(R.integer.walk_goal_max);
        int min = getResources().getInteger(R.integer.walk_goal_min);
        int step = getResources().getInteger(R.integer.walk_goal_interval);
        // The formatter fills the steps_format string with each value, and the account's goal is
        // passed in as the starting selection.
        goalDataSource = new PicketViewDataSource(min, max, step,
                new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.format(getString(R.string.steps_format), value);
                    }
                }, mWalkGoalValue);

        // This must come after both the injection and the data source setup, because it uses the
        // injected view and goalDataSource.
        updateGoalText();
        return rootView;
    }

    ///////////////////////////
    // UI
    ///////////////////////////

    private void updateGoalText() {
        but_picker_walk_goal.setText(goalDataSource.format(mWalkGoalValue));
    }

    private void initNumberPickerView() {
        // The layout is inflated without a parent so that it can be handed to a dialog; it is
        // reused across dialogs until it becomes attached.
        mNumberPickerLayout = getActivity().getLayoutInflater().inflate(R.layout.view_number_picker, null);
        mNumberPickerView = (NumberPicker)mNumberPickerLayout.findViewById(R.id.view_number_picker);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening
        // the keyboard, so the value changes only by scrolling.
        mNumberPickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mNumberTmpStorage = newVal;
            }
        });
    }

    @OnClick(R.id.but_picker_walk_goal)
    protected void propertyFieldsOnClick(View butView) {
        switch (butView.getId()) {
            case R.id.but_picker_walk_goal:
                // The picker is rebuilt when it has not been created yet, or when its layout still
                // has a parent from an earlier dialog. A view that already has a parent cannot be
                // set into a new dialog.
                if (mNumberPickerLayout == null || mNumberPickerView == null || mNumberPickerLayout.getParent() != null) {
                    initNumberPickerView();
                }
                // The picker is reset to the current selection each time, and storage is seeded
                // with it, so pressing OK without scrolling keeps the current goal.
                mNumberTmpStorage = goalDataSource.initPickerWithSelIndexReturn(mNumberPickerView);
                new AlertDialog.Builder(getActivity())
                        .setView(mNumberPickerLayout)
                        .setTitle(getString(R.string.set_your_walk_goal))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored position is converted back into a step value through
                                // the same data source that filled the picker.
                                mWalkGoalValue = goalDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                                updateGoalText();
                            }
                        })
                        .setNegativeButton(R.string.cancel, mOnCancelListener)
                        .create()
                        .show();
        }
    }

    ///////////////////////////
    // Ble
    ///////////////////////////
    @OnClick(R.id.but_set_goal)
    protected void setGoalOnClick() {
        // blePrepareUpdate saves the goal into mNewAccount and the database. Unlike UnitFragment,
        // it does not replace Common.CurrentAccount.
        beginBleTransfer(new BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetWalkGoal;
            }

            @Override
            public void blePrepareUpdate() {
                mNewAccount.setWalkGoal(mWalkGoalValue);
                Common.AccountDB.update(mNewAccount);
            }

            // The goal was already saved before the transfer, so success, failure and the sync
            // option need no further handling here.
            @Override
            public void bleUpdateCompleteSuccess() {

            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {

            }

            @Override
            public void setBleSyncOption(BleSyncOption option) {

            }
        });
    }
}
