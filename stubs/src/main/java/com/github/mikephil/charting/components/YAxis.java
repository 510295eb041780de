/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A y axis. Its range and label values (mEntries) are worked out by calculate, which the chart
 * calls whenever it is given data.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    /**
     * The label values, lowest first; only the first mEntryCount are used.
     */
    public float[] mEntries = new float[] {};
    public int mEntryCount;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    private AxisDependency mAxisDependency;
    private int mLabelCount = 6;
    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private boolean mShowZeroOnly = false;
    private List<Integer> mShowLabelAtIndex = null;
    private ValueFormatter mValueFormatter;

    public YAxis(AxisDependency position) {
        mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /**
     * Number of labels, kept between 2 and 25.
     */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public float getAxisMinValue() {
        return mCustomAxisMin;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    public float getAxisMaxValue() {
        return mCustomAxisMax;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public boolean isShowZeroOnly() {
        return mShowZeroOnly;
    }

    /**
     * When true the axis has a single label, 0.
     */
    public void setShowZeroOnly(boolean showZeroOnly) {
        mShowZeroOnly = showZeroOnly;
    }

    public List<Integer> getShowLabelAtIndex() {
        return mShowLabelAtIndex;
    }

    /**
     * Draws only the labels at these indexes of mEntries (null draws all).
     */
    public void setShowLabelAtIndex(List<Integer> indexes) {
        mShowLabelAtIndex = indexes;
    }

    public boolean isLabelShownAt(int index) {
        return mShowLabelAtIndex == null || mShowLabelAtIndex.contains(index);
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter f) {
        mValueFormatter = f;
    }

    public String getFormattedLabel(int index) {
        float value = mEntries[index];
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value)
                : new DecimalFormat("#.#").format(value);
    }

    /**
     * Sets the range from the data's lowest and highest value (0 is always in range unless a
     * minimum was set; a set minimum or maximum wins) and spreads labelCount labels evenly over
     * it, e.g. 0 to 8 with 5 labels gives 0, 2, 4, 6, 8.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = Float.isNaN(mCustomAxisMin) ? Math.min(0f, dataMin) : mCustomAxisMin;
        float max = Float.isNaN(mCustomAxisMax) ? Math.max(0f, dataMax) : mCustomAxisMax;
        if (max <= min) {
            max = min + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;

        if (mShowZeroOnly) {
            mEntries = new float[] {0f};
            mEntryCount = 1;
            return;
        }
        mEntryCount = mLabelCount;
        mEntries = new float[mEntryCount];
        float step = (max - min) / (mEntryCount - 1);
        for (int i = 0; i < mEntryCount; i++) {
            mEntries[i] = min + step * i;
        }
    }
}
