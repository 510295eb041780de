/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis: one label a slot, taken from the chart data's x values.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mSpaceBetweenLabels = 4;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    /**
     * Kept for callers; every non-empty x value is drawn.
     */
    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }
}
