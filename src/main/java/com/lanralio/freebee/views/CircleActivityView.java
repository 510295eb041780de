package com.lanralio.freebee.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The day's activity ring on the dashboard: a RoundProgressView whose ring width and radius are
 * set by the caller.
 */
public class CircleActivityView extends RoundProgressView {

    public CircleActivityView(Context context) {
        super(context);
    }

    public CircleActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ring width in pixels.
     */
    public void setPathWidth(int pathWidth) {
        mPathWidth = pathWidth;
        invalidate();
    }

    /**
     * Radius of the ring's centre line in pixels.
     */
    public void setRadius(int radius) {
        mRadius = radius;
        invalidate();
    }
}
