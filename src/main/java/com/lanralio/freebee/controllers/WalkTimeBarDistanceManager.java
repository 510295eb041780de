/*
 * Lists the current account's hourly distance gains under one sticky header per day, with each
 * gain drawn as a bar scaled against 3 and each day's largest gain starred. mDataStorage is read
 * as running totals, so a row shows its distance minus the following row's distance when the two
 * share a day. computeBestInt rebuilds bestInt, which getView consults for the star; onEvent
 * reruns it on message -4 before notifying the adapter. When the sticky header moves, that
 * header's day is queried from the database, and its latest steps, burned value, distance and
 * duration go to the tab texts.
 */
package com.lanralio.freebee.controllers;

import android.content.Context;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.dao.WalkData;
import com.lanralio.freebee.dao.WalkDataDao;
import com.lanralio.freebee.views.ListValueBarView;

import de.greenrobot.dao.query.LazyList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WalkTimeBarDistanceManager extends WalkTimeBarListManager {
	private final static String TAG = WalkTimeBarDistanceManager.class.getName();

	private StickyListHeadersListView mListView;
	private DistanceListAdapter mListAdapter;
	private SwipeRefreshLayout mRefreshLayout;

	/**
	 * A gain of 3 fills the bar, so 1.5 gives a width fraction of 0.5 and 4.5 gives 1.5.
	 */
	private final static float DISTANCE_MAX = 3;

	/**
	 * Constructors.
	 */
	public WalkTimeBarDistanceManager(Context context) {
		super(context);
	}

	/**
	 * Runs before the adapter is created in inflateRootView; onEvent checks mRefreshLayout for
	 * null while it is unset.
	 */
	private void injectView(View rootView) {
		mRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.layout_walk_time_bar_swipe_refresh);
		mListView = (StickyListHeadersListView)rootView.findViewById(R.id.list_view_walk_time_bar);
	}

	/**
	 * Builds the list and fills bestInt with the position of each day's largest hourly gain.
	 * Event -4 recomputes bestInt before it redraws rows.
	 */
	@Override
	protected View inflateRootView(ViewGroup rootView) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
		View rootLayout = inflater.inflate(R.layout.layout_time_bar_walk_list, rootView, false);

		injectView(rootLayout);
		mListAdapter = new DistanceListAdapter(mContext);
		mListView.setAdapter(mListAdapter);
		mListView.setOnStickyHeaderOffsetChangedListener(mListAdapter);
		// The pull gesture is off, so only onEvent switches the indicator.
		mRefreshLayout.setEnabled(false);

		computeBestInt();

		return rootLayout;
	}

	/**
	 * Picks, for each day, the position with the largest distance gain, where a row's gain is its
	 * total minus the next row's total on the same day. A day's winner is appended when the next
	 * day begins, and the last day's winner after the loop. Example: one day at positions 0, 1 and
	 * 2 holding 2.5, 1.5 and 0.5, followed by another day, gives gains 1.0, 1.0 and 0.5. The <=
	 * test lets position 1 take the tie. An empty list leaves -1 in bestInt.
	 */
	private void computeBestInt() {
		bestInt.clear();
		String dayId = "";
		int DistanceId = -1;
		float DistanceValue = -1;
		for (int i=0; i<mDataStorage.size(); ++i) {
			WalkData currentDate = mDataStorage.get(i);
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate.getTime());
			c.add(Calendar.HOUR, -1);
			// Stays 0 for the last row, and for a row whose next row is on another day, so the
			// whole total counts as the gain.
			float lastDate = 0;
			if (i!=mDataStorage.size()-1){
				WalkData PreviousDate = mDataStorage.get(i+1);
				Calendar previousCalendar = Calendar.getInstance();
				previousCalendar.setTime(PreviousDate.getTime());
				previousCalendar.add(Calendar.HOUR,-1);
				String previousDay = DateFormat.
						getDateInstance().
						format(previousCalendar.getTime());
				String currentDay = DateFormat.
						getDateInstance().
						format(c.getTime());

				// Days are compared as formatted dates after the one-hour shift, the same way the
				// headers show them.
				if (previousDay.equals(currentDay)){
					lastDate = PreviousDate.getDistance();
				}

			}
			// The first row opens the first day.
			if (dayId.length() == 0)
			{
				dayId = DateFormat.
						getDateInstance().
						format(c.getTime());
				DistanceValue = currentDate.getDistance() - lastDate;
				DistanceId = i;
			}
			else
			{
				if (dayId.equals(DateFormat.
						getDateInstance().
						format(c.getTime()))) {
					if (DistanceValue <= currentDate.getDistance() - lastDate){
						DistanceValue = currentDate.getDistance() - lastDate;
						DistanceId = i;
					}
				}
				else
				{
					if (!dayId.equals(DateFormat.
							getDateInstance().
							format(c.getTime()))){
						// The previous day is complete, so its best position is kept before this
						// row opens the new day.
						bestInt.add(DistanceId);
						dayId = DateFormat.
								getDateInstance().
								format(c.getTime());
						DistanceValue = currentDate.getDistance() - lastDate;
						DistanceId = i;
					}
				}
			}
		}
		// The loop never adds the last day's winner, so it is added here.
		if (!bestInt.contains(DistanceId)) {
			bestInt.add(DistanceId);
		}
	}

	@Override
	public void onEvent(Message msg) {
		if (msg != null) {
			switch (msg.what) {
				// Only shows the indicator, posted to mHandler so the view is changed on that
				// handler's thread.
				case -2:{
					if (mRefreshLayout != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mRefreshLayout.setRefreshing(true);
							}
						});
					}
					break;
				}
				case -4: {
					Log.d(TAG, "Distance list got notified");
					if (mListAdapter != null) {
						// Rebuilding bestInt and then notifying in one task means the redrawn rows
						// see the new star positions.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								computeBestInt();
								mListAdapter.notifyDataSetChanged();
							}
						});
					}
					// Queued after the redraw task on the same handler, so the indicator clears
					// after the list update is requested.
					if (mRefreshLayout != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mRefreshLayout.setRefreshing(false);
							}
						});
					}
					break;
				}
				default: {
					Log.w(TAG, "Unknown event msg: " + msg.what);
					break;
				}
			}
		}
	}

	@Override
	public void onPageSelected() {
		// Nothing to be done
	}

	private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {

		}
	}

	private class DistanceListAdapter extends  ListAdapter implements
			StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {
		/**
		 * A format string from resources, applied to the float gain of each row in getView.
		 */
		private String mValueFormat;
		public DistanceListAdapter(Context context) {
			super(context);
			mValueFormat = mContext.getString(R.string.single_one_float);
			// Loads the tab texts from position 0 as soon as the adapter exists, because no header
			// view has been passed yet.
			onStickyHeaderOffsetChanged(mListView, null, 0);
		}

		@Override
		public View getHeaderView(final int position, final View convertView, final ViewGroup
				parent) {
			final WalkData dataItem = mDataStorage.get(position);
			HeaderViewHolder holder = null;
			View headerLayout = null;
			// Views without a holder tag are inflated fresh; tagged ones are reused.
			if (convertView == null || convertView.getTag() == null) {
				headerLayout = mInflater.inflate(R.layout.layout_time_bar_walk_list_header, parent,
						false);
				holder = new HeaderViewHolder();
				holder.TextTime = (TextView) headerLayout.findViewById(R.id
						.text_time_bar_walk_list_header);
				headerLayout.setTag(holder);
			} else {
				headerLayout = convertView;
				holder = (HeaderViewHolder)convertView.getTag();
			}
			/**
			 * Cache position for accessing from outside.
			 */
			holder.position = position;

			Calendar c = Calendar.getInstance();
			c.setTime(dataItem.getTime());
			c.add(Calendar.HOUR, -1);
			holder.TextTime.setText(DateFormat.getDateInstance().format(c.getTime()));

			return headerLayout;
		}

		/**
		 * Hashes the year, month and day of the time shifted back one hour, so all rows of one
		 * shifted day share a header; 0 is returned for an empty list.
		 */
		@Override
		public long getHeaderId(int i) {
			long hash = 0;
			if (getCount() > 0) {
				WalkData dataItem = mDataStorage.get(i);
				Calendar c = Calendar.getInstance();
				c.setTime(dataItem.getTime());
				c.add(Calendar.HOUR, -1);
				hash = mHeadHasher.newHasher().putInt
						(c.get(Calendar.YEAR)).putInt
						(c.get(Calendar.MONTH)).putInt
						(c.get(Calendar.DAY_OF_MONTH)).hash().asLong();
			}
			return hash;
		}

		@Override
		public int getCount() {
			return (mDataStorage == null) ? 0 : mDataStorage.size();
		}

		/**
		 * The position stands in for the item; getView reads WalkData from mDataStorage.
		 */
		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WalkData dataItem = mDataStorage.get(position);
			float value;

			NormalListItemViewHolder holder = null;
			View listItemLayout = null;

			float previous = 0;
			// Only a following row under the same header is subtracted, so a day's oldest row
			// shows its full distance. Example: 2.5 above 1.5 on one day shows 1.0.
			if ((position != mDataStorage.size()-1) && (getHeaderId(position) == getHeaderId
					(position+1)))
			{
				previous = mDataStorage.get(position + 1).getDistance();
			}

			// Ka formats the hour as 0 to 11, followed by the default locale's am/pm marker.
			SimpleDateFormat sdf = new SimpleDateFormat("Ka");

			if (convertView == null || convertView.getTag() == null) {
				listItemLayout = mInflater.inflate(R.layout.layout_time_bar_list_item_normal,
						parent, false);
				holder = new NormalListItemViewHolder();
				((NormalListItemViewHolder)holder).TextTime = (TextView)listItemLayout.findViewById
						(R.id.text_time_field);
				((NormalListItemViewHolder)holder).TextValue = (TextView)listItemLayout.findViewById
						(R.id.text_num_field);
				((NormalListItemViewHolder)holder).ImgStar = (ImageView)listItemLayout.findViewById
						(R.id.img_best_score);
				((NormalListItemViewHolder)holder).BarValue = (ListValueBarView)listItemLayout
						.findViewById(R.id.view_value_bar_field);
				listItemLayout.setTag(holder);
			} else {
				listItemLayout = convertView;
				holder = (NormalListItemViewHolder) listItemLayout.getTag();
			}

			// A negative gain, which happens when the next row holds the larger total, is shown as
			// 0.
			value = dataItem.getDistance() - previous;
			if (value < 0) {
				value = 0;
			}

			((NormalListItemViewHolder)holder).TextTime.setVisibility(View.VISIBLE);

			Calendar c = Calendar.getInstance();
			c.setTime(dataItem.getTime());
			c.add(Calendar.HOUR,-1);
			((NormalListItemViewHolder)holder).TextTime.setText(sdf.format(c.getTime()));

			// Lower-case the am/pm marker and show hour 0 as 12
			String Symbol= ((NormalListItemViewHolder)holder).TextTime.getText().toString().
					replaceAll("A", "a").
					replaceAll("P", "p").
					replaceAll("M", "m");
			// Only hour 0 begins with 0, since K is written without padding.
			if (Symbol.startsWith("0"))
			{
				Symbol= Symbol.replaceAll("0", "12");
			}
			((NormalListItemViewHolder)holder).TextTime.setText(Symbol);

			((NormalListItemViewHolder)holder).TextValue.setText(String.format(mValueFormat, value));
			((NormalListItemViewHolder)holder).ImgStar.setVisibility(View.INVISIBLE);
			((NormalListItemViewHolder)holder).BarValue.setWidthPercent(value/DISTANCE_MAX);

			// Every visual property is set in both branches, because a recycled row may carry the
			// other state.
			if (bestInt.contains(position)){
				((NormalListItemViewHolder)holder).ImgStar.setVisibility(View.VISIBLE);
				((NormalListItemViewHolder)holder).TextTime.setVisibility(View.INVISIBLE);
				((NormalListItemViewHolder)holder).TextValue.setTextColor(-683769);
				((NormalListItemViewHolder)holder).BarValue.setBackgroundColor(-683769);
			}
			else {
				((NormalListItemViewHolder)holder).ImgStar.setVisibility(View.INVISIBLE);
				((NormalListItemViewHolder)holder).TextTime.setVisibility(View.VISIBLE);
				((NormalListItemViewHolder)holder).TextValue.setTextColor(-10395295);
				((NormalListItemViewHolder)holder).BarValue.setBackgroundColor(-10395295);
			}

			return listItemLayout;
		}

		/**
		 * Reads the header holder's cached position, or 0 for a null view, to pick the day. It
		 * then queries that day's readings for the current account and copies the latest one's
		 * steps, burned value, distance and duration to the tab texts.
		 */
		@Override
		public void onStickyHeaderOffsetChanged(StickyListHeadersListView stickyListHeadersListView, View view, int i) {

			int position = 0;
			Date c;

			if (getCount() > 0) {
				if (view != null) {
					HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
					position = holder.position;
				}

				WalkData dataItem = mDataStorage.get(position);
				Calendar cl = Calendar.getInstance();
				cl.setTime(dataItem.getTime());
				cl.add(Calendar.HOUR, -1);
				c = cl.getTime();

				WalkData dataHour = null;

				mCommonDateTime.setTime(c.getTime());

				// Sorting by time descending makes element 0 the day's most recent reading.
				LazyList dataHours = Common.WalkDataDB.queryBuilder()
						.where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
						.where(WalkDataDao.Properties.Time.between(Common.truncateTime(c), Common
								.truncateTimeEndDay(c)))
						.orderDesc(WalkDataDao.Properties.Time)
						.listLazy();

				if (dataHours != null) {
					if (dataHours.size() > 0) {
						// Tab texts are written only when a callback has been set.
						if (mTabTextCallback != null) {
							dataHour = (WalkData) dataHours.get(0);
							mTabTextCallback.set(0, "" + dataHour.getSteps());
							String Saving = mContext.getString(R.string.time_format_h_m);
							// Duration in seconds is split into hours and minutes; for example
							// 3900 gives 1 and 5.
							mTabTextCallback.set(3, String.format(Saving, (int) (dataHour.getDuration() / 3600L),
									(int) ((dataHour.getDuration() % 3600L) / 60L)));
							mTabTextCallback.set(2, String.format("%.1f", dataHour.getDistance()) + "km");
							mTabTextCallback.set(1, "" + dataHour.getBurned());
						}
					}
				}
				// Closes the lazy list so its cursor is released.
				if (dataHours != null) {
					dataHours.close();
				}
			}
		}
	}

	/**
	 * Star positions, at most one per day, written by computeBestInt and read by getView.
	 */
	private ArrayList<Integer> bestInt= new ArrayList<Integer>();
}
