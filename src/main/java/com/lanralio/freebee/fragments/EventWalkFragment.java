/*
 * Shows one day's walking totals (steps, distance, calories and active time) for the current
 * account. The user moves one day at a time between the earliest stored record and today, can
 * attach a photo to each day, and can share a JPEG snapshot of the share container. onCreateView
 * binds the views, computes the lower bound, loads today's record and installs the date-picker
 * listener. Every date change then reruns initData, initDateSwitch, updateView and initEventPhoto
 * in that order, all driven by the shared mCurrentDate. Sharing starts from an EventBus Message,
 * which is relayed through eventHandler.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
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

public class EventWalkFragment extends Fragment implements
        IFragmentInfoProvider {
    private static final String TAG = EventWalkFragment.class.getName();
    @InjectView(R.id.text_performance_step)
    TextView mTextStep;
    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mViewDatePicker;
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
     * Reused scratch calendar for the plus or minus one day arithmetic in the date-change
     * listener.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    /**
     * The upper bound for navigation, fixed when the fragment is constructed. It is truncated so
     * that compareTo equality with mCurrentDate holds at midnight.
     */
    private final Date mToday = Common.truncateTime(new Date());
    /**
     * The day currently displayed. Every assignment stores a truncated value, and the equality
     * checks against mToday and mDateLowerBound depend on that.
     */
    private Date mCurrentDate;
    /**
     * The earliest day the user can reach: the truncated time of the oldest record, or today when
     * there are no records.
     */
    private Date mDateLowerBound;
    private SimpleDateFormat mDateFormat = null;

    /**
     * Info map returned as-is by onAttachGetInfo; the only key filled here is the title string
     * resource.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();
    /**
     * The record for mCurrentDate, or null when no row matches; null makes updateView show zeros.
     */
    private WalkDataDay walkDataDay;

    public static EventWalkFragment newInstance() {
        EventWalkFragment fragment = new EventWalkFragment();

        return fragment;
    }

    public EventWalkFragment() {
        mInfo.put(INFO_TITLE_TEXT, R.string.walk);
    }

    /**
     * Wires the photo button to a two-item dialog. Index 0 (camera) and index 1 (gallery) start
     * activities with request codes 1888 and 1999, which onActivityResult checks for.
     */
    private void initPhoneView() {
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final CharSequence[] shareItems = {getText(R.string.camera), getText(R.string.album)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.set_photo));
                builder.setItems(shareItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The camera writes straight into a file whose name is built from the
                        // activity type and mCurrentDate, so each day has its own photo file.
                        if (item == 0) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File photoFile = null;
                            File photoDir = PhotoHelper.getPhotoDirectory();
                            if (photoDir.exists() || photoDir.mkdirs()) {
                                photoFile = new File(photoDir,
                                        FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTSTEP, mCurrentDate));
                            }
                            // If the photo directory neither exists nor can be created, the camera
                            // choice does nothing.
                            if (photoFile == null) {
                                return;
                            }
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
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
     * Results that are not RESULT_OK are ignored. Both paths store the image under the name for
     * the current day, which is the name initEventPhoto reads back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String photoName = FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTSTEP, mCurrentDate);
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
            // The camera has already written the file; this passes that name, with 360 by 270 dp
            // converted to pixels, to saveScaledBitmap, then reloads it bounded by the image
            // view's height.
            PhotoHelper.saveScaledBitmap(photoName, (int) UnitHelper.convertDpToPixel(360, getActivity()), (int) UnitHelper.convertDpToPixel(270, getActivity()));
            Bitmap bitmap = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
            if (bitmap != null) {
                ivPic.setImageBitmap(bitmap);
            }
        } else if (requestCode == 1999 && resultCode == Activity.RESULT_OK) {
            data.getData();
            // The gallery image is read from the resolved path at 100 by 100, saved under the
            // day's name, and reloaded from that file for display.
            Bitmap bitmap = PhotoHelper.createScaledBitmap(PhotoHelper.getImagePath(data, getActivity().getApplicationContext()), 100, 100);
            if (bitmap != null) {
                PhotoHelper.saveToInternalSorage(photoName, bitmap);
                bitmap = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
                ivPic.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Shows the stored photo for the current day at the view's layout size. Without the
     * placeholder fallback, switching to a day with no photo would keep showing the previous day's
     * image.
     */
    private void initEventPhoto() {
        Bitmap bitmap = PhotoHelper.loadFromFile(FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTSTEP, mCurrentDate), ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
        if (bitmap != null) {
            ivPic.setImageBitmap(bitmap);
        } else {
            ivPic.setImageResource(R.drawable.event_img_photograph_org);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_event_walk, container, false);

        // Must run before any view field is touched; every later step in this method uses the
        // bound views.
        ButterKnife.inject(this, rootView);

        initPhoneView();
        // The lower bound has to be known before initDateSwitch compares mCurrentDate against it a
        // few lines below.
        initDateLowerBound();

        final Locale locale = new Locale("en", "US");
        // A fixed en-US locale keeps month abbreviations in English whatever the device language
        // is.
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);

        mCurrentDate = new Date();
        mCurrentDate = Common.truncateTime(mCurrentDate);
        // initData needs mCurrentDate set, and initDateSwitch needs both mCurrentDate and
        // mDateLowerBound.
        initData();
        initDateSwitch();

        mTextDateRemark.setText(mDateFormat.format(mToday));
        // The account's product type picks both the powered-by text and the performance icon
        // drawable, which is looked up by a formatted resource name.
        mTextPoweredbyRemark.setText(String.format(getString(R.string.powered_by_format), StringUtils.capitalize(Common.CurrentAccount.getProductType())));
        mImgVPerformanceIcon.setBackground(getResources().getDrawable(ResourceHelper.getDrawableId(getActivity(), String.format(getString(R.string.event_performance_icon_format), Common.CurrentAccount.getProductType()))));
        // Zero placeholders; updateView at the end of this method replaces them with the loaded
        // record's values.
        mTextStep.setText(String.format(getResources().getString(R.string.steps_format), 0));
        mTextDistance.setText(FormatHelper.formatDistance(0));
        mTextCalories.setText(String.format(getResources().getString(R.string.calories_format), 0));
        mTextActivityTime.setText(FormatHelper.formatTime(0));

        mViewDatePicker.setDate(mToday);

        mViewDatePicker.setDateTextColor(0xFF000000);
        mViewDatePicker.setNextDateImageResource(R.drawable.switch_gt_black);
        mViewDatePicker.setPrevDateImageResource(R.drawable.switch_lt_black);
        mViewDatePicker
                .setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
                    @Override
                    public Date onDateChanged(boolean nextDate) {
                        Date result = null;
                        if (mCurrentDate == null) {
                            result = new Date();
                            return result;
                        } else {
                            // Stay on the current date at either end of the range
                            if ((mCurrentDate.compareTo(mToday) == 0 && nextDate)
                                    || (mCurrentDate.compareTo(mDateLowerBound) == 0 && !nextDate)) {
                                return mCurrentDate;
                            }

                            mCurrentCalendar.setTime(mCurrentDate);
                            mCurrentCalendar.add(Calendar.DATE, nextDate ? 1 : -1);

                            mCurrentDate = mCurrentCalendar.getTime();
                            // Truncated again to keep the midnight invariant that the equality
                            // checks above depend on.
                            mCurrentDate = Common.truncateTime(mCurrentDate);
                            mTextDateRemark
                                    .setText(mDateFormat.format(mCurrentDate));

                            // Order matters: updateView reads the walkDataDay that initData loads,
                            // and initEventPhoto uses the new mCurrentDate.
                            initData();
                            initDateSwitch();
                            updateView();
                            initEventPhoto();
                        }
                        return mCurrentDate;
                    }
                });

        updateView();
        initEventPhoto();
        return rootView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        return mInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check is needed because EventBus throws if the same subscriber registers twice,
        // which would happen on every resume after the first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Registration lasts from the first resume until destroy, since onPause does not
        // unregister, so events are still delivered while the fragment is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * A Handler made with no looper argument binds to the thread that constructs the fragment;
     * onEvent sends to it so the capture and sharing run there instead of on the thread that
     * posted the event.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Captures the share container as a bitmap, writes it as a quality-100 JPEG into
                // the public Pictures directory, and opens a share chooser for the file.
                case 1: {
                    // Hide the button while the share view is captured
                    btnPhoto.setVisibility(View.INVISIBLE);
                    llEventShareContent.setDrawingCacheEnabled(true);
                    Bitmap b = llEventShareContent.getDrawingCache();

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                    // The timestamp makes the file name unique per second; two captures in the
                    // same second resolve to the same file.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    if (!Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).exists()) {
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).mkdir();
                    }

                    final File f = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , "FirArc_"+timeStamp + ".jpg");

                    // Set only after the bytes are written and the stream is closed, so a failed
                    // write never reaches the share intent.
                    boolean written = false;
                    try {
                        f.deleteOnExit();
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        try {
                            fo.write(byteArrayOutputStream.toByteArray());
                        } finally {
                            fo.close();
                        }
                        written = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Disable drawing cache
                    llEventShareContent.setDrawingCacheEnabled(false);

                    // Recover button visibility
                    btnPhoto.setVisibility(View.VISIBLE);

                    // The drawing cache and button visibility are restored before this check, so a
                    // failed write still leaves the view as it was.
                    if (!written) {
                        break;
                    }


                    Intent share = new Intent("android.intent.action.SEND");
                    share.setType("image/jpeg");
                    Uri uri = Uri.parse("file://" + f.getPath());
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share Image"));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posted with runOnUiThread, so the fragment must be attached (getActivity non-null). A null
     * record shows zeros instead of the previous day's values.
     */
    private void updateView() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (walkDataDay != null) {
                    mTextStep.setText(String.format(
                            getResources().getString(R.string.steps_format),
                            walkDataDay.getSteps()));
                    mTextDistance
                            .setText(FormatHelper.formatDistance(walkDataDay.getDistance().floatValue()));
                    mTextCalories.setText(String.format(getResources()
                            .getString(R.string.calories_format), walkDataDay
                            .getBurned()));
                    mTextActivityTime
                            .setText(FormatHelper.formatTime(walkDataDay.getDuration().intValue()));
                } else {
                    mTextStep.setText(String.format(
                            getResources().getString(R.string.steps_format), 0));
                    mTextDistance
                            .setText(FormatHelper.formatDistance(0));
                    mTextCalories.setText(String.format(getResources()
                            .getString(R.string.calories_format), 0));
                    mTextActivityTime
                            .setText(FormatHelper.formatTime(0));
                }
            }
        });
    }

    private void initData() {
        // Matches on account id and a Time equal to the truncated mCurrentDate, so a row is found
        // only when it was stored at exactly that midnight instant. greenDAO's unique throws if
        // more than one row matches.
        walkDataDay = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).where(
                WalkDataDayDao.Properties.Time.eq(mCurrentDate)).unique();
    }

    private void initDateLowerBound() {
        mDateLowerBound = new Date();
        // Ascending order with limit 1 picks the oldest row. With no rows the bound stays at now
        // and is truncated to today, so both arrow pairs are hidden.
        WalkDataDay minDate = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).orderAsc(WalkDataDayDao.Properties.Time).limit(1).unique();
        if (minDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(minDate.getTime());
            mDateLowerBound = cal.getTime();
        }

        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * Each side hides both its button and its image, and only when mCurrentDate equals that bound
     * exactly, which depends on all three dates being truncated.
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
     * EventBus calls this for each posted Message. Only what -2560 with arg1 0 takes action: it
     * sends a what=1 message to eventHandler, which starts the capture. Every other code is
     * ignored.
     */
    public void onEvent(Message message) {
        Message msg;
        switch (message.what) {
            case -2560:
                if (message.arg1 == 0) {
                    msg = new Message();
                    msg.what = 1;
                    eventHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }
}
