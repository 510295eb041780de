/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws one rectangle per entry, centred in its x slot and rising from 0.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    /**
     * Kept for callers; bar values are not drawn.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return mDrawValueAboveBar;
    }

    /**
     * Each x index owns one slot of equal width.
     */
    @Override
    protected float getXPixel(int xIndex) {
        return mContentRect.left + mContentRect.width() * (xIndex + 0.5f) / Math.max(1, getXSlotCount());
    }

    @Override
    protected void drawData(Canvas canvas) {
        float slot = mContentRect.width() / Math.max(1, getXSlotCount());
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : mData.getDataSets()) {
            List<BarEntry> entries = set.getYVals();
            float half = slot * (1f - set.getBarSpace()) / 2f;
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float x = getXPixel(e.getXIndex());
                if (mDrawBarShadow) {
                    mRenderPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(x - half, mContentRect.top, x + half, mContentRect.bottom, mRenderPaint);
                }
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawRect(x - half, getYPixel(Math.max(0f, e.getVal())), x + half,
                        getYPixel(Math.min(0f, e.getVal())), mRenderPaint);
            }
        }
    }
}
