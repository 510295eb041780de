/*
 * Shows one day's run totals (steps, distance, calories, active time) for the current account. A
 * date picker moves day by day between the earliest stored day and today. onCreateView binds the
 * views, computes the lower bound, starts on today, loads that day's RunDataDay and fills the
 * labels; the date listener shifts mCurrentDate and repeats the loading, the arrow visibility, the
 * labels and the photo. The photo button starts the camera or the gallery, and onActivityResult
 * stores and shows the image under a name derived from the current date. An EventBus Message with
 * what -2560 and arg1 0 makes a Handler save the share container to a JPEG and open a share
 * chooser.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.util.PhotoHelper;
import com.lanralio.freebee.util.ResourceHelper;
import com.lanralio.freebee.util.UnitHelper;
import com.lanralio.freebee.views.CalendarPickerHorView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class EventRunFragment extends Fragment implements IFragmentInfoProvider {

    private static final String TAG = EventRunFragment.class.getName();
    /**
     * Reused calendar for the one-day steps in the date listener. It is reset with setTime before
     * each use.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    /**
     * Today, normalised by Common.truncateTime once when the fragment is constructed. Boundary
     * checks compare mCurrentDate to it with compareTo, so both must pass through the same
     * truncation.
     */
    private final Date mToday = Common.truncateTime(new Date());
    /**
     * Set in onCreateView to "dd MMM,yyyy" with a US English locale, so month abbreviations stay
     * in English whatever the device language.
     */
    private SimpleDateFormat mDateFormat = null;
    /**
     * Returned by onAttachGetInfo. The constructor stores the R.string.run resource id under key
     * -1.
     */
    private final java.util.HashMap<Integer, Object> mInfo = new java.util.HashMap<Integer, Object>();
    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mViewDatePicker;
    @InjectView(R.id.text_performance_run)
    TextView mTextStep;
    @InjectView(R.id.text_performance_calories)
    TextView mTextCalories;
    @InjectView(R.id.text_performance_distance)
    TextView mTextDistance;
    @InjectView(R.id.text_performance_activitytime)
    TextView mTextActivityTime;
    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;
    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;
    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;
    @InjectView(R.id.imagev_event_pic)
    ImageView ivPic;
    @InjectView(R.id.btn_event_photo)
    Button btnPhoto;
    @InjectView(R.id.imagev_event_performance_icon)
    ImageView mImgVPerformanceIcon;
    @InjectView(R.id.text_event_date_remark)
    TextView mTextDateRemark;
    @InjectView(R.id.text_event_poweredby_remark)
    TextView mTextPoweredbyRemark;
    @InjectView(R.id.view_share_container)
    LinearLayout llEventShareContent;
    /**
     * The stored row for the current account and mCurrentDate, or null when none exists. When it
     * is null, updateView shows zeros.
     */
    private RunDataDay runDataDay;
    /**
     * The selected day, always passed through Common.truncateTime before use. Both the database
     * query and the bound comparisons rely on that.
     */
    private Date mCurrentDate;
    /**
     * The day of the account's oldest stored row, or today when the account has none.
     */
    private Date mDateLowerBound;

    public EventRunFragment() {
        mInfo.put(-1, R.string.run);
    }

    /**
     * Takes no arguments, so every instance starts from the constructor's state alone.
     */
    public static EventRunFragment newInstance() {
        return new EventRunFragment();
    }

    /**
     * Wires the photo button to a two-item dialog: item 0 starts the camera and any other item
     * opens the gallery. Request code 1888 (camera) and 1999 (gallery) are matched again in
     * onActivityResult.
     */
    private void initPhoneView() {
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] shareItems = new CharSequence[]{EventRunFragment.this.getText(R.string.camera), EventRunFragment.this.getText(R.string.album)};
                AlertDialog.Builder builder = new AlertDialog.Builder(EventRunFragment.this.getActivity());
                builder.setTitle(EventRunFragment.this.getText(R.string.set_photo));
                builder.setItems(shareItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int item) {
                        if (item == 0) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File imageFile = null;
                            File dir = PhotoHelper.getPhotoDirectory();
                            // mkdirs runs only when the directory is missing. If it cannot be
                            // created, imageFile stays null and the camera is never launched.
                            if (dir.exists() || dir.mkdirs()) {
                                imageFile = new File(dir, FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTRUN, EventRunFragment.this.mCurrentDate));
                            }
                            if (imageFile == null) {
                                return;
                            }
                            // EXTRA_OUTPUT makes the camera write the full image into that file.
                            // onActivityResult then finds it again by rebuilding the same name
                            // from mCurrentDate.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                            EventRunFragment.this.startActivityForResult(cameraIntent, 1888);
                        } else {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            EventRunFragment.this.startActivityForResult(photoPickerIntent, 1999);
                        }
                    }
                });

                AlertDialog shareAlert = builder.create();
                shareAlert.show();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The name is rebuilt from mCurrentDate, so it matches the camera's target file only if
        // the day has not changed while the camera was open.
        String photoName = FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTRUN, EventRunFragment.this.mCurrentDate);
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {

            Bitmap bitmap = null;
            // The camera branch rescales the saved file to 360 by 270 dp, a 4:3 ratio converted to
            // pixels. It then reloads the file at ivPic's layout height and shows it only if
            // loading succeeded.
            PhotoHelper.saveScaledBitmap(photoName, (int) UnitHelper.convertDpToPixel(360, EventRunFragment.this.getActivity()), (int) UnitHelper.convertDpToPixel(270, EventRunFragment.this.getActivity()));
            bitmap = PhotoHelper.loadFromFile(photoName, this.ivPic.getLayoutParams().height);
            if (bitmap != null) {
                this.ivPic.setImageBitmap(bitmap);
            }
        } else if (requestCode == 1999 && resultCode == Activity.RESULT_OK) {
            //Get selected image
            data.getData();
            // The gallery branch resolves the picked image's path, scales it to 100 by 100, and
            // saves it under photoName. It then reloads it, so the view shows the stored copy.
            // Nothing is saved when scaling returns null.
            Bitmap bitmap = PhotoHelper.createScaledBitmap(PhotoHelper.getImagePath(data, getActivity().getApplicationContext()), 100, 100);
            if (bitmap != null) {
                PhotoHelper.saveToInternalSorage(photoName, bitmap);
                bitmap = PhotoHelper.loadFromFile(photoName, this.ivPic.getLayoutParams().height);
                this.ivPic.setImageBitmap(bitmap);

            }
        }
    }

    /**
     * Shows the photo stored for mCurrentDate, bounded by ivPic's layout width and height. If no
     * photo loads, it falls back to the placeholder drawable.
     */
    private void initEventPhoto() {
        String photoName = FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTRUN, this.mCurrentDate);
        Bitmap bitmap = PhotoHelper.loadFromFile(photoName, this.ivPic.getLayoutParams().width, this.ivPic.getLayoutParams().height);
        if (bitmap != null) {
            this.ivPic.setImageBitmap(bitmap);
        } else {
            this.ivPic.setImageResource(R.drawable.event_img_photograph_org);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_event_run, container, false);
        // Must come first, because every following init step reads injected fields.
        ButterKnife.inject(this, rootView);
        initPhoneView();
        // Must run before initDateSwitch, which compares mCurrentDate against mDateLowerBound.
        initDateLowerBound();
        Locale locale = new Locale("en", "US");
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);
        // Starts on today, truncated, before initData queries the database by this date.
        mCurrentDate = new Date();
        mCurrentDate = Common.truncateTime(mCurrentDate);
        initData();
        initDateSwitch();
        mTextDateRemark.setText(mDateFormat.format(mToday));
        mTextPoweredbyRemark.setText(String.format(getString(R.string.powered_by_format), StringUtils.capitalize(Common.CurrentAccount.getProductType())));
        mImgVPerformanceIcon.setBackground(getResources().getDrawable(ResourceHelper.getDrawableId(getActivity(), String.format(getString(R.string.event_performance_icon_format), Common.CurrentAccount.getProductType()))));
        // Zero placeholders; updateView at the end of this method replaces them once runDataDay is
        // known.
        mTextStep.setText(String.format(getResources().getString(R.string.steps_format), 0));
        mTextDistance.setText(FormatHelper.formatDistance(0));
        mTextCalories.setText(String.format(getResources().getString(R.string.calories_format), 0));
        mTextActivityTime.setText(FormatHelper.formatTime(0));
        mViewDatePicker.setDate(mToday);
        mViewDatePicker.setDateTextColor(Color.BLACK);

        mViewDatePicker.setNextDateImageResource(R.drawable.switch_gt_black);
        mViewDatePicker.setPrevDateImageResource(R.drawable.switch_lt_black);

        // Returns the date the picker should show; true means one day forward. Example: with
        // mCurrentDate equal to mToday and plusMinus true, the guard below returns mCurrentDate
        // unchanged, so the picker cannot pass today.
        mViewDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean plusMinus) {
                // true - greater, false - less
                if (mCurrentDate == null) {
                    // A null current date returns the present moment untruncated and changes no
                    // state.
                    return new Date();
                }

                // At a bound, in the blocked direction, the unchanged date is returned and no data
                // is reloaded.
                if ((mCurrentDate.compareTo(mToday) == 0 && plusMinus) || (mCurrentDate.compareTo(mDateLowerBound) == 0 && !plusMinus)) {
                    return mCurrentDate;
                }
                // Calendar.add handles month and year rollover. The result is truncated again so
                // the equality checks against mToday and mDateLowerBound keep matching.
                mCurrentCalendar.setTime(mCurrentDate);
                mCurrentCalendar.add(Calendar.DATE, plusMinus ? 1 : -1);
                mCurrentDate = mCurrentCalendar.getTime();
                mCurrentDate = Common.truncateTime(mCurrentDate);
                mTextDateRemark.setText(mDateFormat.format(mCurrentDate));
                // initData must precede updateView, which reads runDataDay. initDateSwitch hides
                // an arrow once a bound is reached.
                initData();
                initDateSwitch();
                updateView();
                initEventPhoto();
                return mCurrentDate;
            }
        });
        updateView();
        initEventPhoto();
        return rootView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        // Returns the map itself, so callers share mInfo rather than receiving a copy.
        return mInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check stops a second resume from registering twice. onPause does not
        // unregister, so events still arrive while paused until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register((this));
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister((this));
        }
        super.onDestroy();
    }


    /**
     * Posts to the UI thread. Distance is stored in metres and divided by 1000, so 2500 m is
     * passed to formatDistance as 2.5. Seconds are passed to formatTime as an int.
     */
    private void updateView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (runDataDay != null) {
                    mTextStep.setText(String.format(getResources().getString(R.string.steps_format), runDataDay.getSteps()));
                    mTextDistance.setText(FormatHelper.formatDistance(runDataDay.getDistanceMeter().longValue() / 1000.0));
                    mTextCalories.setText(String.format(getResources().getString(R.string.calories_format), runDataDay.getBurned()));
                    mTextActivityTime.setText(FormatHelper.formatTime(runDataDay.getDurationSec().intValue()));
                } else {
                    mTextStep.setText(String.format(getResources().getString(R.string.steps_format), 0));
                    mTextDistance.setText(FormatHelper.formatDistance(((double) (0))));
                    mTextCalories.setText(String.format(getResources().getString(R.string.calories_format), 0));
                    mTextActivityTime.setText(FormatHelper.formatTime(0));
                }
            }
        });
    }

    private void initData() {
        // greenDAO's unique() returns null when no row matches both the account id and the day.
        runDataDay = Common.RunDataDayDB.queryBuilder().where(RunDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).where(RunDataDayDao.Properties.TimeDay.eq(mCurrentDate)).unique();
    }

    /**
     * Handles only what == 1. It runs on the thread this Handler is bound to, which is why onEvent
     * forwards work here.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The photo button is hidden while the container is captured, so it does not
                    // appear in the snapshot. Both exit paths below make it visible again.
                    EventRunFragment.this.btnPhoto.setVisibility(View.INVISIBLE);
                    EventRunFragment.this.llEventShareContent.setDrawingCacheEnabled(true);
                    Bitmap icon = llEventShareContent.getDrawingCache();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The snapshot is compressed to JPEG at quality 100 in memory before any file
                    // is opened.
                    icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The timestamp uses the default locale with one-second resolution. Two shares
                    // within the same second reuse one name, and the stream then overwrites it.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    if (!Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).exists()) {
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).mkdir();
                    }

                    File f = new File(Environment
                            .getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            "FirArc_" + timeStamp + ".jpg");

                    try {
                        // Marks the file for deletion when the VM terminates normally.
                        // createNewFile returns false for an existing file without failing.
                        f.deleteOnExit();
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        try {
                            fo.write(bytes.toByteArray());
                        } finally {
                            fo.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        EventRunFragment.this.llEventShareContent.setDrawingCacheEnabled(false);
                        EventRunFragment.this.btnPhoto.setVisibility(View.VISIBLE);
                        break;
                    }
                    EventRunFragment.this.llEventShareContent.setDrawingCacheEnabled(false);
                    EventRunFragment.this.btnPhoto.setVisibility(View.VISIBLE);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + f.getPath()));
                    startActivity(Intent.createChooser(share, "Share Image"));
                    break;
            }
            // Every message, handled or not, is passed on to the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Finds the account's oldest row by ordering TimeDay ascending with limit 1. Its day is copied
     * through a Calendar, otherwise the current time is used, and both cases are truncated.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();
        RunDataDay firstData = Common.RunDataDayDB.queryBuilder().where(RunDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).orderAsc(RunDataDayDao.Properties.TimeDay).limit(1).unique();
        if (firstData != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(firstData.getTimeDay());
            mDateLowerBound = cal.getTime();
        }
        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * Hides the previous-day controls at the lower bound and the next-day controls at today. Both
     * sets hide when the account has no data, because the lower bound is then today.
     */
    private void initDateSwitch() {
        if (mCurrentDate.compareTo(mDateLowerBound) == 0) {
            mImgBtnPrevDate.setVisibility(View.GONE);
            mImgVPrevDate.setVisibility(View.GONE);
        } else {
            mImgBtnPrevDate.setVisibility(View.VISIBLE);
            mImgVPrevDate.setVisibility(View.VISIBLE);
        }
        if (mCurrentDate.compareTo(mToday) == 0) {
            mImgBtnNextDate.setVisibility(View.GONE);
            mImgVNextDate.setVisibility(View.GONE);
        } else {
            mImgBtnNextDate.setVisibility(View.VISIBLE);
            mImgVNextDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers posted Message objects here. Only what -2560 with arg1 0 triggers sharing,
     * and it does so by sending what 1 to eventHandler.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            case -2560:
                if (msg.arg1 == 0) {
                    Message msg0 = new Message();
                    msg0.what = 1;
                    eventHandler.sendMessage(msg0);
                }
                break;
            default:
                break;
        }
    }

}
