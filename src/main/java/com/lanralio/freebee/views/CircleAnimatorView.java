package com.lanralio.freebee.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanralio.freebee.R;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements a view which draws circle arc(s) with different colors
 * when the field angle changes. This field can be animated using the {@link ObjectAnimator}
 * class.
 */
public class CircleAnimatorView extends View {
    /**
     * Stroke width = ratio × square side × base dimension. A 548 px side with base 1 gives about 1
     * px, and isBold doubles the base.
     */
    private static final float CIRCLE_PAINT_STROKE_WIDTH_RATIO = 0.0018248175f;
    /**
     * Must match setAngle, which ObjectAnimator finds by this property name.
     */
    public static final String PROPERTY_FIELD_NAME = "angle";
    /**
     * setTag(int, Object) needs an app resource id as its key, so an existing string id is used.
     */
    public static final int TAG_HAD_ANIM = R.string.app_name;

    /**
     * Paint object used when drawing the view.
     */
    private Paint mPaint;

    /**
     * The current angle for this view.
     */
    private float mCurrentAngle;

    private Rect mCurrentRect = new Rect();
    private RectF mCurrentRectF = new RectF();

    /**
     * Insertion order starts at 90 degrees and runs upward. onDraw depends on this to draw the
     * segments in sequence and stop at the one holding the angle.
     */
    private Map<Range<Float>, Integer> mColorsMap = new LinkedHashMap<>();

    private boolean isBold = false;

    final List<Range<Float>> mColorsMapKeys = new ArrayList<>();

    /**
     * Constructor
     */
    public CircleAnimatorView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor
     */
    public CircleAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleColorList(attrs);
        init();
    }

    /**
     * Constructor
     */
    public CircleAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handleColorList(attrs);
        init();
    }

    /**
     * Setter for the field angle.
     */
    public void setAngle(float angle) {
        mCurrentAngle = angle;
        invalidate();
    }


    /**
     * Initialization code common to all the constructors.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mCurrentAngle = 0;
        // The attribute constructors have already filled the map, so the default array applies
        // only to the context-only constructor.
        if (mColorsMap.size() <= 0) {
            setUpColorRanges(R.array.circle_light_blue_array);
        }
        setTag(TAG_HAD_ANIM, false);
    }

    private void handleColorList(AttributeSet attrs){
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleAnimatorView, 0, 0);
        int colorList =
                typedArray.getResourceId(R.styleable.CircleAnimatorView_colorlist,
                        R.array.circle_light_blue_array);
        isBold = typedArray.getBoolean(R.styleable.CircleAnimatorView_isBold,
                false);
        typedArray.recycle();

        setUpColorRanges(colorList);
    }

    public void setColorList(int newColorListRes) {
        setUpColorRanges(newColorListRes);
    }

    /**
     * Splits the circle evenly among the colors, starting at 90 degrees (6 o'clock in Canvas
     * angles). With four colors: [90,180], [180,270], [270,360], [360,450]. An empty array leaves
     * the map empty.
     */
    private void setUpColorRanges(int colorListarrayId) {
        TypedArray typedArray = getContext().getResources().obtainTypedArray(colorListarrayId);

        int[] colors = new int[typedArray.length()];

        for (int i = 0; i < typedArray.length(); i++) {
            colors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        mColorsMap.clear();
        float partAngle = 360f / colors.length;
        int i = 0;
        // The i bound limits entries to the color count, even if float rounding keeps counter just
        // below 450.
        for (float counter = 90; counter < 450 && i < colors.length; counter += partAngle, i++) {
            mColorsMap.put(Range.closed(counter, counter + partAngle), colors[i]);
        }
    }

    /**
     * Configure stuff like the paint size, the bounds of the view, ...
     */
    private void configureRect() {
        int rectDelta = Math.abs(mCurrentRect.height() - mCurrentRect.width()) / 2;
        if (mCurrentRect.width() > mCurrentRect.height()) {
            mCurrentRect.left = mCurrentRect.left + rectDelta;
            mCurrentRect.right = mCurrentRect.right - rectDelta;
        } else if (mCurrentRect.width() < mCurrentRect.height()) {
            mCurrentRect.top = mCurrentRect.top + rectDelta;
            mCurrentRect.bottom = mCurrentRect.bottom - rectDelta;
        }

        float baseStokeWidth = getResources().getDimension(R.dimen.anim_arc_stroke_width_base);
        if (isBold) baseStokeWidth *= 2;
        mPaint.setStrokeWidth(CIRCLE_PAINT_STROKE_WIDTH_RATIO * mCurrentRect.width() * baseStokeWidth);

        int delta = ((int) mPaint.getStrokeWidth()) / 2;
        mCurrentRect.left = mCurrentRect.left + delta;
        mCurrentRect.right = mCurrentRect.right - delta;
        mCurrentRect.top = mCurrentRect.top + delta;
        mCurrentRect.bottom = mCurrentRect.bottom - delta;

        mCurrentRectF.left = mCurrentRect.left;
        mCurrentRectF.right = mCurrentRect.right;
        mCurrentRectF.top = mCurrentRect.top;
        mCurrentRectF.bottom = mCurrentRect.bottom;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Retrieves the boundaries of this view
        canvas.getClipBounds(mCurrentRect);

        configureRect();

        // Erase the content
        canvas.drawColor(Color.TRANSPARENT);

        // Draw the circle arc
        if (mCurrentAngle != 0) {

            mColorsMapKeys.clear();
            mColorsMapKeys.addAll(mColorsMap.keySet());

            for (Range<Float> range : mColorsMapKeys) {
                mPaint.setColor(mColorsMap.get(range));
                // Adjacent closed ranges share endpoints, so a boundary angle matches the earlier
                // range and ends the drawing there.
                if (range.contains(mCurrentAngle)) {
                    canvas.drawArc(mCurrentRectF, range.lowerEndpoint(), mCurrentAngle - range.lowerEndpoint(),
                            false, mPaint);
                    break;
                } else {
                    canvas.drawArc(mCurrentRectF, range.lowerEndpoint(),
                            range.upperEndpoint() - range.lowerEndpoint(),
                            false,mPaint);
                }
            }
        }
    }

    /**
     * Use this method to start an animation
     * toward the end angle (which corresponds
     * to the value associated to the measure).
     *
     * @param duration Duration of the animation
     */
    public void startCircleAnimation(int duration) {
        // Does nothing while the angle is 0. The angle is read as a sweep and animated from 90 to
        // angle+90, and setAngle then stores those absolute values.
        if (mCurrentAngle != 0) {
            final ObjectAnimator objAnimator = ObjectAnimator.ofFloat(this, PROPERTY_FIELD_NAME,
                    90f, mCurrentAngle + 90f);
            objAnimator.setDuration(duration);
            objAnimator.start();
        }
    }

    /**
     * Use this method to start an animation with a new color list
     *
     * @param newColorListRes int array res id
     * @param duration        The duration of the animation
     */
    public void startCircleAnimation(int newColorListRes, int duration) {
        setColorList(newColorListRes);
        startCircleAnimation(duration);
    }

    /**
     * Use this method to start an animation to draw the whole circle.
     */
    public void startCircleAnimation() {
        // If the duration resource is missing, the exception is printed and no animation starts.
        try {
            startCircleAnimation(getResources().getInteger(R.integer.anim_circle_default_duration));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
