package com.lanralio.freebee;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanralio.freebee.bluetooth.BluetoothMainService;
import com.lanralio.freebee.bluetooth.IBluetoothSession;
import com.lanralio.freebee.util.ExchangeLogHelper;
import de.greenrobot.event.EventBus;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothRefreshThread extends HandlerThread {
    private static final String TAG = BluetoothRefreshThread.class.getName();

    /**
     * Static, so the flag is shared by every instance. Every watchdog path clears it, also after
     * an interrupt.
     */
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);

    private Context mContext;
    private IBluetoothSession mBTRefreshSession = null;
    /**
     * Each latch is one-shot and cannot be reset. Once released, any later await on it in this
     * instance returns at once and reads as success.
     */
    private final CountDownLatch mComponentCounter = new CountDownLatch(1);
    private final CountDownLatch mSetEventCounter = new CountDownLatch(1);
    /**
     * Starts at 2, so the cancel watchdog counts as done only after two countdowns. A single
     * countdown still ends in the timeout branch after 30 s.
     */
    private final CountDownLatch mCancelEventCounter = new CountDownLatch(2);


    /**
     * Single thread, so watchdogs run one at a time. One submitted while another is waiting queues
     * behind it, and its timeout starts only when it begins to run.
     */
    private final ExecutorService mKillerExecutor = Executors
            .newSingleThreadExecutor();

    private Handler mUIHandler;

    private BluetoothMainService.BleLinkType LINK_TYPE = BluetoothMainService.BleLinkType.RefreshMainboard;
    private Message bleConnectErrorMsg;
    private Timer mOptTimer;
    private boolean setDFUMode = false;


    /**
     * Fires 10 s after the DFU command unless the timer was cancelled first. It clears setDFUMode
     * before goToDFUProcess runs.
     */
    public class setDFUTimerTask extends TimerTask
    {
        public void run()
        {
            ExchangeLogHelper.i(TAG, "set dfu timeout");
            setDFUMode = false;
            goToDFUProcess();
        }

    }

    /**
     * Runs on the timer's own thread after 5 s. It drops the pending firmware query and, 200 ms
     * later, starts the DFU step on mHandlerThis.
     */
    public class getFirmwareTimerTask extends TimerTask
    {
        public void run()
        {
            mBTRefreshSession.ignoreLastCommnad();
            mHandlerThis.postDelayed(mBTSetDFUProcedures, 200);
        }

    }

    private final Runnable mBTSetEventProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "mBTSetEvent start");

            SharedPreferences settings = mContext.getSharedPreferences(
                    mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            Calendar settime = Calendar.getInstance();
            settime.setTimeInMillis(settings.getLong("END_TIME", 0));
            final Date nowDate = new Date();
            final Date goalDate = settime.getTime();

            // The watchdog is submitted before the command is sent so the 30 s limit covers the
            // whole exchange. A countdown that lands before await starts still releases the wait
            // at once.
            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    // A count still above zero means the 30 s wait ran out, or was interrupted,
                    // before the latch was released. Only that case posts -40; otherwise only a
                    // log line is written.
                    if (mSetEventCounter.getCount() != 0) {
                        // Results go through mUIHandler, so EventBus subscribers receive them on
                        // that handler's thread rather than on the watchdog thread.
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -40;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                            }
                        });
                    }

                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }

                    // -14 is posted only for link types other than LocatorSet and LocatorCancel.
                    // The locator procedures below never post it.
                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                            LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg = Message.obtain();
                        msg.what = -14;
                        EventBus.getDefault().post(msg);
                    }

                    // quitSafely lets messages already due on this thread's queue run, then stops
                    // the looper. A Thread cannot be started twice, so this instance is finished
                    // after this.
                    quitSafely();
                }
            });

            // END_TIME defaults to 0, which is the epoch. With no stored end time, now is after it
            // and the device gets setEvent(0, now). Only a future end time sends setEvent(1,
            // goalDate).
            if (nowDate.after(goalDate)) {
                mBTRefreshSession.setEvent(0, new Date());
            } else {
                mBTRefreshSession.setEvent(1, goalDate);
            }
        }
    };


    private final Runnable mBTLocatorCancelProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "mBTLocatorProcedures start");

            // Waits on mSetEventCounter for only 10 s and posts no result message either way. Only
            // the session, the flag and the thread are cleaned up.
            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }

                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }
                    quitSafely();
                }
            });

            mBTRefreshSession.setLocator(0);
        }
    };

    private final Runnable mBTLocatorProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "mBTLocatorProcedures start");

            // Same as the cancel case: a 10 s wait on mSetEventCounter with no result message,
            // only cleanup.
            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }


                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }
                    quitSafely();
                }
            });

            mBTRefreshSession.setLocator(1);
        }
    };

    private final Runnable mBTCancelEventProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "mBTCancelEvent start");

            SharedPreferences settings = mContext.getSharedPreferences(
                    mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            Calendar settime = Calendar.getInstance();
            settime.setTimeInMillis(settings.getLong("END_TIME", 0));
            final Date nowDate = new Date();
            final Date goalDate = settime.getTime();

            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCancelEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    // Timeout posts -40 with arg1 set to TimeoutError; release within 30 s posts
                    // -160.
                    if (mCancelEventCounter.getCount() != 0) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -40;
                                msg.arg1 = BluetoothMainService.BleErrorType.TimeoutError.getValue();
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -160;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                            LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg = Message.obtain();
                        msg.what = -14;
                        EventBus.getDefault().post(msg);
                    }
                    quitSafely();
                }
            });

            // Cancelling always sends type 0 with the current time, whatever END_TIME holds.
            mBTRefreshSession.setEvent(0, new Date());
        }
    };

    private final Runnable mBTGetEventProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "mBTGetEvent start");

            mKillerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSetEventCounter.await(30, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        mIsRefreshing.set(false);
                        e.printStackTrace();
                    }
                    // A timeout here posts -80 rather than -40; release within 30 s posts -160.
                    if (mSetEventCounter.getCount() != 0) {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -80;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else {
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ExchangeLogHelper.i(TAG, "mBTSetEvent complete");
                                Message msg = Message.obtain();
                                msg.what = -160;
                                EventBus.getDefault().post(msg);
                            }
                        });
                    }

                    if (mBTRefreshSession != null) {
                        if (mBTRefreshSession.isBluetoothConnected()) {
                            ExchangeLogHelper.i(TAG, "Killing self...");
                            mBTRefreshSession.finishService();
                        }
                    }
                    mIsRefreshing.set(false);

                    if (EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().unregister(this);
                    }

                    if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                            LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                        Message msg = Message.obtain();
                        msg.what = -14;
                        EventBus.getDefault().post(msg);
                    }
                    quitSafely();
                }
            });

            mBTRefreshSession.getEvent();
        }
    };

    private final Runnable mBTSetDFUProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "set dfu start");
            // Cancelling any earlier timer keeps at most one timeout task pending at a time.
            if(mOptTimer != null)
            {
                mOptTimer.cancel();
                mOptTimer = null;
            }
            setDFUMode=true;
            mBTRefreshSession.setDFUMode();
            // true makes the timer thread a daemon, so it does not keep the process alive. 1000*10
            // is 10 000 ms.
            mOptTimer = new Timer(true);
            mOptTimer.schedule(new setDFUTimerTask(),1000*10);
        }
    };

    private final Runnable mBTCheckFirmwareProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "Check firmare start");
            mBTRefreshSession.getFirmwareVersion();
            if(mOptTimer != null)
            {
                mOptTimer.cancel();
                mOptTimer = null;
            }
            mOptTimer = new Timer(true);
            // 1000*5 is 5 000 ms. If nothing cancels the timer first, getFirmwareTimerTask moves
            // on to the DFU step.
            mOptTimer.schedule(new getFirmwareTimerTask(),1000*5);
        }
    };

    private final Runnable mBTRefreshProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "Refresh procedure start");
            // The refresh starts by sending the phone's current time to the device.
            mBTRefreshSession.setTime(new Date());
        }
    };

    private final Runnable mBTRefreshAllDataPrcedures = new Runnable() {
        @Override
        public void run() {
            // Only RefreshMainboard starts a watchdog here; for any other link type this runnable
            // does nothing.
            if (LINK_TYPE == BluetoothMainService.BleLinkType.RefreshMainboard) {
                mKillerExecutor.submit(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // 600 s gives all components up to ten minutes to report before the
                            // timeout branch is taken.
                            mComponentCounter.await(600, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            mIsRefreshing.set(false);
                            e.printStackTrace();
                        }

                        // Success needs both the latch released within 600 s and no error stored
                        // in bleConnectErrorMsg. An error stored earlier is posted as it is rather
                        // than replaced by the timeout message.
                        if (mComponentCounter.getCount() == 0 && bleConnectErrorMsg == null) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "Refresh complete");
                                    Message msg = Message.obtain();
                                    msg.what = -10;
                                    EventBus.getDefault().post(msg);
                                }
                            });
                        } else {
                            // The -1280 message with TimeoutError is built only when no error was
                            // recorded, so this branch always posts exactly one message.
                            if (bleConnectErrorMsg == null) {
                                bleConnectErrorMsg = Message.obtain();
                                bleConnectErrorMsg.what = -1280;
                                bleConnectErrorMsg.arg1 = BluetoothMainService.BleErrorType.TimeoutError.getValue();
                            }
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ExchangeLogHelper.i(TAG, "COMMUNICATE ERROR:TimeoutError");
                                    EventBus.getDefault().post(bleConnectErrorMsg);
                                }
                            });
                        }

                        // All cleanup here, including clearing mIsRefreshing and quitSafely, runs
                        // only when a session exists.
                        if (mBTRefreshSession != null) {
                            mBTRefreshSession.finishService();
                            mIsRefreshing.set(false);

                            if (EventBus.getDefault().isRegistered(this)) {
                                EventBus.getDefault().unregister(this);
                            }

                            if (LINK_TYPE != BluetoothMainService.BleLinkType.LocatorSet &&
                                    LINK_TYPE != BluetoothMainService.BleLinkType.LocatorCancel) {
                                Message msg = Message.obtain();
                                msg.what = -14;
                                EventBus.getDefault().post(msg);
                            }
                            quitSafely();
                        }
                    }
                });

            }
        }
    };

}
