/*
 * Lets the user choose a swim pool length from a custom value below 25 (picked in a number-picker
 * dialog), 25 or 50, and saves it to the account. mLengthValue holds the current choice, starting
 * from the account's stored length or 25 when that is 0. Each change goes through updateGoalText,
 * which repaints all three buttons and highlights the one matching mLengthValue. The chosen length
 * is written to mNewAccount and Common.AccountDB only inside the BLE transfer started by the
 * reminder button.
 */
package com.lanralio.freebee.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.util.PicketViewDataSource;

public class SetPoolLengthFragment extends BleSyncBaseFragment implements IFragmentInfoProvider {

    @InjectView(R.id.text_set_distance)
    TextView lbl_pool_length_tip;
    @InjectView(R.id.btn_pool_length_10)
    ImageView but_pool_length_10;
    @InjectView(R.id.text_pool_length_10)
    TextView text_pool_length_10;
    @InjectView(R.id.lbl_pool_length_10_remark)
    TextView lbl_pool_length_10_remark;
    @InjectView(R.id.btn_pool_length_25)
    ImageView but_pool_length_25;
    @InjectView(R.id.text_pool_length_25)
    TextView text_pool_length_25;
    @InjectView(R.id.btn_pool_length_50)
    ImageView but_pool_length_50;
    @InjectView(R.id.text_pool_length_50)
    TextView text_pool_length_50;

    //-------------------- private member -----------------------
    private static final String TAG = UnitFragment.class.getName();

    //---------------common----------------------
    private int mNumberTmpStorage = 0;
    /**
     * The dialog content is inflated lazily and rebuilt whenever it is still attached to an
     * earlier dialog's window.
     */
    private View mNumberPickerLayout;
    private NumberPicker mNumberPickerView;
    /**
     * Current selection; it changes only through the dialog's OK button or the 25/50 buttons.
     */
    private int mLengthValue;

    /**
     * Built once in onCreateView, with the length at that moment as its initial value; the custom
     * button later resets its current value before each dialog opens.
     */
    private PicketViewDataSource mPoolLengthDataSource;


    /**
     * Stores the screen title under key -1 in the base class's info map.
     */
    public SetPoolLengthFragment() {
        //----------for fragment info---------------
        mInfo.put(-1, R.string.listmenu_set_pool_length);
    }

    public static SetPoolLengthFragment newInstance() {
        SetPoolLengthFragment fragment = new SetPoolLengthFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pool_length, container, false);
        ButterKnife.inject(this, rootView);

        super.initAfterOnCreateView(inflater, container, savedInstanceState);
        // A stored length of 0 means none is set yet, so 25 is preselected.
        if(mNewAccount.getPoolLength() == 0)
            mLengthValue = 25;
        else
            mLengthValue = mNewAccount.getPoolLength();

