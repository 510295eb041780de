/*
 * Shows the current account's best swim results, each with the date it happened: most laps, lowest
 * nonzero average lap time, most calories and longest swim time. It also lets the user set a photo
 * and share a picture of the result panel. onCreateView injects the views, wires the photo button,
 * loads the account's daily records in date order and writes placeholder values, then updateView
 * scans the records for the bests. The photo button starts the camera or the gallery, and
 * onActivityResult stores and shows the image under a fixed name that initEventPhoto also reads. A
 * qualifying Message posted on the default EventBus goes to eventHandler, which captures the share
 * container to a JPEG and opens a share chooser.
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

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class EventSwimBestFragment extends Fragment implements IFragmentInfoProvider
{
    private static final String TAG = EventSwimBestFragment.class.getName();
    @InjectView(R.id.text_performance_lapcount_content)
    TextView mTextPerformanceLapCountContent;
    @InjectView(R.id.text_performance_averagelaptime_content)
    TextView mTextPerformanceAverageLapTimeContent;
    @InjectView(R.id.text_performance_swimtime_content)
    TextView mTextPerformanceSwimTimeContent;
    @InjectView(R.id.text_performance_calories_content)
    TextView mTextPerformanceCaloriesContent;
    @InjectView(R.id.text_performance_lapcount_date)
    TextView mTextBestPerformanceLapCountDate;
    @InjectView(R.id.text_performance_averagelaptime_date)
    TextView mTextBestPerformanceAverageLapTimeDate;
    @InjectView(R.id.text_performance_calories_date)
    TextView mTextBestPerformanceCaloriesDate;
    @InjectView(R.id.text_performance_swimtime_date)
    TextView mTextBestPerformanceSwimTimeDate;
    @InjectView(R.id.imagev_event_pic)
    ImageView ivPic;
    @InjectView(R.id.btn_event_photo)
    Button btnPhoto;
    @InjectView(R.id.imagev_event_performance_icon)
    ImageView mImgVPerformanceIcon;
    @InjectView(R.id.text_event_poweredby_remark)
    TextView mTextPoweredbyRemark;
    @InjectView(R.id.view_share_container)
    LinearLayout llEventShareContent;
    /**
     * Today's date with the time removed. It is the date shown for any best that no record
     * supplies: for all four when the list is empty, or for average lap time when no day has a
     * nonzero average.
     */
    private final Date mToday = Common.truncateTime(new Date());
    /**
     * Set in onCreateView before initData and updateView run. updateView formats every date with
     * it, so moving that call later would make the scan fail on null.
     */
    private SimpleDateFormat mDateFormat = null;
    /**
     * Replaced in initData by the account's records sorted by TimeDay ascending; the empty list
     * only holds until then.
     */
    private List<SwimDataDay> mDaySwimDataList = new ArrayList<>();
    /**
     * Returned as is by onAttachGetInfo. The constructor stores R.string.swim under key -1.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();


    public EventSwimBestFragment()
    {
        mInfo.put(-1, R.string.swim);


    }

    public static EventSwimBestFragment newInstance()
    {

        return new EventSwimBestFragment();
    }

    /**
     * Needs btnPhoto injected first. A click opens a two-item dialog. Item 0 asks the camera app
     * to write into the photo directory under the same name that onActivityResult and
     * initEventPhoto use, with request code 1888. Any other item opens the gallery picker with
     * request code 1999.
     */
    private void initPhoneView()
    {


        //侦听按钮
        btnPhoto.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        CharSequence[]
                                shareItems = {getText(R.string.camera), getText(R.string.album)};
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getText(R.string.set_photo));
                        builder.setItems(shareItems, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int item)
                            {
                                if (item == 0)
                                {
                                    //Take picture from Camera action
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File imageFile = null;
                                    File dir = PhotoHelper.getPhotoDirectory();
                                    // mkdirs runs only when the directory is absent. If that also
                                    // fails, imageFile stays null and the dialog ends without
                                    // launching the camera.
                                    if (dir.exists() || dir.mkdirs())
                                    {
                                        imageFile = new File(dir, FormatHelper.fromatEventPhotoName4Best(Enums.ActivityType.EVENTSWIM));
                                    }
                                    if (imageFile == null)
                                    {
                                        return;
                                    }

                                    // With EXTRA_OUTPUT the camera writes the image to this file,
                                    // which is why the 1888 branch of onActivityResult reads the
                                    // file and ignores the returned Intent.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(imageFile));
                                    startActivityForResult(cameraIntent, 1888);

                                }
                                else
                                {
                                    //Pick photo from album action
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
     * Both branches end with the image stored under photoName and shown in ivPic. A result other
     * than RESULT_OK, or any other request code, leaves the current picture unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String photoName = FormatHelper.fromatEventPhotoName4Best(Enums.ActivityType.EVENTSWIM);
        if (requestCode == 1888)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The file the camera wrote under photoName goes through saveScaledBitmap with the
                // pixel sizes for 360 by 270 dp. It is then reloaded by the same name at ivPic's
                // layout height, and a null load keeps the old picture.
                PhotoHelper.saveScaledBitmap(photoName, (int) UnitHelper.convertDpToPixel(360, getActivity()), (int) UnitHelper.convertDpToPixel(270, getActivity()));
                Bitmap photo = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
                if (photo != null)
                {
                    ivPic.setImageBitmap(photo);
                }

            }
        }

        if (requestCode == 1999)
        {
            if (resultCode == Activity.RESULT_OK)
            {

                data.getData();

                // The picked image's path is resolved from the returned Intent and scaled to 100
                // by 100. It is saved under the same name a camera shot uses, then reloaded at
                // ivPic's layout height. A null scaled bitmap skips the save and the display.
                Bitmap bitmap = PhotoHelper.createScaledBitmap(PhotoHelper.getImagePath(data, getActivity().getApplicationContext()), 100, 100);
                if (bitmap != null)
                {
                    PhotoHelper.saveToInternalSorage(photoName, bitmap);
                    Bitmap photo = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
                    ivPic.setImageBitmap(photo);
                }
            }
        }
    }

    /**
     * Loads the photo stored under the fixed best-swim name at ivPic's layout width and height, so
     * a picture chosen earlier appears again when the view is rebuilt. If no photo loads, the
     * default photograph drawable is shown.
     */
    private void initEventPhoto()
    {
        Bitmap photo = PhotoHelper.loadFromFile(FormatHelper.fromatEventPhotoName4Best(Enums.ActivityType.EVENTSWIM),ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
        if (photo != null)
        {
            ivPic.setImageBitmap(photo);

        }
        else
        {
            ivPic.setImageResource(R.drawable.event_img_photograph_org);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_event_swim_best, container, false);

        // Must come before initPhoneView and every later line, because they all read the injected
        // fields.
        ButterKnife.inject(this, rootView);

        //photo button action
        this.initPhoneView();

        Locale locale = new Locale("en", "US");
        // A fixed US English locale keeps the month part an English abbreviation whatever the
        // device language is.
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);

        // Loads the records before updateView scans them.
        initData();


        // The current account's product type supplies the capitalized name in the remark. Inserted
        // into the icon format string, it also names the drawable that
        // ResourceHelper.getDrawableId resolves.
        mTextPoweredbyRemark.setText(String.format(this.getString(R.string.powered_by_format), StringUtils.capitalize(Common.CurrentAccount.getProductType())));
        mImgVPerformanceIcon.setBackground(getResources().getDrawable(ResourceHelper.getDrawableId(getActivity(), String.format(this.getString(R.string.event_performance_icon_format), Common.CurrentAccount.getProductType()))));


        // Zero placeholders and today's date are written first. updateView then overwrites all
        // eight of these texts with either the same defaults or the best values.
        mTextPerformanceLapCountContent.setText("0");
        mTextPerformanceAverageLapTimeContent.setText(String.format(getString(R.string.time_format_s), 0));
        mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), 0));
        mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(0L));

        mTextBestPerformanceLapCountDate.setText(mDateFormat.format(mToday));
        mTextBestPerformanceAverageLapTimeDate.setText(mDateFormat.format(mToday));
        mTextBestPerformanceCaloriesDate.setText(mDateFormat.format(mToday));
        mTextBestPerformanceSwimTimeDate.setText(mDateFormat.format(mToday));

        // Runs on the main thread here, so runOnUiThread runs the scan at once, before the view is
        // returned.
        updateView();
        initEventPhoto();
        return rootView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo()
    {
        return mInfo;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The check stops a repeated resume from registering twice. Only onDestroy unregisters and
        // onPause does not, so events still arrive while the fragment is paused.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy()
    {

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy(); // Always call the superclass
    }

    /**
     * Scans every record once and tracks four bests independently. Ties use >=, and because the
     * list is sorted by ascending TimeDay, the latest day among equal values wins: laps of 12, 20
     * and 20 on three days give 20 with the third day's date. The average is seconds divided by
     * laps in integer arithmetic, so 605 s over 10 laps gives 60, and the lowest nonzero average
     * wins.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    private void updateView()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                long maxLapCount = 0;
                float bestAverageLapTime = 0;
                long maxCalories = 0;
                long maxSwimTime = 0;
                String bestLapCountDateStr = mDateFormat.format(mToday); //当天
                String bestAverageLapTimeDateStr = bestLapCountDateStr; //当天
                String bestCaloriesDateStr = bestLapCountDateStr; //当天
                String bestSwimTimeDateStr = bestLapCountDateStr; //当天

                // A null or empty list skips the loop, so all four bests show 0 with today's date.
                if (mDaySwimDataList != null && mDaySwimDataList.size() > 0)
                {
                    for (SwimDataDay swimDataDay : mDaySwimDataList)
                    {


                        if (swimDataDay.getLap() >= maxLapCount)
                        {
                            maxLapCount = swimDataDay.getLap();
                            bestLapCountDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }

                        Long averageLapTime = Long.valueOf(0);//除数为0
                        if (swimDataDay.getLap() != 0)
                        {
                            averageLapTime = swimDataDay.getSecond() / swimDataDay.getLap();
                        }

                        // Keeps the smallest nonzero seconds-per-lap value seen. A day with no laps
                        // has an average of 0, so it never wins.
                        if (averageLapTime != 0 && (bestAverageLapTime == 0 || averageLapTime <= bestAverageLapTime))
                        {
                            bestAverageLapTime = averageLapTime;
                            bestAverageLapTimeDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }

                        if (swimDataDay.getCalories() >= maxCalories)
                        {
                            maxCalories = swimDataDay.getCalories();
                            bestCaloriesDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }

                        if (swimDataDay.getSecond() >= maxSwimTime)
                        {
                            maxSwimTime = swimDataDay.getSecond();
                            bestSwimTimeDateStr = mDateFormat.format(swimDataDay.getTimeDay());
                        }

                    }
                }

                mTextPerformanceLapCountContent.setText(String.valueOf(maxLapCount));
                mTextBestPerformanceLapCountDate.setText(bestLapCountDateStr);
                // The float average and the long calories are both cast to int before being passed
                // to their format strings.
                mTextPerformanceAverageLapTimeContent.setText(String.format(getString(R.string.time_format_s), (int) bestAverageLapTime));

                mTextBestPerformanceAverageLapTimeDate.setText(bestAverageLapTimeDateStr);
                mTextPerformanceCaloriesContent.setText(String.format(getString(R.string.calories_format), (int) maxCalories));

                mTextBestPerformanceCaloriesDate.setText(bestCaloriesDateStr);
                // maxSwimTime holds getSecond values and goes to the same formatTime call that
                // received 0L in onCreateView.
                mTextPerformanceSwimTimeContent.setText(FormatHelper.formatTime(maxSwimTime));

                mTextBestPerformanceSwimTimeDate.setText(bestSwimTimeDateStr);
            }
        });
    }

    /**
     * Selects only rows whose Account equals the current account id, ordered by TimeDay ascending,
     * which updateView's tie rule relies on. listLazy returns a greenDAO lazy list, whose entities
     * load as they are accessed.
     */
    private void initData()
    {
        mDaySwimDataList = Common.SwimDataDayDB.queryBuilder().where(SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId())).orderAsc(SwimDataDayDao.Properties.TimeDay).listLazy();
    }

    /**
     * EventBus calls this for each posted Message while the fragment is registered. Only what
     * -2560 with arg1 1 has an effect: it sends a new message with what 1 to eventHandler, which
     * does the capture and share. Every other message is ignored.
     */
    public void onEvent(Message msg)
    {
        switch (msg.what)
        {
            case -2560:
                if (msg.arg1 == 1)
                {
                    Message msg0 = new Message();
                    msg0.what = 1;
                    eventHandler.sendMessage(msg0);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment, not on the thread that posted the event.
     */
    private Handler eventHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    //capture current screen
                    btnPhoto.setVisibility(View.INVISIBLE);
                    llEventShareContent.setDrawingCacheEnabled(true);
                    Bitmap icon = llEventShareContent.getDrawingCache();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The whole bitmap is compressed to JPEG at quality 100 into memory first,
                    // then written to the file in one call below.
                    icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // The timestamp has one-second resolution, so each second gets a new file name
                    // in the public Pictures directory.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).exists())
                    {
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdir();
                    }

                    File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirArc_" + timeStamp + ".jpg");
                    boolean saved = false;
                    // Any IOException from creating or writing the file is printed and leaves
                    // saved false, which skips the share. The stream is closed in the finally
                    // block even when write fails.
                    try
                    {
                        f.deleteOnExit();
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        try
                        {
                            fo.write(bytes.toByteArray());
                        }
                        finally
                        {
                            fo.close();
                        }
                        saved = true;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    llEventShareContent.setDrawingCacheEnabled(false);
                    btnPhoto.setVisibility(View.VISIBLE);
                    if (!saved)
                    {
                        break;
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
                    startActivity(Intent.createChooser(share, "Share Image"));
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

}
