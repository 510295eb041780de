/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with the colours they are drawn in.
 */
public abstract class DataSet<T extends Entry> {

    private List<T> mYVals;
    private String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public int getEntryCount() {
        return mYVals.size();
    }

    public String getLabel() {
        return mLabel;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T e : mYVals) {
            min = Math.min(min, e.getVal());
        }
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T e : mYVals) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public void setColor(int color) {
        mColors.clear();
        mColors.add(color);
    }

    public void setColors(int[] colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public List<Integer> getColors() {
        return mColors;
    }

    public int getColor() {
        return mColors.get(0);
    }

    /**
     * The colour of the entry at index; the colours repeat when there are fewer than entries.
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
