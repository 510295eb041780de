/*
 * Lets the user choose metric or imperial units and a 12- or 24-hour clock, then sends the choice
 * over Bluetooth. onCreateView injects the views and seeds both radio groups and the isKg and is12
 * flags from the account. One shared listener keeps the flags in step with later taps. Pressing
 * the moving button starts a SetBasicData transfer. Its blePrepareUpdate copies the flags into
 * mNewAccount, saves the account to the database and makes it Common.CurrentAccount.
 */
package com.lanralio.freebee.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;

/**
 * Fragment to set the current account unit: meter/kg or feet/lbs, hour type(12/24)
 *
 */
public class UnitFragment extends BleSyncBaseFragment
        implements IFragmentInfoProvider {

    private static final String TAG = UnitFragment.class.getName();

    /**
     * These are filled by the generated injector during onCreateView and set back to null by its
     * reset, so they are only usable while the view exists.
     */
    @InjectView(R.id.seg_button_hour) RadioGroup mSegButHour;
    @InjectView(R.id.seg_button_unit) RadioGroup mSegButUnit;
    @InjectView(R.id.but_moving) Button mButMoving;

    public UnitFragment() {
        // info of top
        mInfo.put(-1, R.string.account_unit);
    }

    public static UnitFragment newInstance() {
        UnitFragment fragment = new UnitFragment();
        return fragment;
    }

    /**
     * These boxed flags are null until onCreateView assigns them, and blePrepareUpdate unboxes
     * them, so onCreateView must have run before the moving button can be pressed.
     */
    private Boolean isKg;
    private Boolean is12;

    /**
     * A single instance serves both radio groups and tells them apart by group id. A checked id
     * outside the listed cases leaves the flags unchanged.
     */
    private class SegButtonsOnCheckedChanged implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch(radioGroup.getId()) {
                case R.id.seg_button_unit:
                    switch(checkedId) {
                        case R.id.but_meter_kg:
                            isKg = true;
                            break;
                        case R.id.but_feet_lbs:
                            isKg = false;
                            break;
                    }
                    break;
                case R.id.seg_button_hour:
                    getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                    switch(checkedId) {
                        case R.id.but_12:
                            is12 = true;
                            break;
                        case R.id.but_24:
                            is12 = false;
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unit, container, false);
        ButterKnife.inject(this, rootView);
        super.initAfterOnCreateView(inflater, container, savedInstanceState);

        SegButtonsOnCheckedChanged radioGrpOnChecked = new SegButtonsOnCheckedChanged();
        mSegButHour.setOnCheckedChangeListener(radioGrpOnChecked);
        mSegButUnit.setOnCheckedChangeListener(radioGrpOnChecked);

        Log.i("Current Unit:", mNewAccount.getLengthUnit() + " meter");
        // The comparison ignores case, and any value other than "meter" selects feet/lbs. For
        // example, "METER" gives meter/kg, while "feet" or "meters" gives feet/lbs.
        if (mNewAccount.getLengthUnit().equalsIgnoreCase("meter")){
            // check only notifies the listener when the selection actually changes, so the flag is
            // also set directly in case this button was already checked.
            mSegButUnit.check(R.id.but_meter_kg);
            isKg = true;
        } else {
            mSegButUnit.check(R.id.but_feet_lbs);
            isKg = false;
        }

        // The hour type is read from Common.CurrentAccount, while the length unit is read from
        // mNewAccount.
        boolean hour12 = Common.CurrentAccount.getHourType();
        if (hour12){
            mSegButHour.check(R.id.but_12);
            is12 = true;
        } else {
            mSegButHour.check(R.id.but_24);
            is12 = false;
        }
        mButMoving.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginBleTransfer(new BleSyncCallback() {
                    @Override
                    public BluetoothMainService.BleLinkType getBleLinkType() {
                        return BluetoothMainService.BleLinkType.SetBasicData;
                    }

                    @Override
                    public void blePrepareUpdate() {
                        getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                        // The hour type is written on every transfer, even if only the unit was
                        // changed.
                        mNewAccount.setHourType(is12);
                        // Length and weight units always switch together: true gives meter/kg and
                        // false gives feet/lbs.
                        if (isKg) {
                            mNewAccount.setLengthUnit("meter");
                            mNewAccount.setWeightUnit("kg");
                        } else {
                            mNewAccount.setLengthUnit("feet");
                            mNewAccount.setWeightUnit("lbs");
                        }
                        // The account is saved to the database first and then published as
                        // Common.CurrentAccount. Later screens that read the hour type from
                        // Common.CurrentAccount then see the new value.
                        Common.AccountDB.update(mNewAccount);
                        Common.CurrentAccount = mNewAccount;
                    }

                    // The account was already changed in blePrepareUpdate, so a finished transfer
                    // needs no further work here, whether it succeeded or failed.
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
        });
        return rootView;
    }
}
