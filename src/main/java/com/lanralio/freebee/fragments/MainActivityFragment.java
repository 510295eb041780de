/*
 * Shows a one-day activity dashboard: the current account's per-day walk, run, sleep and swim
 * totals are read through the DAO query builders, drawn as four progress rings, and combined into
 * a total percentage with a rating star and remark. The shown day lives in mCurrentDate, mirrored
 * into AppConfig's currentLoadDataDate, and moves one day at a time between mDateLowerBound and
 * mToday through the date picker, through EventBus Message events, or through reload. Every date
 * change runs the same steps in order: initDateSwitch for the arrows, initData for the queries,
 * updateView for the drawing. Views must be bound in onCreateView before anything touches them,
 * and EventBus events arrive only between onResume and onPause. A battery indicator appears only
 * when a stored level between 0 and 40 is found.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.core.misc.AppConfig;
import com.lanralio.freebee.core.misc.AppSetting;
import com.lanralio.freebee.dao.RunDataDay;
import com.lanralio.freebee.dao.RunDataDayDao;
import com.lanralio.freebee.dao.RunInterval;
import com.lanralio.freebee.dao.RunIntervalDao;
import com.lanralio.freebee.dao.SleepDataDay;
import com.lanralio.freebee.dao.SleepDataDayDao;
import com.lanralio.freebee.dao.SleepIntervalData;
import com.lanralio.freebee.dao.SleepIntervalDataDao;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.dao.WalkDataDay;
import com.lanralio.freebee.dao.WalkDataDayDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.CalendarPickerHorView;
import com.lanralio.freebee.views.CircleActivityView;
import com.lanralio.freebee.views.RoundProgressView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The two interfaces let the host read this page's info map and push a new date into it through
 * reload.
 */
public class MainActivityFragment extends Fragment implements IFragmentInfoProvider, IFragmentReloadHandle {
    private static final String TAG = MainActivityFragment.class.getName();

    @InjectView(R.id.v_circle_activity)
    CircleActivityView mCircleActivity;
    @InjectView(R.id.view_date_picker)
    CalendarPickerHorView mDatePicker;
    @InjectView(R.id.text_value_percent)
    TextView mTextTotalPercent;
    @InjectView(R.id.textViewBattery)
    TextView mTextBattery;
    @InjectView(R.id.imageViewBattery)
    ImageView mImageBattery;
    @InjectView(R.id.img_evaluate_star)
    ImageView mImageEvaluateStar;
    @InjectView(R.id.text_evaluate_remark)
    TextView mTextEvaluateRemark;
    @InjectView(R.id.text_evaluate_subRemark)
    TextView mTextEvaluateSubRemark;
    @InjectView(R.id.roundProgressView_steps)
    RoundProgressView mRoundProgressView4Steps;
    @InjectView(R.id.roundProgressView_run)
    RoundProgressView mRoundProgressView4Run;
    @InjectView(R.id.roundProgressView_swim)
    RoundProgressView mRoundProgressView4Swim;
    @InjectView(R.id.roundProgressView_sleep)
    RoundProgressView mRoundProgressView4Sleep;
    @InjectView(R.id.text_steps_content)
    TextView mTextStepsContent;
    @InjectView(R.id.text_distance_content)
    TextView mTextRunContent;
    @InjectView(R.id.text_swim_content)
    TextView mTextSwimContent;
    @InjectView(R.id.text_calories_content)
    TextView mTextSleepContent;

    @InjectView(R.id.layout_evaluate_steps)
    LinearLayout llEvaluateSteps;
    @InjectView(R.id.layout_evaluate_run)
    LinearLayout llEvaluateRun;
    @InjectView(R.id.layout_evaluate_swim)
    LinearLayout llEvaluateSwim;
    @InjectView(R.id.layout_evaluate_sleep)
    LinearLayout llEvaluateSleep;
    @InjectView(R.id.but_prev_date)
    ImageButton mImgBtnPrevDate;
    @InjectView(R.id.but_next_date)
    ImageButton mImgBtnNextDate;
    @InjectView(R.id.img_next_date)
    ImageView mImgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView mImgVPrevDate;

