/*
 * Runs the signed-in user's main screen: a ViewPager whose page set is rebuilt for each activity
 * type, a side drawer that switches types or swaps full-screen fragments into a holder, and a
 * drop-down menu under the toolbar. On create, and on some resumes, it syncs the watch: an
 * optional online firmware check, then starting and binding BluetoothMainService, whose replies
 * arrive through a Messenger (ActivityHandlerCallback) and EventBus Messages (onEvent). mIsSyncing
 * blocks overlapping syncs, and a 22-second Timer ends a stalled one.
 */
package com.lanralio.freebee;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.bluetooth.BluetoothLocatorService;
import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.controllers.DrawerMenuAdapter;
import com.lanralio.freebee.core.ui.MainApplicationBase;
import com.lanralio.freebee.core.util.LogUtil;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.dfu.DfuActivity;
import com.lanralio.freebee.fragments.AboutUsFragment;
import com.lanralio.freebee.fragments.ActivityFragment;
import com.lanralio.freebee.fragments.AppTourFragment;
import com.lanralio.freebee.fragments.ChangePasswordFragment;
import com.lanralio.freebee.fragments.DailyAlarmEditFragment;
import com.lanralio.freebee.fragments.DisplaySettingFragment;
import com.lanralio.freebee.fragments.EventRunFragment;
import com.lanralio.freebee.fragments.EventStartFragment;
import com.lanralio.freebee.fragments.IFragmentInfoProvider;
import com.lanralio.freebee.fragments.IFragmentInteraction;
import com.lanralio.freebee.fragments.IFragmentReloadHandle;
import com.lanralio.freebee.fragments.LocatorFragment;
import com.lanralio.freebee.fragments.MainActivityFragment;
import com.lanralio.freebee.fragments.PrivacyFragment;
import com.lanralio.freebee.fragments.ProfileFragment;
import com.lanralio.freebee.fragments.RunReminderFragment;
import com.lanralio.freebee.fragments.ScheduleAlarmEditFragment;
import com.lanralio.freebee.fragments.SetPoolLengthFragment;
import com.lanralio.freebee.fragments.SettingsFragment;
import com.lanralio.freebee.fragments.SmartFragment;
import com.lanralio.freebee.fragments.SwimReminderFragment;
import com.lanralio.freebee.fragments.TermsFragment;
import com.lanralio.freebee.fragments.UnitFragment;
import com.lanralio.freebee.fragments.VersionFragment;
import com.lanralio.freebee.fragments.WalkGoalFragment;
import com.lanralio.freebee.kii.model.KiiResult;
import com.lanralio.freebee.user.KiiErrorType;
import com.lanralio.freebee.user.KiiTaskHandler;
import com.lanralio.freebee.user.ProfileManager;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.util.SwimDistanceDataSource;
import com.lanralio.freebee.util.UnitHelper;
import com.lanralio.freebee.util.WatchProductDataSource;
import com.lanralio.freebee.util.WatchProductInfo;
import com.lanralio.freebee.views.popup.Popup;
import com.lanralio.freebee.views.popup.PopupDialog;
import com.lanralio.freebee.views.popup.PopupUtils;
import com.belmetor.getTogether.android.ui.UIHelper;
import com.belmetor.getTogether.utility.StringHelper;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Outside code switches screens through the public helpers goToSetting, goToActivityGoal,
 * goToAlarmEdit and changeToDropMenuActivity. Fragments report clicks through onClickListener.
 * send and get from IFragmentInteraction do nothing here.
 */
