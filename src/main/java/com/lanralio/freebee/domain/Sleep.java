/*
 * Holds one sleep summary as four Long counters that all start at zero, and copies itself into a
 * new instance on request.
 */
package com.lanralio.freebee.domain;

public class Sleep {
    /**
     * The other three fields follow the same convention, except awakenedCount, which is a count
     * rather than a duration.
     */
    private Long sleepTimeSec = 0l; // in second
    private Long deepSleepSec = 0l;
    private Long awakenedTimeSec = 0l;
    private Long awakenedCount = 0l;

    public Long getSleepTimeSec() {
        return sleepTimeSec;
    }

    public void setSleepTimeSec(Long sleepTimeSec) {
        this.sleepTimeSec = sleepTimeSec;
    }

    public Long getDeepSleepSec() {
        return deepSleepSec;
    }

    public void setDeepSleepSec(Long deepSleepSec) {
        this.deepSleepSec = deepSleepSec;
    }

    public Long getAwakenedTimeSec() {
        return awakenedTimeSec;
    }

    public void setAwakenedTimeSec(Long awakenedTimeSec) {
        this.awakenedTimeSec = awakenedTimeSec;
    }

    public Long getAwakenedCount() {
        return awakenedCount;
    }

    public void setAwakenedCount(Long awakenedCount) {
        this.awakenedCount = awakenedCount;
    }

    @Override
    public Sleep clone() {
        // Builds the copy through the setters instead of Object.clone, so the class needs no
        // Cloneable; sharing the Long references is harmless because Long is immutable.
        Sleep sleepClone = new Sleep();

        sleepClone.setAwakenedCount(awakenedCount);
        sleepClone.setSleepTimeSec(sleepTimeSec);
        sleepClone.setAwakenedTimeSec(awakenedTimeSec);
        sleepClone.setDeepSleepSec(deepSleepSec);

        return sleepClone;
    }
}