    /**
     * Reused for day arithmetic in the date picker listener instead of allocating a new calendar
     * per step.
     */
    private final Calendar mCurrentCalendar = new GregorianCalendar();
    /**
     * Fixed when the fragment is constructed, so it is the forward limit for the whole life of
     * this instance.
     */
    private final Date mToday = Common.truncateTime(new Date());
    
    private Date mDateUpperBound;
    /**
     * The earliest day the user may step back to; it is truncated like mCurrentDate, because the
     * boundary checks use exact compareTo equality.
     */
    private Date mDateLowerBound;
    /**
     * Initialized from AppConfig in the constructor; it is later overwritten by picker steps,
     * events and reload.
     */
    private Date mCurrentDate;
    /**
     * Makes the lower-bound query, date format and first data load happen once per instance, even
     * when onCreateView runs again.
     */
    private boolean isTimeInit = false;

    private IFragmentInteraction mListener;
    /**
     * Keys are small negative integers mapped to string and color resource ids; onAttachGetInfo
     * also stores the current date under -8.
     */
    private final HashMap<Integer, Object> mInfo = new HashMap<>();

    int mPositionId;
    private SimpleDateFormat mDateFormat = null;

    /**
     * Supplies the per-activity goals that every progress formula divides by. A goal of 0 would
     * make those integer divisions throw an ArithmeticException.
     */
    private AppSetting appSetting = new AppSetting();
    /**
     * Each day record is null when no row exists for the account and date, and updateView then
     * shows zeros for that activity.
     */
    private WalkDataDay walkDataDay;
    private RunDataDay runDataDay;
    private SleepDataDay sleepDataDay;
    private SwimDataDay swimDataDay;


    public static MainActivityFragment newInstance(int id) {
        MainActivityFragment fragment = new MainActivityFragment();

        fragment.setPositionId(id);

        return fragment;
    }

    /**
     * Reading the shared date here lets a newly built page open on the day last shown elsewhere.
     */
    public MainActivityFragment() {
    	mCurrentDate = AppConfig.getInstance().currentLoadDataDate;
        mInfo.put(-1, R.string.main_board);
        mInfo.put(-3, R.string.time_bar_step);
        mInfo.put(-6, R.color.theme_dark_gray);
        mInfo.put(-5, android.R.color.white);
        mInfo.put(-2, R.color.theme_dark_gray);
        mInfo.put(-4, R.string.time_bar_step);
    }

    public void setPositionId(int id) {
        mPositionId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_main_activity, container, false);
        ButterKnife.inject(this, rootView);

        // Must follow inject, because it sets arrow visibility on injected views. Its date setup
        // runs only once per instance; arrow visibility is set on every call.
        initTimeIfNeed();

        // 圆环宽度
        mCircleActivity.setPathWidth((int) getResources().getDimension(R.dimen.mainboard_circleanimatorview_pathwidth));
        // 圆环半径
        mCircleActivity.setRadius((int) getResources().getDimension(R.dimen.mainboard_circleanimatorview_radius));
        // Placeholder values until updateView at the end of this method fills in the loaded data.
        mTextTotalPercent.setText("0");

        //日期前后层
        mDatePicker.setDate(mCurrentDate);
        mDatePicker.setDateTextColor(Color.BLACK);
        mDatePicker.setNextDateImageResource(R.drawable.switch_gt_black);
        mDatePicker.setPrevDateImageResource(R.drawable.switch_lt_black);
        // The listener returns the date the picker should display after an arrow tap.
        mDatePicker.setOnDateChangeListener(new CalendarPickerHorView.OnDateChangeListener() {
            @Override
            public Date onDateChanged(boolean forward) {
                // With no current date it returns a new Date and changes no state. An unchanged
                // date is also returned when stepping forward from mToday or backward from
                // mDateLowerBound.
                if (mCurrentDate == null) {
                    return new Date();
                } else if ((mCurrentDate.compareTo(mToday) == 0 && forward)
                        || (mCurrentDate.compareTo(mDateLowerBound) == 0 && !forward)) {
                    //do nothing
                } else {
                    // Steps one calendar day from the truncated current date. For example,
                    // stepping back from day D gives D minus one day at midnight, and the
                    // truncation that follows keeps the value comparable with mToday and
                    // mDateLowerBound.
                    mCurrentCalendar.setTime(mCurrentDate);
                    mCurrentCalendar.add(Calendar.DATE, forward ? 1 : -1);
                    mCurrentDate = mCurrentCalendar.getTime();
                    mCurrentDate = Common.truncateTime(mCurrentDate);
                    // The new date is stored for new instances and then broadcast as a -288 event.
                    // This fragment, being registered while resumed, also receives that event and
                    // reloads the same day.
                    AppConfig.getInstance().currentLoadDataDate = mCurrentDate;
                    notifyDateChange();
                    initDateSwitch();
                    initData();
                    updateView();
                }

                return mCurrentDate;
            }
        });

