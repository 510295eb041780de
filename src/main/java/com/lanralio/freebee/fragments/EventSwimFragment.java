/*
 * Shows one day of a swimmer's stored totals (laps, strokes, distance, average lap time, calories
 * and swim time) together with a photo for that day, and lets the user share a snapshot of the
 * page. onCreateView binds the views and sets the selectable range, from the account's earliest
 * record up to today. It then loads and shows today's record. Each step of the date picker reloads
 * the record, the arrow visibility and the photo for the new day. Photos come from the camera or
 * the gallery through onActivityResult and are stored under a name built from the activity type
 * and the current date. A share request arrives as an EventBus Message, is handed to a Handler,
 * and turns the share container into a JPEG file offered through a send chooser.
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
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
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

/**
 * mInfo is handed to whoever attaches the fragment through IFragmentInfoProvider. All other state
 * is built in onCreateView, which reads Common.CurrentAccount and Common.SwimDataDayDB, so both
 * must be set before the view is created.
 */
public class EventSwimFragment extends Fragment implements IFragmentInfoProvider {

    private static final String TAG = EventSwimFragment.class.getName();

    /**
     * No Bundle is attached, so the shown date always starts at today.
     */
    public static EventSwimFragment newInstance() {
        EventSwimFragment frag = new EventSwimFragment();
        return frag;
    }

    /**
     * Field initializers run before this body even though they are declared below it, so mInfo
     * already exists here. Key -1 maps to the swim title string resource id.
     */
    public EventSwimFragment() {
        mInfo.put(-1, R.string.swim);
    }

    /**
     * A scratch calendar reused by each date step. setTime overwrites it every time, so it carries
     * nothing from one step to the next.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    /**
     * Fixed when the fragment is constructed, with the time of day removed so that compareTo
     * against other truncated dates can report equality. It is the upper limit of navigation.
     */
    private final Date mToday = Common.truncateTime(new Date());
    private Date mCurrentDate;
    /**
     * The earliest selectable day, truncated like mToday and set by initDateLowerBound.
     */
    private Date mDateLowerBound;
    private SimpleDateFormat mDateFormat = null;
    /**
     * The record for mCurrentDate, or null when the account has none for that day. updateView
     * reads it.
     */
    private SwimDataDay swimDataDay;
    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    /**
     * These fields are package-visible because the generated injector assigns them directly.
     */
    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mViewDatePicker;

    @InjectView(R.id.text_performance_lapcount_content)
    TextView mTextPerformanceLapCountContent;

    @InjectView(R.id.text_performance_stroke_content)
    TextView mTextPerformanceStrokeContent;

    @InjectView(R.id.text_performance_averagelaptime_content)
    TextView mTextPerformanceAverageLapTimeContent;

    @InjectView(R.id.text_performance_swimtime_content)
    TextView mTextPerformanceSwimTimeContent;

    @InjectView(R.id.text_performance_calories_content)
    TextView mTextPerformanceCaloriesContent;

    @InjectView(R.id.text_performance_distance_content)
    TextView mTextPerformanceDistanceContent;

    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;

    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;

    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;

