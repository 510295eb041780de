/*
 * Builds a NumberPicker whose positions are indices of multiples of interval, each shown through
 * the formatter. The index is the picker value, and the index times interval is the real value.
 */
package com.lanralio.freebee.util;

import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;

import java.util.ArrayList;
import java.util.List;

public class PicketViewDataSource{
	private int min;
	private int max;
	private int interval;
	private Formatter formatter;
	private int currentValue;
	private String[] displayDataSource;

	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	public int getInterval() {
		return interval;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public Formatter getFormatter() {
		return formatter;
	}
	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}
	public int getCurrentValue() {
		return currentValue;
	}
	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
	}
		
	public String format(int value){
		return formatter.format(value);
	}
	
	/**
	 * Example: min 0, max 100, interval 5 gives indices 0 to 20 and 21 labels: 0, 5, through 100.
	 * An interval of zero makes the divisions throw.
	 */
	public PicketViewDataSource(int min, int max, int interval, Formatter formatter, int currentValue){	
		this.min = min;
		this.max = max;
		this.interval = interval;
		this.formatter = formatter;
		this.currentValue = currentValue;
		
		List<String> dataSource = new ArrayList<String>();
		// Integer division truncates, so min 3 with interval 5 starts at index 0, labelled with
		// the formatted 0.
		for(int i=min/interval; i<=max/interval; i++){
			dataSource.add(formatter.format(i*interval));
		}
		
		displayDataSource = new String[dataSource.size()];
		dataSource.toArray(displayDataSource);
		
	}
		
	public int initPickerWithSelIndexReturn(NumberPicker mNumberPickerView) {
		mNumberPickerView.setDisplayedValues(displayDataSource);
		mNumberPickerView.setMinValue(min/interval);
		mNumberPickerView.setMaxValue(max/interval);
		// A currentValue of 37 with interval 5 selects index 7, which shows 35.
		int mNumberTmpStorage = (currentValue)/interval;
		mNumberPickerView.setValue(mNumberTmpStorage);

		return mNumberTmpStorage;
	}
        
    /**
     * Stores and returns the snapped value, so index 7 with interval 5 makes currentValue 35.
     */
    public int getSelectedValueWithIndex(int index) {
    	currentValue = index*interval;
		return currentValue;
	}
}