        // Clears the rating area and all four rings before any data is drawn.
        mImageEvaluateStar.setVisibility(View.GONE);
        mTextEvaluateRemark.setText("");
        mTextEvaluateSubRemark.setText("");
        mRoundProgressView4Steps.setProgress(0);
        mRoundProgressView4Run.setProgress(0);
        mRoundProgressView4Swim.setProgress(0);
        mRoundProgressView4Sleep.setProgress(0);

        mTextStepsContent.setText(FormatHelper.formatTime(0L));
        mTextRunContent.setText(FormatHelper.formatTime(0L));
        mTextSwimContent.setText(FormatHelper.formatTime(0L));
        mTextSleepContent.setText(FormatHelper.formatTime(0L));

        View.OnClickListener onClickListener4ActivityChange = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is the host activity set in onAttach; it gets the id of the tapped
                // layout together with the day being shown.
                mListener.onClickListener( MainActivityFragment.this, v.getId(),mCurrentDate);
            }
        };
        llEvaluateSteps.setClickable(true);
        llEvaluateSteps.setOnClickListener(onClickListener4ActivityChange);
        llEvaluateRun.setClickable(true);
        llEvaluateRun.setOnClickListener(onClickListener4ActivityChange);
        llEvaluateSwim.setClickable(true);
        llEvaluateSwim.setOnClickListener(onClickListener4ActivityChange);
        llEvaluateSleep.setClickable(true);
        llEvaluateSleep.setOnClickListener(onClickListener4ActivityChange);

        // The battery indicator stays hidden until a -640 event triggers changeBattery.
        mImageBattery.setVisibility(View.GONE);
        mTextBattery.setVisibility(View.GONE);
        updateView();
        return rootView;
    }

    /**
     * Durations are in seconds and goals are in minutes: a ring value is seconds*100/60/goal. For
     * example, a 1800 s run with a goal of 30 gives 1800*100/60/30 = 100. The *Time locals hold
     * whole minutes for the combined score.
     */
    private void updateView() {
        int runAtivityTime = 0;
        int stepAtivityTime = 0;
        int sleepTime = 0;
        int swimTime = 0;

        if (runDataDay != null){
            runAtivityTime = (int) (runDataDay.getDurationSec() / 60);
            mTextRunContent.setText( FormatHelper.formatTime(runDataDay.getDurationSec().intValue()) );
            mRoundProgressView4Run.setProgress( runDataDay.getDurationSec().intValue() * 100 / 60 / appSetting.getRunTimeGoal());
        }else {
            mTextRunContent.setText( FormatHelper.formatTime(0L) );
            mRoundProgressView4Run.setProgress(0);
        }
        // The walking ring leaves out time spent running. With a walk of 3600 s, a run of 1200 s
        // and a goal of 60, the value is (3600-1200)*100/60/60 = 66. A walk shorter than the run
        // gives 0.
        if (walkDataDay != null){
            stepAtivityTime = (int) (walkDataDay.getDuration() / 60);

            if(runDataDay !=null){
                if(walkDataDay.getDuration() < runDataDay.getDurationSec()){
                    mRoundProgressView4Steps.setProgress(0);
                }
                else{
                    mRoundProgressView4Steps.setProgress((walkDataDay.getDuration().intValue() - runDataDay.getDurationSec().intValue()) * 100 / 60 / appSetting.getStepTimeGoal());
                }
            }else{
                mRoundProgressView4Steps.setProgress(walkDataDay.getDuration().intValue() * 100 / 60 / appSetting.getStepTimeGoal());
            }

            mTextStepsContent.setText( FormatHelper.formatTime(walkDataDay.getDuration().intValue()) );
        }
        else{
            mRoundProgressView4Steps.setProgress(0);
            mTextStepsContent.setText( FormatHelper.formatTime(0L) );
        }
        if (sleepDataDay != null) {
            // Sleep minutes feed only the low-sleep check at the end, not the total percentage.
            sleepTime = (int) (sleepDataDay.getSleepTimeSec() / 60);
            mTextSleepContent.setText(FormatHelper.formatTime(sleepDataDay.getSleepTimeSec().intValue()));
            mRoundProgressView4Sleep.setProgress(sleepDataDay.getSleepTimeSec().intValue() * 100 / 60 / appSetting.getSleepTimeGoal());
        }
        else{
            mTextSleepContent.setText(FormatHelper.formatTime(0L));
            mRoundProgressView4Sleep.setProgress(0);
        }
        if(swimDataDay != null){
            swimTime = (int) (swimDataDay.getSecond() / 60);
            mTextSwimContent.setText( FormatHelper.formatTime(swimDataDay.getSecond().intValue()));
            mRoundProgressView4Swim.setProgress( swimDataDay.getSecond().intValue() * 100 / 60 / appSetting.getSwimTimeGoal());
        }else{
            mTextSwimContent.setText( FormatHelper.formatTime(0L));
            mRoundProgressView4Swim.setProgress( 0);
        }
        // Whole minutes are compared, so activity under 60 seconds each counts as no activity and
        // resets the rating area.
        if (runAtivityTime == 0 && stepAtivityTime == 0 && swimTime ==0){
            mTextTotalPercent.setText("0");
            mTextEvaluateRemark.setText("");
            mTextEvaluateSubRemark.setText("");
            mImageEvaluateStar.setVisibility(View.GONE);
            mCircleActivity.setProgress( 0 );
        }
        else{
            double totalPercent = 0;
            // Each term is an integer division, truncated separately. When step minutes are below
            // run minutes, the walking term is dropped. Example: step 90, run 30, swim 0, goals
            // 60/30/30 gives (60*100)/60 + (30*100)/30 + 0 = 200, clamped to 100 below.
            if( stepAtivityTime < runAtivityTime ){
                totalPercent = ( (runAtivityTime * 100) / appSetting.getRunTimeGoal() + ( swimTime * 100) / appSetting.getSwimTimeGoal() );
            }
            else{
                totalPercent = (( (stepAtivityTime - runAtivityTime) * 100) / appSetting.getStepTimeGoal()) +
                        ( runAtivityTime * 100) / appSetting.getRunTimeGoal() + (( swimTime * 100) / appSetting.getSwimTimeGoal());
            }

            int totalPercentage = (int) (totalPercent);
            // The ring and the text take only values from 0 to 100.
            if (totalPercentage < 0) {
                totalPercentage = 0;
            }
            if (totalPercentage > 100) {
                totalPercentage = 100;
            }

            Enums.GoalCompleteType goalCompleteType;
            // The bands are: under 40 is POOR, 40–60 is AVERAGE, 61–80 is GOOD and above 80 is
            // EXCELLENT. For example, 60 is AVERAGE and 61 is GOOD.
            if (totalPercentage < 40) {
                goalCompleteType = Enums.GoalCompleteType.POOR;
            } else if (totalPercentage <= 60) {
                goalCompleteType = Enums.GoalCompleteType.AVERAGE;
            } else if (totalPercentage <= 80) {
                goalCompleteType = Enums.GoalCompleteType.GOOD;
            } else {
                goalCompleteType = Enums.GoalCompleteType.EXCELLENT;
            }
            mCircleActivity.setProgress(totalPercentage);

            // String.format here uses the device's default locale for the digits.
            mTextTotalPercent.setText(String.format("%d", totalPercentage));
            switch (goalCompleteType) {
                case POOR:
                    mImageEvaluateStar.setImageResource(R.drawable.activityzoom_poor_star);
                    mImageEvaluateStar.setVisibility(View.VISIBLE);
                    mTextEvaluateRemark.setText(getString(R.string.poor_remark));
                    mTextEvaluateSubRemark.setText("");
                    break;
                case AVERAGE:
                    mImageEvaluateStar.setImageResource(R.drawable.activityzoom_average_star);
                    mImageEvaluateStar.setVisibility(View.VISIBLE);
                    mTextEvaluateRemark.setText("");
                    mTextEvaluateSubRemark.setText(getString(R.string.average_sub_remark));
                    break;
                case GOOD:
                    mImageEvaluateStar.setImageResource(R.drawable.activityzoom_good_star);
                    mImageEvaluateStar.setVisibility(View.VISIBLE);
                    mTextEvaluateRemark.setText(getString(R.string.good_remark));
                    mTextEvaluateSubRemark.setText(getString(R.string.good_sub_remark));
                    break;
                case EXCELLENT:
                    mImageEvaluateStar.setImageResource(R.drawable.activityzoom_excellent_star);
                    mImageEvaluateStar.setVisibility(View.VISIBLE);
                    mTextEvaluateRemark.setText(getString(R.string.excellent_remark));
                    mTextEvaluateSubRemark.setText(getString(R.string.excellent_sub_remark));
                    break;
            }

            // Under four hours of sleep, including a day with no sleep record, this replaces
            // whatever sub-remark the switch just set.
            if (sleepTime < 240) {
                mTextEvaluateSubRemark.setText(getString(R.string.sleep_not_enough));
            }
        }
    }

    /**
     * Each query matches on the account id and the exact truncated date, so stored day values must
     * be midnight-aligned to match. greenDAO's unique() returns null for no row and throws if more
     * than one row matches.
     */
    private void initData() {
        walkDataDay = Common.WalkDataDayDB.queryBuilder()
                .where(WalkDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(WalkDataDayDao.Properties.Time.eq(mCurrentDate)).unique();
        runDataDay  = Common.RunDataDayDB.queryBuilder()
                .where(RunDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(RunDataDayDao.Properties.TimeDay.eq(mCurrentDate)).unique();
        sleepDataDay = Common.SleepDataDailyDB.queryBuilder()
                .where(SleepDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(SleepDataDayDao.Properties.TimeDay.eq(mCurrentDate)).unique();
        swimDataDay = Common.SwimDataDayDB.queryBuilder()
                .where(SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .where(SwimDataDayDao.Properties.TimeDay.eq(mCurrentDate)).unique();
    }

    /**
     * Starts at now and moves back to the earliest walk record minus one hour, then to the end
     * time of the first sleep or run record if that is earlier. Sleep and run records are picked
     * by start time but compared by end time. The result is truncated to a day.
     */
    private void initDateLowerBound() {
        mDateLowerBound = new Date();
        WalkData firstWalkData = Common.WalkDataDB.queryBuilder()
                .where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(WalkDataDao.Properties.Time).limit(1).unique();
        if (firstWalkData != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(firstWalkData.getTime());
            // The one-hour shift means a first walk at 00:30 yields 23:30 on the previous day,
            // which truncates to that previous day.
            cal.add(Calendar.HOUR_OF_DAY, -1);
            mDateLowerBound = cal.getTime();
        }

        SleepIntervalData firstSleepData = Common.SleepIntervalDB.queryBuilder()
                .where(SleepIntervalDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(SleepIntervalDataDao.Properties.StartTime).limit(1).unique();
        if (firstSleepData != null) {
            if (mDateLowerBound.after(firstSleepData.getEndTime()))
                mDateLowerBound = firstSleepData.getEndTime();
        }

        RunInterval firstRunData = Common.RunIntervalDB.queryBuilder()
                .where(RunIntervalDao.Properties.Account.eq(Common.CurrentAccount.getId()))
                .orderAsc(RunIntervalDao.Properties.StartTime).limit(1).unique();
        if (firstRunData != null) {
            if (mDateLowerBound.after(firstRunData.getEndTime()))
                mDateLowerBound = firstRunData.getEndTime();
        }

        mDateLowerBound = Common.truncateTime(mDateLowerBound);
    }

    /**
     * The first call loads the lower bound, format and data; later calls, such as after the view
     * is recreated, only refresh the arrows on the newly bound views.
     */
    private void initTimeIfNeed() {
        if (!isTimeInit) {
            initDateLowerBound();
            Locale locale = new Locale("en", "US");
            mDateFormat = new SimpleDateFormat("dd MMM,yyyy", locale);

            initData();

            isTimeInit = true;
        }
        initDateSwitch();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement IFragmentInteraction; any other activity fails here
        // with a ClassCastException.
        try {
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * EventBus delivers every posted Message to this method while the fragment is registered. -320
     * reloads the same day, -10 also recomputes the lower bound first, and -288 jumps to the date
     * in its payload.
     */
    public void onEvent(Message event) {
        switch (event.what) {
            case -640:
                // Battery work is passed through batteryHandler instead of being done here
                // directly.
                Message msg = new Message();
                msg.what = 1;
                batteryHandler.sendMessage(msg);
                break;
            case -320:
                initData();
                updateView();
                break;
            case -10:
                initDateLowerBound();
                initDateSwitch();
                initData();
                updateView();
                break;
            case -288:{
                // Bundle.getLong returns 0 when the payload key is missing.
                long time = event.getData().getLong("payload");
                mCurrentDate = Common.truncateTime(new Date(time));
                AppConfig.getInstance().currentLoadDataDate = mCurrentDate;

                reload(null);
                break;
            }
        }
    }

    /**
     * A Handler built with no arguments is tied to the looper of the thread that constructs the
     * fragment, so changeBattery runs there.
     */
    private Handler batteryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    changeBattery();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void changeBattery(){
        // Reads the level from the preferences file named by the app_name string; -1 means no
        // value has been stored.
        int batteryValue = getActivity().getSharedPreferences(getString(R.string.app_name), 0).getInt("BATTERY_VALUE", -1);
        //if no battery value, not init this indicator.
        if(batteryValue < 0){
            mImageBattery.setVisibility(View.GONE);
            mTextBattery.setVisibility(View.GONE);
        }
        else if(batteryValue > 40){
            mImageBattery.setVisibility(View.GONE);
            mTextBattery.setVisibility(View.GONE);
        }
        else {
            mImageBattery.setVisibility(View.VISIBLE);
            mTextBattery.setVisibility(View.VISIBLE);

            // %% prints a literal percent sign, so 30 becomes "30%".
            mTextBattery.setText(String.format("%d%%", batteryValue));
            // Within the shown range, 26–40 picks the power50 icon, 1–25 the power25 icon and 0
            // the power0 icon.
            if (batteryValue > 75) {
                mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power100);
            } else if (batteryValue > 50) {
                mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power75);
            } else if (batteryValue > 25) {
                mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power50);
            } else if (batteryValue > 0) {
                mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power25);
            } else {
                mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power0);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        // The isRegistered checks keep register and unregister paired, because EventBus rejects
        // registering the same subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Both mCurrentDate and mDateLowerBound must be non-null and truncated, because only exact
     * equality hides an arrow. A date after mToday or before the bound keeps both arrows visible.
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
     * Get information such as title, colors and the current date.
     *
     * @return Information such as color.
     */
    @Override
    public HashMap<Integer, Object> onAttachGetInfo() {
        // The date entry is refreshed on every call, and the map itself, not a copy, is handed to
        // the caller.
        mInfo.put(-8, mCurrentDate);
        return mInfo;
    }

    /**
     * Reload data if needed.
     *
     * @param info Information needed.
     */
    @Override
    public void reload(Map<Integer, Object> info) {
        // A -8 entry overrides the shown date. Neither the AppConfig date nor the lower bound is
        // updated here; the -288 event path has already set AppConfig before calling this.
        if (info != null && info.get(-8)!=null)
            mCurrentDate = (Date)info.get(-8);
        mDatePicker.setDate(mCurrentDate);

        initDateSwitch();
        initData();
        updateView();
    }

    /////////////////////////////////////////////////////////////////////////////
    //
    //         Notify others
    //
    /////////////////////////////////////////////////////////////////////////////

    private void notifyDateChange(){
    	// The payload is the day's time in milliseconds, which the -288 case in onEvent reads back
    	// and truncates again.
    	Message msg = Message.obtain();
        msg.what = -288;
        Bundle bundle = new Bundle();
        bundle.putLong("payload", mCurrentDate.getTime());
        msg.setData(bundle);
        EventBus.getDefault().post(msg);
    }
}
