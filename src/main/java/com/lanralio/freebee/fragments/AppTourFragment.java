/*
 * Shows a swipeable app tour. onCreateView binds the views, fills the pager from
 * AppTourFragmentPagerAdapter, ties the circle indicator to that pager and styles it. The button
 * posts a Message on the default EventBus. The title resource is exposed through the map that
 * onAttachGetInfo returns.
 */
package com.lanralio.freebee.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.AppTourFragmentPagerAdapter;
import com.lanralio.freebee.R;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class AppTourFragment extends Fragment implements IFragmentInfoProvider
{
    private static final String TAG = AppTourFragment.class.getName();
    private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
    @InjectView(R.id.pager_tour) ViewPager mPagerMain;
    @InjectView(R.id.indicator_pager) CirclePageIndicator mIndicatorPager;
    @InjectView(R.id.buttonBackBig) ImageButton mBtnMenu;

    private AppTourFragmentPagerAdapter mPagerAdapter;

    public AppTourFragment()
    {
        // Required empty public constructor
        mInfo.put(-1, R.string.app_tour);
    }

    public static AppTourFragment newInstance()
    {
        AppTourFragment fragment = new AppTourFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_app_tour, container, false);
        ButterKnife.inject(this, rootView);

        mPagerAdapter = new AppTourFragmentPagerAdapter(getActivity());
        mPagerMain.setAdapter(mPagerAdapter);
        // The indicator reads its page count from the pager's adapter, so the adapter has to be
        // set on the pager first.
        mIndicatorPager.setViewPager(mPagerMain);
        // The colors are ARGB: pages not shown are grey dots, the current page is black, and the
        // stroke has alpha 0, so the dots are drawn without an outline.
        mIndicatorPager.setPageColor(0xFF999999);
        mIndicatorPager.setFillColor(0xFF000000);
        mIndicatorPager.setStrokeColor(0x00000000);

        mBtnMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only posts the event; what happens next is up to the subscriber that handles
                // what = -72.
                Message msg = Message.obtain();
                msg.what = -72;
                EventBus.getDefault().post(msg);
            }
        });

        return rootView;
    }

    @Override
    public HashMap<Integer, Object> onAttachGetInfo()
    {
        return mInfo;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }
}
