/*
 * A small local replacement of the MPAndroidChart 2.x library (com.github.mikephil.charting),
 * written for this project: only the members the project calls.
 */
package com.github.mikephil.charting.components;

/**
 * The chart legend; this replacement only keeps whether it is enabled.
 */
public class Legend extends ComponentBase {
}
