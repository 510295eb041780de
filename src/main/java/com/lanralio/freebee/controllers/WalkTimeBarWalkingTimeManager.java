/*
 * Lists walk records grouped under sticky per-day headers, showing each row's walking time as its
 * duration minus the duration of the next record on the same day. It starves one row per day with
 * a star: the row with the largest such difference. computeBestInt fills bestInt on inflate and
 * again on event -4, before the adapter is told to redraw, so getView reads up-to-date positions.
 * When the sticky header changes, the day it shows is looked up in the database and that day's
 * latest record fills the four tab texts. Every timestamp is moved back one hour before it is
 * grouped or formatted.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class WalkTimeBarWalkingTimeManager extends WalkTimeBarListManager {

	private static final String TAG = WalkTimeBarWalkingTimeManager.class
			.getName();
	private WalkingTimeListAdapter mListAdapter;
	private StickyListHeadersListView mListView;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Width divisor for the bar. Durations are handled as seconds elsewhere (divided by 60 for
	 * minutes, 3600 for hours), so one hour fills the bar.
	 */
	private static final float WALKING_TIME_MAX = 3600.0F;

	/**
	 * List positions of the starred rows, at most one per day group; getView checks membership.
	 */
	private ArrayList<Integer> bestInt = new ArrayList<Integer>();

	public WalkTimeBarWalkingTimeManager(Context ctx) {
		super(ctx);
	}

	private void injectView(View root_view) {

		mRefreshLayout = (SwipeRefreshLayout) root_view
				.findViewById(R.id.layout_walk_time_bar_swipe_refresh);
		mListView = (StickyListHeadersListView) root_view
				.findViewById(R.id.list_view_walk_time_bar);

	}

	@Override
	protected View inflateRootView(ViewGroup parent) {

		View root_view = null;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root_view = inflater.inflate(R.layout.layout_time_bar_walk_list,
				parent, false);

		injectView(root_view);

		mListAdapter = new WalkingTimeListAdapter(mContext);

		mListView.setAdapter(mListAdapter);
		mListView.setOnStickyHeaderOffsetChangedListener(mListAdapter);
		// Swipe-to-refresh is disabled, but onEvent still shows and hides the indicator.
		mRefreshLayout.setEnabled(false);

		// Filled before the first getView so stars appear on the first draw.
		computeBestInt();

		return root_view;
	}

	private void computeBestInt() {
		bestInt.clear();

		// find, per day, the index of the hour with the largest walking time
		String dstTime = "";
		int prev = -1;
		int postion_B = -1;
		// Single pass that assumes records of the same day are adjacent; a group is closed as soon
		// as the date key changes.
		for (int i = 0; i < mDataStorage.size(); i++) {
			WalkData data = mDataStorage.get(i);

			Calendar cal = Calendar.getInstance();
			cal.setTime(data.getTime());
			// Same one-hour shift used for every date key, so a record stamped 00:00 on day 2
			// counts as 23:00 on day 1.
			cal.add(Calendar.HOUR, -1);

			// back is the next record's duration only when both share a date key, so the last
			// record of a day keeps its full duration.
			int back = 0;
			if (i == mDataStorage.size() - 1) {
				back = 0;
			} else {

				WalkData dr = mDataStorage.get(i + 1);

				Calendar dtCal = Calendar.getInstance();
				dtCal.setTime(dr.getTime());
				dtCal.add(Calendar.HOUR, -1);
				String str = SimpleDateFormat.getDateInstance().format(
						dtCal.getTime());

				if (str.equals(SimpleDateFormat.getDateInstance().format(
						cal.getTime()))) {
					back = dr.getDuration().intValue();
				} else {
					back = 0;
				}
			}

			if (dstTime.length() == 0) {
				dstTime = SimpleDateFormat.getDateInstance().format(
						cal.getTime());
				// The empty dstTime marks the first record, which opens the first group.
				prev = data.getDuration().intValue() - back;
				postion_B = i;
			} else if (dstTime.equals(SimpleDateFormat.getDateInstance().format(
					cal.getTime()))) {

				// Uses <=, so on a tie the later row wins. Example, same day, durations 1800,
				// 1200, 300: differences 600, 900, 300, so index 1 is best.
				if (prev <= data.getDuration().intValue() - back) {
					prev = data.getDuration().intValue() - back;
					postion_B = i;
				}
			} else if (!dstTime.equals(SimpleDateFormat.getDateInstance()
					.format(cal.getTime()))) {

				// The date changed: the finished day's best is stored and a new group starts at i.
				bestInt.add(postion_B);
				dstTime = SimpleDateFormat.getDateInstance()
						.format(cal.getTime());
				prev = data.getDuration().intValue() - back;
				postion_B = i;

			}
		}
		// Stores the last open group. On empty storage this adds -1, which matches no row.
		if (!bestInt.contains(postion_B)) {
			bestInt.add(postion_B);
		}
	}

	@Override
	public void onEvent(Message msg) {
		if (msg == null) {
			return;
		}

		switch (msg.what) {
		case -2:
			if (mRefreshLayout != null) {
				// UI changes are posted through mHandler rather than made in the caller's context.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mRefreshLayout.setRefreshing(true);
					}
				});
			}
			break;

		case -4:
			Log.d(TAG, "WalkingTime list got notified");
			if (mListAdapter != null) {
				// Posted before the runnable that stops the indicator. bestInt is recomputed
				// before notifyDataSetChanged so redrawn rows see the new stars.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						computeBestInt();
						mListAdapter.notifyDataSetChanged();
					}
				});
			}

			if (mRefreshLayout != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mRefreshLayout.setRefreshing(false);
					}
				});
			}
			break;

		default:
			Log.w(TAG, "Unknown event msg: " + msg.what);
			break;
		}
	}

	private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			mRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onPageSelected() {

	}

	private class WalkingTimeListAdapter extends ListAdapter implements
			StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

		public WalkingTimeListAdapter(Context context) {
			super(context);

			// fill the tab texts from the first item
			onStickyHeaderOffsetChanged(mListView, null, 0);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			WalkData data = mDataStorage.get(position);
			HeaderViewHolder viewHolder = null;
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.layout_time_bar_walk_list_header, parent,
						false);

				viewHolder = new HeaderViewHolder();
				viewHolder.TextTime = (TextView) convertView
						.findViewById(R.id.text_time_bar_walk_list_header);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HeaderViewHolder) convertView.getTag();
			}

			// Stored so onStickyHeaderOffsetChanged can map a header view back to its data row.
			viewHolder.position = position;

			Calendar cal = Calendar.getInstance();
			cal.setTime(data.getTime());

			cal.add(Calendar.HOUR, -1);

			viewHolder.TextTime.setText(SimpleDateFormat.getDateInstance()
					.format(cal.getTime()));
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {

			if (getCount() > 0) {

				WalkData data = mDataStorage.get(position);

				Calendar cal = Calendar.getInstance();
				cal.setTime(data.getTime());
				cal.add(Calendar.HOUR, -1);

				// Rows with equal shifted year, month and day get the same id and share one
				// header.
				return mHeadHasher.newHasher().putInt(cal.get(Calendar.YEAR))
						.putInt(cal.get(Calendar.MONTH))
						.putInt(cal.get(Calendar.DAY_OF_MONTH)).hash()
						.asLong();
			}

			return 0;
		}

		@Override
		public int getCount() {
			return mDataStorage == null ? 0 : mDataStorage.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NormalListItemViewHolder viewHolder;
			Log.i(TAG, bestInt.toString());
			WalkData data = mDataStorage.get(position);

			long timeBack = 0;
			// Short-circuit keeps getHeaderId(position + 1) from running on the last row;
			// comparing header ids limits the subtraction to the same day.
			if (position == (mDataStorage.size() - 1)
					|| getHeaderId(position) != getHeaderId(position + 1)) {
				timeBack = 0;
			} else {
				WalkData dr = mDataStorage.get(position + 1);
				timeBack = dr.getDuration();
			}
			// K is the hour 0–11 and a is the AM/PM marker, giving e.g. "0AM" or "3PM".
			SimpleDateFormat sdf = new SimpleDateFormat("Ka");

			if (convertView == null || convertView.getTag() == null) {

				convertView = mInflater.inflate(
						R.layout.layout_time_bar_list_item_normal, parent,
						false);
				viewHolder = new NormalListItemViewHolder();

				viewHolder.TextTime = (TextView) convertView
						.findViewById(R.id.text_time_field);
				viewHolder.TextValue = (TextView) convertView
						.findViewById(R.id.text_num_field);
				viewHolder.ImgStar = (ImageView) convertView
						.findViewById(R.id.img_best_score);
				viewHolder.BarValue = (ListValueBarView) convertView
						.findViewById(R.id.view_value_bar_field);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (NormalListItemViewHolder) convertView.getTag();
			}

			// Clamped to 0 when the next record's duration is larger.
			long value = data.getDuration() - timeBack;

			if (value < 0) {
				value = 0;
			}

			viewHolder.TextTime.setVisibility(View.VISIBLE);

			Calendar cal = Calendar.getInstance();
			cal.setTime(data.getTime());
			cal.add(Calendar.HOUR, -1);

			viewHolder.TextTime.setText(sdf.format(cal.getTime()));

			String text = viewHolder.TextTime.getText().toString();
			text = text.replaceAll("A", "a");
			text = text.replaceAll("P", "p");
			text = text.replaceAll("M", "m");
			// Only hour 0 starts with "0" (10 and 11 start with "1"), so "0am" becomes "12am".
			if (text.startsWith("0")) {
				text = text.replaceAll("0", "12");
			}
			viewHolder.TextTime.setText(text);

			// Integer division: 90 s shows "1m".
			viewHolder.TextValue.setText(value / 60 + "m");
			viewHolder.ImgStar.setVisibility(View.INVISIBLE);

			// Both branches set every property because row views are recycled and may carry the
			// other style.
			if (bestInt.contains(position)) {
				viewHolder.ImgStar.setVisibility(View.VISIBLE);
				viewHolder.TextTime.setVisibility(View.INVISIBLE);
				viewHolder.TextValue.setTextColor(0XFFF59107);
				viewHolder.BarValue.setBackgroundColor(0XFFF59107);
			} else {

				viewHolder.ImgStar.setVisibility(View.INVISIBLE);
				viewHolder.TextTime.setVisibility(View.VISIBLE);
				viewHolder.TextValue.setTextColor(0XFF616161);
				viewHolder.BarValue.setBackgroundColor(0XFF616161);
			}
			// Example: 1800 s gives 0.5.
			viewHolder.BarValue.setWidthPercent(value / WALKING_TIME_MAX);
			return convertView;
		}

		@Override
		public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
				View header, int offset) {

			if (getCount() > 0) {
				// Position 0 is used when no header view is given, as in the constructor call.
				int position = 0;

				if (header != null) {
					HeaderViewHolder viewHolder = (HeaderViewHolder) header
							.getTag();
					position = viewHolder.position;
				}

				Calendar cal = Calendar.getInstance();
				cal.setTime(mDataStorage.get(position).getTime());
				cal.add(Calendar.HOUR, -1);

				Date date = cal.getTime();

				mCommonDateTime.setTime(date.getTime());
				// Records of the current account from the start to the end of the header's day,
				// newest first, so index 0 is the day's latest record.
				LazyList<WalkData> dataHours = Common.WalkDataDB
						.queryBuilder()
						.where(WalkDataDao.Properties.Account
								.eq(Common.CurrentAccount.getId()))
						.where(WalkDataDao.Properties.Time.between(
								Common.truncateTime(date),
								Common.truncateTimeEndDay(date)))
						.orderDesc(WalkDataDao.Properties.Time).listLazy();

				if (dataHours != null && dataHours.size() > 0) {

					if (mTabTextCallback != null) {
						mTabTextCallback.set(0, "" + dataHours.get(0).getSteps());
						String formatString = mContext
								.getString(R.string.time_format_h_m);
						// Slot 3 gets hours and minutes. Example: 5430 s gives 1 and 30 (5430 %
						// 3600 = 1830, / 60 = 30).
						mTabTextCallback
								.set(3, String
										.format(formatString,
												(int) (dataHours.get(0)
														.getDuration() / 3600L),
												(int) (dataHours.get(0).getDuration() % 3600L
														/ 60L)));
						// Distance with one decimal and a "km" suffix.
						mTabTextCallback.set(2,
								String.format("%.1f", dataHours.get(0).getDistance()) + "km");
						mTabTextCallback.set(1, "" + dataHours.get(0).getBurned());
					}
				}
				// The lazy list is closed after its first element is read.
				if (dataHours != null) {
					dataHours.close();
				}
			}
		}
	}
}
