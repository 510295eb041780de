/*
 * Collects the second sign-up step's profile data (name, gender, handedness, units, birthday,
 * height, weight, country and an optional photo) into an Account object that the host activity
 * supplies in onAttach and receives back through onStageTwoFinish. onCreateView binds the views,
 * writes defaults into that Account and prepares one birthday dialog and one reusable number
 * picker. The picker buttons then reconfigure that shared picker for height, weight or country and
 * write the confirmed value into the Account. Height and weight are stored in metric form, while
 * heightF and weightF remember the imperial picker positions.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.App;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.util.PhotoHelper;
import com.lanralio.freebee.util.UIHelper;
import com.lanralio.freebee.util.country.CountryData;
import com.lanralio.freebee.util.country.CountryDataList;
import com.lanralio.freebee.util.country.CountryDataSource;
import com.lanralio.freebee.views.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SignUpStage2Fragment extends Fragment {

    private static final String TAG = "SignUpStage2Fragment";

    @InjectView(R.id.edit_name) EditText mUserName;
    @InjectView(R.id.seg_button_gender) RadioGroup mSegButGender;
    @InjectView(R.id.seg_button_hand) RadioGroup mSegButHand;
    @InjectView(R.id.seg_button_unit) RadioGroup mSegButUnit;

    @InjectView(R.id.but_picker_date_of_birth) TextView mButBirthday;
    @InjectView(R.id.but_picker_height) TextView mButHeight;
    @InjectView(R.id.but_picker_weight) TextView mButWeight;
    @InjectView(R.id.but_picker_country) TextView mButCountry;

    @InjectView(R.id.facebook_icon) ImageView mFacebookIcon;
    @InjectView(R.id.user_logo) RoundImageView mPhoto;

    private String HEIGHT_STRING, WEIGHT_STRING;
    private SimpleDateFormat mDateFormatter;
    private OnFragmentInteractionListener mActivityCallback;
    private View mNumberPickerLayout;
    private NumberPicker mNumberPickerView;
    /**
     * Shared by the birthday dialog setup, its reopening in propertyFieldsOnClick and the date
     * callback, so it holds the last date shown or chosen.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private DatePickerDialog mBirthdayPickerDialog;

    /**
     * Value the picker last reported. Each picker case seeds it with the shown value and the OK
     * handlers read it, so confirming without scrolling keeps the starting value.
     */
    private int mNumberTmpStorage = 0;
    /**
     * Height and weight copies that are set when a picker opens or is confirmed, and zeroed on a
     * unit change.
     */
    private int mNumberTmpStorageW = 0;
    private int mNumberTmpStorageH = 0;

    /**
     * Owned by the host activity: it is fetched in onAttach and edited in place here, so it must
     * be set before onCreateView reads it.
     */
    private Account mNewAccount;
    private CountryDataList countryDatas;
    private String country;
    private boolean isKG = true;       // true when metric units (cm / kg) are selected

    /**
     * Labels for the imperial height picker, one per whole inch from 48 to 91, so index = inches -
     * 48; filled in onCreateView.
     */
    private String[] displayInches = new String[44];
    /**
     * Imperial picker positions kept between dialogs: height in total inches and weight in pounds.
     * Both return to 67 and 133 on every unit change.
     */
    private int heightF = 67;
    private int weightF = 133;
    /**
     * Name under which the captured or picked photo is stored, built from the account email in
     * onCreateView and fixed after that, so both photo sources use it.
     */
    private String photoName;
    /**
     * Set only after a photo has been shown in the view; it decides whether photoName is handed to
     * the Account on finish.
     */
    private boolean selectPhoto = false;

    public static SignUpStage2Fragment newInstance() {
        return new SignUpStage2Fragment();
    }

    public SignUpStage2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sign_up_stage2,
                container, false);
        // Fills the injected fields through the generated injector, which fails on any missing
        // view id, so the fields used below are bound once this call returns.
        ButterKnife.inject(this, rootView);

        // Init views
        SegButtonsOnCheckedChanged radioGrpOnChecked = new SegButtonsOnCheckedChanged();
        // One listener serves all three groups and tells them apart by group id. It is attached
        // before the default checks below, so those checks go through it when they change the
        // selection.
        mSegButGender.setOnCheckedChangeListener(radioGrpOnChecked);
        mSegButHand.setOnCheckedChangeListener(radioGrpOnChecked);
        mSegButUnit.setOnCheckedChangeListener(radioGrpOnChecked);
        // A fixed English locale keeps the birthday label in month/day/year form whatever the
        // device settings.
        mDateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // Init default string values
        HEIGHT_STRING = getString(R.string.height);
        WEIGHT_STRING = getString(R.string.weight);

        isKG = true;

        // Init calendar data for birthday picker
        mCalendar.set(1990,0,1);
        // Calendar months are zero-based, so the dialog first opens on 1 January 1990. The picker
        // is then limited to dates from 1 January 1930 up to the current moment.
        mBirthdayPickerDialog = new DatePickerDialog(getActivity(), mBirthdayPickerCallback,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        mBirthdayPickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        Calendar mCalendarFirst = Calendar.getInstance();
        mCalendarFirst.set(1930,0,1);
        mBirthdayPickerDialog.getDatePicker().setMinDate(mCalendarFirst.getTime().getTime());
        // Init temp human height data for height picker
        for(int i = 48; i <= 91; i++) {
            // Builds feet'inches labels: for i = 67, 67/12 = 5 and 67%12 = 7, giving 5'7 at index
            // 19.
            displayInches[i -48] = i/12 + "\'" + i%12;
        }
        // Creates the shared picker before any picker button can be pressed.
        initNumberPickerView();
        // Set default values for buttons
        mNewAccount.setIsMale(true);
        // The Account defaults (male, not right-handed, meter and kg, hour type true) are written
        // together with the matching radio selections, so the form and the Account agree from the
        // start.
        mSegButGender.check(R.id.but_male);
        mNewAccount.setIsRightHandedness(false);
        mNewAccount.setLengthUnit("meter");
        mNewAccount.setWeightUnit("kg");
        mNewAccount.setHourType(true);
        mSegButUnit.check(R.id.but_meter_kg);

        // Relies on the email set on the Account before this step.
        photoName = mNewAccount.getEmail()+"_profile.png";

        // A country already on the Account wins. Otherwise the device locale's country code is
        // used and stored, and the button shows the matching name, or stays empty when the code is
        // not in the list.
        countryDatas = CountryDataSource.getDataSource(getActivity());
        country = mNewAccount.getCountry();
        if(country==null){
            country = Locale.getDefault().getCountry();
            mNewAccount.setCountry(country);
        }
        CountryData countryData = countryDatas.getCountryByCode(country);
        if(countryData!=null){
            mButCountry.setText(countryData.getName());
        }else
            mButCountry.setText("");

        // The icon is made invisible rather than gone, so the layout keeps its space.
        if(StringUtils.isBlank(mNewAccount.getFacebookKey()))
            mFacebookIcon.setVisibility(View.INVISIBLE);
        else
            mFacebookIcon.setVisibility(View.VISIBLE);
        mUserName.setText(mNewAccount.getName());
        initPhoneView();

        return rootView;
    }

    /**
     * Either loads the Facebook profile image or makes the photo tappable to choose camera or
     * album. In the Facebook case no click listener is set, so the photo cannot be changed here.
     */
    private void initPhoneView(){
        if(Common.isLinkFacebook()){
            UIHelper.loadFacebookProfileImage(mPhoto);
        }else {
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final CharSequence[] items = {getText(R.string.camera), getText(R.string.album)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getText(R.string.set_photo));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                // Flags a capture in progress in the app's private preferences
                                // before leaving for the camera. onActivityResult clears the flag,
                                // and the failure branch below clears it too.
                                SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_name), getActivity().MODE_PRIVATE);
                                prefs.edit().putBoolean("CAMERAING", true)
                                        .putInt("CAMERATYPE", Common.PhotoType.Sigup.intValue())
                                        .commit();

                                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                File imageFile = null;

                                // The capture target is the photo directory plus photoName. If the
                                // directory neither exists nor can be created, no camera is
                                // launched.
                                File dir = PhotoHelper.getPhotoDirectory();
                                if (dir.exists() || dir.mkdirs()) {
                                    imageFile = new File(dir, photoName);
                                }
                                // On failure the flag is reset so no capture is left marked as
                                // pending, and a retry notice is shown instead.
                                if (imageFile == null) {
                                    prefs.edit().putBoolean("CAMERAING", false).commit();
                                    com.belmetor.getTogether.android.ui.UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
                                    return;
                                }

                                // The camera writes the full image straight to this file, so
                                // onActivityResult reads the file rather than the result intent.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                startActivityForResult(cameraIntent, 1888);
                            } else {
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 1999 marks a gallery pick; the picked image's
                                // location comes back in the result intent.
                                startActivityForResult(photoPickerIntent, 1999);
                            }
                        }
                    });

                    AlertDialog shareAlert = builder.create();
                    shareAlert.show();
                }
            });
        }
    }

    /**
     * Handles both photo requests. The capture flag is cleared first for every result, including
     * cancelled ones, and then only RESULT_OK results with code 1888 or 1999 change the photo. Any
     * exception is logged and shown as a retry alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_name), getActivity().MODE_PRIVATE);
            prefs.edit().putBoolean("CAMERAING", false)
                    .putInt("CAMERATYPE", Common.PhotoType.Sigup.intValue())
                    .commit();
            if (requestCode == 1888 && resultCode == getActivity().RESULT_OK) {
                // Scales the captured file to 100 by 100 under the same name, then loads it sized
                // to the view's layout height. selectPhoto is set only when that load returns a
                // bitmap.
                PhotoHelper.saveScaledBitmap(photoName, 100, 100);
                Bitmap photo = PhotoHelper.loadFromFile(photoName, mPhoto.getLayoutParams().height);
                if (photo != null) {
                    mPhoto.setImageBitmap(photo);
                    selectPhoto = true;
                }
            } else if (requestCode == 1999 && resultCode == getActivity().RESULT_OK) {
                // The picked image is scaled from its resolved path and saved under photoName, so
                // both sources leave the photo under the same name.
                Bitmap bitmap = PhotoHelper.createScaledBitmap(PhotoHelper.getImagePath(data, getActivity().getApplicationContext()), 100, 100);
                if (bitmap != null) {
                    PhotoHelper.saveToInternalSorage(photoName, bitmap);
                    Bitmap photo = PhotoHelper.loadFromFile(photoName, mPhoto.getLayoutParams().height);
                    mPhoto.setImageBitmap(photo);
                    selectPhoto = true;
                }
            }
        }catch (Exception ex){
            LogUtil.error(ex);
            com.belmetor.getTogether.android.ui.UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }

    // Page moving nav to the next page button on clicked event
    @OnClick(R.id.but_moving)
    public void movingNextOnClick() {
        try {
            // Checks run in order: network first, then the three required values. Only when all of
            // them pass is the Account completed and handed to the host.
            if (!App.isNetworkAvail()) {
                App.requireNetwork(getActivity());
                return;
            }

            // Height and weight become null again after each unit switch, so switching units
            // forces both to be picked anew.
            if (mNewAccount.getWeight() == null || mNewAccount.getHeight() == null
                    || mNewAccount.getBirthday() == null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getText(R.string.notice))
                        .setMessage(R.string.needed_data)
                        .setPositiveButton(getText(R.string.confirm), null)
                        .show();
            } else {
                // A null path means no custom photo. The name is read from the text field only
                // now, so edits made up to this tap are kept.
                mNewAccount.setUserPhotoPath(selectPhoto ? photoName : null);
                mNewAccount.setName(mUserName.getText().toString());
                mActivityCallback.onStageTwoFinish(mNewAccount);
            }
        }catch (Exception ex){
            LogUtil.error(ex);
            com.belmetor.getTogether.android.ui.UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }

    // Set up the number picker view
    private void initNumberPickerView() {
        // Inflated with no parent so it can be placed into a dialog. The value listener keeps
        // mNumberTmpStorage in step with scrolling, which the OK handlers then read.
        mNumberPickerLayout = getActivity().getLayoutInflater()
                .inflate(R.layout.view_number_picker, null);
        mNumberPickerView = (NumberPicker) mNumberPickerLayout
                .findViewById(R.id.view_number_picker);
        mNumberPickerView
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        mNumberTmpStorage = newVal;
                    }
                });
    }

    // Universal On-click Handler for Picker Buttons
    @OnClick({R.id.but_picker_date_of_birth, R.id.but_picker_height,
            R.id.but_picker_weight, R.id.but_picker_country })
    protected void propertyFieldsOnClick(View v) {
        // One handler reconfigures the single shared picker for height, weight or country and
        // shows it in a new dialog. Values reach the Account only through each dialog's OK button;
        // cancelling leaves the Account as it was.
        try {
            switch (v.getId()) {
                // Date Picker
                case R.id.but_picker_date_of_birth:
                    // Reopens on the stored birthday if there is one, otherwise on whatever
                    // mCalendar last held, which starts as 1 January 1990.
                    if (mNewAccount.getBirthday() != null)
                        mCalendar.setTime(mNewAccount.getBirthday());

                    mBirthdayPickerDialog.updateDate(
                            mCalendar.get(Calendar.YEAR),
                            mCalendar.get(Calendar.MONTH),
                            mCalendar.get(Calendar.DAY_OF_MONTH));
                    mBirthdayPickerDialog.show();
                    break;

                // Height Picker
                case R.id.but_picker_height:
                    // The stored height is always in centimetres; 170 is used when none is set.
                    int height = 170;   // default height in centimeter
                    if (mNewAccount.getHeight() != null
                            && mNewAccount.getHeight() >= 0) {
                        height = mNewAccount.getHeight();
                    }
                    // Load corresponding temp value for display
                    mNumberTmpStorage = height;
                    mNumberTmpStorageH = height;

                    // A view can have only one parent, so if the picker is still attached to an
                    // earlier dialog, a fresh one is inflated before reuse.
                    if (mNumberPickerLayout == null || mNumberPickerView == null || mNumberPickerLayout.getParent() != null) {
                        initNumberPickerView();
                    }

                    int topLimit = 230;     // picker top limit for cm
                    int bottomLimit = 120;  // picker bottom limit for cm
                    // In imperial mode the picker value is total inches from 48 to 91 and the
                    // labels come from displayInches, whose 44 entries match that range exactly.
                    // Metric mode clears the labels so plain centimetre values show.
                    if (!isKG) {         // picker in inch units
                        topLimit = 91;      // picker top limit in inch
                        bottomLimit = 48;   // picker bottom limit in inch
                        mNumberTmpStorage = heightF;
                        mNumberPickerView.setDisplayedValues(displayInches);
                    } else {            // picker in cm units
                        mNumberPickerView.setDisplayedValues(null);
                    }
                    mNumberPickerView.setMinValue(bottomLimit);
                    mNumberPickerView.setMaxValue(topLimit);
                    if (!isKG) {
                        mNumberPickerView.setValue(heightF);
                    } else {
                        mNumberPickerView.setValue(height);
                    }
                    // Reads the value back because setValue adjusts values outside the range, so
                    // mNumberTmpStorage matches what the dialog shows.
                    mNumberTmpStorage = mNumberPickerView.getValue();
                    // Takes effect in metric mode; in imperial mode the displayed labels are drawn
                    // instead of formatted numbers.
                    mNumberPickerView.setFormatter(new NumberPicker.Formatter() {
                        @Override
                        public String format(int height) {
                            return isKG ? String.format("%d%s", height, getString(R.string.usersetup_height_metric_unit)) : String.format("%d", height);
                        }
                    });

                    new AlertDialog.Builder(getActivity())
                            .setView(mNumberPickerLayout)
                            .setTitle(HEIGHT_STRING)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Imperial input is converted to truncated centimetres
                                            // and clamped to 120..230. For example, 67 inches
                                            // gives 170.18, stored as 170, while 91 inches gives
                                            // 231.14, which is clamped to 230.
                                            int height = mNumberTmpStorage;
                                            if (!isKG) {
                                                heightF = height;
                                                height = (int) (height * 2.54f);
                                                if (height > 230) height = 230;
                                                else if (height < 120) height = 120;
                                            }
                                            mNewAccount.setHeight(height);
                                            if (!isKG) {
                                                // Shows the feet'inches label for heightF, which
                                                // lies between 48 and 91, so the index stays within
                                                // 0..43.
                                                mButHeight.setText(displayInches[heightF-48]);
                                            } else {
                                                mButHeight.setText(mNumberTmpStorage
                                                        + getString(R.string.usersetup_height_metric_unit));
                                            }
                                            mNumberTmpStorageH = height;
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    mOnCancelListener).create().show();
                    break;

                // Weight Picker
                case R.id.but_picker_weight:
                    // The stored weight is always in kilograms; 60 is used when none is set.
                    int weight = 60; // default weight in kilogram
                    if (mNewAccount.getWeight() != null && mNewAccount.getWeight() >= 0) {
                        weight = mNewAccount.getWeight();
                    }
                    //Load origin value to temp storage
                    mNumberTmpStorage = weight;
                    mNumberTmpStorageW = weight;

                    // Same single-parent rule as for height.
                    if (mNumberPickerLayout == null || mNumberPickerView == null || mNumberPickerLayout.getParent() != null) {
                        initNumberPickerView();
                    }

                    topLimit = 150;     // picker top limit in kilogram
                    bottomLimit = 20;   // picker bottom limit in kilogram
                    // Imperial mode switches the range to pounds and starts from weightF instead
                    // of the stored kilograms.
                    if (!isKG) {
                        topLimit = 333;     //this is the lbs value closed to 150kg which is the limit of weight
                        bottomLimit = 44;   //this is the lbs value closed to 20kg which is the limit of weight
                        mNumberTmpStorage = weightF;
                    }
                    mNumberPickerView.setMinValue(bottomLimit);
                    mNumberPickerView.setMaxValue(topLimit);
                    if (!isKG) {
                        mNumberPickerView.setValue(weightF);
                    } else {
                        mNumberPickerView.setValue(weight);
                    }
                    // As with height, the value is read back after setValue, so pressing OK
                    // without scrolling confirms what is shown.
                    mNumberTmpStorage = mNumberPickerView.getValue();
                    mNumberPickerView
                            .setFormatter(new NumberPicker.Formatter() {
                                @Override
                                public String format(int weight) {
                                    return isKG ? String.format("%d%s", weight, getString(R.string.usersetup_weight_metric_unit)) :
                                            String.format("%d%s", weight, getString(R.string.usersetup_weight_english_unit));
                                }
                            });

                    new AlertDialog.Builder(getActivity())
                            .setView(mNumberPickerLayout)
                            .setTitle(WEIGHT_STRING)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Pounds are converted to truncated kilograms and
                                            // clamped to 20..150. For example, 133 lbs gives
                                            // 59.85, stored as 59, and 44 lbs gives 19.8, which is
                                            // raised to 20.
                                            int weight = mNumberTmpStorage;
                                            // convert lbs to kg in imperial units
                                            if (!isKG) {
                                                weightF = weight;
                                                weight = (int) (weight * 0.45);
                                                if (weight > 150) weight = 150;
                                                else if (weight < 20) weight = 20;
                                            }
                                            mNewAccount.setWeight(weight);
                                            if (!isKG) {
                                                // The button shows the pounds as picked, while the
                                                // Account holds the converted kilograms.
                                                mButWeight.setText(weightF
                                                        + getString(R.string.usersetup_weight_english_unit));
                                            } else {
                                                mButWeight.setText(weight+getString(R.string.usersetup_weight_metric_unit));
                                            }
                                            mNumberTmpStorageW = weight;
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    mOnCancelListener).create().show();
                    break;

                case R.id.but_picker_country:
                    if (mNumberPickerLayout == null || mNumberPickerView == null || mNumberPickerLayout.getParent() != null) {
                        initNumberPickerView();
                    }

                    // Picker values are indexes into countryDatas. The loop selects the index
                    // whose code equals the current country and collects names in the same order,
                    // so each label lines up with its index.
                    mNumberPickerView.setMinValue(0);
                    mNumberPickerView.setMaxValue(countryDatas.size()-1);
                    List<String> countryNames = new ArrayList<>();
                    for(int i=0;i<countryDatas.size();i++){
                        if(countryDatas.get(i).getCode().equals(country)){
                            mNumberPickerView.setValue(i);
                        }
                        countryNames.add(countryDatas.get(i).getName());
                    }
                    String [] countryArray = new String[countryNames.size()];
                    mNumberPickerView.setDisplayedValues(countryNames.toArray(countryArray));
                    // Start from the shown value so confirming without scrolling keeps it
                    mNumberTmpStorage = mNumberPickerView.getValue();

                    new AlertDialog.Builder(getActivity())
                            .setView(mNumberPickerLayout)
                            .setTitle(getString(R.string.country))
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The confirmed index maps back to a CountryData. Its
                                            // code updates both the Account and the field used to
                                            // preselect the picker next time.
                                            CountryData countryData = countryDatas.get(mNumberTmpStorage);

                                            mNewAccount.setCountry(countryData.getCode());
                                            country = countryData.getCode();
                                            mButCountry.setText(countryData.getName());
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    mOnCancelListener).create().show();
                    break;
            }
        }catch (Exception ex){
            LogUtil.error(ex);
            com.belmetor.getTogether.android.ui.UIHelper.showAlert(getActivity(), getString(R.string.notice), getString(R.string.try_again), getString(R.string.ok), null);
        }
    }

    // Segment Buttons on-checked event
    private class SegButtonsOnCheckedChanged implements
            RadioGroup.OnCheckedChangeListener {
        /**
         * Dispatches on the group id first, then on the checked button; ids not listed leave
         * everything unchanged.
         */
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (radioGroup.getId()) {
                case R.id.seg_button_gender:
                    switch (checkedId) {
                        case R.id.but_male:
                            mNewAccount.setIsMale(true);
                            break;

                        case R.id.but_female:
                            mNewAccount.setIsMale(false);
                            break;
                    }
                    break;

                case R.id.seg_button_hand:
                    switch (checkedId) {
                        case R.id.but_left:
                            mNewAccount.setIsRightHandedness(false);
                            break;

                        case R.id.but_right:
                            mNewAccount.setIsRightHandedness(true);
                            break;
                    }
                    break;

                // Changing units always discards height and weight from the Account and the
                // buttons and restores the imperial picker defaults, so no value chosen in one
                // unit is read in the other.
                case R.id.seg_button_unit:
                    switch (checkedId) {
                        case R.id.but_meter_kg:
                            isKG = true;

                            // Clear first to avoid unit confusion
                            mButHeight.setText("");
                            mButWeight.setText("");
                            mNewAccount.setHeight(null);
                            mNewAccount.setWeight(null);
                            heightF = 67; // 170cm
                            weightF = 133; // 60kg
                            mNumberTmpStorage =mNumberTmpStorageW=mNumberTmpStorageH=0;
                            mNewAccount.setLengthUnit("meter");
                            mNewAccount.setWeightUnit("kg");
                            break;

                        case R.id.but_feet_lbs:
                            isKG = false;

                            mButHeight.setText("");
                            mButWeight.setText("");
                            mNewAccount.setHeight(null);
                            mNewAccount.setWeight(null);
                            heightF = 67; // 170cm
                            weightF = 133; // 60kg
                            mNumberTmpStorage = mNumberTmpStorageW = mNumberTmpStorageH = 0;
                            // The stored height and weight stay in cm and kg in both modes; only
                            // these unit names on the Account differ.
                            mNewAccount.setLengthUnit("feet");
                            mNewAccount.setWeightUnit("lbs");
                            break;
                    }
                    break;
            }
        }
    }

    // DialogInterface.OnClickListener for cancel button on picker dialogs
    private final DialogInterface.OnClickListener mOnCancelListener = new DialogInterface.OnClickListener() {
        // Shared by every picker dialog. Cancelling skips the OK handler, so the Account keeps its
        // previous value.
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    // DatePickerDialog.OnDateSetListener for birthday selection
    private final DatePickerDialog.OnDateSetListener mBirthdayPickerCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Reuses mCalendar, so the next opening of the birthday dialog starts from this date;
            // the label uses the MM/dd/yyyy formatter.
            mCalendar.set(year, monthOfYear, dayOfMonth);
            mNewAccount.setBirthday(mCalendar.getTime());
            mButBirthday.setText(mDateFormatter.format(mCalendar.getTime()));
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener, otherwise a
            // ClassCastException naming the activity is thrown. The Account is fetched here
            // because onAttach runs before onCreateView, which writes defaults into it.
            mActivityCallback = (OnFragmentInteractionListener) activity;
            mNewAccount = mActivityCallback.getNewAccount();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference; mNewAccount keeps pointing at the same Account.
        mActivityCallback = null;
    }

    /**
     * Contract with the host: getNewAccount supplies the Account this fragment edits, and
     * onStageTwoFinish receives it once height, weight and birthday are set.
     */
    public interface OnFragmentInteractionListener {
        public Account getNewAccount();

        public void onStageTwoFinish(Account newAccount);
    }
}
