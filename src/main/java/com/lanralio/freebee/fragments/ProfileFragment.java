/*
 * Shows and edits the signed-in user's profile held in mNewAccount: name, gender, handedness,
 * birthday, height, weight, country and photo. onCreateView binds the views and fills them from
 * the account. When the length unit is "feet", stored centimetres and kilograms are converted to
 * inches and pounds for display. The date, height, weight and country pickers write their choice
 * back to mNewAccount in metric when OK is pressed. The three number pickers share one
 * NumberPicker view and the mNumberTmpStorage field. Pressing the moving button copies the
 * remaining form fields into the account, saves it locally and starts a Bluetooth transfer of
 * basic data; after a successful transfer with network available, the profile, and in some cases
 * the photo, is uploaded through ProfileManager.
 */
package com.lanralio.freebee.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.App;
import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.fragments.base.BleSyncBaseFragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.lanralio.freebee.util.PhotoHelper;
import com.lanralio.freebee.util.PicketViewDataSource;
import com.lanralio.freebee.util.UIHelper;
import com.lanralio.freebee.util.country.CountryData;
import com.lanralio.freebee.util.country.CountryDataList;
import com.lanralio.freebee.util.country.CountryDataSource;
import com.lanralio.freebee.views.RoundImageView;
import com.belmetor.getTogether.utility.StringHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends BleSyncBaseFragment implements IFragmentInfoProvider {

    private static final String TAG = ProfileFragment.class.getName();

    /**
     * Titles for the height and weight dialogs, read from resources in onCreateView.
     */
    private String HEIGHT_STRING, WEIGHT_STRING;

    @InjectView(R.id.seg_button_gender)
    RadioGroup mSegButGender;
    /**
     * Mirrors the gender radio group; set in onCreateView and by the radio listener, then read in
     * blePrepareUpdate.
     */
    private Boolean isMale;
    @InjectView(R.id.seg_button_hand)
    RadioGroup mSegButHand;
    /**
     * Mirrors the handedness radio group; true means left-handed, the inverse of the account's
     * right-handedness flag.
     */
    private Boolean isLeft;

    @InjectView(R.id.but_picker_date_of_birth)
    TextView mButBirthday;
    private DatePickerDialog mBirthdayPickerDialog;
    /**
     * Working date for the birthday dialog; holds the stored birthday, or 1 January 1990 when none
     * is stored.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private SimpleDateFormat mDateFormatter;

    @InjectView(R.id.but_picker_height)
    TextView mButHeight;
    @InjectView(R.id.but_picker_weight)
    TextView mButWeight;

    @InjectView(R.id.but_moving)
    Button mButMoving;

    @InjectView(R.id.edit_name)
    EditText mEditName;
    @InjectView(R.id.text_email_content)
    TextView mEditEmail;

    @InjectView(R.id.user_logo)
    RoundImageView mPhoto;
    @InjectView(R.id.but_picker_country)
    TextView mButCountry;
    /**
     * Country list loaded in onCreateView; in the country dialog the picker's value is an index
     * into this list.
     */
    private CountryDataList countryDatas;
    /**
     * Country code currently selected, matched against CountryData.getCode().
     */
    private String country;

    /**
     * One picker layout reused by the height, weight and country dialogs; it is inflated again
     * whenever it is still attached to an earlier dialog.
     */
    private View mNumberPickerLayout;
    private NumberPicker mNumberPickerView;
    /**
     * Latest picker value (or, for weight, the data source's returned index), read by the OK
     * handlers.
     */
    private int mNumberTmpStorage = 0;
    private PicketViewDataSource mWeightDataSource;
    private int mWeightValue;

    /**
     * Labels for heights 48 to 91 inches (44 entries), indexed by inches minus 48; for example 67
     * gives index 19, "5'7".
     */
    private String[] displayInches = new String[44];
    /**
     * Height in inches used by the picker in feet mode; replaced in onCreateView when the unit is
     * "feet".
     */
    private int heightF = 67;
    /**
     * Built when the fragment is constructed, so Common.CurrentAccount must already be set at that
     * point.
     */
    private String photoName = Common.CurrentAccount.getEmail() + "_profile.png";
    /**
     * Becomes true once a camera or album photo has been stored this session; it forces a photo
     * upload after the next successful profile update.
     */
    private boolean selectPhoto = false;

    /**
     * monthOfYear is zero-based, like Calendar's months, so it can be passed to Calendar.set
     * unchanged.
     */
    private final DatePickerDialog.OnDateSetListener mBirthdayPickerCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mCalendar.set(year, monthOfYear, dayOfMonth);
            mNewAccount.setBirthday(mCalendar.getTime());
            mButBirthday.setText(mDateFormatter.format(mCalendar.getTime()));
        }
    };

    /**
     * Shared Cancel handler for the picker dialogs; it discards the choice without touching
     * mNewAccount.
     */
    private final DialogInterface.OnClickListener mOnCancelListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    public ProfileFragment() {
        // Registers the account settings title string under key -1 in mInfo.
        mInfo.put(-1, R.string.account_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_profile,    container, false);
        
        // Any exception during set-up is logged, and the partially filled view is still returned.
        try {

            // The fields must be bound before anything below uses them; the base set-up then runs
            // with the views in place.
            ButterKnife.inject(this, rootView);
            super.initAfterOnCreateView(inflater, container, savedInstanceState);

            SegButtonsOnCheckedChanged radioGrpOnChecked = new SegButtonsOnCheckedChanged();

            mSegButGender.setOnCheckedChangeListener(radioGrpOnChecked);
            mSegButHand.setOnCheckedChangeListener(radioGrpOnChecked);

            // Birthdays display as, for example, 01/01/1990; Locale.ENGLISH keeps the digits the
            // same on every device.
            mDateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            HEIGHT_STRING = getString(R.string.height);
            WEIGHT_STRING = getString(R.string.weight);
            
            if (mNewAccount.getBirthday() != null) {
                mCalendar.setTime(mNewAccount.getBirthday());
                mButBirthday.setText(mDateFormatter.format(mCalendar.getTime()));
            } else {
                // The default only seeds the picker: the label stays empty and the account has no
                // birthday until a date is chosen.
                mCalendar.set(1990, Calendar.JANUARY, 1);
                mButBirthday.setText("");
            }

            // Built once, starting on mCalendar's date; later openings move it with updateDate.
            mBirthdayPickerDialog = new DatePickerDialog(getActivity(), mBirthdayPickerCallback, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

            // Selectable birthdays run from 1 January 1930 up to the current moment.
            mBirthdayPickerDialog.getDatePicker().setMaxDate(new Date().getTime());

            Calendar mCalendarFirst = Calendar.getInstance();
            mCalendarFirst.set(1930, 0, 1);
            mBirthdayPickerDialog.getDatePicker().setMinDate(mCalendarFirst.getTime().getTime());
            
            // The radio state and the isMale and isLeft flags both start from the account's stored
            // values.
            if (mNewAccount.getIsMale()) {
                isMale = true;
                mSegButGender.check(R.id.but_male);
            } else {
                isMale = false;
                mSegButGender.check(R.id.but_female);
            }

            if (mNewAccount.getIsRightHandedness()) {
                isLeft = false;
                mSegButHand.check(R.id.but_right);
            } else {
                isLeft = true;
                mSegButHand.check(R.id.but_left);
            }
            
            // Only the exact unit string "feet" switches to imperial display; any other value
            // shows kilograms and centimetres.
            boolean isKG = true;

            if(mNewAccount.getLengthUnit().equals("feet"))
                isKG = false;

            if(isKG) {
                // In metric mode the stored values are shown unchanged, followed by the unit text.
                mButWeight.setText(mNewAccount.getWeight() + " "
                        + getString(R.string.usersetup_weight_metric_unit));
                mButHeight.setText(mNewAccount.getHeight() + " "
                        + getString(R.string.usersetup_height_metric_unit));
            }
            else{
                // height in inches
                int height = (int)(mNewAccount.getHeight() / 2.54f);

                // Dividing the stored centimetres by 2.54 and truncating gives inches: 170 cm
                // becomes 66. The result is clamped to 48..91, the range covered by displayInches
                // and the feet picker.
                if(height > 91)
                    height = 91;
                else if(height < 48)
                    height = 48;

                heightF = height;

                // Shows feet and remaining inches, for example 66 as 5'6 FT.
                mButHeight.setText(height/12+"'"+height%12 + " FT");

                int weight = (int) (mNewAccount.getWeight()
                        / 0.4535924f);
                // Kilograms are divided by 0.4535924 to get pounds: 70 kg becomes 154.3, truncated
                // to 154. The result is clamped to 44..333, the same range as the weight picker in
                // feet mode.
                if(weight > 333)
                    weight = 333;
                else if (weight < 44)
                    weight = 44;

                mButWeight.setText(weight + " " +
                            getString(R.string.usersetup_weight_english_unit));
            }

            initNumberPickerView();

            // Saving the profile happens through a Bluetooth transfer of type SetBasicData; the
            // callbacks below act before and after it.
            mButMoving.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    beginBleTransfer(new BleSyncCallback() {

                        @Override
                        public void setBleSyncOption(BleSyncOption option) {
                        }

                        @Override
                        public BluetoothMainService.BleLinkType getBleLinkType() {
                            return BluetoothMainService.BleLinkType.SetBasicData;
                        }

                        @Override
                        public void blePrepareUpdate() {
                            // Hides the keyboard first; getCurrentFocus is null when nothing has
                            // focus, and hideSoftInputFromWindow needs that view's window token.
                            InputMethodManager inputManager = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (getActivity().getCurrentFocus() != null)
                                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // Height, weight, birthday and country were already written by their
                            // dialogs, so only name, gender and handedness are copied here before
                            // the account is saved to AccountDB.
                            mNewAccount.setName(mEditName.getText().toString());
                            if (isMale)
                                mNewAccount.setIsMale(true);
                            else
                                mNewAccount.setIsMale(false);
                            if (isLeft)
                                mNewAccount.setIsRightHandedness(false);
                            else
                                mNewAccount.setIsRightHandedness(true);
                            Common.AccountDB.update(mNewAccount);
                        }

                        @Override
                        public void bleUpdateCompleteSuccess() {
                            // The server update runs only when the network is available; any
                            // exception is logged, and nothing is retried.
                            if (App.isNetworkAvail())
                                try {
                                    final ProfileManager profileManager = new ProfileManager();
                                    profileManager.UpdateUserProfile(mNewAccount,
                                            new KiiTaskHandler() {
                                                @Override
                                                public void onResult(KiiResult response) {
                                                    if (response.isSuccess()) {
                                                        Log.i(TAG, "update kii profile success");
                                                        // The photo is uploaded if one was picked this
                                                        // session, or if a local photo path exists but no
                                                        // server photo is recorded yet.
                                                        if (selectPhoto ||
                                                                (StringHelper
                                                                        .isNullOrEmpty(mNewAccount.getKiiUserPhoto())
                                                                        && ! StringHelper
                                                                        .isNullOrEmpty(mNewAccount.getUserPhotoPath())
                                                                )) {
                                                            profileManager.uploadUserPhoto(mNewAccount);
                                                        }
                                                    } else {
                                                        // On failure, the response is logged and handed to
                                                        // sendRequestLoginMsg.
                                                        LogUtil.info(response.toString());
                                                        ProfileManager
                                                                .sendRequestLoginMsg(getActivity(), response);
                                                    }
                                                }
                                            });
                                } catch (Exception ex) {
                                    LogUtil.error(ex, "KII update");
                                }
                        }

                        @Override
                        public void bleUpdateCompleteFail(BluetoothMainService.BleSyncResultType syncResult) {
                        }
                    });
                }
            });
            
            // Fills displayInches, for example i = 67 gives 5'7. It must be filled before the
            // height dialog is opened in feet mode.
            for(int i = 48; i <= 91; i++)
                displayInches[i - 48] = (i / 12) + "'" + (i % 12);

            mEditName.setText(mNewAccount.getName());
            mEditEmail.setText(mNewAccount.getEmail());

            // Loads the stored photo path, or the default file name when no path is stored, sized
            // using the view's layout height. If no bitmap loads, the default logo is shown.
            Bitmap photo = PhotoHelper.loadFromFile(
                    StringHelper.isNullOrEmpty(mNewAccount.getUserPhotoPath())
                            ? photoName : mNewAccount.getUserPhotoPath(),
                    mPhoto.getLayoutParams().height);
            if (photo != null)
                mPhoto.setImageBitmap(photo);
            else
                mPhoto.setImageResource(R.drawable.default_user_logo);

            initPhoneView();

            countryDatas = CountryDataSource.getDataSource(getActivity());

            country = mNewAccount.getCountry();

            // With no saved country, the device locale's country code is used; it is not written
            // to the account until one is chosen.
            if(country == null) {
                country = Locale.getDefault().getCountry();
            }

            // A code with no match in the list leaves the label blank.
            CountryData countryData = countryDatas.getCountryByCode(country);

            if(countryData != null)
                mButCountry.setText(countryData.getName());
            else
                mButCountry.setText("");

        } catch (Exception ex) {
            Log.e(TAG, "create view", ex);
        }
        return rootView;
    }

    /**
     * A freshly inflated layout has no parent, so it can be given to a new dialog.
     * FOCUS_BLOCK_DESCENDANTS stops the picker's text field from taking focus and raising the
     * keyboard.
     */
    private void initNumberPickerView(){
        mNumberPickerLayout = getActivity().getLayoutInflater().inflate(
                R.layout.view_number_picker, null);
        mNumberPickerView = (NumberPicker) mNumberPickerLayout
                .findViewById(R.id.view_number_picker);
        mNumberPickerView
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPickerView
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                    @Override
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, int newVal) {
                        // Only user scrolling reaches this listener; NumberPicker.setValue does
                        // not call it, so callers copy getValue() into mNumberTmpStorage
                        // themselves after setting a value.
                        mNumberTmpStorage = newVal;
                    }
                });
    }

    private void initPhoneView() {
        // Facebook-linked accounts show the Facebook profile image and get no photo chooser.
        if (Common.isLinkFacebook())
            UIHelper.loadFacebookProfileImage(mPhoto);
        else
            mPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final CharSequence[] shareItems = {
                            getText(R.string.camera),
                            getText(R.string.album)
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getText(R.string.set_photo));
                    builder.setItems(shareItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // Item 0 is the camera. The CAMERAING flag and the photo type are
                            // saved to preferences before launching, and onActivityResult clears
                            // the flag.
                            if (item == 0) {

                                SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                                prefs.edit().putBoolean("CAMERAING", true)
                                        .putInt("CAMERATYPE", Common.PhotoType.Profile.intValue())
                                        .commit();
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File photo = null;
                                File fileDir = PhotoHelper.getPhotoDirectory();

                                // If the photo directory neither exists nor can be created, the
                                // flag is cleared again and the camera is not launched.
                                if (fileDir.exists() || fileDir.mkdirs()) {
                                    photo = new File(fileDir, photoName);
                                }
                                if (photo == null) {
                                    prefs.edit().putBoolean("CAMERAING", false).commit();
                                    return;
                                }
                                // EXTRA_OUTPUT makes the camera write the image to this file, so
                                // the result handler reads the file, not the returned intent.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photo));

                                // Request code 1888 marks a camera result and 1999 an album
                                // result; both are matched in onActivityResult.
                                startActivityForResult(cameraIntent, 1888);
                            } else {
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(photoPickerIntent, 1999);
                            }
                        }
                    });
                    AlertDialog shareAlert = builder.create();
                    shareAlert.show();
                }
            });
    }

    /**
     * The CAMERAING flag is cleared first, whatever the outcome. resultCode -1 is
     * Activity.RESULT_OK, so cancelled picks change nothing. Both branches store a 100 by 100
     * scaled image under photoName, show it, set selectPhoto and record the path so the next sync
     * uploads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = null;

        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        prefs.edit().putBoolean("CAMERAING", false).putInt("CAMERATYPE", Common.PhotoType.Profile.intValue()).commit();

        if ((requestCode == 1888) && (resultCode == -1)) {
            PhotoHelper.saveScaledBitmap(photoName, 100, 100);
            photo = PhotoHelper.loadFromFile(photoName, mPhoto.getLayoutParams().height);
            if (photo != null) {
                mPhoto.setImageBitmap(photo);
                selectPhoto = true;
                mNewAccount.setUserPhotoPath(photoName);
            }
        } else if ((requestCode == 1999) && (resultCode == -1)) {

            data.getData();

            String fileLogoPath = PhotoHelper.getImagePath(data, getActivity().getApplicationContext());
            Bitmap scaled = PhotoHelper.createScaledBitmap(fileLogoPath, 100, 100);
            // If the album image cannot be decoded and scaled, the current photo and path stay as
            // they are.
            if (scaled != null) {
                PhotoHelper.saveToInternalSorage(photoName, scaled);
                photo = PhotoHelper.loadFromFile(photoName, mPhoto.getLayoutParams().height);
                mPhoto.setImageBitmap(photo);
                selectPhoto = true;
                mNewAccount.setUserPhotoPath(photoName);
            }
        }
    }

    /**
     * Prepares the weight picker's data source from the stored weight, using 60 kg when it is
     * missing or negative. The metric range is 20..150 in steps of 1. In feet mode the range is
     * 44..333 and the start value is converted to pounds, for example 60 kg becomes 132.
     */
    private void initDistanceDataSource() {
        int weight = 60;
        if (mNewAccount.getWeight() != null && mNewAccount.getWeight() >= 0) {
            weight = mNewAccount.getWeight();
        }
        mWeightValue = weight;

        boolean isKG = true;

        if(mNewAccount.getLengthUnit().equals("feet"))
            isKG = false;

        int minWeight = 20;
        int maxWeight = 150;

        if(!isKG){
            minWeight = 44;
            maxWeight = 333;
            weight = (int) (weight / 0.4535924f);
            if(weight > 333)
                weight = 333;
            else if (weight < 44)
                weight = 44;
            mWeightValue = weight;
        }

        // A final copy of isKG for the formatter; labels have no space, for example "70" followed
        // by the unit text.
        final boolean iskg = isKG;
        mWeightDataSource = new PicketViewDataSource(minWeight, maxWeight, 1,
                new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        if (iskg) {
                            return String.format("%d%s", value,
                                    getString(R.string.usersetup_weight_metric_unit));
                        }
                        else {
                            return String.format("%d%s", value,
                                    getString(R.string.usersetup_weight_english_unit));
                        }
                    }
                }, mWeightValue);
    }

    /**
     * One handler for all four picker labels, chosen by the clicked view's id. The injector routes
     * the same four clicks here.
     */
    @OnClick({R.id.but_picker_date_of_birth, R.id.but_picker_height, R.id.but_picker_weight, R.id.but_picker_country})
    protected void propertyFieldsOnClick(View butView){
        switch (butView.getId()) {
        case R.id.but_picker_date_of_birth:

            // Reopening shows the saved birthday; with none stored, mCalendar keeps its default or
            // the last date picked.
            if (mNewAccount.getBirthday() != null)
                mCalendar.setTime(mNewAccount.getBirthday());

            mBirthdayPickerDialog.updateDate(mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));
            mBirthdayPickerDialog.show();
            break;

        case R.id.but_picker_height:
            // The height falls back to 170 cm when it is missing or negative.
            int height = 170;
            if (mNewAccount.getHeight() != null && mNewAccount.getHeight() >= 0) {
                height = mNewAccount.getHeight();
            }
            mNumberTmpStorage = height;
            // The layout is inflated again when it still has a parent from an earlier dialog,
            // because Android refuses to set a view that already has a parent into another dialog.
            if ((mNumberPickerLayout == null || mNumberPickerView == null) || mNumberPickerLayout.getParent() != null) {
                initNumberPickerView();
            }

            boolean isKG = true;

            if (mNewAccount.getLengthUnit().equals("feet"))
                isKG = false;

            int minHeight = 120;
            int maxHeight = 230;

            // In feet mode the picker runs from 48 to 91 with the displayInches labels; in metric
            // mode, labels left by an earlier use are cleared so numbers from 120 to 230 are
            // shown.
            if (!isKG) {
                minHeight = 48;
                maxHeight = 91;

                mNumberTmpStorage = heightF;
                mNumberPickerView.setDisplayedValues(displayInches);
            } else {
                mNumberPickerView.setDisplayedValues(null);
            }
            mNumberPickerView.setMinValue(minHeight);
            mNumberPickerView.setMaxValue(maxHeight);

            // The value is set after the new range so it is clamped to that range, not the
            // previous one.
            if (!isKG)
                mNumberPickerView.setValue(heightF);
            else
                mNumberPickerView.setValue(height);
            // Copied here because the setValue above does not fire the change listener.
            mNumberTmpStorage = mNumberPickerView.getValue();

            final boolean iskg = isKG;
            // The formatter only shows in metric mode, for example "170" plus the unit; in feet
            // mode the displayed inch labels are shown instead.
            mNumberPickerView.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    if (iskg) {
                        return String.format("%d%s", value,
                                getString(R.string.usersetup_height_metric_unit));
                    } else {
                        return String.format("%d", value);
                    }
                }
            });

            new AlertDialog.Builder(getActivity())
                    .setView(mNumberPickerLayout)
                    .setTitle(HEIGHT_STRING)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The unit is read again when OK is pressed. In feet mode the inches
                            // become centimetres: 67 × 2.54 = 170.18, stored as 170 after clamping
                            // to 120..230. The label becomes displayInches[67 − 48], "5'7".
                            boolean isKG = true;

                            if (mNewAccount.getLengthUnit().equals("feet"))
                                isKG = false;
                            int height = mNumberTmpStorage;
                            if (!isKG) {
                                heightF = mNumberTmpStorage;

                                height = (int) (mNumberTmpStorage * 2.54f);

                                if (height > 230)
                                    height = 230;
                                else if (height < 120)
                                    height = 120;
                            }
                            mNewAccount.setHeight(height);
                            if (!isKG)
                                mButHeight.setText("" + displayInches[heightF - 48]);
                            else
                                mButHeight.setText(mNumberTmpStorage
                                        + getString(R.string.usersetup_height_metric_unit));
                        }
                    })
                    .setNegativeButton(R.string.cancel, mOnCancelListener)
                    .create()
                    .show();
            break;

        case R.id.but_picker_weight:

            // Rebuilt on every opening so the range, start value and units follow the current
            // weight and length unit.
            initDistanceDataSource();

            if ((mNumberPickerLayout == null || mNumberPickerView == null) || mNumberPickerLayout.getParent() != null) {
                initNumberPickerView();
            }

            // The data source sets up the picker; its return value is kept and later passed to
            // getSelectedValueWithIndex to recover the chosen weight.
            mNumberTmpStorage = mWeightDataSource
                    .initPickerWithSelIndexReturn(mNumberPickerView);

            new AlertDialog.Builder(getActivity())
                    .setView(mNumberPickerLayout)
                    .setTitle(WEIGHT_STRING)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mWeightValue = mWeightDataSource
                                    .getSelectedValueWithIndex(mNumberTmpStorage);

                            boolean isKG = true;

                            if (mNewAccount.getLengthUnit().equals("feet"))
                                isKG = false;

                            int weight = mWeightValue;
                            if (!isKG) {
                                // In feet mode the chosen value is in pounds: 154 × 0.4535924 =
                                // 69.85, stored as 69 kg after clamping to 20..150. The label
                                // shows the picked value with the data source's unit.
                                weight = (int) (mWeightValue * 0.4535924); // kg
                                if (weight > 150)
                                    weight = 150;
                                else if (weight < 20)
                                    weight = 20;
                            }
                            mNewAccount.setWeight(weight);
                            mButWeight.setText(mWeightDataSource.format(mWeightValue));
                        }
                    })
                    .setNegativeButton(R.string.cancel, mOnCancelListener)
                    .create()
                    .show();

            break;

        case R.id.but_picker_country:
            if ((mNumberPickerLayout == null || mNumberPickerView == null) || mNumberPickerLayout.getParent() != null) {
                initNumberPickerView();
            }

            // The range 0..size−1 makes the picker's value an index into countryDatas.
            mNumberPickerView.setMinValue(0);
            mNumberPickerView.setMaxValue(countryDatas.size() - 1);

            List<String> countryNames = new ArrayList<>();

            for (int i = 0; i < countryDatas.size(); i++) {
                // The picker starts on the entry whose code matches the current country; otherwise
                // it keeps a value inside the range.
                if (countryDatas.get(i).getCode().equals(country))
                    mNumberPickerView.setValue(i);
                countryNames.add(countryDatas.get(i).getName());
            }

            String[] countryArray = new String[countryNames.size()];

            // One label per index, matching the range set above.
            mNumberPickerView.setDisplayedValues(countryNames.toArray(countryArray));
            mNumberTmpStorage = mNumberPickerView.getValue();
            new AlertDialog.Builder(getActivity())
                    .setView(mNumberPickerLayout)
                    .setTitle(getString(R.string.country))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored index picks the CountryData; its code goes to both the
                            // account and the country field, and its name goes to the label.
                            CountryData countryData = countryDatas.get(mNumberTmpStorage);
                            mNewAccount.setCountry(countryData.getCode());
                            country = countryData.getCode();
                            mButCountry.setText(countryData.getName());
                        }
                    })
                    .setNegativeButton(R.string.cancel, mOnCancelListener)
                    .create()
                    .show();
            break;
        }
    }

    /**
     * A single listener serves both radio groups: it branches on the group id, then on the checked
     * button. Ids that match neither case leave the flags unchanged.
     */
    private class SegButtonsOnCheckedChanged implements
            RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            switch (radioGroup.getId()) {
                case R.id.seg_button_gender:
                    switch (checkedId) {
                        case R.id.but_male:
                            isMale = true;
                            break;
                        case R.id.but_female:
                            isMale = false;
                            break;
                    }
                    break;
                case R.id.seg_button_hand:
                    switch (checkedId) {
                        case R.id.but_left:
                            isLeft = true;
                            break;
                        case R.id.but_right:
                            isLeft = false;
                            break;
                    }
                    break;
            }
        }
    }

}
