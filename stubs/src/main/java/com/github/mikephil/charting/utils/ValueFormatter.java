/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.utils;

/**
 * Turns an axis value into the text drawn for it.
 */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