    @InjectView(R.id.imagev_event_pic)
    ImageView ivPic ;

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
     * The photo button opens a two-item dialog. Index 0 launches the camera with EXTRA_OUTPUT
     * pointing at the current day's photo file, under request 1888. Any other index opens the
     * gallery picker under request 1999.
     */
    private void initPhoneView() {
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] shareItems = new CharSequence[]{ getText(R.string.camera), getText(R.string.album) };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.set_photo));
                builder.setItems( shareItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if( item == 0) {
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            File imageFile =null;
                            File dir = PhotoHelper.getPhotoDirectory();
                            // If the photo directory neither exists nor can be created, imageFile
                            // stays null and the camera is never launched.
                            if( dir.exists() || dir.mkdirs()) {
                                imageFile = new File( dir, FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTSWIM, mCurrentDate));
                            }
                            if (imageFile == null) return;
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                            startActivityForResult(cameraIntent, 1888);
                        }
                        else {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The name is rebuilt from mCurrentDate when the result arrives, so the photo is stored
        // for whichever day is showing at that moment.
        String photoName = FormatHelper.fromatEventPhotoName(Enums.ActivityType.EVENTSWIM, mCurrentDate);
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
            // The camera has already written the image to the photo file. This call rescales it
            // using 360 by 270 dp converted to pixels, and the result is then loaded at the
            // ImageView's height.
            PhotoHelper.saveScaledBitmap(
                    photoName,
                    (int) UnitHelper.convertDpToPixel(360, getActivity()),
                    (int) UnitHelper.convertDpToPixel(270, getActivity()));
            Bitmap photo = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
            if (photo != null) ivPic.setImageBitmap(photo);
        }
        else if( requestCode == 1999 && resultCode == Activity.RESULT_OK ) {
            data.getData();
            // A gallery pick is resolved to a file path, scaled with 100 and 100 as the size
            // arguments, and saved under the day's photo name. A null bitmap leaves the current
            // picture unchanged.
            String path = PhotoHelper.getImagePath(data, getActivity().getApplicationContext());
            Bitmap bitmap = PhotoHelper.createScaledBitmap(path, 100, 100);
            if( bitmap != null ) {
                PhotoHelper.saveToInternalSorage(photoName, bitmap);
                Bitmap photo = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
                ivPic.setImageBitmap(photo);
            }
        }
    }

    /**
     * Runs at start-up and after each date step, so the picture always follows mCurrentDate. A day
     * with no saved photo shows the default drawable instead of keeping the previous day's image.
     */
    private void initEventPhoto() {
        String photoName = FormatHelper.fromatEventPhotoName( Enums.ActivityType.EVENTSWIM, mCurrentDate);
        Bitmap photo = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
        if( photo != null )
            ivPic.setImageBitmap(photo);
        else
            ivPic.setImageResource( R.drawable.event_img_photograph_org );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must come before every later step, because each of them reads bound fields.
        View rootView = inflater.inflate(R.layout.fragment_event_swim, container, false);
        ButterKnife.inject(this, rootView);
        initPhoneView();

        // The lower bound must exist before initDateSwitch compares mCurrentDate against it.
        initDateLowerBound();

        // A fixed US English locale keeps month abbreviations in English whatever language the
        // device uses.
        Locale locale = new Locale("en", "US");
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);

        mCurrentDate = new Date();
        // Truncating makes mCurrentDate compare equal to mToday. Both the arrow logic and the
        // exact-day TimeDay query depend on that equality.
        mCurrentDate = Common.truncateTime(mCurrentDate);
        initData();

        initDateSwitch();

        // The date remark starts at today and changes only on a step that actually moves the date.
        mTextDateRemark.setText(mDateFormat.format(mToday));

        // StringUtils.capitalize upper-cases only the first character of the product type.
        mTextPoweredbyRemark.setText(String.format(getString(R.string.powered_by_format),
                StringUtils.capitalize(Common.CurrentAccount.getProductType())));

        // The icon's drawable id is resolved through ResourceHelper from a name built by
        // formatting event_performance_icon_format with the account's product type.
        mImgVPerformanceIcon.setBackground(
                getResources().getDrawable(ResourceHelper.getDrawableId(getActivity(),
                String.format(getString(R.string.event_performance_icon_format), Common.CurrentAccount.getProductType()))));

        // set default string equal ui appearance
        mTextPerformanceLapCountContent.setText("0");
        mTextPerformanceStrokeContent.setText(String.format(getString(R.string.stroke_format), 0));

        mTextPerformanceDistanceContent.setText(FormatHelper.formatSwimDistance(0.0));
        mTextPerformanceAverageLapTimeContent.setText(String.format(getString(R.string.time_format_s), 0));

        mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), 0));
        mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(0L));

        mViewDatePicker.setDate(mToday);
        mViewDatePicker.setDateTextColor(Color.BLACK);
        mViewDatePicker.setNextDateImageResource(R.drawable.switch_gt_black);
        mViewDatePicker.setPrevDateImageResource(R.drawable.switch_lt_black);
        mViewDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean isForward) {
                // A null current date is left unchanged, and the picker is simply given the
                // current moment.
                if( mCurrentDate == null ) {
                    return new Date();
                } else if ((mCurrentDate.compareTo(mToday) == 0 && isForward) ||
                        (mCurrentDate.compareTo(mDateLowerBound) == 0 && !isForward)) {
                    // already at the first or last selectable day, keep the current date
                } else {
                    mCurrentCalendar.setTime(mCurrentDate);
                    mCurrentCalendar.add(GregorianCalendar.DAY_OF_MONTH, isForward ? 1 : -1);
                    mCurrentDate = mCurrentCalendar.getTime();
                    mCurrentDate = Common.truncateTime(mCurrentDate);
                    mTextDateRemark.setText(mDateFormat.format(mCurrentDate));
                    // initData must run before updateView, because updateView reads the
                    // swimDataDay that initData loads.
                    initData();
                    initDateSwitch();
                    updateView();
                    initEventPhoto();
                }

                return mCurrentDate;
            }
        });

        // Replaces the zero defaults set above whenever today has a record.
        updateView();

        initEventPhoto();

        return rootView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        // Returns the live map rather than a copy.
        return mInfo;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment registers on every resume but unregisters only in onDestroy, so share
        // events still arrive while it is paused. The isRegistered check keeps a repeated resume
        // from registering twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Posting through runOnUiThread lets callers on other threads refresh the labels. When called
     * on the UI thread, the Runnable runs at once.
     */
    private void updateView() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (swimDataDay != null) {
                    Long averageLapTime = 0L;
                    // Average lap time is whole seconds from integer division; for example, 125
                    // seconds over 4 laps gives 31. With zero laps it stays 0, which avoids
                    // dividing by zero.
                    if (swimDataDay.getLap() != 0 )
                        averageLapTime = swimDataDay.getSecond() / swimDataDay.getLap();

                    mTextPerformanceLapCountContent.setText(String.valueOf(swimDataDay.getLap()));
                    mTextPerformanceStrokeContent.setText(String.format(getString(R.string.stroke_format), swimDataDay.getSwiping().intValue()));
                    mTextPerformanceDistanceContent.setText(FormatHelper.formatSwimDistance(swimDataDay.getDistance().intValue()));
                    mTextPerformanceAverageLapTimeContent.setText(String.format(getString(R.string.time_format_s), averageLapTime.intValue()));
                    mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), swimDataDay.getCalories().intValue()));
                    mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(swimDataDay.getSecond()));
                } else {
                    mTextPerformanceLapCountContent.setText("0");
                    mTextPerformanceStrokeContent.setText(String.format(getString(R.string.stroke_format), 0));

                    mTextPerformanceDistanceContent.setText(FormatHelper.formatSwimDistance(0.0));
                    mTextPerformanceAverageLapTimeContent.setText(String.format(getString(R.string.time_format_s), 0));

                    mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), 0));
                    mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(0L));
                }
            }
        });
    }

    private void initData() {
        // Matches TimeDay by equality, so only a row whose TimeDay equals the truncated
        // mCurrentDate is found. greenDAO's unique() returns null when no row matches and throws
        // when more than one does.
        swimDataDay = Common.SwimDataDayDB.queryBuilder().
                where(SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).
                where(SwimDataDayDao.Properties.TimeDay.eq(mCurrentDate)).
                unique();
    }

    /**
     * Sorts the account's records by TimeDay ascending and takes one, so the earliest stored day
     * becomes the lower bound. With no records it falls back to now, which after truncation
     * normally equals mToday, leaving both arrow pairs hidden.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();
        SwimDataDay firstData = Common.SwimDataDayDB.queryBuilder().
            where(SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).
            orderAsc(SwimDataDayDao.Properties.TimeDay).
            limit(1).
            unique();

        if( firstData != null ) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(firstData.getTimeDay());
            mDateLowerBound = cal.getTime();
        }

        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * Hides each arrow pair at its end of the range: the previous arrows on the lower bound and
     * the next arrows on today. Both pairs are hidden when those two days coincide.
     */
    private void initDateSwitch() {
        if( mCurrentDate.compareTo(mDateLowerBound) == 0 ) {
            mImgBtnPrevDate.setVisibility(View.GONE);
            mImgVPrevDate.setVisibility(View.GONE);
        } else {
            mImgBtnPrevDate.setVisibility(View.VISIBLE);
            mImgVPrevDate.setVisibility(View.VISIBLE);
        }

        if( mCurrentDate.compareTo(mToday) == 0 ) {
            mImgBtnNextDate.setVisibility(View.GONE);
            mImgVNextDate.setVisibility(View.GONE);
        }  else {
            mImgBtnNextDate.setVisibility(View.VISIBLE);
            mImgVNextDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * EventBus delivers posted Messages here on the posting thread. Only what -2560 with arg1 0
     * starts a share, and it is forwarded to eventHandler so the view capture runs on that
     * handler's thread.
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
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                    // The photo button is hidden before the capture so it does not appear in the
                    // image. It is shown again on both the failure path and the success path.
                    btnPhoto.setVisibility(View.INVISIBLE);
                    llEventShareContent.setDrawingCacheEnabled(true);
                    // The drawing cache is a bitmap of the share container as currently laid out.
                    // It is compressed at JPEG quality 100 into memory before any file is opened.
                    Bitmap icon = llEventShareContent.getDrawingCache();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The timestamp has one-second resolution, so two shares within the same
                    // second get the same name. createNewFile then returns false, and the output
                    // stream overwrites the existing file.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

                    if (!Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).exists()) {
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES).mkdir();
                    }

                    // The image goes into the public Pictures directory, which is created first if
                    // it is missing.
                    File f = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "FirArc_" + timeStamp + ".jpg");
                    try {
                        f.deleteOnExit();
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        try {
                            fo.write(bytes.toByteArray());
                        } finally {
                            fo.close();
                        }
                    } catch (IOException e) {
                        // On any I/O failure the view state is restored and break leaves the
                        // switch, so no share intent is sent.
                        e.printStackTrace();
                        llEventShareContent.setDrawingCacheEnabled(false);
                        btnPhoto.setVisibility(View.VISIBLE);
                        break;
                    }
                    llEventShareContent.setDrawingCacheEnabled(false);
                    btnPhoto.setVisibility(View.VISIBLE);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
                    startActivity(Intent.createChooser(share, "Share Image"));
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
}
