/*
 * Shows the current account's best walking day for each of four metrics: steps, calories, activity
 * time and distance. It also manages a cover photo and shares a snapshot of the result card.
 * onCreateView injects the views and sets mDateFormat. initData then loads every WalkDataDay row
 * for the account into a map keyed by formatted date. Next, zero placeholders and today's date are
 * written, and updateView replaces them with the maxima found in the map. The photo button chooses
 * between camera and gallery. onActivityResult and initEventPhoto share one file name. An EventBus
 * Message forwards to eventHandler, which renders the share container to a JPEG and opens a share
 * chooser.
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
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EventWalkBestFragment extends Fragment implements IFragmentInfoProvider {
    @InjectView(R.id.text_performance_step)
    TextView mTextStep;

    @InjectView(R.id.text_performance_calories)
    TextView mTextCalories;

    @InjectView(R.id.text_performance_distance)
    TextView mTextDistance;

    @InjectView(R.id.text_performance_activitytime)
    TextView mTextActivityTime;

    @InjectView(R.id.text_performance_step_date)
    TextView mTextBestStepDate;

    @InjectView(R.id.text_performance_calories_date)
    TextView mTextBestCaloriesDate;

    @InjectView(R.id.text_performance_distance_date)
    TextView mTextBestDistanceDate;

    @InjectView(R.id.text_performance_activitytime_date)
    TextView mTextBestActivityTimeDate;

    @InjectView(R.id.imagev_event_pic)
    ImageView ivPic;

    @InjectView(R.id.btn_event_photo)
    Button btnPhoto;

    @InjectView(R.id.imagev_event_performance_icon)
    ImageView mImgVPerformanceIcon;

    @InjectView(R.id.text_event_poweredby_remark)
    TextView mTextPoweredbyRemark;

    @InjectView(R.id.view_share_container)
    LinearLayout llEventShareContent;//to implement function share

    /**
     * Fallback date for the four best-date labels, shown while the map is empty and used as the
     * starting value in updateView.
     */
    private final Date mToday = Common.truncateTime(new Date());

    /**
     * Stays null until onCreateView. Both initData, which builds the map keys, and updateView,
     * which formats mToday, use it, so it must be set before either runs.
     */
    private SimpleDateFormat mDateFormat = null;

    private static final String TAG = EventWalkBestFragment.class.getName();

    /**
     * Keys are formatted day strings in insertion order. Because initData inserts rows by
     * ascending Time, iteration runs from the oldest day to the newest.
     */
    private LinkedHashMap<String, WalkDataDay> mDayWalkDataList = new LinkedHashMap<String, WalkDataDay>();

    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();

    public static EventWalkBestFragment newInstance() {
        EventWalkBestFragment fragment = new EventWalkBestFragment();
        return fragment;
    }

    public EventWalkBestFragment() {
        // The only entry in the map that onAttachGetInfo returns: key -1 mapped to the walk string
        // resource id.
        mInfo.put(-1, Integer.valueOf(R.string.walk));
    }

    /**
     * Wires the photo button to a two-item dialog. Index 0 launches the camera and any other index
     * opens the gallery picker.
     */
    private void initPhoneView() {
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final CharSequence[] shareItems = new CharSequence[]{
                        getText(R.string.camera),
                        getText(R.string.album)
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.set_photo));
                builder.setItems(shareItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            File imageFile = null;
                            File dir = PhotoHelper.getPhotoDirectory();
                            // If the directory neither exists nor can be created, imageFile stays
                            // null and the tap is dropped with no feedback.
                            if (dir.exists() || dir.mkdirs()) {
                                // This name comes from the same FormatHelper call used in
                                // onActivityResult and initEventPhoto, so capture, reload and
                                // startup display all refer to one file.
                                imageFile = new File(dir, FormatHelper.fromatEventPhotoName4Best(com.lanralio.freebee.common.Enums.ActivityType.EVENTSTEP));
                            }
                            if (imageFile == null) {
                                return;
                            }
                            // With EXTRA_OUTPUT set, the camera app writes the full image to
                            // imageFile rather than returning it in the result intent. This is why
                            // the result branch reads from the file.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                            // This request code must match the first branch of onActivityResult.
                            // The gallery launch uses 1999, which must match the second branch.
                            startActivityForResult(cameraIntent, 1888);
                        } else {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Computed once for both branches. Results with other request codes, or that are not
        // RESULT_OK, fall through and change nothing.
        String photoName = FormatHelper.fromatEventPhotoName4Best(com.lanralio.freebee.common.Enums.ActivityType.EVENTSTEP);
        //Get Bitmap from Camera
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
            // Rescales the captured file using 360 by 270 dp converted to pixels, with each float
            // truncated by the int cast. The image view is then refreshed from that file at its
            // layout height, and a null load leaves the previous image in place.
            PhotoHelper.saveScaledBitmap(photoName
                    , (int) (UnitHelper.convertDpToPixel(360, getActivity()))
                    , (int) (UnitHelper.convertDpToPixel(270, getActivity())));
            Bitmap photo = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
            if (photo != null) {
                ivPic.setImageBitmap(photo);
            }
        }
        //get Bitmap from Gallery
        else if (requestCode == 1999 && resultCode == Activity.RESULT_OK) {
            data.getData();
            // Resolves the picked image's path from the result intent and scales it to 100 by 100.
            // It then stores it under the shared name and reloads it the same way as the camera
            // branch. If scaling yields null, nothing is saved or shown.
            Bitmap imgMap = PhotoHelper.createScaledBitmap(PhotoHelper.getImagePath(data, getActivity().getApplicationContext()), 100, 100);
            if (imgMap != null) {
                //store photo
                PhotoHelper.saveToInternalSorage(photoName, imgMap);
                Bitmap photo = PhotoHelper.loadFromFile(photoName, ivPic.getLayoutParams().height);
                ivPic.setImageBitmap(photo);
            }
        }
    }

    private void initEventPhoto() {
        // Loads the saved photo at the view's layout width and height, and falls back to the
        // bundled placeholder drawable when no photo loads.
        Bitmap photo = PhotoHelper.loadFromFile(FormatHelper.fromatEventPhotoName4Best(com.lanralio.freebee.common.Enums.ActivityType.EVENTSTEP), ivPic.getLayoutParams().width, ivPic.getLayoutParams().height);
        if (photo != null) {
            ivPic.setImageBitmap(photo);
        } else {
            ivPic.setImageResource(R.drawable.event_img_photograph_org);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. inject must run before any field is touched, and mDateFormat must
        // exist before initData formats keys. The map must be filled before updateView scans it.
        View rootView = inflater.inflate(R.layout.fragment_event_walk_best, container, false);
        ButterKnife.inject(this, rootView);
        initPhoneView();

        Locale locale = new Locale("en", "US");
        // A fixed en_US locale keeps month abbreviations the same whatever the device language.
        // Map keys, fallback labels and best-date labels all share this one pattern.
        mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);
        initData();

        mTextPoweredbyRemark.setText(String.format(getString(R.string.powered_by_format)
                , StringUtils.capitalize(Common.CurrentAccount.getProductType())));

        // The icon drawable is looked up by a resource name built from the format string and the
        // account's product type. The "powered by" text above uses the same product type,
        // capitalized.
        mImgVPerformanceIcon.setBackground(getResources().getDrawable(
                ResourceHelper.getDrawableId(getActivity()
                        , String.format(getString(R.string.event_performance_icon_format), Common.CurrentAccount.getProductType())
                )
        ));

        // These zero values and today's date remain visible when the account has no rows, because
        // updateView returns early on an empty map.
        mTextStep.setText(String.format(getResources().getString(R.string.steps_format), 0));
        mTextDistance.setText(FormatHelper.formatDistance(0.0));
        mTextCalories.setText(String.format(getResources().getString(R.string.calories_format), 0));
        mTextActivityTime.setText(FormatHelper.formatTime(0L));

        mTextBestStepDate.setText(mDateFormat.format(mToday));
        mTextBestDistanceDate.setText(mDateFormat.format(mToday));
        mTextBestCaloriesDate.setText(mDateFormat.format(mToday));
        mTextBestActivityTimeDate.setText(mDateFormat.format(mToday));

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
        // onResume runs on every return to the foreground, and EventBus treats registering an
        // already-registered subscriber as an error. The check prevents this. The subscription
        // lasts until onDestroy, so events still arrive while the fragment is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void updateView() {
        // The scan and the label updates are posted to the UI thread, so updateView can be called
        // from any thread while an activity is attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDayWalkDataList == null ||mDayWalkDataList.size()<=0)return;

                // Each maximum starts at zero and is compared with >=. A day with a zero value
                // therefore still qualifies, and ties go to the later day. For example, if an
                // earlier day and a later day both have 500 steps, the later day's key becomes
                // bestStepsDateStr.
                long maxSteps = 0;
                float maxDistance = 0f;
                long maxCalories = 0;
                long maxActivityTime = 0;
                String bestStepsDateStr = mDateFormat.format(mToday);
                String bestDistanceDateStr = bestStepsDateStr;
                String bestCaloriesDateStr = bestStepsDateStr;
                String bestActivityTimeDateStr = bestStepsDateStr;

                for (Map.Entry<String, WalkDataDay> entry : mDayWalkDataList.entrySet()) {
                    WalkDataDay data = entry.getValue();
                    if (data.getSteps() >= maxSteps) {
                        maxSteps = data.getSteps();
                        bestStepsDateStr = entry.getKey();
                    }
                    if (data.getBurned() >= maxCalories) {
                        maxCalories = data.getBurned();
                        bestCaloriesDateStr = entry.getKey();
                    }
                    if (data.getDuration() >= maxActivityTime) {
                        maxActivityTime = data.getDuration();
                        bestActivityTimeDateStr = entry.getKey();
                    }
                    if (data.getDistance() >= maxDistance) {
                        maxDistance = data.getDistance();
                        bestDistanceDateStr = entry.getKey();
                    }
                }
                // Steps and calories are long values but are cast to int to fill the format
                // strings.
                mTextStep.setText(String.format(getString(R.string.steps_format), (int) maxSteps));
                mTextDistance.setText(FormatHelper.formatDistance(maxDistance));
                mTextCalories.setText(String.format(getString(R.string.calories_format), (int) maxCalories));

                mTextActivityTime.setText(FormatHelper.formatTime(maxActivityTime));

                mTextBestStepDate.setText(bestStepsDateStr);
                mTextBestDistanceDate.setText(bestDistanceDateStr);
                mTextBestCaloriesDate.setText(bestCaloriesDateStr);
                mTextBestActivityTimeDate.setText(bestActivityTimeDateStr);
            }
        });
    }

    private void initData() {
        // A new map on each call, so rerunning initData rebuilds it instead of adding to old
        // entries.
        mDayWalkDataList = new LinkedHashMap<String, WalkDataDay>();
        // Selects every row whose Account equals the current account id, ordered by Time
        // ascending, and fetches them lazily.
        List<WalkDataDay> walkDataDailyDataList = Common.WalkDataDayDB.queryBuilder().where(WalkDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(WalkDataDayDao.Properties.Time).listLazy();

        if (walkDataDailyDataList != null && walkDataDailyDataList.size() > 0) {

            for (WalkDataDay dataDay : walkDataDailyDataList) {
                String dateKey = mDateFormat.format(dataDay.getTime());
                // When several rows fall on the same formatted day, only the first (earliest) is
                // kept. Later rows for that day are ignored, not added together.
                if (!mDayWalkDataList.containsKey(dateKey)) {
                    mDayWalkDataList.put(dateKey, dataDay);
                }
            }
        }
    }

    /**
     * EventBus delivers Message objects here. Only what -2560 with arg1 equal to 1 acts, and it
     * passes the work on as what 1 to eventHandler.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            case -2560: {
                if (msg.arg1 == 1) {
                    // take a snapshot of the share container and share it
                    Message msg0 = new Message();
                    msg0.what = 1;
                    eventHandler.sendMessage(msg0);
                }
            }
            break;
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment. handleMessage runs there, whichever thread posted the event.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // The photo button is hidden so it does not appear in the snapshot. Both
                        // the success path and the catch block make it visible again and turn the
                        // drawing cache off.
                        btnPhoto.setVisibility(View.INVISIBLE);
                        llEventShareContent.setDrawingCacheEnabled(true);
                        Bitmap icon = llEventShareContent.getDrawingCache();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Encodes the container's cached bitmap as JPEG at quality 100 into memory
                        // before any file is opened.
                        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        // A second-resolution timestamp in the default locale gives each share its
                        // own file name in the public Pictures directory. The directory is created
                        // first if missing, and the result of mkdir is not checked.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        if (!(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).exists())) {
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdir();
                        }

                        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FirArc_" + timeStamp + ".jpg");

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
                            e.printStackTrace();
                            // Rethrowing passes the IOException to the outer catch, which restores
                            // the button and the drawing cache.
                            throw e;
                        }
                        llEventShareContent.setDrawingCacheEnabled(false);
                        btnPhoto.setVisibility(View.VISIBLE);
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        // The share intent carries a file URI built from the saved path and goes
                        // through a chooser with a fixed title.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getPath()));
                        startActivity(Intent.createChooser(share, "Share Image"));

                    } catch (Exception ex) {
                        // Any failure, including a null drawing cache or an error starting the
                        // activity, ends here. The share is abandoned and the view is left as it
                        // was before.
                        ex.printStackTrace();
                        llEventShareContent.setDrawingCacheEnabled(false);
                        btnPhoto.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Every message, handled or not, is also passed to the base Handler.
            super.handleMessage(msg);
        }
    };
}
