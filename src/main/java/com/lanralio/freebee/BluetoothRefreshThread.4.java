/*
 * A HandlerThread subclass holding a refresh flag, a one-shot latch and a single-thread executor.
 */
package com.lanralio.freebee;

public class BluetoothRefreshThread extends HandlerThread {
    /**
     * Static, so one flag is shared by every instance; it starts false.
     */
    private static final AtomicBoolean mIsRefreshing = new AtomicBoolean(false);
    /**
     * A count of one means a single countDown releases all waiters.
     */
    private final CountDownLatch mSetEventCounter = new CountDownLatch(1);
    /**
     * One worker thread runs submitted tasks one at a time, in submission order.
     */
    private final ExecutorService mKillerExecutor = Executors.newSingleThreadExecutor();
}
