/*
 * Binds the thirteen annotated view fields of EventSwimBestFragment to the views found under a
 * source by id, and clears them again. inject looks up each id through the Finder, casts the view
 * to the type of its field and assigns it, while reset sets every one of those same fields back to
 * null. ButterKnife.inject, called by the fragment with its inflated root view, routes here, and
 * this must happen before any of these fields is read.
 */
package com.lanralio.freebee.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanralio.freebee.R;

public class EventSwimBestFragment$$ViewInjector<T extends EventSwimBestFragment> implements ButterKnife.Injector<T> {

    /**
     * Each pair of calls follows one pattern. findRequiredView fails, naming the field in the
     * quoted description, when the id is not under source, so a layout missing any of these ids
     * stops injection there instead of leaving a null field. castView then casts to the field's
     * declared type, which must match the view class in the layout; for example,
     * view_share_container must be a LinearLayout. Fields are assigned in order, so after a
     * failure the earlier ones stay set.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.text_performance_lapcount_content, "field 'mTextPerformanceLapCountContent'");
        target.mTextPerformanceLapCountContent = finder.castView(view, R.id.text_performance_lapcount_content, "field 'mTextPerformanceLapCountContent'");
        view = finder.findRequiredView(source, R.id.text_performance_averagelaptime_content, "field 'mTextPerformanceAverageLapTimeContent'");
        target.mTextPerformanceAverageLapTimeContent = finder.castView(view, R.id.text_performance_averagelaptime_content, "field 'mTextPerformanceAverageLapTimeContent'");
        view = finder.findRequiredView(source, R.id.text_performance_swimtime_content, "field 'mTextPerformanceSwimTimeContent'");
        target.mTextPerformanceSwimTimeContent = finder.castView(view, R.id.text_performance_swimtime_content, "field 'mTextPerformanceSwimTimeContent'");
        view = finder.findRequiredView(source, R.id.text_performance_calories_content, "field 'mTextPerformanceCaloriesContent'");
        target.mTextPerformanceCaloriesContent = finder.castView(view, R.id.text_performance_calories_content, "field 'mTextPerformanceCaloriesContent'");
        view = finder.findRequiredView(source, R.id.text_performance_lapcount_date, "field 'mTextBestPerformanceLapCountDate'");
        target.mTextBestPerformanceLapCountDate = finder.castView(view, R.id.text_performance_lapcount_date, "field 'mTextBestPerformanceLapCountDate'");
        view = finder.findRequiredView(source, R.id.text_performance_averagelaptime_date, "field 'mTextBestPerformanceAverageLapTimeDate'");
        target.mTextBestPerformanceAverageLapTimeDate = finder.castView(view, R.id.text_performance_averagelaptime_date, "field 'mTextBestPerformanceAverageLapTimeDate'");
        view = finder.findRequiredView(source, R.id.text_performance_calories_date, "field 'mTextBestPerformanceCaloriesDate'");
        target.mTextBestPerformanceCaloriesDate = finder.castView(view, R.id.text_performance_calories_date, "field 'mTextBestPerformanceCaloriesDate'");
        view = finder.findRequiredView(source, R.id.text_performance_swimtime_date, "field 'mTextBestPerformanceSwimTimeDate'");
        target.mTextBestPerformanceSwimTimeDate = finder.castView(view, R.id.text_performance_swimtime_date, "field 'mTextBestPerformanceSwimTimeDate'");
        view = finder.findRequiredView(source, R.id.imagev_event_pic, "field 'ivPic'");
        target.ivPic = finder.castView(view, R.id.imagev_event_pic, "field 'ivPic'");
        view = finder.findRequiredView(source, R.id.btn_event_photo, "field 'btnPhoto'");
        target.btnPhoto = finder.castView(view, R.id.btn_event_photo, "field 'btnPhoto'");
        view = finder.findRequiredView(source, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
        target.mImgVPerformanceIcon = finder.castView(view, R.id.imagev_event_performance_icon, "field 'mImgVPerformanceIcon'");
        view = finder.findRequiredView(source, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
        target.mTextPoweredbyRemark = finder.castView(view, R.id.text_event_poweredby_remark, "field 'mTextPoweredbyRemark'");
        view = finder.findRequiredView(source, R.id.view_share_container, "field 'llEventShareContent'");
        target.llEventShareContent = finder.castView(view, R.id.view_share_container, "field 'llEventShareContent'");
    }

    /**
     * Clears every field that inject sets, so the fragment no longer holds those views. A field
     * added to inject needs its null assignment here too, or it keeps its old view after reset.
     */
    @Override public void reset(T target) {
        target.mTextPerformanceLapCountContent = null;
        target.mTextPerformanceAverageLapTimeContent = null;
        target.mTextPerformanceSwimTimeContent = null;
        target.mTextPerformanceCaloriesContent = null;
        target.mTextBestPerformanceLapCountDate = null;
        target.mTextBestPerformanceAverageLapTimeDate = null;
        target.mTextBestPerformanceCaloriesDate = null;
        target.mTextBestPerformanceSwimTimeDate = null;
        target.ivPic = null;
        target.btnPhoto = null;
        target.mImgVPerformanceIcon = null;
        target.mTextPoweredbyRemark = null;
        target.llEventShareContent = null;
    }
}
