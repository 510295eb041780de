/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Entries drawn as one polyline, with a circle on each point and an optional fill below.
 */
public class LineDataSet extends DataSet<Entry> {

    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private boolean mDrawCircleHole = true;
    private int mCircleColorHole = Color.WHITE;
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private float mCubicIntensity = 0.2f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleSize(float circleSize) {
        mCircleSize = circleSize;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        mDrawCircleHole = drawCircleHole;
    }

    public int getCircleHoleColor() {
        return mCircleColorHole;
    }

    public void setCircleColorHole(int circleColorHole) {
        mCircleColorHole = circleColorHole;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean drawFilled) {
        mDrawFilled = drawFilled;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int fillAlpha) {
        mFillAlpha = fillAlpha;
    }

    /**
     * Kept for callers; the line is drawn straight between points.
     */
    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    public void setCubicIntensity(float cubicIntensity) {
        mCubicIntensity = cubicIntensity;
    }
}
