/*
 * Binds the schedule alarm fragment's views once its layout is inflated. inject looks up the list
 * and the set-reminder button in the source, stores the list in the target's field, and routes
 * debounced button clicks to setGoalOnClick.
 */
package com.lanralio.freebee.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanralio.freebee.R;

public class ScheduleAlarmFragment$$ViewInjector<T extends ScheduleAlarmFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.layout_list_display, "field 'list_display'");
        target.list_display = finder.castView(view, R.id.layout_list_display, "field 'list_display'");
        view = finder.findRequiredView(source, R.id.but_set_reminder, "method 'setGoalOnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.setGoalOnClick();
            }
        });
    }

    /**
     * Only the list field is cleared here; the click listener that inject set stays on the button
     * view.
     */
    @Override public void reset(T target) {
        target.list_display = null;
    }
}
