/*
 * A small local replacement of the SwipeMenuListView library (com.baoyz.swipemenulistview),
 * written for this project: only the members the project calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row menu: its title, colours, text size (sp) and width (pixels).
 */
public class SwipeMenuItem {

    private Context mContext;
    private String mTitle;
    private int mTitleColor;
    private int mTitleSize;
    private Drawable mBackground;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    /**
     * Takes a drawable or colour resource.
     */
    public void setBackground(int resId) {
        mBackground = mContext.getResources().getDrawable(resId);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
