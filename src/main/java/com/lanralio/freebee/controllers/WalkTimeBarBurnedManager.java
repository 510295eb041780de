/*
 * Lists each day's hourly rises in the burned value, grouped under one sticky header per day, with
 * a bar for each row and a star on each day's largest rise. The rows in mDataStorage are read as
 * running totals, so a row shows its value minus the next row's value when both fall on the same
 * day. computeBestInt fills bestInt, and getView reads bestInt to choose the starred rows, so it
 * has to run before the adapter redraws. Event messages drive the refresh indicator and redraws
 * through mHandler. When the sticky header moves, that day's latest stored totals are written to
 * mTabTextCallback slots 0 to 3.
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

/**
 * The adapter and refresh view are created in inflateRootView; mDataStorage, mHandler,
 * mHeadHasher, mCommonDateTime and mTabTextCallback come from WalkTimeBarListManager.
 */
public class WalkTimeBarBurnedManager extends WalkTimeBarListManager {
	private final static String TAG = WalkTimeBarBurnedManager.class.getName();

	private StickyListHeadersListView mListView;
	private BurnedListAdapter mListAdapter;
	private SwipeRefreshLayout mRefreshLayout;

	/**
	 * A one-hour rise of 500 fills the bar, so 250 gives a width fraction of 0.5 and 600 gives
	 * 1.2.
	 */
	private static final float BURNED_MAX = 500;

	/**
	 * Constructors.
	 */
	public WalkTimeBarBurnedManager(Context context) {
		super(context);
	}

