/*
 * Builds its segments once at construction and never rebuilds them. A tap recolours every segment
 * through setSelectedIndex before calling the listener, so getSelectedIndex already returns the
 * tapped index inside the callback.
 */
package com.lanralio.freebee.views.segmentcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;

/**
 * A row of equal text segments, one a date range (Week, Month, Year, in the order of
 * Enums.SegmentDateType), the first selected. A tap selects the segment and tells the listener
 * its zero-based index.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private OnSegmentControlClickListener mListener = null;
    /**
     * Index of the highlighted child; starts at 0 and is set again by initLayout.
     */
    private int mSelectedIndex = 0;

    public SegmentControl(Context context) {
        super(context);
        initLayout();
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SegmentControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
        // values() keeps the enum's declaration order, so a segment's index equals its type's
        // ordinal.
        Enums.SegmentDateType[] types = Enums.SegmentDateType.values();
        for (int i = 0; i < types.length; i++) {
            TextView segment = new TextView(getContext());
            segment.setText(types[i].getName());
            segment.setGravity(Gravity.CENTER);
            // The anonymous listener can capture only a final local, so each segment keeps its own
            // index.
            final int index = i;
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (mListener != null) {
                        mListener.onSegmentControlClick(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly: three segments in a 300px row get 100px
            // each.
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Runs after all children exist, since setSelectedIndex colours only the children already
        // added.
        setSelectedIndex(0);
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Shows the segment at index as selected: white text on blue, the others blue on white.
     */
    private void setSelectedIndex(int index) {
        mSelectedIndex = index;
        int blue = getResources().getColor(R.color.theme_light_blue);
        int white = getResources().getColor(R.color.theme_white);
        // Every child is recoloured, so the previous selection needs no separate reset; the cast
        // holds because initLayout adds only TextViews.
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == index ? blue : white);
            segment.setTextColor(i == index ? white : blue);
        }
    }
}
