/*
 * Pairs a Date with a list of WalkData entries, set through the constructor or setters; the list
 * reference is stored as given, not copied.
 */
package com.lanralio.freebee.kii.model;

import com.lanralio.freebee.dao.WalkData;

import java.util.Date;
import java.util.List;

public class WalkDataHourDay {

    private Date time;
    private List<WalkData> hours;


    public List<WalkData> getHours() {
        return hours;
    }

    public void setHours(List<WalkData> hours) {
        this.hours = hours;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public WalkDataHourDay(Date time, List<WalkData> hours) {
        this.time = time;
        this.hours = hours;
    }
}
