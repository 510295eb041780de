package com.lanralio.freebee.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanralio.freebee.R;

/**
 * A ring showing a percentage: a light gray track with a blue arc from 12 o'clock, clockwise,
 * over progress / 100 of the circle. Values below 0 show no arc and values above 100 a full one.
 */
public class RoundProgressView extends View {
    public static final int MAX = 100;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();
    private int mProgress = 0;
    /**
     * Ring width and radius in pixels; 0 fits the ring to the view, one tenth of its side wide.
     */
    protected int mPathWidth = 0;
    protected int mRadius = 0;

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float pathWidth = mPathWidth > 0 ? mPathWidth : side / 10f;
        float radius = mRadius > 0 ? mRadius : (side - pathWidth) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(pathWidth);
        mPaint.setColor(getResources().getColor(R.color.theme_light_gray));
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        int progress = Math.max(0, Math.min(MAX, mProgress));
        mPaint.setColor(getResources().getColor(R.color.theme_light_blue));
        canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mPaint);
    }
}
