/*
 * Shows swim time bars in a paged ViewPager with a circle indicator, plus a style label stepped
 * through six swim styles. onCreateView inflates the layout, binds the views, then builds a
 * SwimTimeBarPagerAdapter and attaches it to the pager and indicator. The previous and next
 * buttons move swimMode, relabel the style and pass the new mode to the adapter. A page-change
 * listener forwards pager events to the adapter and shows the share button and record label on
 * page 1 but the top bar on page 0. The fragment stays registered on the default EventBus only
 * while resumed and needs a host activity implementing IFragmentInteraction.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.R;
import com.lanralio.freebee.controllers.SwimTimeBarPagerAdapter;
import com.lanralio.freebee.views.IPagerViewInteraction;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

public class TimeBarSwimFragment extends Fragment {

    private static final String TAG = TimeBarSwimFragment.class.getName();
    private IFragmentInteraction mListener;
    private SwimTimeBarPagerAdapter adapter;

    @InjectView(R.id.view_time_bar_swim_pager)
    ViewPager mTimeBarPager;
    @InjectView(R.id.tv_style)
    TextView mTvStyle;
    @InjectView(R.id.but_share)
    ImageButton mImageButtonShare;
    @InjectView(R.id.tv_record)
    TextView mTvRecord;
    @InjectView(R.id.llTop)
    LinearLayout llTop;
    @InjectView(R.id.indicator_pager)
    CirclePageIndicator mIndicatorPager;

    /**
     * Index of the current style, kept within 0..5 by the two style buttons. It starts at 0, which
     * but_prev_style labels FREESTYLE.
     */
    int swimMode = 0;

    public static TimeBarSwimFragment newInstance() {
        TimeBarSwimFragment fragment = new TimeBarSwimFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_time_bar_swim, container, false);
        // Must come before any use of the view fields below, which stay null until injection.
        ButterKnife.inject(this, rootView);

        adapter = new SwimTimeBarPagerAdapter(getActivity(), mTabTextCallback);
        mTimeBarPager.setAdapter(adapter);
        mIndicatorPager.setViewPager(mTimeBarPager);
        mIndicatorPager.setPageColor(0xff999999);
        mIndicatorPager.setFillColor(0xff000000);
        // A stroke colour of 0 is fully transparent, so the circles get no outline.
        mIndicatorPager.setStrokeColor(0);

        // The listener goes on the indicator, not the pager, because the indicator has taken the
        // pager's listener slot in setViewPager and relays the events on.
        mIndicatorPager.setOnPageChangeListener(new OnPageChangedCallbacks());
        return rootView;
    }

    @OnClick(R.id.but_prev_style)
    public void but_prev_style() {

        // At 1 a press moves to 0 and shows FREESTYLE; at 0 nothing changes and the adapter is not
        // called.
        if (swimMode > 0) {
            swimMode--;
            switch (swimMode) {
                case 0:
                    mTvStyle.setText("FREESTYLE");
                    break;
                case 1:
                    mTvStyle.setText("BREASTSTROKE");
                    break;
                case 2:
                    mTvStyle.setText("BACKSTROKE");
                    break;
                case 3:
                    mTvStyle.setText("BUTTERFLY");
                    break;
                case 4:
                    mTvStyle.setText("MEDLEY-200M");
                    break;
            }

            adapter.changeMode(swimMode);
        }
    }

    @OnClick(R.id.but_share)
    public void but_share() {
        adapter.shareRecord();
    }

    @OnClick(R.id.but_next_style)
    public void but_next_style() {

        // At 4 a press moves to 5 and shows MEDLEY-400M; at 5 it is ignored. Because the mode is
        // incremented first it is never 0 here, so no FREESTYLE case is needed.
        if (swimMode < 5) {
            swimMode++;
            switch (swimMode) {
                case 1:
                    mTvStyle.setText("BREASTSTROKE");
                    break;
                case 2:
                    mTvStyle.setText("BACKSTROKE");
                    break;
                case 3:
                    mTvStyle.setText("BUTTERFLY");
                    break;
                case 4:
                    mTvStyle.setText("MEDLEY-200M");
                    break;
                case 5:
                    mTvStyle.setText("MEDLEY-400M");
                    break;
            }
            adapter.changeMode(swimMode);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException carrying this message.
            mListener = (IFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onEvent(Message msg) {
        // EventBus calls this for posted Message events; a null message returns early.
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check prevents a second registration, which EventBus rejects. Priority 1 orders this
        // subscriber relative to others for the same event.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this, 1);
        }
        // Every resume returns the pager to the first page.
        mTimeBarPager.setCurrentItem(0);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops events from arriving while the fragment is
        // paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private final IPagerViewInteraction<Integer, String> mTabTextCallback = new IPagerViewInteraction<Integer, String>() {
        public String get(Integer key) {
            return null;
        }

        public void set(Integer key, String value) {
            switch (key) {
                case TabsPositions.Styles:
                    break;
                case TabsPositions.Record:
                    break;
            }
        }
    };

    /**
     * Constants for Tabs Positions
     */
    public static final class TabsPositions {
        public static final int Styles = 0;
        public static final int Record = 1;
    }

    private class OnPageChangedCallbacks implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {
            // Here i is the leftmost visible page, not the target page. Dragging from page 1 back
            // toward 0 switches the controls to the page-0 set at once, while dragging from 0
            // toward 1 keeps the page-0 set until page 1 fully settles.
            adapter.onPageScrolled(i, v, i2);
            switch (i) {
                case 0:
                    mImageButtonShare.setVisibility(View.GONE);
                    mTvRecord.setVisibility(View.GONE);
                    llTop.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mImageButtonShare.setVisibility(View.VISIBLE);
                    mTvRecord.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps llTop's space in the layout, whereas the GONE views above
                    // free theirs.
                    llTop.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        @Override
        public void onPageSelected(int i) {
            adapter.onPageSelected(i);
            // Keeps the indicator dot in step with the page that was selected.
            mIndicatorPager.setCurrentItem(i);
            switch (i) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            adapter.onPageScrollStateChanged(i);
        }
    }
}