public class MainActivity extends BaseActivity
        implements IFragmentInteraction {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Request code for the system Bluetooth-enable prompt. onActivityResult restarts the sync only
     * for this code when the result is RESULT_OK.
     */
    private static final int REQ_BT_ENABLE = 1;
    @InjectView(R.id.pager_main)
    ViewPager mPagerMain;
    @InjectView(R.id.indicator_pager)
    CirclePageIndicator mIndicatorPager;
    @InjectView(R.id.toolbar_main)
    Toolbar mToolbarMain;
    @InjectView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @InjectView(R.id.layout_main_drawer)
    View mDrawerLayoutRoot;
    @InjectView(R.id.drawer_main)
    DrawerLayout mDrawer;
    @InjectView(R.id.layout_main_fragment_holder)
    ViewGroup mFragmentHolder;
    @InjectView(R.id.text_drawer_account_name)
    TextView mTextDrawerAccountName;
    @InjectView(R.id.text_drawer_account_email)
    TextView mTextDrawerAccountEmail;
    @InjectView(R.id.text_drawer_product_name)
    TextView mTextDrawerProduct;
    /**
     * Not injected by ButterKnife. onCreate looks it up inside the drawer root view after
     * injection has run.
     */
    ListView mDrawerList;
    @InjectView(R.id.but_top_bar_collapse)
    View mButTopBarCollapse;
    @InjectView(R.id.img_top_bar_collapse)
    ImageView mImgTopBarCollapse;
    @InjectView(R.id.img_top_square)
    ImageView mImgTopBarSquare;
    @InjectView(R.id.img_drawer_product_img)
    ImageView mImgDrawerProduct;
    @InjectView(R.id.img_drawer_power_img)
    ImageView mImageBattery;
    @InjectView(R.id.text_drawer_power_text)
    TextView mTextBattery;
    @InjectView(R.id.layout_page_indicator)
    RelativeLayout rlPageIndicator;
    /**
     * One progress dialog shared by the firmware check and the sync. Before each new show,
     * closeProcessDialog dismisses the previous dialog so that only the latest one is on screen.
     */
    private ProgressDialog progressDialog;
    /**
     * Popup descriptor, built once on the first tap of the collapse button and reused by every
     * later show.
     */
    private Popup popup;
    /**
     * Drop-down menu window created from popup. Its content view is queried by id on every menu
     * interaction, so the layout must keep those ids.
     */
    private PopupDialog popupDialog = null;
    /**
     * Root of the drop-down content. initPopupDialogView restyles it and initPopupDialogView4Tag
     * recolors its tagged children.
     */
    private ViewGroup popupContentView;
    private MainFragmentPagerAdapter mPagerAdapter;
    private FragmentManager mFragmentManager = null;
    /**
     * True while the page's time-bar fragment is shown over the pager. showDownUpPopupDialog
     * toggles it, and switchFragment sets it back to false when a full-screen fragment replaces
     * the holder.
     */
    private boolean mIsPopup = false;
    private Animation mPopupAnimation;
    private Animation mCollapseAnimation;
    /**
     * Info map of the page shown last. Key -1 is read as the title string resource and key -7 as
     * the time-bar fragment.
     */
    private HashMap<Integer, Object> mCurrentFragmentInfo;
    /**
     * Time-bar fragment of the current page, taken from info key -7. While it is null, tapping the
     * page-indicator bar opens nothing.
     */
    private Fragment mCurrentPopupFragment;
    /**
     * Set to true just before bindService in ActivityHandlerCallback's -6 case. unbindBTService
     * checks it, so unbindService is called only while a binding is active.
     */
    private boolean mBoundService = false;
    /**
     * True from the start of a sync until success (-10), failure (-1280), DFU hand-off (-5120,
     * -10240) or the 22-second timeout. reloadBleData does nothing while it is set.
     */
    private boolean mIsSyncing = false;
    /**
     * True once the single automatic retry after a connect error is under way. A second failure
     * then shows an alert instead of retrying again. The manual reload buttons reset it.
     */
    private boolean retryBle = false;
    /**
     * Product UUid of the account. ActivityHandlerCallback compares it with scanned device
     * addresses to pick out the account's own device.
     */
    private String mHistoryDevice;
    /**
     * Session from BluetoothMainService's binder. It stays null until the first bind, which keeps
     * onResume from starting a second sync while the first one from onCreate is still connecting.
     */
    private IBluetoothSession mBTStubSession;
    private ServiceConnection mBTServiceConnection = new BTServiceConnection();
    private LinearLayout llMenuSleep;
    /**
     * Last drawer position whose screen was opened. The share, add-alarm and swim-leadership
     * reload buttons act only when it equals their screen (5, 6 and 1). onResume auto-syncs only
     * when it is 0.
     */
    private int nowPosition = 0;
    /**
     * Target of the big back button: 0 settings list, 1 activity goal list, 2 daily alarm list, 3
     * schedule alarm list. goToSetting, goToActivityGoal and goToAlarmEdit set it before opening a
     * sub-screen.
     */
    int backMode = 0;
    /**
     * Day the pages show. It is set on create and by MainActivityFragment clicks.
     * activityTypeChange passes it as reload parameter -8 to step, run, swim and sleep pages.
     */
    private Date mCurrentDate;
    /**
     * Becomes true once the drawer header is filled and EventBus is registered. While it is true,
     * onCreate returns before that part.
     */
    private boolean isCreated = false;
    /**
     * Page index last reported by OnPagerListener. The share button sends it as arg1.
     */
    private int scrollPosition = 0;
    @InjectView(R.id.buttonReload)
    ImageButton mImageBtnReload;
    @InjectView(R.id.buttonShare)
    ImageButton mImageBtnShare;
    @InjectView(R.id.buttonReloadSmall)
    ImageButton mImageBtnReloadSmall;
    @InjectView(R.id.buttonShareSmall)
    ImageButton mImageBtnShareSmall;
    @InjectView(R.id.btnSwimLeadershipReload)
    ImageButton mImageBtnSwimLeadershipReload;
    @InjectView(R.id.btnSwimLeadershipReloadSmall)
    ImageButton mImageBtnSwimLeadershipReloadSmall;
    @InjectView(R.id.buttonAddAlarm)
    ImageButton mImageBtnAddAlarm;
    @InjectView(R.id.buttonAddAlarmSmall)
    ImageButton mImageBtnAddAlarmSmall;
    @InjectView(R.id.buttonBack)
    ImageButton mImageBtnBack;
    @InjectView(R.id.buttonBackBig)
    ImageButton mImageBtnBackBig;
    /**
     * Handler on the main looper. It moves work from the Timer thread and from EventBus callbacks
     * onto the UI thread. onStart replaces it with a fresh one.
     */
    private Handler mHandler;
    private RelativeLayout rlMenuTitle;
    private ImageView imagevMenuSel;
    private TextView textActivityMenuTitle;
    private ImageView imagevTitleBaseLine;
    /**
     * Activity type whose page set is in the pager. initPopupDialogView picks the menu section
     * from it, and OnPagerListener switches it between MAINBOARD and ACTIVITYZOOM when the user
     * swipes.
     */
    private Enums.ActivityType currActivityType = Enums.ActivityType.MAINBOARD;
    /**
     * The single pending sync timeout. restartBleTestTimeout replaces it and clearBleTestTimeout
     * cancels it, so at most one timeout is ever scheduled.
     */
    private Timer updateTimer;
    private RadioGroup mSwimLeadershipGender;
    private SwimLeadershipSwimDistanceListAdapter mSwimLeadershipDistanceAdapter;
    /**
     * Swim type, gender and distance list behind the distance menu. The adapter reads this field
     * on every call, so assigning a new value and calling notifyDataSetChanged refreshes the rows.
     */
    private SwimDistanceDataSource.SwimDistance mSwimLeadershipDistanceData;
    /**
     * Header text of the swim-leadership menu, set by message -576. It stays empty until that
     * message arrives.
     */
    private String popupTitle = "";

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each call applies a Configuration built with setToDefaults to the activity's resources
     * before returning them. Every getString, getColor and getDrawable call in this class
     * therefore pays for that update first.
     */
    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Builds the screen and starts the first sync. The order matters: an account must exist,
     * setContentView must come before ButterKnife.inject, and the pager adapter must be set before
     * onPageSelected(0) reads it. Any exception in the try block falls back to
     * MainActivityFragment with the share buttons, registers EventBus and starts the sync anyway.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without a signed-in account the drawer header and device UUid below cannot be read.
            // The user is sent to sign in and the layout is never inflated. The reload listeners
            // at the end are skipped as well.
            if (Common.CurrentAccount == null) {
                reloginRequired();
                return;
            }
            // Posts what -14 before this activity registers with EventBus. Only subscribers that
            // are already registered receive it.
            Message configMsg = Message.obtain();
            configMsg.what = -14;
            EventBus.getDefault().post(configMsg);
            // The locator service (find my watch) that -14 and -28 address runs from here on.
            startService(new Intent(this, BluetoothLocatorService.class));
            // Posts today's date from Common.truncateTime as epoch millis under "payload". The
            // same Date seeds mCurrentDate, which later becomes the -8 reload parameter.
            Message dateMsg = Message.obtain();
            dateMsg.what = -288;
            Bundle bundle = new Bundle();
            mCurrentDate = Common.truncateTime(new Date());
            bundle.putLong("payload", mCurrentDate.getTime());
            dateMsg.setData(bundle);
            EventBus.getDefault().post(dateMsg);
            setContentView(R.layout.activity_main);
            // Must come after setContentView so the @InjectView fields resolve. It also binds the
            // @OnClick handler collapseButOnClick.
            ButterKnife.inject(MainActivity.this);
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {

            }
            // Created here because the sync path below may post to it before onStart runs. onStart
            // replaces it anyway.
            mHandler = new Handler(getMainLooper());
            mHistoryDevice = Common.CurrentAccount.getProductUUid();

            configToolBar();
            // Starts with the mainboard page set, which matches the initial value of
            // currActivityType.
            mPagerAdapter = new MainFragmentPagerAdapter(getFragmentManager(), Enums.ActivityType.MAINBOARD);
            mPagerMain.setAdapter(mPagerAdapter);
            mIndicatorPager.setViewPager(mPagerMain);
            OnPagerListener onPagerCallback = new OnPagerListener();
            // The indicator took over as the pager's listener in setViewPager. Page changes are
            // therefore registered on the indicator, which forwards them to OnPagerListener.
            mIndicatorPager.setOnPageChangeListener(onPagerCallback);
            mIndicatorPager.setPageColor(0xFF999999);
            mIndicatorPager.setFillColor(0xFF000000);
            mIndicatorPager.setStrokeColor(0x00000000);
            // Gap between indicator dots, converted from 17 dp to pixels for this display.
            mIndicatorPager.setGapWidth(UnitHelper.convertDpToPixel(17, this));
            mFragmentManager = getFragmentManager();

            // The enter animation plays when the time-bar fragment opens and the exit animation
            // when it closes; the exit's listener finishes the removal.
            mPopupAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_info_bar_enter);
            mCollapseAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_info_bar_exit);
            mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {

                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // The holder is hidden and the fragment removed only when the exit animation
                    // ends, so the slide-out stays visible. mCurrentPopupFragment keeps the object
                    // for the next open.
                    if (mCurrentPopupFragment != null) {
                        mFragmentHolder.setVisibility(View.INVISIBLE);
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        transaction.remove(mCurrentPopupFragment);
                        transaction.commit();
                    }
                }
            });

            // Setting a listener does not report the page already on screen. Page 0 is announced
            // by hand so that the title and mCurrentPopupFragment get set.
            onPagerCallback.onPageSelected(0);
            // The bar under the pager opens and closes the page's time-bar popup.
            rlPageIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showDownUpPopupDialog();
                }
            });
            // The drawer's ListView lives inside the drawer root, so it is looked up there rather
            // than injected.
            mDrawerList = (ListView) mDrawerLayoutRoot.findViewById(R.id.list_drawer_menu);
            mDrawerList.setAdapter(new DrawerMenuAdapter(this));
            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Every position except 12 first resets the toolbar: share, add-alarm and swim
                    // reload buttons hidden, page listener detached, list icon and toolbar
                    // restored, reload and back buttons gone. Each case then shows only what its
                    // screen needs. Position 11 and positions above 13 get only this reset.
                    if (position != 12) {
                        mImageBtnAddAlarmSmall.setVisibility(View.INVISIBLE);
                        mImageBtnAddAlarm.setVisibility(View.INVISIBLE);
                        showSwimLeadshipReloadButton(false);
                        mImageBtnShare.setVisibility(View.INVISIBLE);
                        mImageBtnShareSmall.setVisibility(View.INVISIBLE);
                        mIndicatorPager.setOnPageChangeListener(null);
                        mToolbarMain.setNavigationIcon(R.drawable.nav_list_blue);
                        mToolbarMain.setVisibility(View.VISIBLE);
                        mImgTopBarSquare.setVisibility(View.GONE);
                        mImageBtnReload.setVisibility(View.GONE);
                        mImageBtnReloadSmall.setVisibility(View.GONE);
                        mImageBtnBack.setVisibility(View.GONE);
                    }
                    // Any drawer choice clears CAMERAING, so a later onCreate will not reopen a
                    // camera-origin screen.
                    SharedPreferences prefs = getSharedPreferences(
                            getString(R.string.app_name), MODE_PRIVATE);
                    prefs.edit().putBoolean("CAMERAING", false).commit();
                    switch (position) {
                        // Mainboard: only the small reload button stays, the collapse menu is
                        // enabled, and -320 is posted after the pages switch.
                        case 0:
                            nowPosition = position;
                            mImageBtnReload.setVisibility(View.GONE);
                            mImageBtnReloadSmall.setVisibility(View.VISIBLE);
                            mImgTopBarSquare.setVisibility(View.VISIBLE);
                            activityTypeChange(Enums.ActivityType.MAINBOARD);
                            mFragmentHolder.setVisibility(View.INVISIBLE);
                            mDrawer.closeDrawer(mDrawerLayoutRoot);
                            mButTopBarCollapse.setClickable(true);
                            mImgTopBarCollapse.setVisibility(View.VISIBLE);
                            mToolbarTitle.setText(getString(R.string.main_board));
                            Message msg = Message.obtain();
                            msg.what = -320;
                            EventBus.getDefault().post(msg);
                            break;
                        case 1:
                            nowPosition = position;
                            mImageBtnReload.setVisibility(View.GONE);
                            mImageBtnReloadSmall.setVisibility(View.GONE);
                            mImgTopBarSquare.setVisibility(View.VISIBLE);
                            // mustRefresh rebuilds the swim-leadership pages even when that type
                            // is already current. The collapse menu is disabled on this screen,
                            // and its own reload button is shown instead of the sync buttons.
                            activityTypeChange(Enums.ActivityType.SWIMLEADERSHIP, true);
                            mFragmentHolder.setVisibility(View.INVISIBLE);
                            mDrawer.closeDrawer(mDrawerLayoutRoot);
                            mButTopBarCollapse.setClickable(false);
                            mImgTopBarCollapse.setVisibility(View.GONE);
                            mToolbarTitle.setText(getString(R.string.listmenu_swim));
                            showSwimLeadshipReloadButton(true);
                            break;
                        // Positions 2, 3, 4, 7, 8, 10 and 13 put a fragment in the holder over the
                        // pager through switchFragment. switchFragment also sets the title from
                        // the fragment's info map and closes the drawer.
                        case 2:
                            nowPosition = position;
                            final Fragment activityFragment = ActivityFragment.newInstance();
                            switchFragment(activityFragment);
                            break;
                        case 3:
                            nowPosition = position;
                            final Fragment fragment = SetPoolLengthFragment.newInstance();
                            switchFragment(fragment);
                            break;
                        case 4:
                            nowPosition = position;
                            final Fragment fragmentDisplaySetting = DisplaySettingFragment.newInstance();
                            switchFragment(fragmentDisplaySetting);
                            break;
                        case 5:
                            nowPosition = position;
                            mImageBtnShare.setVisibility(View.VISIBLE);
                            mImageBtnShareSmall.setVisibility(View.VISIBLE);
                            // Events screen. The share buttons shown here act only while
                            // nowPosition is 5.
                            activityTypeChange(Enums.ActivityType.EVENTSWIM);
                            mButTopBarCollapse.setClickable(true);
                            mImgTopBarCollapse.setVisibility(View.VISIBLE);
                            mToolbarTitle.setText(getString(R.string.swim));
                            mDrawer.closeDrawer(mDrawerLayoutRoot);
                            mFragmentHolder.setVisibility(View.INVISIBLE);
                            break;
                        case 6:
                            nowPosition = position;
                            mImageBtnReload.setVisibility(View.GONE);
                            mImageBtnReloadSmall.setVisibility(View.GONE);
                            mImgTopBarSquare.setVisibility(View.VISIBLE);
                            // Daily alarm list. Its add-alarm button reacts only while nowPosition
                            // is 6.
                            activityTypeChange(Enums.ActivityType.DAILYALARM);
                            mFragmentHolder.setVisibility(View.INVISIBLE);
                            mDrawer.closeDrawer(mDrawerLayoutRoot);
                            mButTopBarCollapse.setClickable(true);
                            mImgTopBarCollapse.setVisibility(View.VISIBLE);
                            mToolbarTitle.setText(getString(R.string.daily_alarm));
                            break;
                        case 7:
                            nowPosition = position;
                            final Fragment fragmentSettings = SettingsFragment.newInstance();
                            switchFragment(fragmentSettings);
                            break;
                        case 8:
                            nowPosition = position;
                            // The app tour replaces the whole screen, so the toolbar is hidden
                            // before the fragment is swapped in.
                            mToolbarMain.setVisibility(View.GONE);
                            final Fragment appTourFragment = AppTourFragment.newInstance();
                            switchFragment(appTourFragment);
                            break;
                        case 9:
                            // Logout asks for confirmation first and does not change nowPosition.
                            // On OK the account is logged out and the entry screen starts as a new
                            // task with the old one cleared, which removes this activity.
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.notice)
                                    .setMessage(R.string.notice_logout)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            Common.logOut();
                                            Intent intent = new Intent(getApplication(), EntryActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("bt-service_intent", false);
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton(R.string.cancel, null).show();
                            break;
                        case 10:
                            nowPosition = position;
                            final Fragment aboutUsFragment = AboutUsFragment.newInstance();
                            switchFragment(aboutUsFragment);
                            break;
                        case 12:
                            // Position 12 skipped the reset above. It only hands a fixed address
                            // to whichever app handles ACTION_VIEW and leaves this screen as it
                            // is.
                            Uri uri = Uri.parse("http://www.vendor.example");

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(intent);
                            break;
                        case 13:
                            nowPosition = position;
                            final Fragment smartFragment = SmartFragment.newInstance();
                            switchFragment(smartFragment);
                            break;
                    }
                }
            });
            // Share acts only on the events screen and sends the current page index as arg1 with
            // what -2560. On other screens the tap is ignored.
            mImageBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (nowPosition == 5) {
                        Message msg = Message.obtain();
                        msg.arg1 = scrollPosition;
                        msg.what = -2560;
                        EventBus.getDefault().post(msg);
                    }
                }
            });
            // Add-alarm acts only on screen 6 and posts -144. The current pages decide what to do
            // with it.
            mImageBtnAddAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (nowPosition == 6) {
                        Message msg = Message.obtain();
                        msg.what = -144;
                        EventBus.getDefault().post(msg);
                    }
                }
            });
            // The swim-leadership reload acts only on screen 1 and posts -22.
            mImageBtnSwimLeadershipReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (nowPosition == 1) {
                        Message msg = Message.obtain();
                        msg.what = -22;
                        EventBus.getDefault().post(msg);
                    }
                }
            });
            // The big back button acts only while the navigation icon is null, which the goTo
            // helpers set when they open a sub-screen. It restores the list icon and returns
            // according to backMode. For example, after goToAlarmEdit(DAILYALARM, 3) backMode is
            // 2, so changeToDropMenuActivity(DAILYALARM) reloads the daily alarm list.
            mImageBtnBackBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mToolbarMain.getNavigationIcon() == null) {
                        mToolbarMain.setNavigationIcon(R.drawable.nav_list_blue);
                        mToolbarMain.setVisibility(View.VISIBLE);
                        mImageBtnBack.setVisibility(View.INVISIBLE);
                        mImageBtnBackBig.setVisibility(View.INVISIBLE);
                        if (backMode == 0) {
                            final Fragment fragment = SettingsFragment.newInstance();
                            switchFragment(fragment);
                        } else if (backMode == 1) {
                            final Fragment fragment = ActivityFragment.newInstance();
                            switchFragment(fragment);
                        } else if (backMode == 2) {
                            changeToDropMenuActivity(Enums.ActivityType.DAILYALARM);
                        } else if (backMode == 3) {
                            changeToDropMenuActivity(Enums.ActivityType.SCHEDULEALARM);
                        }
                    }
                }
            });

            // On a fresh instance isCreated is still false here. When it is already true, the
            // header fill, EventBus registration and first sync below are skipped.
            if (isCreated) {
                return;
            }

            mTextDrawerAccountName.setText(Common.CurrentAccount.getName());

            mTextDrawerAccountEmail.setText(Common.CurrentAccount.getEmail());
            String productType = Common.CurrentAccount.getProductType();
            // The account's product type is looked up by watch name. The product's key builds the
            // drawable name "icon_<key>" for the drawer image, and its name is the label beside
            // it.
            WatchProductInfo productInfo = WatchProductDataSource.getInstance().getProductByWatchName(productType);
            mImgDrawerProduct.setImageResource(MainApplicationBase.getImageResIdByName("icon_" + productInfo.getKey()));
            mTextDrawerProduct.setText(productInfo.getName());

            // Set before the rest of the block so that the block runs at most once per instance.
            isCreated = true;
            // Registration is checked first because the catch block also registers, and
            // registering the same subscriber twice must be avoided.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // CAMERAING set means the user left this screen to take a photo. Instead of syncing,
            // onCreate reopens the screen chosen by CAMERATYPE. Only the event and profile types
            // are handled; any other type leaves the default pages and starts no sync.
            SharedPreferences prefs = getSharedPreferences(
                    getString(R.string.app_name), MODE_PRIVATE);
            boolean cameraing = prefs.getBoolean("CAMERAING", false);
            int cameraType = prefs.getInt("CAMERATYPE", 0);
            if (cameraing) {
                mImageBtnReload.setVisibility(View.GONE);
                mImageBtnReloadSmall.setVisibility(View.GONE);

                mIndicatorPager.setOnPageChangeListener(null);
                mToolbarMain.setNavigationIcon(R.drawable.nav_list_blue);
                closeProcessDialog();
                // Event photo: the events screen comes back with its share buttons, and
                // nowPosition is 5 so that share works.
                if (cameraType == Common.PhotoType.Event.intValue()) {
                    mImageBtnShare.setVisibility(View.INVISIBLE);
                    mImageBtnShareSmall.setVisibility(View.INVISIBLE);
                    nowPosition = 5;
                    mImageBtnShare.setVisibility(View.VISIBLE);
                    mImageBtnShareSmall.setVisibility(View.VISIBLE);
                    final Fragment fragmentEvent = EventRunFragment.newInstance();
                    switchFragment(fragmentEvent);
                } else if (cameraType == Common.PhotoType.Profile.intValue()) {
                    nowPosition = 7;
                    final Fragment fragmentSettings = SettingsFragment.newInstance();
                    switchFragment(fragmentSettings);
                    goToSetting(0);
                }
            } else {
                // Normal start: a sync with a new progress dialog.
                reloadBleData(false);
            }
        } catch (Exception ex) {
            LogUtil.error(ex, ex.getMessage());
            mImageBtnReload.setVisibility(View.GONE);
            mImageBtnReloadSmall.setVisibility(View.GONE);
            mImageBtnShare.setVisibility(View.INVISIBLE);
            mImageBtnShareSmall.setVisibility(View.INVISIBLE);
            nowPosition = 5;

            mIndicatorPager.setOnPageChangeListener(null);
            mToolbarMain.setNavigationIcon(R.drawable.nav_list_blue);
            closeProcessDialog();
            mImageBtnShare.setVisibility(View.VISIBLE);
            mImageBtnShareSmall.setVisibility(View.VISIBLE);
            final Fragment fragmentEvent = MainActivityFragment.newInstance(0);
            switchFragment(fragmentEvent);
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            reloadBleData(false);
        }
        // Attached after the try/catch, so both the normal and the fallback paths get it. The
        // early returns inside the try skip it.
        View.OnClickListener reloadClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A manual reload clears retryBle, which allows one more automatic retry if this
                // attempt fails with a retryable error.
                retryBle = false;
                reloadBleData(false);
            }
        };
        mImageBtnReload.setOnClickListener(reloadClick);
        mImageBtnReloadSmall.setOnClickListener(reloadClick);
    }

    /**
     * Shows a one-button alert. Only pressing OK removes the stored currentAccountId and restarts
     * at the entry screen as a new task, with "bt-service_intent" set to false.
     */
    private void reloginRequired() {
        UIHelper.showAlert(this, getString(R.string.notice), getString(R.string.login_authority), getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                SharedPreferences settings = MainActivity.this.getSharedPreferences(
                        MainActivity.this.getString(R.string.app_name), MODE_PRIVATE);
                settings.edit().remove("currentAccountId").commit();
                Intent intent = new Intent(getApplication(), EntryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("bt-service_intent", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Resets the toolbar to the plain white style, shows the pages for activityType and closes the
     * drawer. For the alarm types it also hides add-alarm, sets the title and reloads page 0.
     */
    public void changeToDropMenuActivity(Enums.ActivityType activityType) {
        mImageBtnReload.setVisibility(View.GONE);
        mImageBtnReloadSmall.setVisibility(View.GONE);
        mImgTopBarSquare.setVisibility(View.GONE);
        activityTypeChange(activityType);
        mFragmentHolder.setVisibility(View.INVISIBLE);
        mDrawer.closeDrawer(mDrawerLayoutRoot);
        mButTopBarCollapse.setClickable(true);
        mImgTopBarCollapse.setVisibility(View.VISIBLE);
        mImageBtnBack.setVisibility(View.GONE);
        mImageBtnBackBig.setVisibility(View.GONE);
        mToolbarMain.setBackgroundColor(Color.WHITE);
        mToolbarMain.setNavigationIcon(R.drawable.nav_list_blue);
        mToolbarMain.setVisibility(View.VISIBLE);

        switch (activityType) {
            case DAILYALARM:
                showAddAlarmButton(false);
                mToolbarTitle.setText(getString(R.string.daily_alarm));
                // activityTypeChange rebuilds the pager only when the type changes. Page 0 is
                // therefore reloaded here with null parameters so that a list of the same type
                // picks up edits made on the screen just left.
                IFragmentReloadHandle reloadHandle = (IFragmentReloadHandle) mPagerAdapter.getItem(0);
                reloadHandle.reload(null);
                break;
            case SCHEDULEALARM:
                showAddAlarmButton(false);
                mToolbarTitle.setText(getString(R.string.schedule_alarm));
                IFragmentReloadHandle reloadHandle2 = (IFragmentReloadHandle) mPagerAdapter.getItem(0);
                reloadHandle2.reload(null);
                break;
            default:
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of both add-alarm buttons, so the neighbouring
     * toolbar items do not shift.
     */
    public void showAddAlarmButton(boolean show) {
        mImageBtnAddAlarm.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mImageBtnAddAlarmSmall.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Same INVISIBLE handling as showAddAlarmButton, for the two swim-leadership reload buttons.
     */
    public void showSwimLeadshipReloadButton(boolean show) {
        mImageBtnSwimLeadershipReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mImageBtnSwimLeadershipReloadSmall.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True when the local walk table has no rows, for example after the device-change option in
     * goToSetting deleted every table.
     */
    private boolean isNeedDownloadDataFromKII() {
        return Common.WalkDataDB.queryBuilder().count() == 0;
    }

    /**
     * Starts a sync unless one is already running. When App.isUseWifi is true and the online
     * firmware check is still due, the check runs first behind a progress dialog. Otherwise, or
     * once the check clears, reloadBleDataProcess connects.
     */
    private void reloadBleData(boolean isRetry) {
        if (!mIsSyncing) {
            if (App.isUseWifi() && Common.NeedCheckFirmwareVersionFromOnline) {
                closeProcessDialog();
                progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.bt_connect),
                        getString(R.string.check_dfu_update), true);
                new ProfileManager().checkDfuFirmwareVersion(new KiiTaskHandler() {
                    @Override
                    public void onResult(final KiiResult response) {
                        closeProcessDialog();
                        // On success the check is marked done for the rest of the process and the
                        // sync continues. When sendRequestLoginMsg returns true it has handled the
                        // response itself, and nothing else happens.
                        if (response.isSuccess()) {
                            Common.NeedCheckFirmwareVersionFromOnline = false;
                            reloadBleDataProcess(isRetry);

                        } else if (!ProfileManager.sendRequestLoginMsg(MainActivity.this, response)) {
                            // A network error stops here with an alert that depends on whether any
                            // network is available. NeedCheckFirmwareVersionFromOnline stays true,
                            // so the next attempt checks again. Any other error clears the flag
                            // and the sync goes ahead anyway.
                            if (KiiErrorType.Network.getValue().equals(response.getErrorCode())) {
                                if (App.isNetworkAvail()) {
                                    UIHelper.showAlert(MainActivity.this,
                                            MainActivity.this.getString(R.string.notice),
                                            MainActivity.this.getString(R.string.network_fail),
                                            MainActivity.this.getString(R.string.OK), null);
                                } else {
                                    UIHelper.showAlert(MainActivity.this,
                                            MainActivity.this.getString(R.string.notice),
                                            MainActivity.this.getString(R.string.network_need),
                                            MainActivity.this.getString(R.string.OK), null);
                                }
                            } else {
                                Common.NeedCheckFirmwareVersionFromOnline = false;
                                reloadBleDataProcess(isRetry);
                            }
                        }
                    }
                });
            } else {
                reloadBleDataProcess(isRetry);
            }
        }
    }

    /**
     * Connects to the device when Bluetooth is on, asks the user to turn it on when it is off, and
     * without a Bluetooth adapter only syncs with the server. isRetry decides whether a new dialog
     * is shown and is stored in retryBle.
     */
    private void reloadBleDataProcess(boolean isRetry) {
        // Computed on each attempt so that the sync code can tell whether the local walk history
        // is empty at this moment.
        Common.NeedDownloadDataFromKII = isNeedDownloadDataFromKII();
        retryBle = isRetry;
        BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();
        // A device without a Bluetooth adapter skips the watch entirely and only runs the server
        // sync, which itself requires App.isUseWifi.
        if (btAdapter != null) {
            if (btAdapter.isEnabled()) {
                // The 22-second timeout starts before mIsSyncing is set, so a stalled connect
                // still clears the flag and closes the dialog.
                restartBleTestTimeout();
                mIsSyncing = true;
                // A retry keeps the dialog from the first attempt instead of opening another one.
                if (!isRetry) {
                    try {
                        closeProcessDialog();
                        progressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.bt_connect),
                                getString(R.string.loading_data), true);
                    } catch (Exception ex) {
                        LogUtil.error(ex);
                    }
                    // Kept non-null so that bindService in the -6 reply and unbindService always
                    // receive the same connection object.
                    if (mBTServiceConnection == null) {
                        mBTServiceConnection = new BTServiceConnection();
                    }
                }
                doConnectBTService();
            } else {
                // The prompt's answer comes back through onActivityResult. Only RESULT_OK restarts
                // the sync; a refusal leaves the screen without a sync.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQ_BT_ENABLE);
            }
        } else {
            syncKiiData();
        }
    }

    /**
     * Dismisses the shared dialog unless the activity is finishing. The field keeps its reference,
     * so later calls dismiss the same dialog object again.
     */
    private void closeProcessDialog() {
        if (progressDialog != null && this != null && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The Timer is a daemon, so it does not keep the process alive, and cancelling the old one
     * first leaves exactly one timeout pending. Example: a -20480 event 15 s into the sync
     * restarts the clock, so the timeout fires 37 s after the start instead of 22 s.
     */
    private void restartBleTestTimeout() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        updateTimer = new Timer(true);
        updateTimer.schedule(new timerTask(), 22 * 1000);
    }

    /**
     * Used when a sync ends on its own, so that the timeout cannot later close a dialog that
     * belongs to a new sync.
     */
    private void clearBleTestTimeout() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }

    /**
     * Runs only when App.isUseWifi is true. A success toasts and, if data came back, posts -10. A
     * failure toasts unless sendRequestLoginMsg has already handled it.
     */
    private void syncKiiData() {
        if (App.isUseWifi()) {
            new ProfileManager().syncKiiData(new KiiTaskHandler() {
                @Override
                public void onResult(KiiResult response) {
                    if (response.isSuccess()) {
                        Toast.makeText(MainActivity.this, R.string.sync_data_success, Toast.LENGTH_LONG).show();
                        // arg1 1 marks this post as coming from the server sync. onEvent's -10
                        // case then only refreshes the battery and skips its finishing steps,
                        // which would otherwise call syncKiiData again and loop.
                        if (response.getData() != null) {
                            Message msg = Message.obtain();
                            msg.what = -10;
                            msg.arg1 = 1;//auto sync data
                            EventBus.getDefault().post(msg);
                        }
                    } else if (!ProfileManager.sendRequestLoginMsg(MainActivity.this, response)) {
                        Toast.makeText(MainActivity.this, R.string.sync_data_fail, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Reads the last stored battery level from BATTERY_VALUE. The drawer indicator appears only at
     * 0 to 40 and is hidden when the key is absent (-1).
     */
    private void updateBattaryInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        int batteryValue = sharedPreferences.getInt("BATTERY_VALUE", -1);
        if (batteryValue < 0) {
            mTextBattery.setVisibility(View.GONE);
            mImageBattery.setVisibility(View.GONE);
        } else {
            // The text and icon are updated even while hidden. Examples: 30 shows "30%" with the
            // 50 icon (above 25); 40 shows the 50 icon; 80 stays hidden with the 100 icon; 0 shows
            // the empty icon.
            if (batteryValue > 40) {
                mTextBattery.setVisibility(View.GONE);
                mImageBattery.setVisibility(View.GONE);
            } else {
                mTextBattery.setVisibility(View.VISIBLE);
                mImageBattery.setVisibility(View.VISIBLE);
            }

            mTextBattery.setText(String.format("%d%%", batteryValue));

            if (batteryValue > 75) {
                mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power100);
            } else {
                if (batteryValue > 50) {
                    mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power75);
                } else {
                    if (batteryValue > 25) {
                        mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power50);
                    } else {
                        if (batteryValue > 0) {
                            mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power25);
                        } else {
                            mImageBattery.setImageResource(R.drawable.aitivityzoom_icon_power0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {

        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only the Bluetooth-enable request is handled. When the user agrees, the whole sync restarts,
     * including the firmware check if it is still due.
     */
    @Override
    public void onActivityResult(final int reqCode, final int result, final Intent intent) {
        switch (reqCode) {
            case REQ_BT_ENABLE:
                if (result == RESULT_OK) {
                    reloadBleData(false);
                }
                break;
        }
    }

    /**
     * Drops any existing binding, then starts BluetoothMainService with a Messenger under
     * "ui-messenger". The service answers through ActivityHandlerCallback, and binding waits until
     * its -6 reply.
     */
    private void doConnectBTService() {
        unbindBTService();
        Intent intent = new Intent(this, BluetoothMainService.class);
        // Handler(Callback) binds to the calling thread's looper, which is the main thread here,
        // so the service's messages are handled on the UI thread.
        Handler callbackHandler = new Handler(new ActivityHandlerCallback());
        intent.putExtra("ui-messenger", new Messenger(callbackHandler));
        startService(intent);
    }

    /**
     * The navigation icon toggles the drawer. The action bar's own title is turned off because
     * mToolbarTitle shows the title instead.
     */
    private void configToolBar() {
        mToolbarMain.setLogo(android.R.color.transparent);
        setSupportActionBar(mToolbarMain);
        mToolbarMain.setNavigationIcon(R.drawable.nav_list_blue);
        mToolbarMain.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mDrawer.isDrawerOpen(mDrawerLayoutRoot)) {
                    mDrawer.closeDrawer(mDrawerLayoutRoot);
                } else {
                    mDrawer.openDrawer(mDrawerLayoutRoot);
                }
            }
        });
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Bound by ButterKnife.inject in onCreate. Drawer cases that make the collapse button
     * non-clickable also disable this handler.
     */
    @OnClick(R.id.but_top_bar_collapse)
    public void collapseButOnClick() {
        showDropDownPopupDialog();
    }

    /**
     * Builds the drop-down menu on the first call and reuses it afterwards. On every call it
     * restyles the menu for currActivityType and shows it below the toolbar.
     */
    private void showDropDownPopupDialog() {
        closeProcessDialog();
        if (popup == null) {
            popup = new Popup();
            getWindowManager().getDefaultDisplay().getWidth();
            // The menu hangs 25 dp below its anchor, converted to pixels for this display and
            // truncated to an int.
            int infoTabYPos = Double.valueOf(UnitHelper.convertDpToPixel(25, this)).intValue();
            popup.setxPos(0);
            popup.setyPos(infoTabYPos);
            popup.setvWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setvHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popup.setClickable(true);
            popup.setAnimFadeInOut(R.style.AnimationFade); //set pop transition animation
            popup.setContentView(R.layout.fragment_main_activity_menu);

            // Kept final so that menuClickListener can dismiss the same popup it created.
            final PopupUtils popupUtils = new PopupUtils();
            popupDialog = popupUtils.createPopupDialog(this, popup);
            View view = popupDialog.getContentView();

            textActivityMenuTitle = (TextView) view.findViewById(R.id.text_main_activity_menu_title);
            imagevMenuSel = (ImageView) view.findViewById(R.id.imagev_main_activity_menu_sel);
            imagevTitleBaseLine = (ImageView) view.findViewById(R.id.imagev_title_base_line);
            rlMenuTitle = (RelativeLayout) view.findViewById(R.id.layout_main_activity_menu_title);
            llMenuSleep = (LinearLayout) view.findViewById(R.id.layout_main_activity_menu_sleep);

            mSwimLeadershipGender = (RadioGroup) view.findViewById(R.id.swim_leadership_menu_gender);
            mSwimLeadershipGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    switch (group.getId()) {
                        case R.id.swim_leadership_menu_gender:
                            break;
                    }
                }
            });

            popupContentView = (ViewGroup) view;

            // Shared by every row of every menu section. Type rows restyle the menu and switch the
            // pages. Swim-stroke rows open the distance list instead of closing the menu.
            View.OnClickListener menuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    final int id = v.getId();
                    boolean isSwimLeadership = false;

                    TextView txtSwimType = (TextView) popupDialog.getContentView().findViewById(R.id.text_swim_type);
                    ListView distanceListView = (ListView) popupDialog.getContentView().findViewById(R.id.list_swim_distance);
                    // Every click starts from FREESTYLE. Only a stroke row changes it before the
                    // distance lookup below.
                    Enums.SwimMenuItem swimMenuItem = Enums.SwimMenuItem.FREESTYLE;

                    switch (id) {
                        // Each type row calls initPopupDialogView before activityTypeChange, so
                        // the section still follows the old type while the colors follow the new
                        // one. The menu is dismissed right after.
                        case R.id.layout_main_activity_menu_mainboard:
                            initPopupDialogView(Enums.ActivityType.MAINBOARD);
                            activityTypeChange(Enums.ActivityType.MAINBOARD);
                            break;
                        case R.id.layout_main_activity_menu_activity_zoom:
                            initPopupDialogView(Enums.ActivityType.ACTIVITYZOOM);
                            activityTypeChange(Enums.ActivityType.ACTIVITYZOOM);
                            break;
                        case R.id.layout_main_activity_menu_step:
                            initPopupDialogView(Enums.ActivityType.STEP);
                            activityTypeChange(Enums.ActivityType.STEP);
                            break;
                        case R.id.layout_main_activity_menu_run:
                            initPopupDialogView(Enums.ActivityType.RUN);
                            activityTypeChange(Enums.ActivityType.RUN);
                            break;
                        case R.id.layout_main_activity_menu_swim:
                            initPopupDialogView(Enums.ActivityType.SWIM);
                            activityTypeChange(Enums.ActivityType.SWIM);
                            break;
                        case R.id.layout_main_activity_menu_sleep:
                            initPopupDialogView(Enums.ActivityType.SLEEP);
                            activityTypeChange(Enums.ActivityType.SLEEP);
                            break;
                        case R.id.layout_alarm_activity_daily_alarm:
                            initPopupDialogView(Enums.ActivityType.DAILYALARM);
                            activityTypeChange(Enums.ActivityType.DAILYALARM);
                            break;
                        case R.id.layout_alarm_activity_schedule_alarm:
                            initPopupDialogView(Enums.ActivityType.SCHEDULEALARM);
                            activityTypeChange(Enums.ActivityType.SCHEDULEALARM);
                            break;
                        case R.id.layout_event_menu_swim:
                            initPopupDialogView(Enums.ActivityType.EVENTSWIM);
                            activityTypeChange(Enums.ActivityType.EVENTSWIM);
                            break;
                        case R.id.layout_event_menu_run:
                            initPopupDialogView(Enums.ActivityType.EVENTRUN);
                            activityTypeChange(Enums.ActivityType.EVENTRUN);
                            break;
                        case R.id.layout_event_menu_step:
                            initPopupDialogView(Enums.ActivityType.EVENTSTEP);
                            activityTypeChange(Enums.ActivityType.EVENTSTEP);
                            break;
                        // Starting an event opens a full-screen fragment instead of switching the
                        // page set.
                        case R.id.layout_event_menu_start:
                            switchFragment(EventStartFragment.newInstance());
                            break;
                        case R.id.layout_swim_menu_freestyle:
                            swimMenuItem = Enums.SwimMenuItem.FREESTYLE;
                            txtSwimType.setText(R.string.freestyle);
                            break;
                        case R.id.layout_swim_menu_breaststroke:
                            swimMenuItem = Enums.SwimMenuItem.BREASTSTROKE;
                            txtSwimType.setText(R.string.breaststroke);
                            break;
                        case R.id.layout_swim_menu_backstroke:
                            swimMenuItem = Enums.SwimMenuItem.BACKSTROKE;
                            txtSwimType.setText(R.string.backstroke);
                            break;
                        case R.id.layout_swim_menu_butterfly:
                            swimMenuItem = Enums.SwimMenuItem.BUTTERFLY;
                            txtSwimType.setText(R.string.butterfly);
                            break;
                    }

                    // Second pass only for stroke rows: the stroke list is hidden and the distance
                    // list shown, filled for the chosen stroke and gender.
                    switch (id) {
                        case R.id.layout_swim_menu_freestyle:
                        case R.id.layout_swim_menu_breaststroke:
                        case R.id.layout_swim_menu_backstroke:
                        case R.id.layout_swim_menu_butterfly:
                            isSwimLeadership = true;
                            LinearLayout dropdownSwimLeadershipSwimType = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_swim_activity_swim_type);
                            LinearLayout dropdownSwimLeadershipSwimDistance = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_swim_activity_swim_distance);
                            dropdownSwimLeadershipSwimType.setVisibility(View.GONE);
                            dropdownSwimLeadershipSwimDistance.setVisibility(View.VISIBLE);

                            ListView swimDistanceList = (ListView) popupDialog.getContentView().findViewById(R.id.list_swim_distance);
                            // Male only when the male radio button is checked. Any other state,
                            // including none, counts as female for the lookup.
                            boolean isMale = mSwimLeadershipGender.getCheckedRadioButtonId() == R.id.but_male;
                            mSwimLeadershipDistanceData = SwimDistanceDataSource.getInstance().getDistance(swimMenuItem, isMale);

                            // The adapter is created and wired to the ListView once. Later stroke
                            // or gender choices only replace mSwimLeadershipDistanceData and
                            // notify, because the adapter reads that field on every call.
                            if (mSwimLeadershipDistanceAdapter == null) {
                                mSwimLeadershipDistanceAdapter = new SwimLeadershipSwimDistanceListAdapter();
                                swimDistanceList.setAdapter(mSwimLeadershipDistanceAdapter);
                                swimDistanceList.setOnItemClickListener(mSwimLeadershipDistanceAdapter);
                            } else {
                                mSwimLeadershipDistanceAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                    // the swim type menu stays open to show the distance list
                    if (!isSwimLeadership) {
                        popupUtils.dismissPopupDialog();
                    }
                }
            };

            // Only the six main-section rows are made clickable explicitly. The alarm, event and
            // swim rows rely on setOnClickListener, which also makes a view clickable.
            view.findViewById(R.id.layout_main_activity_menu_activity_zoom).setClickable(true);
            view.findViewById(R.id.layout_main_activity_menu_mainboard).setClickable(true);
            view.findViewById(R.id.layout_main_activity_menu_step).setClickable(true);
            view.findViewById(R.id.layout_main_activity_menu_run).setClickable(true);
            view.findViewById(R.id.layout_main_activity_menu_swim).setClickable(true);
            view.findViewById(R.id.layout_main_activity_menu_sleep).setClickable(true);
            view.findViewById(R.id.layout_main_activity_menu_mainboard).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_main_activity_menu_activity_zoom).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_main_activity_menu_step).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_main_activity_menu_run).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_main_activity_menu_swim).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_main_activity_menu_sleep).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_alarm_activity_daily_alarm).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_alarm_activity_schedule_alarm).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_event_menu_swim).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_event_menu_run).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_event_menu_step).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_event_menu_start).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_swim_menu_breaststroke).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_swim_menu_butterfly).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_swim_menu_freestyle).setOnClickListener(menuClickListener);
            view.findViewById(R.id.layout_swim_menu_backstroke).setOnClickListener(menuClickListener);

        }
        // Called on every show, so the visible section and colors follow the current activity type
        // even though the menu view is built only once.
        initPopupDialogView(currActivityType);
        // Centered horizontally at the top, offset by the stored x and y values relative to the
        // toolbar's window.
        popupDialog.showAtLocation(mToolbarMain, Gravity.TOP | Gravity.CENTER, popup.getxPos(), popup.getyPos());
    }

    /**
     * Shows one of four sections according to currActivityType, then styles the header, footer and
     * tagged rows according to activityTypeFutrue. The two may differ when a menu row is tapped.
     */
    private void initPopupDialogView(Enums.ActivityType activityTypeFutrue) {
        Resources res = getResources();
        LinearLayout dropdownMain = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_main_activity);
        LinearLayout dropdownAlarm = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_alarm_activity);
        LinearLayout dropdownEvent = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_event_activity);
        LinearLayout dropdownSwimLeadership = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_swim_activity);
        LinearLayout dropdownSwimLeadershipSwimType = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_swim_activity_swim_type);
        LinearLayout dropdownSwimLeadershipSwimDistance = (LinearLayout) popupDialog.getContentView().findViewById(R.id.dropdown_swim_activity_swim_distance);

        // Relies on the order of Enums.ActivityType values. A value below DAILYALARM shows the
        // main section; from DAILYALARM up to EVENTSWIM the alarm section; from EVENTSWIM up to
        // SWIMLEADERSHIP the event section; SWIMLEADERSHIP and above the swim section.
        if (currActivityType.getValue() < Enums.ActivityType.DAILYALARM.getValue()) {
            dropdownMain.setVisibility(View.VISIBLE);
            dropdownAlarm.setVisibility(View.GONE);
            dropdownEvent.setVisibility(View.GONE);
            dropdownSwimLeadership.setVisibility(View.GONE);
        } else {
            if (currActivityType.getValue() < Enums.ActivityType.EVENTSWIM.getValue()) {
                dropdownMain.setVisibility(View.GONE);
                dropdownAlarm.setVisibility(View.VISIBLE);
                dropdownEvent.setVisibility(View.GONE);
                dropdownSwimLeadership.setVisibility(View.GONE);
            } else {
                if (currActivityType.getValue() < Enums.ActivityType.SWIMLEADERSHIP.getValue()) {
                    dropdownMain.setVisibility(View.GONE);
                    dropdownAlarm.setVisibility(View.GONE);
                    dropdownEvent.setVisibility(View.VISIBLE);
                    dropdownSwimLeadership.setVisibility(View.GONE);
                } else {
                    dropdownMain.setVisibility(View.GONE);
                    dropdownAlarm.setVisibility(View.GONE);
                    dropdownEvent.setVisibility(View.GONE);
                    dropdownSwimLeadership.setVisibility(View.VISIBLE);
                    // Reopening the swim section always starts at the stroke list, even if the
                    // distance list was visible when the menu closed.
                    dropdownSwimLeadershipSwimDistance.setVisibility(View.GONE);
                    dropdownSwimLeadershipSwimType.setVisibility(View.VISIBLE);

                    // The listener is set again on each call. It replaces the previous one and
                    // returns from the distance list to the stroke list without closing the menu.
                    ImageButton backToSwimType = (ImageButton) popupDialog.getContentView().findViewById(R.id.but_prev_menu);
                    backToSwimType.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dropdownSwimLeadershipSwimType.setVisibility(View.VISIBLE);
                            dropdownSwimLeadershipSwimDistance.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        // Header background, title text, arrow icon, divider color and footer selector per type.
        // Main and event types share the mainboard look; step, swim and sleep use white arrows.
        switch (activityTypeFutrue) {
            case MAINBOARD:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                textActivityMenuTitle.setText(getString(R.string.main_board));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_mainboard_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));

                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case ACTIVITYZOOM:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                textActivityMenuTitle.setText(getString(R.string.activity_zoom));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_mainboard_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case STEP:
                popupContentView.setBackgroundResource(R.drawable.corners_step);
                textActivityMenuTitle.setText(getString(R.string.walk));
                imagevMenuSel.setImageResource(R.drawable.sel_down_white);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.theme_steps_border));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_step_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_step_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case RUN:
                popupContentView.setBackgroundResource(R.drawable.corners_run);
                textActivityMenuTitle.setText(getString(R.string.run));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.theme_run_base_line));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_run_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_run_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case SWIM:
                popupContentView.setBackgroundResource(R.drawable.corners_swim);
                textActivityMenuTitle.setText(getString(R.string.swim));
                imagevMenuSel.setImageResource(R.drawable.sel_down_white);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.theme_swim_border));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_swim_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_swim_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case SLEEP:
                popupContentView.setBackgroundResource(R.drawable.corners_sleep);
                textActivityMenuTitle.setText(getString(R.string.sleep));
                imagevMenuSel.setImageResource(R.drawable.sel_down_white);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_52));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_sleep_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_sleep_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case DAILYALARM:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                textActivityMenuTitle.setText(getString(R.string.daily_alarm));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_mainboard_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case SCHEDULEALARM:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                textActivityMenuTitle.setText(getString(R.string.schedule_alarm));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_mainboard_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case EVENTSWIM:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                textActivityMenuTitle.setText(getString(R.string.swim));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_mainboard_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case EVENTRUN:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                textActivityMenuTitle.setText(getString(R.string.run));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_mainboard_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case EVENTSTEP:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                textActivityMenuTitle.setText(getString(R.string.walk));
                imagevMenuSel.setImageResource(R.drawable.sel_down_black);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_mainboard_header));
                llMenuSleep.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
            case SWIMLEADERSHIP:
                popupContentView.setBackgroundResource(R.drawable.corners_mainboard);
                // The swim-leadership header uses the last -576 title rather than a fixed string,
                // so it stays empty until that message has arrived.
                textActivityMenuTitle.setText(popupTitle);
                imagevMenuSel.setImageResource(R.drawable.sel_down_white);
                imagevTitleBaseLine.setBackgroundColor(res.getColor(R.color.light_gray_cc));
                rlMenuTitle.setBackground(res.getDrawable(R.drawable.corners_swim_header));
                // In this section the butterfly row is the last one, so it gets the footer
                // selector that other sections give to the sleep row.
                LinearLayout llMenuSwimLeadershipButterfly = (LinearLayout) popupDialog.getContentView().findViewById(R.id.layout_swim_menu_butterfly);
                llMenuSwimLeadershipButterfly.setBackground(res.getDrawable(R.drawable.selector_mainboard_footer));
                initPopupDialogView4Tag(popupContentView, activityTypeFutrue);
                break;
        }
    }

    /**
     * Defaults suit the light menus: gray dividers, black titles, blue checks and the mainboard
     * selector. Step, run, swim and sleep switch to white dividers and checks with their own
     * selectors. RUN keeps black titles, and SWIMLEADERSHIP changes only the title color.
     */
    private void initPopupDialogView4Tag(ViewGroup vg, Enums.ActivityType activityTypeFutrue) {
        Resources res = getResources();
        int imageHrBGColor = res.getColor(R.color.light_gray_80);
        int menuTitleTextColor = 0xff000000;
        int imageSelBGRes = R.drawable.sel_gt_blue;
        int layoutBGRes = R.drawable.selector_mainboard;

        switch (activityTypeFutrue) {
            case STEP:
                imageHrBGColor = 0xffffffff;
                menuTitleTextColor = 0xffffffff;
                imageSelBGRes = R.drawable.switch_gt_white;
                layoutBGRes = R.drawable.selector_step;
                break;
            case RUN:
                imageHrBGColor = 0xffffffff;
                imageSelBGRes = R.drawable.switch_gt_white;
                layoutBGRes = R.drawable.selector_run;
                break;
            case SWIM:
                imageHrBGColor = 0xffffffff;
                menuTitleTextColor = 0xffffffff;
                imageSelBGRes = R.drawable.switch_gt_white;
                layoutBGRes = R.drawable.selector_swim;
                break;
            case SLEEP:
                imageHrBGColor = res.getColor(R.color.light_gray_52);
                menuTitleTextColor = 0xffffffff;
                imageSelBGRes = R.drawable.switch_gt_white;
                layoutBGRes = R.drawable.selector_sleep;
                break;
            case SWIMLEADERSHIP:
                menuTitleTextColor = 0xffffffff;
                break;
        }
        // recolor tagged views, descending into nested layouts
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            // Tags are cast to String, so every tagged view in the menu must carry a String tag.
            String tagStr = (String) v.getTag();
            if (tagStr != null) {
                if (tagStr.indexOf("imagev_hr_") >= 0) {
                    v.setBackgroundColor(imageHrBGColor);
                }
                if (tagStr.indexOf("text_menu_title") >= 0) {
                    ((TextView) v).setTextColor(menuTitleTextColor);
                }
                if (tagStr.indexOf("imagev_sel_") >= 0) {
                    ((ImageView) v).setImageResource(imageSelBGRes);
                }
                if (tagStr.indexOf("layout_menu_") >= 0) {
                    v.setBackgroundResource(layoutBGRes);
                }
            }

            // The walk descends only into LinearLayout and RelativeLayout children. Views inside
            // other ViewGroup types, such as the distance ListView, keep their colors.
            if (v instanceof RelativeLayout || v instanceof LinearLayout) {
                initPopupDialogView4Tag((ViewGroup) v, activityTypeFutrue);
            }
        }
    }


    /**
     * Shows the current page's time-bar fragment (info key -7) over the pager, or collapses it
     * when it is up; the collapse animation's end removes it.
     */
    @SuppressLint({"PopupDialog", "ClickableViewAccessibility"})
    private void showDownUpPopupDialog() {
        if (mIsPopup) {
            mIsPopup = false;
            mFragmentHolder.startAnimation(mCollapseAnimation);
        } else if (mCurrentPopupFragment != null) {
            mIsPopup = true;
            mFragmentManager.beginTransaction().replace(R.id.layout_main_fragment_holder, mCurrentPopupFragment).commit();
            mFragmentHolder.setVisibility(View.VISIBLE);
            mFragmentHolder.startAnimation(mPopupAnimation);
        }
    }

    /**
     * Opens the editor for the alarm at alarmIndex. The null navigation icon enables the big back
     * button, and backMode 2 or 3 sends it back to the matching list. Other alarm types do
     * nothing.
     */
    public void goToAlarmEdit(Enums.ActivityType alarmType, int alarmIndex) {
        switch (alarmType) {
            case DAILYALARM:
                backMode = 2;
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                showAddAlarmButton(false);
                final Fragment fragmentDaily = DailyAlarmEditFragment.newInstance();
                ((DailyAlarmEditFragment) fragmentDaily).setAlarmIndex(alarmIndex);
                switchFragment(fragmentDaily);
                break;
            case SCHEDULEALARM:
                backMode = 3;
                showAddAlarmButton(false);
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment fragmentSchedule = ScheduleAlarmEditFragment.newInstance();
                ((ScheduleAlarmEditFragment) fragmentSchedule).setAlarmIndex(alarmIndex);
                switchFragment(fragmentSchedule);
                break;
        }
    }

    /**
     * backMode is set to 0 before the switch, so every settings sub-screen returns to the settings
     * list. The null navigation icon in each case enables the big back button. Positions not
     * listed do nothing.
     */
    public void goToSetting(final int position) {
        backMode = 0;
        switch (position) {
            case 0:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment profileFragment = ProfileFragment.newInstance();
                switchFragment(profileFragment);
                break;
            case 1:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment unitFragment = UnitFragment.newInstance();
                switchFragment(unitFragment);
                break;
            case 2:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment smartFragment = SmartFragment.newInstance();
                switchFragment(smartFragment);
                break;
            case 3:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment aboutUsFragment = AboutUsFragment.newInstance();
                switchFragment(aboutUsFragment);
                break;
            case 4:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment versionFragment = VersionFragment.newInstance();
                switchFragment(versionFragment);
                break;
            case 5:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment termsFragment = TermsFragment.newInstance();
                switchFragment(termsFragment);
                break;
            case 6:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment privacyFragment = PrivacyFragment.newInstance();
                switchFragment(privacyFragment);
                break;
            case 7:
                // Changing device asks first. On OK it posts -28, drops the binding, unbinds the
                // device and deletes every local activity, sleep, swim and alarm table, then opens
                // scanning. This activity stays in the back stack.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.notice_change_device)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Message msg = Message.obtain();
                                msg.what = -28;
                                EventBus.getDefault().post(msg);
                                unbindBTService();
                                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                                Common.unBindDevice();
                                Common.WalkDataDB.deleteAll();
                                Common.WalkDataDayDB.deleteAll();
                                Common.SleepIntervalDB.deleteAll();
                                Common.SleepDataDB.deleteAll();
                                Common.SleepDataDailyDB.deleteAll();
                                Common.RunIntervalDataDB.deleteAll();
                                Common.RunIntervalDB.deleteAll();
                                Common.RunDataDayDB.deleteAll();
                                Common.SwimIntervalDB.deleteAll();
                                Common.SwimDataDayDB.deleteAll();
                                Common.SwimSegmentIntervaDB.deleteAll();
                                Common.DailyAlarmDataDB.deleteAll();
                                Common.ScheduleAlarmDataDB.deleteAll();
                                Common.SwimDataBestDB.deleteAll();
                                Intent intent = new Intent(MainActivity.this, BluetoothScanningActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
            case 8:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment changePasswordFragment = ChangePasswordFragment.newInstance();
                switchFragment(changePasswordFragment);
                break;
        }
    }

    /**
     * Same pattern as goToSetting with backMode 1, so back returns to the activity goal list.
     * Positions outside 0 to 3 do nothing.
     */
    public void goToActivityGoal(final int position) {
        backMode = 1;
        switch (position) {
            case 0:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment walkGoalFragment = WalkGoalFragment.newInstance();
                switchFragment(walkGoalFragment);
                break;
            case 1:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment runReminderFragment = RunReminderFragment.newInstance();
                switchFragment(runReminderFragment);
                break;
            case 2:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                final Fragment swimReminderFragment = SwimReminderFragment.newInstance();
                switchFragment(swimReminderFragment);
                break;
            case 3:
                mToolbarMain.setNavigationIcon(null);
                mImageBtnBack.setVisibility(View.VISIBLE);
                mImageBtnBackBig.setVisibility(View.VISIBLE);
                switchFragment(LocatorFragment.newInstance());
                break;
        }
    }

    /**
     * Shows fragment full-screen in the holder, takes the toolbar title from its info map (key
     * -1), closes the drawer and resets the toolbar to the plain style with the collapse menu
     * disabled.
     */
    private void switchFragment(final Fragment fragment) {
        try {
            // The cast comes first, so a fragment without IFragmentInfoProvider throws before any
            // transaction and only a log entry results.
            IFragmentInfoProvider infoProvider = (IFragmentInfoProvider) fragment;
            HashMap<Integer, Object> infoMap = infoProvider.onAttachGetInfo();
            mFragmentHolder.setVisibility(View.INVISIBLE);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.layout_main_fragment_holder, fragment);
            transaction.commit();
            mFragmentHolder.setVisibility(View.VISIBLE);

            // The title is unboxed from key -1. When the key is missing, unboxing throws after the
            // commit; the catch logs it and the toolbar resets below are skipped.
            Integer titleRes = (Integer) infoMap.get(-1);
            mToolbarTitle.setText(titleRes);
            mDrawer.closeDrawer(mDrawerLayoutRoot);

            // Any open time-bar state is dropped, because the replace has already taken that
            // fragment out of the holder.
            mIsPopup = false;
            mToolbarMain.setBackgroundResource(R.color.toolbar_bg);
            mToolbarTitle.setTextColor(getResources().getColor(R.color.theme_black));
            mButTopBarCollapse.setClickable(false);
            mImgTopBarCollapse.setVisibility(View.GONE);

        } catch (Exception e) {
            LogUtil.error(e, "Fragment seems not implement InfoProvider interface");
        }
    }

    /**
     * Auto-syncs on return only when all of these hold: the account has a device UUid, the device
     * is not "demo", the service was bound before, the mainboard screen (0) is current, and the
     * return is not from lap info.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings =
                getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // One-shot flag: it is read and cleared at once, so only the resume that directly follows
        // lap info skips the sync.
        Boolean isLapInfo = settings.getBoolean("isLapInfo", false);
        settings.edit().putBoolean("isLapInfo", false).apply();
        if (Common.CurrentAccount != null && !StringHelper.isNullOrEmpty(Common.CurrentAccount.getProductUUid())) {
            if (!Common.CurrentAccount.getProductType().equals("demo") && mBTStubSession != null && nowPosition == 0 && !isLapInfo) {
                reloadBleData(false);
            }
        }

    }

    /**
     * Ends a running refresh: cancels the timeout, posts -18, blocks the calling thread for 500 ms
     * so that subscribers can react, then unbinds. Called from onServiceConnected, which runs on
     * the UI thread, it freezes the screen for that half second.
     */
    private void finishPreviousRefreshThread() {
        clearBleTestTimeout();
        Message msg = Message.obtain();
        msg.what = -18;
        EventBus.getDefault().post(msg);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        unbindBTService();
    }

    @Override
    public void send(int what, Message message) {
    }

    /**
     * Reacts only to MainActivityFragment. The day it reports becomes mCurrentDate before the
     * pages switch, so the new page reloads that day through parameter -8.
     */
    @Override
    public void onClickListener(Object sender, int id, Date showDate) {
        if (sender instanceof MainActivityFragment) {
            mCurrentDate = showDate;
            if (id == R.id.layout_evaluate_steps) {
                activityTypeChange(Enums.ActivityType.STEP);
            }
            if (id == R.id.layout_evaluate_sleep) {
                activityTypeChange(Enums.ActivityType.SLEEP);
            }
            if (id == R.id.layout_evaluate_swim) {
                activityTypeChange(Enums.ActivityType.SWIM);
            }
            if (id == R.id.layout_evaluate_run) {
                activityTypeChange(Enums.ActivityType.RUN);
            }
        }
    }

    /**
     * Switches the pages only when the type actually changes.
     */
    private void activityTypeChange(Enums.ActivityType activityType) {
        activityTypeChange(activityType, false);
    }

    /**
     * Rebuilds the pager for activityType, applies that type's toolbar and indicator colors,
     * selects its first page and reloads step, run, swim and sleep pages for mCurrentDate. The
     * title and time-bar fragment come from the selected page's info map.
     */
    private void activityTypeChange(Enums.ActivityType activityType, boolean mustRefresh) {

        // Nothing happens when the type is unchanged unless mustRefresh is set. A new adapter is
        // built each time, so the old pages are replaced rather than refreshed.
        if (mustRefresh || currActivityType != activityType) {
            mPagerAdapter = new MainFragmentPagerAdapter(getFragmentManager(), activityType);
            mPagerMain.setAdapter(mPagerAdapter);
            mIndicatorPager.setViewPager(mPagerMain);
            OnPagerListener onPagerCallback = new OnPagerListener();
            mIndicatorPager.setOnPageChangeListener(onPagerCallback);
            int fragmentIndex = 0;
            // Dots appear only when there is more than one page to swipe between.
            if (mPagerAdapter.getCount() > 1) {
                mIndicatorPager.setVisibility(View.VISIBLE);
            } else {
                mIndicatorPager.setVisibility(View.INVISIBLE);
            }
            mIndicatorPager.setPageColor(0xFF999999);
            mIndicatorPager.setFillColor(0xFF000000);
            mIndicatorPager.setStrokeColor(0x00000000);

            // Set before onPageSelected runs below, which reads it to decide whether to switch
            // between MAINBOARD and ACTIVITYZOOM.
            currActivityType = activityType;
            // Light defaults come first; the switch below overrides them for each type, and types
            // without a case keep them.
            mToolbarMain.setBackgroundColor(Color.WHITE);
            mToolbarTitle.setTextColor(0xff000000);
            mToolbarMain.setNavigationIcon(R.drawable.nav_list_blue);
            mImageBtnReloadSmall.setBackground(getResources().getDrawable(R.drawable.btn_sync_black));
            mImgTopBarCollapse.setImageResource(R.drawable.sel_down_black);

            // Fallback so that the -8 reload parameter is never null when no date was set before.
            if (mCurrentDate == null) {
                mCurrentDate = new Date();
            }

            // The add-alarm buttons start hidden on every switch. The alarm lists call
            // showAddAlarmButton later if they need it.
            showAddAlarmButton(false);
            switch (activityType) {
                case DAILYALARM:
                    mImageBtnReload.setVisibility(View.GONE);
                    mImageBtnReloadSmall.setVisibility(View.GONE);
                    break;
                case SCHEDULEALARM:
                    mImageBtnReload.setVisibility(View.GONE);
                    mImageBtnReloadSmall.setVisibility(View.GONE);
                    break;
                case SWIMLEADERSHIP:
                    mToolbarMain.setBackgroundColor(getResources().getColor(R.color.theme_swim_highlight));
                    mToolbarTitle.setTextColor(0xffffffff);
                    mToolbarMain.setNavigationIcon(R.drawable.nav_list_white);
                    mImageBtnReload.setVisibility(View.GONE);
                    mImageBtnReloadSmall.setVisibility(View.GONE);
                    mImgTopBarCollapse.setImageResource(R.drawable.sel_down_white);
                    rlPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_swim_bg));
                    break;
                case MAINBOARD:
                    rlPageIndicator.setBackgroundColor(Color.WHITE);
                    break;
                case ACTIVITYZOOM:
                    // Activity zoom opens on page 1, which is why OnPagerListener treats page 1 of
                    // the mainboard set as activity zoom.
                    fragmentIndex = 1;
                    mToolbarMain.setBackgroundColor(getResources().getColor(R.color.theme_activity_zoom_titile_bg));
                    rlPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_activity_zoom_bg));
                    break;
                case STEP:
                    mToolbarMain.setBackgroundColor(getResources().getColor(R.color.theme_steps_highlight));
                    mToolbarTitle.setTextColor(0xffffffff);
                    mToolbarMain.setNavigationIcon(R.drawable.nav_list_white);
                    mImageBtnReloadSmall.setBackground(getResources().getDrawable(R.drawable.btn_sync_white));
                    mImgTopBarCollapse.setImageResource(R.drawable.sel_down_white);
                    rlPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_steps_bg));
                    break;
                case RUN:
                    mToolbarMain.setBackgroundColor(getResources().getColor(R.color.theme_run_highlight));
                    mToolbarMain.setNavigationIcon(R.drawable.nav_list_black);
                    mIndicatorPager.setFillColor(0xffffffff);
                    mIndicatorPager.setStrokeColor(0xffffff);
                    rlPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_run_bg));
                    break;
                case SWIM:
                    mToolbarMain.setBackgroundColor(getResources().getColor(R.color.theme_swim_highlight));
                    mToolbarTitle.setTextColor(0xffffffff);
                    mToolbarMain.setNavigationIcon(R.drawable.nav_list_white);
                    mImageBtnReloadSmall.setBackground(getResources().getDrawable(R.drawable.btn_sync_white));
                    mImgTopBarCollapse.setImageResource(R.drawable.sel_down_white);
                    rlPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_swim_bg));
                    break;
                case SLEEP:
                    mToolbarMain.setBackgroundColor(0xff000000);
                    mToolbarTitle.setTextColor(0xffffffff);
                    mToolbarMain.setNavigationIcon(R.drawable.nav_list_white);
                    mImageBtnReloadSmall.setBackground(getResources().getDrawable(R.drawable.btn_sync_white));
                    mImgTopBarCollapse.setImageResource(R.drawable.sel_down_white);
                    mIndicatorPager.setFillColor(0xffffffff);
                    mIndicatorPager.setStrokeColor(0xffffff);
                    rlPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_sleep_bg));
                    break;
                default:
                    rlPageIndicator.setBackgroundColor(0x00000000);
                    break;
            }

            // Reported by hand because setAdapter does not notify the listener. It also updates
            // scrollPosition for the share button.
            onPagerCallback.onPageSelected(fragmentIndex);
            IFragmentInfoProvider infoProvider = (IFragmentInfoProvider) mPagerAdapter.getItem(fragmentIndex);
            mCurrentFragmentInfo = infoProvider.onAttachGetInfo();
            // Only these four types take a date. Their page is reloaded with the day under key -8.
            switch (activityType) {
                case STEP:
                case RUN:
                case SWIM:
                case SLEEP:
                    IFragmentReloadHandle reloadHandle = (IFragmentReloadHandle) mPagerAdapter.getItem(fragmentIndex);
                    Map<Integer, Object> params = new HashMap<Integer, Object>();
                    params.put(-8, mCurrentDate);
                    reloadHandle.reload(params);
                    break;
            }

            Integer textRes = (Integer) mCurrentFragmentInfo.get(-1);
            mToolbarTitle.setText(textRes);
            // The time-bar fragment of the chosen page, or null if the page has none, which
            // disables the page-indicator bar.
            mCurrentPopupFragment = (Fragment) mCurrentFragmentInfo.get(-7);
            mIndicatorPager.setCurrentItem(fragmentIndex);

        }
    }

    /**
     * EventBus subscriber method, dispatched on Message.what. It ends or restarts syncs, hands off
     * to DFU, refreshes drawer and toolbar text, and toggles the drawer; codes not listed are
     * ignored.
     */
    public void onEvent(Message msg) {
        switch (msg.what) {
            // The sync is handed over to DfuActivity. The timeout, syncing flag and dialog are
            // cleared first, so the sync does not fail later.
            case -5120:
                clearBleTestTimeout();
                mIsSyncing = false;
                closeProcessDialog();
                Intent intent = new Intent(this, DfuActivity.class);
                startActivity(intent);
                break;
            // Same hand-off, but the refresh is ended and the service unbound first.
            case -10240:
                mIsSyncing = false;
                closeProcessDialog();
                finishPreviousRefreshThread();
                Intent intent2 = new Intent(this, DfuActivity.class);
                startActivity(intent2);
                break;
            // Progress from the sync. The 22-second timeout starts again from now.
            case -20480:
                restartBleTestTimeout();
                break;
            case -26:
                requestReLogin();
                break;
            // The account was edited. The drawer name is reloaded from the account table by the
            // current email.
            case -36:
                Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                mTextDrawerAccountName.setText(mNewAccount.getName());
                break;
            // Sync finished. Battery info is always refreshed. When the post did not come from
            // syncKiiData (arg1 not 1), the refresh ends, the server sync starts, the dialog
            // closes, exchange logs are processed and syncing is cleared.
            case -10:
                updateBattaryInfo();
                if (msg.arg1 != 1) {
                    finishPreviousRefreshThread();
                    syncKiiData();
                    try {
                        closeProcessDialog();
                    } catch (Exception ex) {
                        LogUtil.error(ex);
                    }
                    ExchangeLogHelper.processExchangeLog(this, true);
                    mIsSyncing = false;
                }
                break;
            // Connect error. One automatic retry is allowed when the error is SetNotifyError or
            // InvalidBleStatus, arg2 is 1 and retryBle is false. Example: the first such error
            // waits 2 s and calls reloadBleData(true), which keeps the dialog; a second error
            // arrives with retryBle true and shows the alert.
            case -1280:
                finishPreviousRefreshThread();
                if (!retryBle && (msg.arg1 == BluetoothMainService.BleErrorType.SetNotifyError.getValue()
                        || msg.arg1 == BluetoothMainService.BleErrorType.InvalidBleStatus.getValue())
                        && msg.arg2 == 1) {
                    restartBleTestTimeout();
                    // Cleared before the delayed retry, because reloadBleData refuses to start
                    // while mIsSyncing is true.
                    mIsSyncing = false;
                    retryBle = true;
                    Log.w(TAG, "Retry ble and retry connect.");

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadBleData(true);
                        }
                    }, 2000);

                } else {
                    clearBleTestTimeout();
                    closeProcessDialog();
                    mIsSyncing = false;
                    // Logs the error's name when arg1 is a valid BleErrorType index; otherwise it
                    // logs the raw number.
                    LogUtil.info("error to connect,error type:" + (BluetoothMainService.BleErrorType.values().length > msg.arg1 ? BluetoothMainService.BleErrorType.values()[msg.arg1].getName() : msg.arg1));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int alertResourceId;
                            // NotFoundError gets its own message; every other failure asks the
                            // user to try again.
                            if (msg.arg1 == BluetoothMainService.BleErrorType.NotFoundError.getValue()) {
                                alertResourceId = R.string.not_found;
                            } else {
                                alertResourceId = R.string.try_again;
                            }
                            // Skipped while the activity is finishing, because an alert needs a
                            // live window. Exchange logs are processed either way.
                            if (MainActivity.this != null && !MainActivity.this.isFinishing()) {
                                UIHelper.showAlert(MainActivity.this,
                                        MainActivity.this.getString(R.string.notice),
                                        MainActivity.this.getString(alertResourceId),
                                        MainActivity.this.getString(R.string.OK), null);
                            }
                            ExchangeLogHelper.processExchangeLog(MainActivity.this, true);
                        }
                    });
                }
                break;
            // A title string for the toolbar, and for the swim-leadership menu header if the menu
            // already exists. It is stored in popupTitle for a menu built later.
            case -576:
                if (msg.obj != null) {
                    mToolbarTitle.setText((String) msg.obj);
                    popupTitle = (String) msg.obj;
                    if (textActivityMenuTitle != null) {
                        textActivityMenuTitle.setText((String) msg.obj);
                    }
                }
                break;
            // Lets other screens toggle the drawer the same way the navigation icon does.
            case -72:
                if (mDrawer.isDrawerOpen(mDrawerLayoutRoot)) {
                    mDrawer.closeDrawer(mDrawerLayoutRoot);
                } else {
                    mDrawer.openDrawer(mDrawerLayoutRoot);
                }
                break;
        }
    }

    /**
     * Part of IFragmentInteraction. This activity has nothing to return for any code.
     */
    @Override
    public Message get(int what) {
        return null;
    }

    /**
     * Safe to call repeatedly. The unbind happens only while mBoundService is true, and the flag
     * is cleared right after.
     */
    private void unbindBTService() {
        if (mBoundService) {
            unbindService(mBTServiceConnection);
            mBoundService = false;
        }
    }

    /**
     * Uses the static start flag of BluetoothMainService, so the service is stopped only if it is
     * marked as started, and the flag is cleared so that a second call is a no-op.
     */
    private void stopBTService() {
        if (BluetoothMainService.mServiceStart) {
            Intent intent = new Intent(this, BluetoothMainService.class);
            stopService(intent);
            BluetoothMainService.mServiceStart = false;
        }
    }

    /**
     * Unregisters, unbinds and stops the service. Any exception is logged, so super.onDestroy
     * always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            unbindBTService();
            stopBTService();
        } catch (Exception ex) {
            LogUtil.error(ex, "error destroy");
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh main-looper handler on each start, used by later posts from the Timer and from
        // EventBus.
        mHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Signs out and returns to the entry screen only when a network is available. Offline, a toast
     * asks for one and the current session stays.
     */
    private void requestReLogin() {
        try {
            if (App.isNetworkAvail()) {
                Common.logOut();
                Intent intent = new Intent(getApplication(), EntryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("bt-service_intent", false);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.network_need, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            LogUtil.error(ex, "error destroy");
        }
    }

    /**
     * Receives the bound service session. If the device is already connected, a mainboard refresh
     * starts at once; otherwise the service searches for the device, and its -256 and -2 replies
     * continue the sync.
     */
    private class BTServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The binder is cast straight to IBluetoothSession, which holds only when the service
            // returns its own local session object.
            mBTStubSession = (IBluetoothSession) service;
            if (mBTStubSession != null) {
                Handler callbackHandler = new Handler(new ActivityHandlerCallback());
                // A new Messenger replaces the one passed at start, so later replies still reach
                // an ActivityHandlerCallback on the main thread.
                mBTStubSession.setupActivityMessenger(new Messenger(callbackHandler));
                Log.d(TAG, "Bluetooth Stub Service Session connected");
                if (mBTStubSession.isBluetoothConnected()) {
                    Log.i(TAG, "BT already connected");
                    // Any older refresh is ended first, so only one BluetoothRefreshThread talks
                    // to the device.
                    if (BluetoothRefreshThread.isRefreshing()) {
                        finishPreviousRefreshThread();
                    }
                    // Switches the open dialog to the updating text, then starts the mainboard
                    // refresh using mHandler for its callbacks.
                    progressDialog.setMessage(getString(R.string.updating));
                    BluetoothRefreshThread.create(mBTStubSession, mHandler, MainActivity.this, BluetoothMainService.BleLinkType.RefreshMainboard).start();

                } else {
                    Log.i(TAG, "Start Scanning");
                    if (BluetoothRefreshThread.isRefreshing()) {
                        finishPreviousRefreshThread();
                    }
                    // Not connected yet: the service starts looking for devices, and matches come
                    // back as -256 messages.
                    mBTStubSession.retrieveDevice();
                }
            } else {
                Log.w(TAG, "Bluetooth Stub Service Session connected failed");
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(TAG, "Bluetooth Stub Service Session disconnected");
        }
    }

    /**
     * Timeout action, run on the Timer's thread. The flag is cleared there, and the dialog is
     * closed through mHandler because dialogs must be touched on the UI thread.
     */
    public class timerTask extends TimerTask {

        @Override
        public void run() {
            mIsSyncing = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    closeProcessDialog();
                    if (mBTStubSession != null && mBTStubSession.isBluetoothConnected() && !mBTStubSession.isBluetoothLeConnected()) {
                    }
                }
            });
        }
    }

    /**
     * Handles the service's Messenger replies on the main thread. Every message is consumed,
     * including codes it does not handle.
     */
    private class ActivityHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case -256:
                    // Nothing is selected when the account has no stored device. Otherwise the
                    // scan result whose address equals mHistoryDevice is chosen by its index in
                    // arg1.
                    if (mHistoryDevice != null) {
                        BluetoothDevice device = (BluetoothDevice) msg.obj;
                        if (device.getAddress().equals(mHistoryDevice)) {
                            Log.i(TAG, "Found history device");
                            int index = msg.arg1;
                            mBTStubSession.selectScannedDevice(index);
                        }
                    }
                    break;
                // The service is ready to bind. mBoundService is set before bindService so that
                // unbindBTService can undo the binding even before onServiceConnected arrives.
                case -6:
                    restartBleTestTimeout();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent serviceIntent = new Intent(MainActivity.this, BluetoothMainService.class);
                            mBoundService = true;
                            bindService(serviceIntent, mBTServiceConnection,
                                    Context.BIND_AUTO_CREATE);
                        }
                    });
                    break;
                // The device has connected. After a 200 ms pause on the UI thread, the timeout is
                // restarted and the mainboard refresh begins, as in onServiceConnected.
                case -2:
                    Log.i(TAG, "enter BT CONNECTED MAIN");
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    restartBleTestTimeout();
                    progressDialog.setMessage(getString(R.string.updating));
                    BluetoothRefreshThread.create(mBTStubSession, mHandler, MainActivity.this, BluetoothMainService.BleLinkType.RefreshMainboard).start();
                    break;
            }

            return true;
        }
    }

    /**
     * Keeps the title, the share index and the time-bar fragment in step with the visible page.
     */
    private class OnPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                scrollPosition = position;
                // In the mainboard set, page 1 is activity zoom. Swiping between pages 0 and 1
                // switches currActivityType and the indicator background without rebuilding the
                // pager.
                if (currActivityType == Enums.ActivityType.MAINBOARD && position == 1) {
                    currActivityType = Enums.ActivityType.ACTIVITYZOOM;
                    rlPageIndicator.setBackgroundColor(getResources().getColor(R.color.theme_activity_zoom_bg));
                }
                if (currActivityType == Enums.ActivityType.ACTIVITYZOOM && position == 0) {
                    currActivityType = Enums.ActivityType.MAINBOARD;
                    rlPageIndicator.setBackgroundColor(Color.WHITE);
                }
                // Page info comes from the adapter item at the selected index. The title resource
                // under -1 and the time-bar fragment under -7 are taken from it.
                IFragmentInfoProvider infoProvider = (IFragmentInfoProvider) mPagerAdapter.getItem(position);
                mCurrentFragmentInfo = infoProvider.onAttachGetInfo();
                Integer textRes = (Integer) mCurrentFragmentInfo.get(-1);
                mToolbarTitle.setText(textRes);

                Integer infoRes3 = (Integer) mCurrentFragmentInfo.get(-3);
                Integer infoRes6 = (Integer) mCurrentFragmentInfo.get(-6);

                mCurrentPopupFragment = (Fragment) mCurrentFragmentInfo.get(-7);
            } catch (ClassCastException e) {
                LogUtil.error(e, "Fragment seems not implement InfoProvider interface");
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the distances of mSwimLeadershipDistanceData and reports the tapped one. The data
     * field must be set before the adapter is attached, because getCount reads it at once.
     */
    private class SwimLeadershipSwimDistanceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater mLayoutInflater;

        public SwimLeadershipSwimDistanceListAdapter() {
            mLayoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        }

        @Override
        public int getCount() {
            // Reads the current distance list on every call, so a replaced data object takes
            // effect at the next notifyDataSetChanged.
            return mSwimLeadershipDistanceData.getDistances().size();
        }

        @Override
        public Object getItem(final int position) {
            return mSwimLeadershipDistanceData.getDistances().get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their tagged ViewHolder. A row without a tag is inflated again,
            // so foreign views are never reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mLayoutInflater.inflate(R.layout.menu_swim_leadership_distance_list_row, parent, false);
                TextView text = (TextView) convertView.findViewById(R.id.text_swim_distance);
                holder = new ViewHolder(text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Integer userSwimDataBest = (Integer) getItem(position);
            // Distances are stored in meters and converted for display. The int cast drops any
            // fraction, so a converted 54.7 shows as "54".
            holder.text.setText(String.format("%d", (int) FormatHelper.convertDistanceFromMeter(userSwimDataBest.intValue())));
            return convertView;
        }

        /**
         * Closes the menu and posts -24 with a SwimDistance holding the same stroke and gender but
         * only the tapped distance. For example, tapping row 2 sends a one-element list with the
         * third stored distance.
         */
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            popupDialog.dismiss();
            Message msg = Message.obtain();
            msg.what = -24;
            msg.obj = new SwimDistanceDataSource.SwimDistance(mSwimLeadershipDistanceData.getSwimType(), mSwimLeadershipDistanceData.isMale(), Arrays.asList(mSwimLeadershipDistanceData.getDistances().get(position)));
            EventBus.getDefault().post(msg);
        }

        private class ViewHolder {
            public TextView text;

            public ViewHolder(final TextView text) {
                this.text = text;
            }
        }
    }
}
