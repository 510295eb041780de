/*
 * Pairs a Date with a list of SleepData entries, set through the constructor or setters; the list
 * reference is stored as given, not copied.
 */
package com.lanralio.freebee.kii.model;

import com.lanralio.freebee.dao.SleepData;

import java.util.Date;
import java.util.List;

public class SleepDataHourDay {

    private Date time;
    private List<SleepData> hours;

    public List<SleepData> getHours() {
        return hours;
    }

    public void setHours(List<SleepData> hours) {
        this.hours = hours;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public SleepDataHourDay(Date time, List<SleepData> hours) {
        this.time = time;
        this.hours = hours;
    }
}
