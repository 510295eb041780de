package com.lanralio.freebee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanralio.freebee.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * horizontal calendar view
 */
public class CalendarPickerHorView extends RelativeLayout {
    /**
     * These fields are bound only in onFinishInflate. Until then they are null, so setDate and the
     * image and color setters need that call to have run.
     */
    @InjectView(R.id.text_date)
    TextView mTextDate;

    @InjectView(R.id.img_next_date)
    ImageView imgVNextDate;
    @InjectView(R.id.img_prev_date)
    ImageView imgVPrevDate;

    /**
     * If no listener is set, both date buttons do nothing.
     */
    private OnDateChangeListener mDateListener = null;
    private DateFormat mDateFormat;

    /**
     * interface ,use on set parent
     */
    public interface OnDateChangeListener {
        /**
         * call back function
         *
         * @param getNextDate true : click Next Day button,      false, click Prev Day button
         * @return new calendar to set
         */
        Date onDateChanged(boolean getNextDate);
    }

    /**
     * constructor
     */
    public CalendarPickerHorView(Context context) {
        super(context);
        initLayout();
    }

    /**
     * constructor
     */
    public CalendarPickerHorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * constructor
     */
    public CalendarPickerHorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Adds the picker layout's children to this view. Both the view binding and the date format
     * wait for onFinishInflate.
     */
    private void initLayout() {
        inflate(getContext(), R.layout.layout_calendar_horizontal_picker, this);
    }

    /**
     * The locale is fixed to en-US so the text reads like "05 Mar 2015" whatever the device
     * language.
     */
    private void initDate(Context context) {
        Locale locale = new Locale("en", "US");
        mDateFormat = new SimpleDateFormat("dd MMM yyyy", locale);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        initDate(getContext());
    }

    /**
     * set date , to display
     *
     * @param date date
     */
    public void setDate(Date date) {
        mTextDate.setText(mDateFormat.format(date));
    }

    /**
     * set click callback
     *
     * @param callback call back function
     */
    public void setOnDateChangeListener(OnDateChangeListener callback) {
        mDateListener = callback;
    }

    /**
     * The listener chooses the new date, and the text shows whatever it returns. It must return a
     * non-null Date, or formatting throws.
     */
    @OnClick({R.id.but_prev_date, R.id.but_next_date})
    protected void butOnClick(View v) {
        switch (v.getId()) {
            case R.id.but_prev_date: // previous date
                if (mDateListener != null) {
                    Date retDate = mDateListener.onDateChanged(false);
                    mTextDate.setText(mDateFormat.format(retDate));
                }
                break;
            case R.id.but_next_date: // next date
                if (mDateListener != null) {
                    Date retDate = mDateListener.onDateChanged(true);
                    mTextDate.setText(mDateFormat.format(retDate));
                }
                break;
        }
    }

    /**
     * set imgV_next_date res
     *
     * @param resId resource id
     */
    public void setNextDateImageResource(int resId) {
        imgVNextDate.setImageResource(resId);
    }

    /**
     * set imgV_prev_date res
     *
     * @param resId resource id
     */
    public void setPrevDateImageResource(int resId) {
        imgVPrevDate.setImageResource(resId);
    }

    /**
     * change the date text color
     *
     * @param color color ARGB value, the same to 0xFF00AA00
     */
    public void setDateTextColor(int color) {
        mTextDate.setTextColor(color);
    }
}
