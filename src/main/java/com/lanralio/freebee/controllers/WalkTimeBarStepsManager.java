/*
 * Builds the steps page, a sticky-header list of the shared walk rows with one header per day and
 * one row per hour. Stored step counts are treated as running totals within a day, so a row's
 * hourly value is its count minus the next, older row's count on the same day. computeBestInt
 * marks each day's highest hour, which is drawn with a star; it runs when the view is inflated and
 * again when a -4 message arrives. The day shown in the sticky header decides the four tab texts
 * set through the shared callback.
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

public class WalkTimeBarStepsManager extends WalkTimeBarListManager
{
	private static final String TAG = WalkTimeBarStepsManager.class.getName();
	/**
	 * List positions of each day's best hour. They are computed when the view is inflated and
	 * again on each -4 refresh.
	 */
	private ArrayList<Integer> bestInt = new ArrayList<Integer>();
	/**
	 * Hourly steps at which a bar is full width: 1250 steps gives 0.5.
	 */
	private static final float STEPS_MAX = 2500.0f;
	private SwipeRefreshLayout mRefreshLayout;
	private StickyListHeadersListView mListView;
	private StepsListAdapter mListAdapter;

	@Override
	protected View inflateRootView(ViewGroup container)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.layout_time_bar_walk_list, container, false);

		// Must run before the adapter is built, because the adapter constructor passes mListView
		// on.
		injectView(rootView);
		mListAdapter = new StepsListAdapter(mContext);
		mListView.setAdapter(mListAdapter);
		mListView.setOnStickyHeaderOffsetChangedListener(mListAdapter);

		// The pull gesture is off; the spinner is still shown and hidden by -2 and -4 messages.
		mRefreshLayout.setEnabled(false);

		computeBestInt();

		return rootView;
	}

	/**
	 * Walks the rows newest first and keeps the best hourly value of the current day; when the day
	 * changes, it saves the finished day's best index. Example for one day with totals 900, 600
	 * and 100 at rows 0, 1 and 2: the hourly values are 300, 500 and 100, so row 1 is saved.
	 */
	private void computeBestInt()
	{
		bestInt.clear();

		/**pick the hour with the most steps for each date
		 *
		 */
		String DayCurrent = "";
		int tempDataInt = -1;
		int bestDataInt=-1;
		for (int i = 0; i < mDataStorage.size(); i++)
		{
			WalkData tempData1 = mDataStorage.get(i);

			Calendar currentDate1 = Calendar.getInstance();
			currentDate1.setTime(tempData1.getTime());
			// Dates are taken one hour earlier throughout this class, so a row stamped 00:30 is
			// grouped with the day before.
			currentDate1.add(Calendar.HOUR, -1);

			int tempInt1;
			// The last row, or a row whose next row falls on another day, has nothing to subtract,
			// so its whole count is its hourly value.
			if (i == mDataStorage.size() - 1)
			{
				tempInt1 = 0;
			}
			else
			{
				WalkData tempData2 = mDataStorage.get(i + 1);

				Calendar currentDate2 = Calendar.getInstance();
				currentDate2.setTime(tempData2.getTime());
				currentDate2.add(Calendar.HOUR, -1);

				String currentDateStr = SimpleDateFormat.getDateInstance()
						.format(currentDate2.getTime());
				String currentDateStr2 = SimpleDateFormat.getDateInstance()
						.format(currentDate1.getTime());
				if (currentDateStr.equals(currentDateStr2))
				{
					tempInt1 = tempData2.getSteps()
							.intValue();
				}
				else
				{
					tempInt1 = 0;

				}
			}
			// An empty DayCurrent marks the first row, which starts the first day.
			if (DayCurrent.length() == 0)
			{
				DayCurrent = SimpleDateFormat.getDateInstance()
						.format(currentDate1.getTime());
				tempDataInt = tempData1.getSteps()
						.intValue() - tempInt1;
				bestDataInt = i;
			}
			else if (DayCurrent.equals(SimpleDateFormat.getDateInstance()
					.format(currentDate1.getTime())))
			{
				// With <=, a tie goes to the later index, which is the older hour.
				if (tempDataInt <= tempData1.getSteps()
						.intValue() - tempInt1)
				{
					tempDataInt = tempData1.getSteps()
							.intValue() - tempInt1;
					bestDataInt = i;
				}
			}
			else if (!DayCurrent.equals(SimpleDateFormat.getDateInstance()
					.format(currentDate1.getTime())))
			{
				bestInt.add(bestDataInt);
				DayCurrent = SimpleDateFormat.getDateInstance()
						.format(currentDate1.getTime());
				tempDataInt = tempData1.getSteps()
						.intValue() - tempInt1;
				bestDataInt = i;
			}
		}
		// The final day is saved after the loop, and the contains check keeps it from being added
		// twice. With no rows, -1 is added, which matches no list position.
		if (!bestInt.contains(bestDataInt))
		{
			bestInt.add(bestDataInt);
		}
	}

	private void injectView(View rootView)
	{
		mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_walk_time_bar_swipe_refresh);
		mListView = (StickyListHeadersListView) rootView.findViewById(R.id.list_view_walk_time_bar);
	}

	public WalkTimeBarStepsManager(Context context)
	{
		super(context);
	}

	//EventBus event handler
	@Override
	public void onEvent(Message msg)
	{
		if (msg == null)
		{
			return;
		}
		// Delivery may happen on the posting thread, so view work is posted to the main handler;
		// because it is queued after the requery that refreshComplete posts, it reads the new
		// rows.
		switch (msg.what)
		{
			// refresh complete
			case -4:
				Log.d(TAG, "Steps list got notified");
				if (mListAdapter != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							computeBestInt();
							mListAdapter.notifyDataSetChanged();
						}
					});
				}
				if (mRefreshLayout != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mRefreshLayout.setRefreshing(false);
						}
					});
				}
				break;
			// refresh started
			case -2:
				if (mRefreshLayout != null)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mRefreshLayout.setRefreshing(true);
						}
					});
				}
				break;

			default:
				Log.w(TAG, "Unknown event msg: " + msg.what);
				break;
		}
	}

	@Override
	public void onPageSelected()
	{


	}

	private class RefreshCallBack implements SwipeRefreshLayout.OnRefreshListener
	{
		@Override
		public void onRefresh()
		{

		}
	}

	private class StepsListAdapter extends ListAdapter
			implements StickyListHeadersListView.OnStickyHeaderOffsetChangedListener
	{

		public StepsListAdapter(Context context)
		{
			super(context);
			// Fills the tab texts once from row 0, the newest day, before any header is drawn.
			this.onStickyHeaderOffsetChanged(WalkTimeBarStepsManager.this.mListView, null, 0);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			WalkData data = mDataStorage.get(position);
			HeaderViewHolder holder = null;
			if (convertView != null && convertView.getTag() != null)
			{
				holder = (HeaderViewHolder) convertView.getTag();
			}
			else
			{
				convertView = mInflater.inflate(R.layout.layout_time_bar_walk_list_header, parent, false);
				holder = new HeaderViewHolder();
				holder.TextTime = (TextView) convertView.findViewById(R.id.text_time_bar_walk_list_header);
				convertView.setTag(holder);
			}
			// onStickyHeaderOffsetChanged reads this position back to learn which day the sticky
			// header shows.
			holder.position = position;
			Calendar currentDate = Calendar.getInstance();
			currentDate.setTime(data.getTime());
			currentDate.add(Calendar.HOUR, -1);

			holder.TextTime.setText(SimpleDateFormat.getDateInstance()
					.format(currentDate.getTime()));
			return convertView;
		}

		@Override
		public long getHeaderId(int position)
		{
			long result = 0;
			if (getCount() > 0)
			{
				WalkData data = mDataStorage.get(position);
				Calendar currentDate = Calendar.getInstance();
				currentDate.setTime(data.getTime());
				currentDate.add(Calendar.HOUR, -1);

				// Hashes the year, month and day of the shifted time, so all rows of one day share
				// an id; an empty list gives 0.
				result = mHeadHasher.newHasher()
						.putInt(currentDate.get(Calendar.YEAR))
						.putInt(currentDate.get(Calendar.MONTH))
						.putInt(currentDate.get(Calendar.DAY_OF_MONTH))
						.hash()
						.asLong();
			}
			return result;
		}

		@Override
		public int getCount()
		{
			return mDataStorage == null ? 0 : mDataStorage.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			WalkData data = mDataStorage.get(position);
			long leftData = 0;
			// Same running-total subtraction as in computeBestInt; the next row is subtracted only
			// when its header id, and so its day, matches.
			if (position == mDataStorage.size() - 1)
			{
				leftData = 0;
			}
			else if (getHeaderId(position) == getHeaderId(position + 1))
			{
				leftData = mDataStorage.get(position + 1)
						.getSteps();
			}

			// K is the hour from 0 to 11 and a is the AM/PM marker, so 15:00 becomes 3PM.
			SimpleDateFormat timeFormat = new SimpleDateFormat("Ka");
			NormalListItemViewHolder holder = null;
			if (convertView != null && convertView.getTag() != null)
			{
				holder = (NormalListItemViewHolder) convertView.getTag();
			}
			else
			{
				convertView = mInflater.inflate(R.layout.layout_time_bar_list_item_normal, parent, false);
				holder = new NormalListItemViewHolder();
				holder.TextTime = (TextView) convertView.findViewById(R.id.text_time_field);
				holder.TextValue = (TextView) convertView.findViewById(R.id.text_num_field);
				holder.ImgStar = (ImageView) convertView.findViewById(R.id.img_best_score);
				holder.BarValue = (ListValueBarView) convertView.findViewById(R.id.view_value_bar_field);
				convertView.setTag(holder);
			}
			convertView.setTag(holder);
			// Clamped so that a newer row whose total is below the older one shows 0 and an empty
			// bar.
			long fNum = data.getSteps() - leftData;
			if (fNum < 0)
			{
				fNum = 0;
			}
			holder.TextTime.setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			cal.setTime(data.getTime());
			cal.add(Calendar.HOUR, -1);
			holder.TextTime.setText(timeFormat.format(cal.getTime()));

			//AM and PM
			String ampm = holder.TextTime.getText()
					.toString();
			// Lowercases the marker and writes hour 0 as 12: 0AM becomes 12am, and 3PM becomes
			// 3pm.
			ampm = ampm.replaceAll("A", "a");
			ampm = ampm.replaceAll("P", "p");
			ampm = ampm.replaceAll("M", "m");
			if (ampm.startsWith("0"))
			{
				ampm = ampm.replaceAll("0", "12");
			}
			holder.TextTime.setText(ampm);

			holder.TextValue.setText(fNum + "");
			holder.ImgStar.setVisibility(View.INVISIBLE);
			holder.BarValue.setWidthPercent(fNum / STEPS_MAX);

			// Both branches set every attribute, because recycled row views keep the settings of
			// the last row they showed.
			if (bestInt.contains(position))
			{
				holder.ImgStar.setVisibility(View.VISIBLE);
				holder.TextTime.setVisibility(View.INVISIBLE);
				holder.TextValue.setTextColor(0xFFF59107);
				holder.BarValue.setBackgroundColor(0xFFF59107);
			}

			else
			{
				holder.ImgStar.setVisibility(View.INVISIBLE);
				holder.TextTime.setVisibility(View.VISIBLE);
				holder.TextValue.setTextColor(0xFF616161);
				holder.BarValue.setBackgroundColor(0xFF616161);
			}


			return convertView;

		}


		@Override
		public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset)
		{
			if (getCount() > 0)
			{
				// Without a header, row 0, the newest day, is used.
				int position = 0;
				if (header != null)
				{
					HeaderViewHolder holder = (HeaderViewHolder) header.getTag();
					position = holder.position;
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(mDataStorage.get(position)
						.getTime());

				cal.add(Calendar.HOUR, -1);
				Date currentDate = cal.getTime();
				mCommonDateTime.setTime(currentDate.getTime());
				// Fetches all of that day's rows for the current account, newest first, so item 0
				// holds the day's latest totals.
				LazyList<WalkData> dataHours = Common.WalkDataDB.queryBuilder()
						.where(WalkDataDao.Properties.Account.eq(Common.CurrentAccount.getId()))
						.where(WalkDataDao.Properties.Time.between(Common.truncateTime(currentDate), Common.truncateTimeEndDay(currentDate)))
						.orderDesc(WalkDataDao.Properties.Time)
						.listLazy();

				if (dataHours != null && dataHours.size() > 0)
				{
					// Tab indexes match the pager positions: 0 steps, 1 burned, 2 distance, 3
					// walking time.
					mTabTextCallback.set(0, dataHours.get(0)
							.getSteps() + "");
					String hour = mContext.getString(R.string.time_format_h_m);
					// Duration is treated as seconds and split into hours and minutes, so 5400
					// gives 1 and 30.
					mTabTextCallback.set(3, String.format(hour,
							(int) (dataHours.get(0)
									.getDuration() / 3600), (int) ((dataHours.get(0)
									.getDuration() % 3600) / 60)));
					mTabTextCallback.set(2, String.format("%.1f", dataHours.get(0)
							.getDistance()) + "km");
					mTabTextCallback.set(1, dataHours.get(0)
							.getBurned() + "");
				}
				if (dataHours != null)
				{
					// Closed here because a lazy list keeps its cursor open.
					dataHours.close();
				}
			}
		}
	}
}
