/*
 * A HandlerThread holding a refresh flag shared by all instances, two latches, and a runnable that
 * logs the refresh start and stamps the session time.
 */
package com.lanralio.freebee;

public class BluetoothRefreshThread extends HandlerThread {

    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);
    private final CountDownLatch mComponentCounter = new CountDownLatch(1);
    /**
     * Waiters on this latch are released only after two countDown calls.
     */
    private final CountDownLatch mCancelEventCounter = new CountDownLatch(2);

    private final Runnable mBTRefreshProcedures = new Runnable() {
        @Override
        public void run() {
            ExchangeLogHelper.i(TAG, "Refresh procedure start");
            // Stamps the current time onto the session.
            mBTRefreshSession.setTime(new Date());
        }
    };
}
