/*
 * Shows the current account's swim records as three line charts (laps, distance, calories) and
 * three average figures, over the last seven days, the current month, or January to December of
 * the current year. onCreateView styles the charts. initData then loads every day record from the
 * database into a per-day map and a per-month map of totals. updateDataSet picks the slots for the
 * chosen period, fills the text fields and hands one int list per metric to setData, which builds
 * the axis labels and the chart data. The segment control and a refresh message on EventBus
 * (received only while resumed) both rerun this path; the refresh reloads from the database first.
 */
package com.lanralio.freebee.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanralio.freebee.Common;
import com.lanralio.freebee.R;
import com.lanralio.freebee.common.Enums;
import com.lanralio.freebee.dao.SwimDataDay;
import com.lanralio.freebee.dao.SwimDataDayDao;
import com.lanralio.freebee.util.FormatHelper;
import com.lanralio.freebee.views.segmentcontrol.SegmentControl;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class MainSwimChartFragment extends Fragment implements IFragmentInfoProvider {
	private static final String TAG = MainSwimChartFragment.class.getName();
	private IFragmentInteraction mListener;
	/**
	 * Period currently shown; set to WEEK in onCreateView and reused by the EventBus refresh, so a
	 * reload keeps the user's choice.
	 */
	private Enums.SegmentDateType currSegmentDateType;
	@InjectView(R.id.text_lapcount_content)
	TextView mTextLapCountContent;
	@InjectView(R.id.text_distance_content)
	TextView mTextDistanceContent;
	@InjectView(R.id.text_calories_content)
	TextView mTextCaloriesContent;
	@InjectView(R.id.segment_control)
	SegmentControl scSwim;
	@InjectView(R.id.lapcount_chart)
	LineChart mChartLapCount;
	@InjectView(R.id.distance_chart)
	LineChart mChartDistance;
	@InjectView(R.id.calories_chart)
	LineChart mChartCalories;
	int mPositionId;
	/**
	 * Computed once at construction from Common.truncateTime(new Date()); every period and the
	 * current-year filter are measured from it, so it is not recomputed if the fragment outlives
	 * that day.
	 */
	private final Date mToday = Common.truncateTime(new Date());
	/**
	 * Negative int keys mapped to string and color resource ids, filled in the constructor and
	 * returned by onAttachGetInfo.
	 */
	private final HashMap<Integer, Object> mInfo = new HashMap<Integer, Object>();
	/**
	 * greenDAO lazy result list that stays open while in use, so initData closes the previous one
	 * before querying again and onDestroy closes the last one.
	 */
	private LazyList<SwimDataDay> mSwimDataList;
	/**
	 * Keyed by the date formatted with mDateFormat, one record per calendar day; insertion order
	 * follows the query's newest-first ordering.
	 */
	private LinkedHashMap<String, SwimDataDay> mDaySwimDataList = new LinkedHashMap<String, SwimDataDay>();
	/**
	 * Keyed by the 0-based month from Date.getMonth, holding lap, distance and calorie totals for
	 * the current year only.
	 */
	private LinkedHashMap<Integer, SwimDataDay> mMonthSwimDataList = new LinkedHashMap<Integer, SwimDataDay>();
	/**
	 * Pattern dd MMM,yyyy; created in onCreateView before initData, which dereferences it, and
	 * used both to build and to look up the day keys, so both sides must share this one pattern.
	 */
	private SimpleDateFormat mDateFormat = null;
	
	public MainSwimChartFragment() {
		mInfo.put(-1, R.string.swim);
		mInfo.put(-3, R.string.time_bar_swim);
		mInfo.put(-6, R.color.theme_dark_gray);
		mInfo.put(-5, android.R.color.white);
		mInfo.put(-2, R.color.theme_dark_gray);
		mInfo.put(-4, R.string.time_bar_swim);
	};

	/**
	 * Records the position id on a fresh instance in a plain field, not in the fragment's
	 * arguments Bundle.
	 */
	public static MainSwimChartFragment newInstance(int positionId) {

		MainSwimChartFragment fragment = new MainSwimChartFragment();
		fragment.setPositionId(positionId);

		return fragment;
	}

	public void setPositionId(int positionId) {
		this.mPositionId = positionId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		if (mSwimDataList != null) {
			mSwimDataList.close();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_main_swim_chart, container, false);
		// Binds the @InjectView fields; every view access below needs this to run first.
		ButterKnife.inject(this, rootView);

		currSegmentDateType = Enums.SegmentDateType.WEEK;

		Locale locale = new Locale("en", "US");
		// The fixed US locale gives English month names, so day keys do not change with the device
		// language.
		mDateFormat = new java.text.SimpleDateFormat("dd MMM,yyyy", locale);
		
		// Placeholder zeros; updateDataSet at the end of this method overwrites them with the real
		// averages.
		mTextLapCountContent.setText("0");

		mTextDistanceContent.setText(FormatHelper.formatSwimDistance(0.0));
		mTextCaloriesContent.setText(String.format(getString(R.string.calories_format), 0));

		scSwim.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
			public void onSegmentControlClick(int index) {
				// The segment index is shifted by one before the enum lookup; charts and averages
				// are rebuilt from the maps already loaded, without a new query.
				currSegmentDateType = Enums.SegmentDateType.getType(index + 1);
				updateDataSet(currSegmentDateType);
			}
		});

		// Lap Count Chart
		mChartLapCount.setDescription("");
		// All three charts get the same fixed, non-interactive setup: max visible value count 0,
		// no pinch, drag, scale or highlight, no legend, right axis off, x axis at the bottom in
		// light gray without grid lines.
		mChartLapCount.setMaxVisibleValueCount(0);
		mChartLapCount.setPinchZoom(false);
		mChartLapCount.setDragEnabled(false);
		mChartLapCount.setScaleEnabled(false);
		mChartLapCount.setHighlightEnabled(false);
		mChartLapCount.setClickable(false);
		mChartLapCount.setDrawGridBackground(false);
		mChartLapCount.getLegend().setEnabled(false);

		YAxis rightAxis = mChartLapCount.getAxisRight();

		rightAxis.setDrawGridLines(false);
		rightAxis.setEnabled(false);

		XAxis xAxis = mChartLapCount.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
		xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

		// Calories Chart
		mChartCalories.setDescription("");
		mChartCalories.setMaxVisibleValueCount(0);
		mChartCalories.setPinchZoom(false);
		mChartCalories.setDragEnabled(false);
		mChartCalories.setScaleEnabled(false);
		mChartCalories.setHighlightEnabled(false);
		mChartCalories.setClickable(false);
		mChartCalories.setDrawGridBackground(false);
		mChartCalories.getLegend().setEnabled(false);

		rightAxis = mChartCalories.getAxisRight();

		rightAxis.setDrawGridLines(false);
		rightAxis.setEnabled(false);

		xAxis = mChartCalories.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
		xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

		// Distance Chart
		mChartDistance.setDescription("");
		mChartDistance.setMaxVisibleValueCount(0);
		mChartDistance.setPinchZoom(false);
		mChartDistance.setDragEnabled(false);
		mChartDistance.setScaleEnabled(false);
		mChartDistance.setHighlightEnabled(false);
		mChartDistance.setClickable(false);
		mChartDistance.setDrawGridBackground(false);
		mChartDistance.getLegend().setEnabled(false);

		rightAxis = mChartDistance.getAxisRight();

		rightAxis.setDrawGridLines(false);
		rightAxis.setEnabled(false);

		xAxis = mChartDistance.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
		xAxis.setSpaceBetweenLabels(0);
		xAxis.setAxisLineColor(getResources().getColor(R.color.light_gray_52));
		xAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));

		// Order matters: the maps must be filled before updateDataSet reads them, and both steps
		// need mDateFormat from above.
		initData();
		updateDataSet(currSegmentDateType);

		return rootView;
	}
	
	/**
	 * Rebuilds both maps from a fresh query of every SwimDataDay row for the current account,
	 * newest TimeDay first. Only the first row seen for a formatted day enters the day map, and
	 * only that row is added to the month totals, so any later row on the same day is ignored by
	 * both maps.
	 */
	private void initData() {
		if (mSwimDataList != null) {
			mSwimDataList.close();
		}
		mSwimDataList = Common.SwimDataDayDB.queryBuilder()
		.where(SwimDataDayDao.Properties.Account.eq(Common.CurrentAccount.getId()))
		.orderDesc(SwimDataDayDao.Properties.TimeDay)
		.listLazy();
		
		mDaySwimDataList = new LinkedHashMap<String, SwimDataDay>();
		mMonthSwimDataList = new LinkedHashMap<Integer, SwimDataDay>();
		if(null != mSwimDataList && mSwimDataList.size() > 0) {
			for (SwimDataDay data : mSwimDataList) {
				String activityTimeStr = mDateFormat.format(data.getTimeDay());
				if (!mDaySwimDataList.containsKey(activityTimeStr)) {
					mDaySwimDataList.put(activityTimeStr, data);
					// Month totals only take rows whose year equals that of mToday; rows from
					// earlier years only reach the day map, where the WEEK lookup can still find
					// them.
					if(data.getTimeDay().getYear() == mToday.getYear()) {
						Integer month = data.getTimeDay().getMonth();
						// The first row of a month is stored as it is; each later row replaces it
						// with a new object holding the summed values, so no stored row is
						// modified. Example: rows with 30 and 20 laps in the same month leave an
						// entry with 50 laps.
						if(mMonthSwimDataList.containsKey(month)) {
							SwimDataDay baseData = mMonthSwimDataList.get(month);
							SwimDataDay destData = new SwimDataDay();
							
							destData.setLap(baseData.getLap() + data.getLap());
							destData.setDistance(baseData.getDistance() + data.getDistance());
							destData.setCalories(baseData.getCalories() + data.getCalories());
							
							mMonthSwimDataList.put(month, destData);
						} else {
							mMonthSwimDataList.put(month, data);
						}
					} // if(data.getTimeDay().getYear() == mToday.getYear())
				}
			}
		}
	}

	/**
	 * Builds x labels and one line data set from dataList, where index i is the i-th slot of the
	 * period. It then sets the left axis range, a dashed limit line and which axis labels show on
	 * lineChart.
	 */
	private void setData(ArrayList<Integer> dataList, LineChart lineChart, Enums.SegmentDateType segmentDateType, float range) {

		// On a null or empty list an empty data object is set on all three charts, not only on
		// lineChart, and no axis settings are touched.
		if(null == dataList || dataList.size() == 0) {
			ArrayList<String> xVals = new ArrayList<String>();
			
			ArrayList<Entry> yVals1 = new ArrayList<Entry>();
			LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
			
			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(xVals, dataSets);
			data.setValueTextSize(10f);

			// set data
			mChartLapCount.setData(data);
			mChartLapCount.invalidate();
			
			mChartDistance.setData(data);
			mChartDistance.invalidate();
			
			mChartCalories.setData(data);
			mChartCalories.invalidate();
			
			return;
		}
		
		int count = dataList.size();

		ArrayList<String> xVals = new ArrayList<String>();

		Locale locale = new Locale("en", "US");
		java.text.SimpleDateFormat mDateFormat4MMMyyyy = new java.text.SimpleDateFormat("MMM yyyy", locale);
		java.text.SimpleDateFormat mDateFormat4MMM = new java.text.SimpleDateFormat("MMM", locale);
		java.text.SimpleDateFormat mDateFormat4ddMMM = new java.text.SimpleDateFormat("dd MMM", locale);
		java.text.SimpleDateFormat mDateFormat4dd = new java.text.SimpleDateFormat("dd", locale);

		Calendar calendar = new GregorianCalendar();

		switch (segmentDateType) {
			case WEEK:
				// WEEK slot i is today minus (6 - i) days, oldest first; only even slots get a
				// label. With 7 slots, slot 0 is shown as dd MMM and slots 2, 4 and 6 as dd.
				for (int i = 0; i < count; i++) {
					calendar.setTime(mToday);
					calendar.add(Calendar.DATE, i - 6);

					if (i % 2 == 0) {

						if (i == 0) {
							xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
						} else {
							xVals.add(mDateFormat4dd.format(calendar.getTime()));
						}

					} else {
						xVals.add("");
					}
				}

				break;
			case MONTH:
				// MONTH slots start at day 1 of mToday's month; every sixth slot and the last get
				// a label. For a 30-day month, slots 0, 6, 12, 18, 24 and 29 show days 1, 7, 13,
				// 19, 25 and 30. The calendar advances after every slot, labeled or not.
				calendar.setTime(mToday);
				calendar.set(Calendar.DATE, 1);
				for (int i = 0; i < count; i++) {
					if (i % 6 == 0 || i == count - 1) {
						if (i == 0) {
							xVals.add(mDateFormat4ddMMM.format(calendar.getTime()));
						} else {
							xVals.add(mDateFormat4dd.format(calendar.getTime()));
						}
					} else {
						xVals.add("");
					}

					calendar.add(Calendar.DATE, 1);
				}
				break;
			case YEAR:
				// YEAR slots run January to December; labels fall on slots 0, 3, 7 and the last,
				// which for 12 slots are January with the year, April, August and December.
				calendar.setTime(mToday);
				calendar.set(Calendar.MONTH,0);// Calender's month starts from 0
				calendar.set(Calendar.DATE, 1);
				for (int i = 0; i < count; i++) {
					if (i == 0 || i == 3 || i == 7 || i == count - 1) {
						if (i == 0) {
							xVals.add(mDateFormat4MMMyyyy.format(calendar.getTime()));
						} else {
							xVals.add(mDateFormat4MMM.format(calendar.getTime()));
						}
					} else {
						xVals.add("");
					}

					calendar.add(Calendar.MONTH, 1);
				}
				break;
		}

		// create a dataset and give it a type
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		
		// isShowZeroOnly stays true unless some value is positive; min and max start from the
		// first value, so a single-value list gives min equal to max.
		boolean isShowZeroOnly = true;
		int minVal = dataList.get(0), maxVal = dataList.get(0);
		for (int i = 0; i < count; i++) {
			if(dataList.get(i) > 0) {
				isShowZeroOnly = false;
			}
			if(dataList.get(i) > maxVal) {
				maxVal = dataList.get(i);
			}
			if(dataList.get(i) < minVal) {
				minVal = dataList.get(i);
			}
			
			// The value is the y, and the slot index i is the x position matching xVals.
			yVals1.add(new BarEntry(dataList.get(i), i));
		}

		LineDataSet set1 = new LineDataSet(yVals1, "DataSet");
		set1.setLineWidth(1f);
		set1.setCircleSize(2f);
		set1.setColor(getResources().getColor(R.color.theme_swim));
		set1.setCircleColor(getResources().getColor(R.color.theme_light_blue));
		set1.setDrawCircleHole(true);
		set1.setCircleColorHole(getResources().getColor(R.color.theme_light_blue));

		set1.setDrawFilled(true);
		set1.setCubicIntensity(1);
		set1.setFillColor(getResources().getColor(R.color.theme_light_blue));
		set1.setFillAlpha(80);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// With any positive value the left axis is pinned to the exact data minimum and maximum;
		// values from 0 to 45 give a 0 to 45 axis.
		lineChart.getAxisLeft().setShowZeroOnly(isShowZeroOnly);
		if(!isShowZeroOnly) {
			lineChart.getAxisLeft().setAxisMinValue(minVal);
			lineChart.getAxisLeft().setAxisMaxValue(maxVal);
		}
		
		// set data
		lineChart.setData(data);

		// left
		
		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
		
		// The axis entries are read only after lineChart.setData above. The dashed line sits at
		// entry floor(count / 2), index 2 of 5, so it marks the middle axis label rather than the
		// mean of the data.
		if(leftAxis.mEntryCount > 0) {
			float averageYValue = leftAxis.mEntries[(int) Math.floor(leftAxis.mEntryCount / 2.0)];
			LimitLine ll = new LimitLine(averageYValue, "");
		
			ll.setLineColor(getResources().getColor(R.color.theme_light_blue));
			ll.setLineWidth(1f);
			ll.enableDashedLine(5f, 3f, 0f);
		
			leftAxis.addLimitLine(ll);
		}
		
		leftAxis.setDrawGridLines(false);
		leftAxis.setEnabled(true);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(true);
		leftAxis.setLabelCount(5);
		leftAxis.setTextSize(getResources().getDimension(R.dimen.mainbaord_activity_chart_xaxis_textsize));
		leftAxis.setTextColor(getResources().getColor(R.color.light_gray_80));
		// Axis values are printed without decimals; String.format rounds, so 12.6 shows as 13.
		leftAxis.setValueFormatter(new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value) {
				return String.format("%.0f", value);
			}
		});
		
		// Only the middle and the last axis label are requested for display: with 5 entries,
		// indices 2 and 4.
		if(leftAxis.mEntryCount > 0) {
			ArrayList<Integer> showLabelAtIndexList = new ArrayList<Integer>();
			showLabelAtIndexList.add((int) Math.floor(leftAxis.mEntryCount / 2.0));
			showLabelAtIndexList.add(leftAxis.mEntryCount - 1);
			
			leftAxis.setShowLabelAtIndex(showLabelAtIndexList);
		}
		
		// dont forget to refresh the drawing
		lineChart.invalidate();
	}

	/**
	 * Collects one SwimDataDay per slot of the period, with blank records for slots without data.
	 * It sums the three metrics, shows the totals divided by the divisor counted below, and sends
	 * one list per metric to setData.
	 */
	private void updateDataSet(Enums.SegmentDateType segmentDateType) {
		List<SwimDataDay> dataList = new ArrayList<SwimDataDay>(); 
		// number of records used for computing the average
		int average = 0;
		switch (segmentDateType) {
		case WEEK:

			// Looks up the seven day keys from today minus 6 to today, oldest first, and counts
			// each day that has a record.
			for (int i = 6; i >= 0; i--) {
				Calendar curr = Calendar.getInstance();
				curr.setTime(mToday);
				curr.add(Calendar.DATE, -i);
				
				
				String key = mDateFormat.format(curr.getTime());
				if (mDaySwimDataList.containsKey(key)) {
					dataList.add(mDaySwimDataList.get(key));
					++average;
				} else {
					dataList.add(new SwimDataDay());
				}

			}

			break;
		case MONTH:
			Calendar curr = Calendar.getInstance(Locale.CHINA);
			curr.setTime(mToday);
			// Walks every day of mToday's month from day 1 to its actual last day (28 to 31),
			// including days after today, which stay blank unless a record exists.
			int monthDays = curr.getActualMaximum(Calendar.DAY_OF_MONTH);
			curr.set(Calendar.DATE, 1);// Set day to 1

			for (int i = 0; i < monthDays; i++) {

				String key = mDateFormat.format(curr.getTime());
				if (mDaySwimDataList.containsKey(key)) {
					dataList.add(mDaySwimDataList.get(key));
					++average;
				} else {
					dataList.add(new SwimDataDay());
				}

				curr.add(Calendar.DATE, 1);


			}

			break;
		case YEAR:
			// For YEAR the divisor is the number of recorded days in the current year whose month
			// has a total, not the number of months: 10 swim days spread over 3 months divide the
			// totals by 10. A key that fails to parse is skipped.
			if(null != mDaySwimDataList && mDaySwimDataList.size() > 0) {
				for(String dateKey : mDaySwimDataList.keySet()) {
					try {
						Date temp = mDateFormat.parse(dateKey);
						if(temp.getYear() == mToday.getYear()) {// for current year only!
							Integer month = temp.getMonth();
							if(mMonthSwimDataList.containsKey(month)) {
								++average;
							}
						}
					} catch (ParseException e) {
					}
				}
			}
			
			// Boxed Integer keys 0 through 11 match the month keys of mMonthSwimDataList and give
			// twelve slots from January to December.
			for(Integer key = 0 ; key <= 11; ++key) {
				if(mMonthSwimDataList.containsKey(key)) {
					dataList.add(mMonthSwimDataList.get(key));
				} else {
					dataList.add(new SwimDataDay());
				}
			}
			break;
		}

		ArrayList<Integer> lapCountList = new ArrayList<Integer>();
		ArrayList<Integer> distanceList = new ArrayList<Integer>();
		ArrayList<Integer> caloriseList = new ArrayList<Integer>();
		
		Long totalLapCount = 0L;
		Long totalDistance = 0L;
		Long totalCalories = 0L;
		for (int i = 0 ; i < dataList.size();  ++i) {
			SwimDataDay data = dataList.get(i);

			// Null metrics on blank or partial records count as zero.
			Long lapCount = data.getLap() == null ? 0L : data.getLap().longValue();
			Long distance = data.getDistance() == null ? 0L : data.getDistance().longValue();
			Long calories = data.getCalories() == null ? 0L : data.getCalories().longValue();

			totalLapCount += lapCount;
			totalDistance += distance;
			totalCalories += calories;

			lapCountList.add(lapCount.intValue());
			// Only the charted distance values pass through convertDistanceFromMeter and are cut
			// to int; totalDistance keeps the stored value for formatSwimDistance.
			distanceList.add((int) FormatHelper.convertDistanceFromMeter(distance.intValue()));
			caloriseList.add(calories.intValue());
		}
		// The divisor is at least 1, so a period without records shows zeros instead of dividing
		// by zero. Long division truncates: 100 laps over 3 days shows 33.
		if(0 == average) {
			average = 1;
		}
		mTextLapCountContent.setText(String.valueOf(totalLapCount / average));
		mTextDistanceContent.setText(FormatHelper.formatSwimDistance(totalDistance / average));
		mTextCaloriesContent.setText(String.format(getString(R.string.calories_format), totalCalories / average));

		setData(lapCountList, mChartLapCount, segmentDateType,10);
		setData(distanceList, mChartDistance, segmentDateType,10);
		
		setData(caloriseList, mChartCalories, segmentDateType,10);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IFragmentInteraction; otherwise attaching fails with a
		// ClassCastException that carries the activity's toString text.
		try {
			mListener = (IFragmentInteraction) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()	+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * EventBus handler for Message posts; only what == -10 reloads from the database and redraws
	 * the current period, and any other code is ignored.
	 */
	public void onEvent(Message msg) {
		switch (msg.what) {
			case -10:
				Log.i(TAG, "Got global refresh event");
				initData();
				updateDataSet(currSegmentDateType);
				break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onPause() {
		// Registration lasts from onResume to onPause, so refresh messages posted while paused do
		// not reach this fragment.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The isRegistered checks keep repeated resume and pause calls from registering twice or
		// unregistering a subscriber that is not registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public HashMap<Integer, Object> onAttachGetInfo() {
		return mInfo;
	}
}