	/**
	 * Called from inflateRootView before the adapter is built; until then onEvent skips the
	 * refresh indicator because mRefreshLayout is still null.
	 */
	private void injectView(View rootView) {
		mRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.layout_walk_time_bar_swipe_refresh);
		mListView = (StickyListHeadersListView)rootView.findViewById(R.id.list_view_walk_time_bar);
	}

	@Override
	public void onEvent(final Message msg) {
		if (msg != null) {
			switch (msg.what) {
				// Only turns the indicator on; the change is posted so the view is touched on
				// mHandler's thread.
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
					Log.d(TAG, "Burned list got notified");
					if (mListAdapter != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// bestInt is rebuilt in the same posted task, just before
								// notifyDataSetChanged, so the redrawn rows use the new star
								// positions.
								computeBestInt();
								mListAdapter.notifyDataSetChanged();
							}
						});
					}

					// This is posted after the redraw task on the same handler, so the indicator
					// stops after the list has been told to update.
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

	/**
	 * Builds the list and fills bestInt with one position per day: the row with the largest hourly
	 * rise. Event -4 recomputes bestInt before it redraws rows.
	 */
	@Override
	protected View inflateRootView(ViewGroup rootView) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
		View rootLayout = inflater.inflate(R.layout.layout_time_bar_walk_list, rootView, false);

		injectView(rootLayout);
		mListAdapter = new BurnedListAdapter(mContext);
		mListView.setAdapter(mListAdapter);
		mListView.setOnStickyHeaderOffsetChangedListener(mListAdapter);
		// Turns off the pull gesture, so only onEvent shows and hides the indicator.
		mRefreshLayout.setEnabled(false);
		// For burned best value
		computeBestInt();
		return rootLayout;
	}

	/**
	 * Walks mDataStorage once and treats row i+1 as the earlier reading of the same day. For each
	 * day it keeps the position with the largest rise, and it appends the winner when the day
	 * changes. Example: one day at positions 0, 1 and 2 holding 120, 80 and 30, followed by a new
	 * day at 3, gives rises 40, 50 and 30, so 1 is added on reaching 3. On an empty list the loop
	 * does not run and -1 is added, which matches no position.
	 */
	private void computeBestInt() {
		bestInt.clear();
		String dayId = "";
		int BurndedId = -1;
		int BurnedValue = -1;
		for (int i=0; i<mDataStorage.size(); ++i) {
			WalkData currentDate = mDataStorage.get(i);
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate.getTime());
			// Each time is moved back one hour before its day is taken, so a reading stamped 00:30
			// counts toward the previous day; the headers and getHeaderId use the same shift.
			c.add(Calendar.HOUR, -1);
			int lastDate = 0;
			// The last row has no earlier row, so lastDate stays 0 and its full total counts as
			// its rise.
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

				if (previousDay.equals(currentDay)){
					lastDate = PreviousDate.getBurned().intValue();
				}

			}
			if (dayId.length() == 0)
			{
				dayId = DateFormat.
						getDateInstance().
						format(c.getTime());
				BurnedValue = currentDate.getBurned().intValue() - lastDate;
				BurndedId = i;
			}
			else
			{
				if (dayId.equals(DateFormat.
						getDateInstance().
						format(c.getTime()))) {
					// With <= a later position wins a tie.
					if (BurnedValue <= currentDate.getBurned().intValue() - lastDate){
						BurnedValue = currentDate.getBurned().intValue() - lastDate;
						BurndedId = i;
					}
				}
				else
				{
					if (!dayId.equals(DateFormat.
							getDateInstance().
							format(c.getTime()))){
						// The day has changed, so the finished day's best position is stored, and
						// the new day starts from this row.
						bestInt.add(BurndedId);
						dayId = DateFormat.
								getDateInstance().
								format(c.getTime());
						BurnedValue = currentDate.getBurned().intValue() - lastDate;
						BurndedId = i;
					}
				}
			}
		}
		// Stores the final day's best position, because inside the loop a position is added only
		// on a day change.
		if (!bestInt.contains(BurndedId)) {
			bestInt.add(BurndedId);
		}
	}

	@Override
	public void onPageSelected() {
		// Nothing to be done
	}

	/**
	 * Stops the indicator as soon as a pull refresh fires, without reloading anything.
	 */
	private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			mRefreshLayout.setRefreshing(false);
		}
	}



	private class BurnedListAdapter extends  ListAdapter implements
			StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

		public BurnedListAdapter(Context context) {
			super(context);
			// Fills the tab texts at once; with a null header view the listener uses position 0.
			onStickyHeaderOffsetChanged(mListView, null, 0);
		}

		@Override
		public View getHeaderView(final int position, final View convertView, final ViewGroup
				parent) {
			final WalkData dataItem = mDataStorage.get(position);
			HeaderViewHolder holder = null;
			View headerLayout = null;
			// A recycled view without a tag gets a fresh layout, because the holder is read back
			// from the tag.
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

		@Override
		public long getHeaderId(int i) {
			// Rows whose shifted times share a year, month and day hash to the same id and so
			// share a sticky header; an empty list gives 0.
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
		 * Returns the position itself rather than a WalkData; rows read mDataStorage directly.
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

			NormalListItemViewHolder holder = null;
			View listItemLayout = null;

			// The next row is subtracted only when it has the same header id, so a day's oldest
			// reading shows its whole total. Example: totals 120 and 80 on one day give 40.
			long previous = 0;
			if ((position != mDataStorage.size()-1) && (getHeaderId(position) == getHeaderId
					(position+1)))
			{
				previous = mDataStorage.get(position + 1).getBurned();
			}

			// Pattern Ka gives the hour from 0 to 11 with no leading zero, followed by the am/pm
			// marker of the default locale.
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

			// A negative difference is shown as 0 and draws an empty bar.
			long value = dataItem.getBurned() - previous;
			if (value < 0) {
				value = 0;
			}

			((NormalListItemViewHolder)holder).TextTime.setVisibility(View.VISIBLE);

			Calendar c = Calendar.getInstance();
			c.setTime(dataItem.getTime());
			c.add(Calendar.HOUR, -1);
			((NormalListItemViewHolder)holder).TextTime.setText(sdf.format(c.getTime()));

			// Lower-case the am/pm marker and show hour 0 as 12
			String Symbol= ((NormalListItemViewHolder)holder).TextTime.getText().toString().
					replaceAll("A", "a").
					replaceAll("P", "p").
					replaceAll("M", "m");
			// Because Ka has no leading zero, only hour 0 starts with 0.
			if (Symbol.startsWith("0"))
			{
				Symbol= Symbol.replaceAll("0", "12");
			}
			((NormalListItemViewHolder)holder).TextTime.setText(Symbol);
			((NormalListItemViewHolder)holder).TextValue.setText(""+value);
			((NormalListItemViewHolder)holder).BarValue.setWidthPercent((float)value/BURNED_MAX);


			// Starred rows hide the hour text and use the other colour for the value and the bar;
			// the else branch resets all four, because recycled views keep the previous row's
			// settings.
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
		 * Finds the day of the header now at the top, using the position that getHeaderView cached
		 * in the holder. It then takes the current account's latest stored reading between the
		 * start and end of that day and writes its steps, burned value, distance and duration into
		 * the tab texts.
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
				// Ordering by time descending puts the day's latest reading first, and only that
				// element of the lazy list is read.
				LazyList dataHours = Common.WalkDataDB.queryBuilder()
						.where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
						.where(WalkDataDao.Properties.Time.between(Common.truncateTime(c), Common
								.truncateTimeEndDay(c)))
						.orderDesc(WalkDataDao.Properties.Time)
						.listLazy();
				if (dataHours != null) {
					if (dataHours.size() > 0) {
						dataHour = (WalkData)dataHours.get(0);
						mTabTextCallback.set(0, "" + dataHour.getSteps());
						String Saving = mContext.getString(R.string.time_format_h_m);
						// Duration is split from seconds; for example 5400 gives 1 hour and 30
						// minutes.
						mTabTextCallback.set(3, String.format(Saving, (int)(dataHour.getDuration()/3600L),
								(int)((dataHour.getDuration()%3600L)/60L)));
						mTabTextCallback.set(2, String.format("%.1f", dataHour.getDistance())+"km");
						mTabTextCallback.set(1, ""+dataHour.getBurned());
					}
				}
				// Closing the lazy list releases the cursor it holds open.
				if (dataHours != null) {
					dataHours.close();
				}
			}
		}
	}

	/**
	 * Positions of the starred rows, at most one per day, rebuilt by computeBestInt and checked by
	 * getView.
	 */
	private ArrayList<Integer> bestInt= new ArrayList<Integer>();
}