        // This must come after ButterKnife.inject, because updateGoalText writes to the injected
        // views, and after mLengthValue is set, because it chooses the highlight from it.
        updateGoalText();
        initDistanceDataSource();
        return rootView;
    }

    private String formatPoolLength(int integer) {
        return FormatHelper.formatSwimDistance(integer);
    }

    private void initDistanceDataSource() {
        // The picker's range and step come from integer resources rather than from this code.
        int max =  getResources().getInteger(R.integer.pool_length_max);
        int min =  getResources().getInteger(R.integer.pool_length_min);
        int interval =  getResources().getInteger(R.integer.pool_length_interval);
        mPoolLengthDataSource = new PicketViewDataSource(min, max, interval, new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return SetPoolLengthFragment.this.formatPoolLength(value);
            }
        }, mLengthValue);

    }

    private void  updateGoalText() {
        // The remark shows the custom range as "<10 metres converted to the display unit>-<24
        // formatted>"; only the lower bound goes through the meter conversion here.
        int min = (int) FormatHelper.convertDistanceFromMeter(10.0);
        lbl_pool_length_10_remark.setText(String.format("%d-%s", min, formatPoolLength(24)));

        lbl_pool_length_tip.setText(String.format(getString(R.string.pool_length_tip), FormatHelper.getSwimUnit()));
        // Every button is first reset to the unselected colour and image, so only the branch below
        // leaves exactly one highlighted.
        text_pool_length_10.setTextColor(getResources().getColor(R.color.theme_light_gray));
        text_pool_length_25.setTextColor(getResources().getColor(R.color.theme_light_gray));
        text_pool_length_50.setTextColor(getResources().getColor(R.color.theme_light_gray));

        but_pool_length_10.setImageResource(R.drawable.btn_circle);
        but_pool_length_25.setImageResource(R.drawable.btn_circle);
        but_pool_length_50.setImageResource(R.drawable.btn_circle);

        // The first label goes back to 10, so a custom value shown earlier does not linger after
        // switching to 25 or 50.
        text_pool_length_10.setText(formatPoolLength(10));

        // Any value below 25 is shown on the first button with its own number, for example 17
        // displays formatPoolLength(17); a value above 25 other than 50 highlights no button.
        if(mLengthValue < 25) {
            text_pool_length_10.setTextColor(getResources().getColor(R.color.theme_white));
            text_pool_length_10.setText(formatPoolLength(mLengthValue));
            but_pool_length_10.setImageResource(R.drawable.btn_circle_s);
        }
        else if(mLengthValue == 25) {
            text_pool_length_25.setTextColor(getResources().getColor(R.color.theme_white));
            but_pool_length_25.setImageResource(R.drawable.btn_circle_s);
        }
        else if(mLengthValue == 50) {
            text_pool_length_50.setTextColor(getResources().getColor(R.color.theme_white));
            but_pool_length_50.setImageResource(R.drawable.btn_circle_s);
        }
        text_pool_length_25.setText(formatPoolLength(25));
        text_pool_length_50.setText(formatPoolLength(50));

    }


    private void initNumberPickerView() {
        mNumberPickerLayout =  getActivity().getLayoutInflater().inflate(R.layout.view_number_picker, null);
        mNumberPickerView = (NumberPicker) mNumberPickerLayout.findViewById(R.id.view_number_picker);
        mNumberPickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//禁止弹出键盘
        mNumberPickerView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Holds the picker's latest value, which the OK handler converts back through the
                // data source.
                mNumberTmpStorage = newVal;
            }
        });
    }

    @OnClick({R.id.btn_pool_length_10, R.id.btn_pool_length_25, R.id.btn_pool_length_50})
    protected void propertyFieldsOnClick(View v) {
        switch (v.getId()){
            case R.id.btn_pool_length_10:
                // A view that already has a parent cannot be set as the content of a new dialog,
                // so the layout is re-inflated after an earlier dialog has used it.
                if(mNumberPickerLayout ==null || mNumberPickerView ==null
                        || mNumberPickerLayout.getParent() != null) {
                    initNumberPickerView();
                }

                // The picker opens on the current custom value, or on 10 when 25 or 50 is
                // selected; for example, 50 opens at 10 and 17 opens at 17.
                mPoolLengthDataSource.setCurrentValue(mLengthValue>24 ? 10 : mLengthValue);
                // The return value seeds the same slot that onValueChange later overwrites, so
                // pressing OK without scrolling keeps this starting selection.
                mNumberTmpStorage = mPoolLengthDataSource.initPickerWithSelIndexReturn(mNumberPickerView);
                new AlertDialog.Builder(getActivity())
                        .setView(mNumberPickerLayout)
                        .setTitle(getString(R.string.listmenu_set_pool_length))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only OK changes mLengthValue, by mapping the stored picker value
                                // back to a length.
                                mLengthValue = mPoolLengthDataSource.getSelectedValueWithIndex(mNumberTmpStorage);
                                updateGoalText();
                            }
                        })
                        .setNegativeButton(R.string.cancel,  new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel leaves mLengthValue as it was; the repaint just restores
                                // the existing highlight.
                                dialog.cancel();
                                updateGoalText();
                            }
                        }).create().show();
                break;
            case R.id.btn_pool_length_25:
                // Here the slot holds the length itself rather than a picker value; that is
                // harmless because the custom button reseeds it before every dialog.
                mNumberTmpStorage = 25;
                mLengthValue = 25;
                updateGoalText();
                break;
            case R.id.btn_pool_length_50:
                mNumberTmpStorage = 50;
                mLengthValue = 50;
                updateGoalText();
                break;
        }

    }

    /**
     * Saving happens only through the BLE transfer; choosing a button alone changes nothing on the
     * account.
     */
    @OnClick(R.id.but_set_reminder)
    protected void setReminderOnClick() {
        beginBleTransfer(new BleSyncCallback() {
            @Override
            public BluetoothMainService.BleLinkType getBleLinkType() {
                return BluetoothMainService.BleLinkType.SetPoolLength;
            }

            @Override
            public void blePrepareUpdate() {
                // The account is updated in memory and in the database with whatever length is
                // selected when the transfer prepares; the success and failure callbacks below add
                // nothing further.
                mNewAccount.setPoolLength(mLengthValue);
                Common.AccountDB.update(mNewAccount);
            }

            @Override
            public void bleUpdateCompleteSuccess() {

            }

            @Override
            public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {

            }

            @Override
            public void setBleSyncOption(BleSyncOption syncOption) {

            }
        });

    }

}
