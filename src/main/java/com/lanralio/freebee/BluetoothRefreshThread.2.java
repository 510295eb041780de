/*
 * Holds a handler thread's latches, a concurrent queue of walk records, a flag, a start-of-year
 * timestamp and a comparator that sorts dates oldest first.
 */
package com.lanralio.freebee;

/**
 * Processes the watch's replies during a Bluetooth data refresh (walk, sleep, run, swim and
 * settings responses).
 */
public class BluetoothRefreshThread extends HandlerThread {
    /**
     * Waiters are released only after two countDown calls.
     */
    private final CountDownLatch mCancelEventCounter = new CountDownLatch(2);
    private CountDownLatch mSleepIntervalDoneQuery;
    private final ConcurrentLinkedQueue<WalkData> mWalkHourlyInsertList = new ConcurrentLinkedQueue<>();
    private boolean setDFUMode;

    /**
     * Midnight on January 1 of the current year, fixed when the object is constructed.
     */
    DateTime invalidTime = DateTime.now().withMonthOfYear(1).withDayOfMonth(1)
            .withHourOfDay(0).withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .withMillisOfSecond(0);

    class DateSortAscComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Date s1 = (Date) o1;
            Date s2 = (Date) o2;
            // Compares epoch milliseconds without subtraction, so large gaps cannot overflow; a
            // non-Date argument throws ClassCastException.
            return (s1.getTime() > s2.getTime()) ? 1 : ((s1.getTime() == s2.getTime()) ? 0 : -1);
        }
    }
}
