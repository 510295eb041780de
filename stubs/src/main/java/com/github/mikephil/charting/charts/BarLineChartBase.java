/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * A chart view with an x axis, a left and a right y axis and a legend. It keeps the data it is
 * given and draws it plainly in onDraw; there are no gestures or animations, so the zoom, drag,
 * scale and highlight switches are only kept.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    private static final float OFFSET = 4f;

    protected T mData;
    /** The area the data is drawn in, set at the start of each onDraw. */
    protected RectF mContentRect = new RectF();
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty by default, so no description is drawn until one is set; MPAndroidChart 2.x starts
     * with a default description text that it draws.
     */
    private String mDescription = "";
    /**
     * Only stored here, since this stub never draws entry values; MPAndroidChart draws values
     * while fewer entries than this count are visible.
     */
    private int mMaxVisibleValueCount = 100;
    private boolean mPinchZoomEnabled = false;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mHighlightEnabled = true;
    private boolean mDrawGridBackground = true;
    /**
     * Never drawn by onDraw in this stub, while MPAndroidChart draws the legend by default.
     */
    private Legend mLegend = new Legend();
    private XAxis mXAxis = new XAxis();
    private YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the data, works out both y axes from it and redraws.
     */
    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
            mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        }
        invalidate();
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    public int getMaxVisibleCount() {
        return mMaxVisibleValueCount;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return mDrawGridBackground;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    /**
     * Number of x slots: the x values, or more if an entry lies beyond them.
     */
    protected int getXSlotCount() {
        int count = mData.getXValCount();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    /**
     * Screen x of an x index: the slots span the content width from edge to edge.
     */
    protected float getXPixel(int xIndex) {
        int count = getXSlotCount();
        if (count <= 1) {
            return mContentRect.centerX();
        }
        return mContentRect.left + mContentRect.width() * xIndex / (count - 1);
    }

    /**
     * Screen y of a value on the left axis.
     */
    protected float getYPixel(float value) {
        // Every value is mapped by the left axis alone, including the data and the right axis's
        // limit lines; MPAndroidChart maps each by the axis it depends on.
        float range = mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum;
        return mContentRect.bottom - (value - mAxisLeft.mAxisMinimum) / range * mContentRect.height();
    }

    /**
     * Draws the data sets inside mContentRect.
     */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        mContentRect.set(getPaddingLeft() + OFFSET, getPaddingTop() + OFFSET,
                getWidth() - getPaddingRight() - OFFSET, getHeight() - getPaddingBottom() - OFFSET);
        mContentRect.left += labelsWidth(mAxisLeft);
        mContentRect.right -= labelsWidth(mAxisRight);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float height = mXAxis.getTextSize() + OFFSET;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                mContentRect.bottom -= height;
            } else {
                mContentRect.top += height;
            }
        }
        if (mContentRect.width() <= 0 || mContentRect.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContentRect, mRenderPaint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, mContentRect.left, Paint.Align.RIGHT, -OFFSET);
        drawYAxis(canvas, mAxisRight, mContentRect.right, Paint.Align.LEFT, OFFSET);
        drawData(canvas);
        drawLimitLines(canvas, mAxisLeft.getLimitLines());
        drawLimitLines(canvas, mAxisRight.getLimitLines());

        if (mDescription != null && mDescription.length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(mXAxis.getTextSize());
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - OFFSET,
                    getHeight() - getPaddingBottom() - OFFSET, mTextPaint);
        }
    }

    private float labelsWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mTextPaint.setTextSize(axis.getTextSize());
        float width = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) {
            if (axis.isLabelShownAt(i)) {
                width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
            }
        }
        return width + OFFSET;
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? mContentRect.bottom : mContentRect.top;
        List<String> xVals = mData.getXVals();
        mLinePaint.setPathEffect(null);
        mLinePaint.setStrokeWidth(1f);
        mLinePaint.setColor(Color.GRAY);
        for (int i = 0; i < xVals.size(); i++) {
            float x = getXPixel(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mLinePaint);
            }
            if (mXAxis.isDrawLabelsEnabled() && xVals.get(i) != null) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(mXAxis.getTextSize());
                mTextPaint.setColor(mXAxis.getTextColor());
                float y = bottom ? axisY + OFFSET + mXAxis.getTextSize() : axisY - OFFSET;
                canvas.drawText(xVals.get(i), x, y, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContentRect.left, axisY, mContentRect.right, axisY, mLinePaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float axisX, Paint.Align align, float textOffset) {
        if (!axis.isEnabled()) {
            return;
        }
        mLinePaint.setPathEffect(null);
        mLinePaint.setStrokeWidth(1f);
        for (int i = 0; i < axis.mEntryCount; i++) {
            float y = getYPixel(axis.mEntries[i]);
            if (axis.isDrawGridLinesEnabled()) {
                mLinePaint.setColor(Color.GRAY);
                canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mLinePaint);
            }
            if (axis.isDrawLabelsEnabled() && axis.isLabelShownAt(i)) {
                mTextPaint.setTextAlign(align);
                mTextPaint.setTextSize(axis.getTextSize());
                mTextPaint.setColor(axis.getTextColor());
                canvas.drawText(axis.getFormattedLabel(i), axisX + textOffset,
                        y + axis.getTextSize() / 3f, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(axis.getAxisLineColor());
            canvas.drawLine(axisX, mContentRect.top, axisX, mContentRect.bottom, mLinePaint);
        }
    }

    private void drawLimitLines(Canvas canvas, List<LimitLine> limitLines) {
        for (LimitLine l : limitLines) {
            float y = getYPixel(l.getLimit());
            mLinePaint.setColor(l.getLineColor());
            mLinePaint.setStrokeWidth(l.getLineWidth());
            mLinePaint.setPathEffect(l.getDashPathEffect());
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mLinePaint);
            if (l.getLabel() != null && l.getLabel().length() > 0) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                mTextPaint.setColor(l.getLineColor());
                canvas.drawText(l.getLabel(), mContentRect.right, y - OFFSET, mTextPaint);
            }
        }
        mLinePaint.setPathEffect(null);
    }
}
