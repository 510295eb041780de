/*
 * A small local replacement of the SwipeMenuListView library (com.baoyz.swipemenulistview),
 * written for this project: only the members the project calls.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row with its items.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
