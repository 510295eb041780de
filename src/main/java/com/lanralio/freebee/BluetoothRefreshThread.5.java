/*
 * Background handler thread that holds refresh state: a busy flag, daily walk progress and
 * timestamps, and a task that requests the latest sleep interval index.
 */
package com.lanralio.freebee;

public class BluetoothRefreshThread extends HandlerThread {

    /**
     * Static, so every instance of this thread shares one refresh flag.
     */
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);

    private int
            walkDailyIntervalDays,
            walkDailyIndex = 0;

    private Date
            mWalkHourlyDBLastTime,
            mWalkDailyDBLastTime,
            mMinSyncPeriodTime;

    private final Runnable mGetSleepIntervalIndexRunnable = new Runnable() {
        public void run() {
            mBTRefreshSession.getSleepIntervalLatestIndex();
        }
    };
}
