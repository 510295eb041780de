package com.lanralio.freebee;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.dao.Account;
import com.lanralio.freebee.dao.AccountDao;
import com.lanralio.freebee.dao.ScheduleAlarmData;
import com.lanralio.freebee.util.ExchangeLogHelper;
import com.belmetor.getTogether.utility.DateHelper;
import de.greenrobot.event.EventBus;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import org.joda.time.Hours;
import org.joda.time.MutableDateTime;

public class BluetoothRefreshThread extends HandlerThread {

    private static final String TAG = BluetoothRefreshThread.class.getName();
    /**
     * This flag is static, so all instances share one in-progress state. Every watchdog clears it
     * when it finishes, whatever the outcome.
     */
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);
    private IBluetoothSession mBTRefreshSession = null;
    private int intervalHours;
    private MutableDateTime lastDatetime;
    /**
     * The count is 1, so the first countDown releases every watchdog. A released latch stays open
     * for the life of this thread.
     */
    private final CountDownLatch mSetEventCounter = new CountDownLatch(1);
    private final AtomicInteger mWalkHourlyCounter = new AtomicInteger();
    /**
     * With a single-thread executor, watchdogs submitted to this thread run one after another, not
     * in parallel.
     */
    private final ExecutorService mKillerExecutor = Executors.newSingleThreadExecutor();
    private Date mWalkHourlyDBLastTime;
    private int walkIndex = 0;
    private Handler mHandlerThis;
    private Handler mUIHandler;
    private Message bleConnectErrorMsg;

    private CountDownLatch mSleepIntervalDoneQuery;
    private BluetoothMainService.BleLinkType LINK_TYPE = BluetoothMainService.BleLinkType.RefreshMainboard;

    private final Runnable mBTSetBasicDataProcedures = new Runnable() {
        @Override
        public void run() {

            // A RefreshMainboard link gets no watchdog from this runnable, so it has no 30 second
            // timeout or quitSafely call from here.
            if(LINK_TYPE != BluetoothMainService.BleLinkType.RefreshMainboard) {
                mKillerExecutor.submit(new Runnable() {
                    public void run() {
                        try {
                            // This watchdog waits up to 30 seconds for the set event latch. If the
                            // wait times out, the count is still 1, so the failure branch below
                            // posts -80.
                            mSetEventCounter.await(30, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // After an interrupt the refresh flag is cleared early, but the
                            // teardown below still runs.
                            mIsRefreshing.set(false);
                            e.printStackTrace();
                        }
                        // Success needs both a released latch and no recorded connect error. An
                        // error reported before the latch opened still counts as failure.
                        if (mSetEventCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                    Message msg = Message.obtain();
                                    msg.what = -20;
                                    EventBus.getDefault().post(msg);
                                }
                            });
                        } else {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                    Message msg = Message.obtain();
                                    msg.what = -80;
                                    EventBus.getDefault().post(msg);
                                }
                            });
                        }

                        // The service is finished only while the link is still connected.
                        if (mBTRefreshSession != null && mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                        mIsRefreshing.set(false);

                        if (EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().unregister(this);
                        }

                        // Locator set and cancel links skip the -14 broadcast. Every other link
                        // type posts it.
                        if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                            Message msg0 = Message.obtain();
                            msg0.what = -14;
                            EventBus.getDefault().post(msg0);
                        }

                        // The looper stops only after messages already queued have been handled.
                        quitSafely();
                    }
                });
            }

            ExchangeLogHelper.i(TAG, "Refresh procedure start");

            Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
            // The device fields are encoded as follows. The hour type is 1 or 0, right-handed is 2
            // and otherwise 1, and the unit is 0 only when it is exactly "kg", with any other
            // value counting as imperial.
            int hourType = mNewAccount.getHourType() ? 1 : 0;
            int height = mNewAccount.getHeight();
            int weight = mNewAccount.getWeight();
            int rightHandedness = mNewAccount.getIsRightHandedness() ? 2 : 1;
            int imperial = "kg".equals(mNewAccount.getWeightUnit()) ? 0 : 1;
            int age = DateHelper.getAge(mNewAccount.getBirthday(), new Date());
            mBTRefreshSession.setBasicData(hourType, height, weight, rightHandedness, imperial, age);
        }
    };

    private final Runnable mBTSetWalkGoalProcedures = new Runnable() {
        @Override
        public void run() {
            mKillerExecutor.submit(new Runnable() {
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    if (mSetEventCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -20;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -80;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null && mBTRefreshSession.isBluetoothConnected()) {
                        ExchangeLogHelper.i(TAG, "Killing self...");
                        mBTRefreshSession.finishService();
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg0 = Message.obtain();
                        msg0.what = -14;
                        EventBus.getDefault().post(msg0);
                    }
                    quitSafely();
                }
            });

            ExchangeLogHelper.i(TAG, "Refresh procedure start");

            Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();

            int walkGoal = mNewAccount.getWalkGoal();
            mBTRefreshSession.setWalkGoal(walkGoal);
        }
    };

    private final Runnable mBTSetSyncProcedures = new Runnable() {
        @Override
        public void run() {

            mKillerExecutor.submit(new Runnable() {
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    if (mSetEventCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "BT Set transition success");
                                Message msg = Message.obtain();
                                msg.what = -20;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "BT Set transition fail");
                                Message msg = Message.obtain();
                                msg.what = -80;
                                // The failure message carries the connect error's arg1, or 0 when
                                // the failure came from the timeout.
                                msg.arg1 = (bleConnectErrorMsg != null) ? bleConnectErrorMsg.arg1 : 0;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null && mBTRefreshSession.isBluetoothConnected()) {
                        ExchangeLogHelper.i(TAG, "Killing self...");
                        mBTRefreshSession.finishService();
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet && LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg0 = Message.obtain();
                        msg0.what = -14;
                        EventBus.getDefault().post(msg0);
                    }
                    quitSafely();
                }
            });

            if (LINK_TYPE == BluetoothMainService.BleLinkType.SetReminder) {
                ExchangeLogHelper.i(TAG, "set run remider");
                Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                int remindType = mNewAccount.getReminderType();
                float rValue = 0;
                if (remindType == Common.Reminders.DISTANCE.intValue()) {
                    float total = 5 + mNewAccount.getReminderDistance();
                    // The distance is 5 plus the stored value, scaled by 0.1, cut down to a whole
                    // step of 0.5 and then multiplied by 1000. For example, a stored value of 12
                    // gives 17, then 1.7, then 3.4 steps, which truncates to 3 steps, so 1.5 and
                    // then 1500 is sent.
                    rValue = (float) ((int) ((total * 0.1f) / 0.5f) * 0.5f) * 1000;
                } else if (remindType == Common.Reminders.TIME.intValue()) {
                    // A stored time of 10 gives (5 + 10) * 60 = 900.
                    rValue = (5 + mNewAccount.getReminderTime()) * 60;
                } else {
                    // An unknown reminder type is sent as type 0 with value 0.
                    remindType = 0;
                }

                mBTRefreshSession.setReminder(remindType, (int) rValue);

            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetSwimReminder) {
                ExchangeLogHelper.i(TAG, "set swim reminder start");
                Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                int remindType = mNewAccount.getSwimReminderType();
                float rValue = 0;
                // Unlike the run reminder, an unrecognised swim type is sent unchanged with value
                // 0.
                if (remindType == Common.SwimReminders.DISTANCE.intValue()) {
                    rValue = mNewAccount.getSwimReminderDistance();
                } else if (remindType == Common.SwimReminders.TIME.intValue()) {
                    rValue = mNewAccount.getSwimReminderTime() * 60;
                } else if (remindType == Common.SwimReminders.LAP.intValue()) {
                    rValue = mNewAccount.getSwimReminderLap();
                }
                mBTRefreshSession.setSwimReminder(remindType, (int) rValue);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetPoolLength) {
                ExchangeLogHelper.i(TAG, "set pool length start");
                Account mNewAccount = Common.AccountDB.queryBuilder().where(AccountDao.Properties.Email.eq(Common.CurrentAccount.getEmail())).unique();
                int rValue = mNewAccount.getPoolLength();
                mBTRefreshSession.setPoolLength(rValue);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetDisplaySetting) {
                ExchangeLogHelper.i(TAG, "get display setting");
                mBTRefreshSession.getDisplaySetting(Common.DisplaySettingType.STEP);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetDisplaySetting) {
                ExchangeLogHelper.i(TAG, "set display setting");
                mBTRefreshSession.setDisplaySetting(
                        Common.DisplaySettingType.STEP,
                        Common.displaySettingCategories.getByType(Common.DisplaySettingType.STEP).getSettingByteValue());
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetDailyAlarm) {
                ExchangeLogHelper.i(TAG, "get daily alarm setting");
                mBTRefreshSession.getDailyAlarm();
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetDailyAlarm) {
                ExchangeLogHelper.i(TAG, "set daily alarm setting");
                // Only the first daily alarm entry is sent. When it is disabled, the week mask is
                // sent as 0 and the stored time is still passed.
                int weekDaily = Common.dailyAlarmDataList.get(0).getEnable() ? Common.dailyAlarmDataList.get(0).getWeekDaily() : 0;
                mBTRefreshSession.setDailyAlarm(weekDaily, Common.dailyAlarmDataList.get(0).getTime());
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.GetScheduleAlarm) {
                ExchangeLogHelper.i(TAG, "get schedule alarm");
                mBTRefreshSession.getScheduleAlarm(1);
            } else if (LINK_TYPE == BluetoothMainService.BleLinkType.SetScheduleAlarm) {
                ExchangeLogHelper.i(TAG, "set schedule alarm");
                ScheduleAlarmData scheduleAlarmData = Common.scheduleAlarmDataList.get(Common.currentScheduleAlarmDataIndex);
                // An empty slot is sent using the current index with 0xFF and a time of 0. A
                // filled slot uses its own group number.
                if (scheduleAlarmData == null) {
                    mBTRefreshSession.setScheduleAlarm(Common.currentScheduleAlarmDataIndex, 0xFF, 0);
                } else {

                    int enable = scheduleAlarmData.getEnable() ? 1 : 0;
                    mBTRefreshSession.setScheduleAlarm(
                            scheduleAlarmData.getGroup(),
                            enable,
                            scheduleAlarmData.getDate().getTime());
                }
            }
        }
    };

    private final Runnable mGetSleepIntervalIndexRunnable = new Runnable() {

        @Override
        public void run() {
            mBTRefreshSession.getSleepIntervalLatestIndex();
        }
    };

    private final Runnable mRefreshWalkHourlyRunnable = new Runnable() {

        @Override
        public void run() {
            lastDatetime = new MutableDateTime(Common.truncateMinute(mWalkHourlyDBLastTime).getTime());
            MutableDateTime newDateTime = new MutableDateTime(Common.truncateMinute(new Date()));
            // Both ends are truncated to the minute, and one is added so that the starting hour is
            // included. A last time of 10:40 and a current time of 13:20 give 2 whole hours, so 3
            // hourly requests.
            intervalHours = Hours.hoursBetween(lastDatetime, newDateTime).getHours() + 1;

            // The counter starts at the total number of hourly requests expected for this
            // interval.
            mWalkHourlyCounter.set(intervalHours);

            // The index is reset on every run, so each run starts again from the stored last time.
            walkIndex = 0;
            // Only the first hourly request is issued here. If the stored time is more than an
            // hour ahead of now, intervalHours is zero or less, and the code goes straight to the
            // sleep interval index query with a fresh latch.
            if (walkIndex < intervalHours) {
                mBTRefreshSession.getWalkDataHourly(Common.truncateMinute(lastDatetime.toDate()));
                lastDatetime.addHours(1);
                walkIndex++;
            } else {
                mSleepIntervalDoneQuery = new CountDownLatch(1);
                mHandlerThis.postDelayed(mGetSleepIntervalIndexRunnable, 0);
            }

        }
    };
}
