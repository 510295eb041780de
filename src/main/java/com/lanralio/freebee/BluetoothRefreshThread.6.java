/*
 * A handler thread that holds Bluetooth refresh state and two timer tasks which move the device
 * toward firmware-update mode.
 */
package com.lanralio.freebee;

public class BluetoothRefreshThread extends HandlerThread {

    /**
     * 完成数据同步
     */
    private final CountDownLatch mComponentCounter = new CountDownLatch(1); // 1 components

    private final AtomicBoolean mRunIntervalDataComplete = new AtomicBoolean(true);

    /**
     * Midnight on January 1 of the current year, fixed when this object is built.
     */
    DateTime invalidTime = DateTime.now().withMonthOfYear(1).withDayOfMonth(1).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

    private ArrayList<java.util.Date> runDailyStaticsDates;
    private ArrayList<java.util.Date> swimDailyStaticsDates;

    public class setDFUTimerTask extends TimerTask {
        public void run() {
            ExchangeLogHelper.i(TAG, "set dfu timeout");
            // The flag is cleared before the update process starts.
            setDFUMode = false;
            goToDFUProcess();
        }
    }

    public class getFirmwareTimerTask extends TimerTask {
        public void run() {
            // Drops the pending command, then runs the update steps on this thread's handler after
            // 200 ms.
            mBTRefreshSession.ignoreLastCommnad();
            mHandlerThis.postDelayed(mBTSetDFUProcedures, 200);
        }
    }
}
