package com.lanralio.freebee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

/**
 * Represent a bar which value can be dynamically updated
 */

public class ListValueBarView extends View
{
	/**
	 * Used again whenever toggleAnim turns animation back on.
	 */
	private static final long DEFAULT_ANIM_DURATION = 500L;
	/** Debug */
	private static final String TAG = ListValueBarView.class.getName();
	/** the animation used to change the length of the view */
	private ScaleAnimation mScaleAnimation =  new ScaleAnimation(
			0f, 0f, 
			1f, 1f, 
			0f, 0.5f);
	/**  the duration of the animation used to change the length of the view */
	private long mAnimDuration = DEFAULT_ANIM_DURATION;
	/**
	 * Captured on the first setWidthPercent call and reapplied on every call, so each scale starts
	 * from the same layout.
	 */
	private ViewGroup.LayoutParams mPrevLayout = null;

	/*
	 ************************************************************************
	 * Constructors
	 ************************************************************************
	 * 
	 */
	/**
	 * Constructor.
	 */
	public ListValueBarView(Context context)
	{
		super(context);
		// Hidden until the first scale animation is posted, so the unscaled bar is never shown.
		setVisibility(View.INVISIBLE);
		setupAnim();
	}

	/**
	 * Constructor.
	 */
	public ListValueBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVisibility(View.INVISIBLE);
		setupAnim();
	}

	/**
	 * Constructor.
	 */
	public ListValueBarView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setVisibility(View.INVISIBLE);
		setupAnim();
	}
	/*
	 ************************************************************************
	 * Private Methods
	 ************************************************************************
	 * 
	 */
	private void setupAnim()
	{
		// fillAfter keeps the scaled width after the animation ends instead of snapping back to
		// full width.
		mScaleAnimation.setFillAfter(true);
		// The duration is read here, so toggleAnim only affects animations built after it.
		mScaleAnimation.setDuration(mAnimDuration);
	}
	/*
	 ************************************************************************
	 * Public Methods
	 ************************************************************************
	 * 
	 */
	/**
	 * Change the current percent of the bar (0.0f ~ 1.0f).
	 * 
	 * @param percent The new percentage of the bar.
	 */
	public void setWidthPercent(float percent)
	{
		if (mPrevLayout == null){
			mPrevLayout = this.getLayoutParams();
		}
		
		setVisibility(View.INVISIBLE);
		setLayoutParams(mPrevLayout);
		
		// scale horizontally from the left edge
		mScaleAnimation = new ScaleAnimation(
				0f, percent, 
				1f, 1f, 
				0f, 0.5f);
		// Example: percent 0.4 on a 200px view ends 80px wide, anchored at the left edge.
		setupAnim();
		// Posted so the animation starts after the layout pass requested by setLayoutParams.
		post(mUpdateCallback);
	}

	/**
	 * Callback to update the ScaleAnimation
	 */
	private final Runnable mUpdateCallback = new Runnable() {
		public void run() {
			if (mScaleAnimation != null)
				startAnimation(mScaleAnimation);

			setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Toggle the animations on and off
	 * 
	 * @param animOn Whether or not the animation is on
	 */
	public void toggleAnim(boolean animOn) {
		// A duration of 0 makes the bar jump straight to its target width.
		mAnimDuration = animOn ? DEFAULT_ANIM_DURATION : 0;
	}
};
