/*
 * Supplies the fragments for the main ViewPager, choosing a fixed set of one or two pages from the
 * activity type passed at construction. The constructor fills a two-slot array and sets the page
 * count. getItem and getCount only read that state afterward. MAINBOARD, ACTIVITYZOOM, STEP, RUN,
 * SLEEP, SWIM and the three event types get two pages. The two alarm types and SWIMLEADERSHIP get
 * one.
 */
package com.lanralio.freebee;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.fragments.DailyAlarmFragment;
import com.lanralio.freebee.fragments.EventRunBestFragment;
import com.lanralio.freebee.fragments.EventRunFragment;
import com.lanralio.freebee.fragments.EventSwimBestFragment;
import com.lanralio.freebee.fragments.EventSwimFragment;
import com.lanralio.freebee.fragments.EventWalkBestFragment;
import com.lanralio.freebee.fragments.EventWalkFragment;
import com.lanralio.freebee.fragments.MainActivityFragment;
import com.lanralio.freebee.fragments.MainActivityZoomFragment;
import com.lanralio.freebee.fragments.MainRunChartFragment;
import com.lanralio.freebee.fragments.MainRunFragment;
import com.lanralio.freebee.fragments.MainSleepChartFragment;
import com.lanralio.freebee.fragments.MainSleepFragment;
import com.lanralio.freebee.fragments.MainSwimChartFragment;
import com.lanralio.freebee.fragments.MainSwimFragment;
import com.lanralio.freebee.fragments.MainWalkChartFragment;
import com.lanralio.freebee.fragments.MainWalkFragment;
import com.lanralio.freebee.fragments.ScheduleAlarmFragment;
import com.lanralio.freebee.fragments.SwimLeadershipFragment;

public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Field initializers run in order, so this value, 2, also sizes mFragments below. Later
	 * changes to the count never resize the array, which limits every type to at most two pages.
	 */
	private int FRAGMENT_NUM = 2;
	private Fragment mFragments[] = new Fragment[ FRAGMENT_NUM ];
	
	public MainFragmentPagerAdapter( FragmentManager fm, Enums.ActivityType pagetype ) {
		super(fm);
		FRAGMENT_NUM = 2;	// 預設 2
		
		// MAINBOARD and ACTIVITYZOOM share the same pair of pages.
		if( pagetype == Enums.ActivityType.MAINBOARD || pagetype == Enums.ActivityType.ACTIVITYZOOM ) {
			mFragments[0] = MainActivityFragment.newInstance(0);
			mFragments[1] = MainActivityZoomFragment.newInstance(0);			
		}
		else if( pagetype == Enums.ActivityType.STEP ){	// 走步圖表與事件
			mFragments[0] = MainWalkFragment.newInstance(0); 
			mFragments[1] = MainWalkChartFragment.newInstance(0);
		}
		else if( pagetype == Enums.ActivityType.RUN ){	// 跑步圖表與事件
			mFragments[0] = MainRunFragment.newInstance(0); 
			mFragments[1] = MainRunChartFragment.newInstance(0);
		}
		else if( pagetype == Enums.ActivityType.SLEEP ){
			mFragments[0] = MainSleepFragment.newInstance(0);
			mFragments[1] = MainSleepChartFragment.newInstance(0);
		}
		else if( pagetype == Enums.ActivityType.SWIM ) {
			mFragments[0] = MainSwimFragment.newInstance(0);
			mFragments[1] = MainSwimChartFragment.newInstance(0);
		}
		
		// alarm 只有 1 個 Page
		if( pagetype == Enums.ActivityType.DAILYALARM ) {
			// With the count at 1, the pager asks only for position 0. Slot 1 stays null and
			// getItem never returns it.
			FRAGMENT_NUM = 1;
			mFragments[0] = DailyAlarmFragment.newInstance();
		}
		else if( pagetype == Enums.ActivityType.SCHEDULEALARM ) {
			FRAGMENT_NUM = 1;
			mFragments[0] = ScheduleAlarmFragment.newInstance();
		}
		
		// events 比賽與最佳紀錄
		if( pagetype == Enums.ActivityType.EVENTSWIM ) {
			// The count is set back to 2 explicitly even though it already holds 2 for this type.
			FRAGMENT_NUM = 2;
			mFragments[0] = EventSwimFragment.newInstance();
			mFragments[1] = EventSwimBestFragment.newInstance();
		}
		else if( pagetype == Enums.ActivityType.EVENTRUN ) {
			FRAGMENT_NUM = 2;
			mFragments[0] = EventRunFragment.newInstance();
			mFragments[1] = EventRunBestFragment.newInstance();
		}
		else if( pagetype == Enums.ActivityType.EVENTSTEP ) {
			FRAGMENT_NUM = 2;
			mFragments[0] = EventWalkFragment.newInstance();
			mFragments[1] = EventWalkBestFragment.newInstance();
		}
		
		if( pagetype == Enums.ActivityType.SWIMLEADERSHIP ) {
			FRAGMENT_NUM = 1;
			mFragments[0] = SwimLeadershipFragment.newInstance();
		}
	}
	
	@Override
	public Fragment getItem( int position ) {
		// Positions outside 0 to count minus one return null. For example, with a count of 1,
		// position 1 returns null rather than reading the unused slot.
		return (position >= 0 && position < FRAGMENT_NUM) ? mFragments[position] : null;
	}
	
	@Override
	public int getCount() {
		// The count is fixed at construction and never changes afterward.
		return FRAGMENT_NUM;
	}
}
