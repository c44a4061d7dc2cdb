/*
 * Lets the user pick a start day and an end day and returns them to the caller as epoch
 * milliseconds in the extras KEY_ACTIVITY_DATA and KEY_ACTIVITY_DATA2. The start is local midnight
 * of its day and the end is 23:59:59 of its day.
 */
package com.torratec.sensormonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;

import java.util.Date;

public class ActivitySelectDateRange extends SQZActivity {
	
	DatePicker mDatePickerStartDate;
	DatePicker mDatePickerEndDate;
	
	void getAllUIComponents() {
		mDatePickerStartDate = (DatePicker)findViewById(R.id.datePickerStartDate);
		mDatePickerEndDate = (DatePicker)findViewById(R.id.datePickerEndDate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_date_range);
		getAllUIComponents();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	public void onClickOK(View v) {
		int iYear=mDatePickerStartDate.getYear();
		int iMonth=mDatePickerStartDate.getMonth();
		int iDay = mDatePickerStartDate.getDayOfMonth();
		Date date = new Date();
		// day is reset first so that changing year or month cannot roll over
		date.setDate(1);
		// Date counts years from 1900 and, like DatePicker, counts months from 0, so only the year
		// needs an offset.
		date.setYear(iYear-1900);
		date.setMonth(iMonth);
		date.setDate(iDay);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		
		// whole seconds, so no milliseconds of the current time are left in the start
		long lStartDate = date.getTime() / 1000L * 1000L;
		iYear=mDatePickerEndDate.getYear();
		iMonth=mDatePickerEndDate.getMonth();
		iDay = mDatePickerEndDate.getDayOfMonth();
		date.setDate(1);
		date.setYear(iYear-1900);
		date.setMonth(iMonth);
		date.setDate(iDay);
		date.setHours(23);
		date.setMinutes(59);
		date.setSeconds(59);

		
		// The same Date object is reused, and every field that matters is set again, so nothing
		// from the start day carries over.
		long lEndDate=date.getTime();
		Intent intent = new Intent();
		intent.putExtra("KEY_ACTIVITY_DATA", lStartDate);
		intent.putExtra("KEY_ACTIVITY_DATA2", lEndDate);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Leaving with Back also returns the chosen range with RESULT_OK, the same as pressing OK.
	 */
	@Override
	public void onClickBack(View v) {
		onClickOK(v);
	}

}
