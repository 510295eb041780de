/*
 * Horizontal picker that steps through a list of value/text items with previous and next buttons
 * and shows the current item's formatted text. The constructors inflate the child layout,
 * onFinishInflate binds the views, and setOnDateChangeListener then loads items from the
 * DataSourceAdapter and selects the first one. position is the shared index: -1 means nothing to
 * show. Otherwise updateTextLabel and butOnClick keep it within the list and hide the arrows at
 * either end.
 */
package com.lanralio.freebee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.R;

import java.util.List;

public class DataSourcePickerHorView extends RelativeLayout {

	@InjectView(R.id.text_date)
	TextView mTextLabel;
	@InjectView(R.id.img_next_date)
	ImageView imgVNextDate;
	@InjectView(R.id.img_prev_date)
	ImageView imgVPrevDate;
	@InjectView(R.id.but_next_date)
	ImageButton btnNextDate;
	@InjectView(R.id.but_prev_date)
	ImageButton btnPrevDate;


	/**
	 * Index into mDataSource; it is -1 whenever the list is null or empty.
	 */
	int position = -1;
	List<PicketDataItem> mDataSource;
	private DataSourceAdapter dataSourceAdapter = null;

	public DataSourcePickerHorView(Context context) {
		super(context);
		initLayout();
	}

	public DataSourcePickerHorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public DataSourcePickerHorView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout() {
		inflate(getContext(), R.layout.layout_datasource_horizontal_picker, this);
	}
	private void initDate(Context context) {

		
	}
	
	/**
	 * Returns null until items are loaded, or when the list is empty.
	 */
	public PicketDataItem getCurrentItem() {
		return mDataSource != null && position >= 0 ? mDataSource.get(position) : null;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.inject(this);
		initDate(getContext());
	}

	/**
	 * Needs the views bound, because updateTextLabel writes to them, and needs a non-null
	 * callback. Calling it again resets the selection to the first item.
	 */
	public void setOnDateChangeListener(DataSourceAdapter callback) {

		this.dataSourceAdapter = callback;
		mDataSource = dataSourceAdapter.getItems();
		if (mDataSource != null && mDataSource.size() > 0) {
			position = 0;
		} else {
			position = -1;
		}
		updateTextLabel();
	}

	/**
	 * All arrows are shown first and then hidden per end, so moving away from an end restores
	 * them.
	 */
	private void updateTextLabel() {
		if (position == -1) {
			mTextLabel.setText("");
			btnNextDate.setVisibility(View.INVISIBLE);
			btnPrevDate.setVisibility(View.INVISIBLE);
			imgVNextDate.setVisibility(View.INVISIBLE);
			imgVPrevDate.setVisibility(View.INVISIBLE);
			return;
		}

		btnNextDate.setVisibility(View.VISIBLE);
		btnPrevDate.setVisibility(View.VISIBLE);
		imgVNextDate.setVisibility(View.VISIBLE);
		imgVPrevDate.setVisibility(View.VISIBLE);

		// Both ends can apply at once: a single-item list hides both arrow pairs.
		if (position == 0) {
			btnPrevDate.setVisibility(View.INVISIBLE);
			imgVPrevDate.setVisibility(View.INVISIBLE);

		}
		if (position == mDataSource.size()-1) {
			btnNextDate.setVisibility(View.INVISIBLE);
			imgVNextDate.setVisibility(View.INVISIBLE);
		}
		mTextLabel.setText(dataSourceAdapter.valueFormatter(mDataSource
				.get(position)));
	}

	@OnClick({ R.id.but_next_date, R.id.but_prev_date })
	protected void butOnClick(View v) {

		// At either end the position stays put, but onSelectChanged still fires with the same
		// index; e.g. prev at 0 reports (false, 0, first item).
		switch (v.getId()) {
		case R.id.but_prev_date:
			if (dataSourceAdapter != null) {
				if (position > 0) {
					position--;
				}

				dataSourceAdapter.onSelectChanged(false, position,
						mDataSource.get(position));
				updateTextLabel();
			}
			break;

		case R.id.but_next_date:

			if (dataSourceAdapter != null) {
				if (position < mDataSource.size() - 1) {
					position++;
				}

				dataSourceAdapter.onSelectChanged(true, position,
						mDataSource.get(position));

				updateTextLabel();
			}
			break;
		}

	}

	public void setNextDateImageResource(int resId) {
		imgVNextDate.setImageResource(resId);
	}

	public void setPrevDateImageResource(int resId) {
		imgVPrevDate.setImageResource(resId);
	}

	public void setDateTextColor(int color) {
		mTextLabel.setTextColor(color);
	}

	/**
	 * Plain holder of a value and display text; the public fields and the accessors reach the same
	 * data.
	 */
	public static class PicketDataItem {
		public String value;
		public String text;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public PicketDataItem(String value, String text) {
			this.value = value;
			this.text = text;
		}

	}

	public interface DataSourceAdapter {
		public void onSelectChanged(boolean toggleNext, int index,
				PicketDataItem item);

		public String valueFormatter(PicketDataItem item);

		public List<PicketDataItem> getItems();
	}
}
