package com.torratec.sensormonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * Collects filter options and an output file name, then hands them to ActivityLogsExportProgress.
 * This screen does no exporting itself.
 */
public class ActivityLogsExport extends SQZActivity {

	SQZAppGlobalVars mSQZAppGlobalVars;
	SQZConfig mSQZConfig;
	
	//current selected options info
	ArrayList<String> mArrayListSelectedSensorIDs;
	int miLogLevel;
	long mlStartDate;
	long mlEndDate;
	String mstrSelectedSensorId;
	String mstrLogFileName;
	ArrayList<String> mArrayListTempSelectedSensorIds;
	ArrayList<String> mArrayListSortedAllSensorIds;
	
	//the UI components
	TextView mTextViewSelectedSensors;
	TextView mTextViewDateRange;
	TextView mTextViewLogLevel;
	EditText mEditTextExportTo;	
	
	//get all the UI components
	void getAllUIComponents() {
		
		mTextViewSelectedSensors = (TextView) findViewById(R.id.textViewSelectedSensors);
		mTextViewDateRange = (TextView) findViewById(R.id.textViewDateRange);
		mTextViewLogLevel = (TextView) findViewById(R.id.textViewLogLevel);
		mEditTextExportTo = (EditText) findViewById(R.id.editTextExportTo);		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_logs_export);
		getAllUIComponents();
		// Config must be set before DataToUI below, which reads it for sensor names and the date
		// format.
		mSQZAppGlobalVars = (SQZAppGlobalVars) getApplicationContext();
		mSQZConfig = mSQZAppGlobalVars.getConfig();
		
		mArrayListSelectedSensorIDs = new ArrayList<>();
		miLogLevel = SQZCommon.LOG_LEVEL_DEBUG;
		mlEndDate = new Date().getTime();
		// The default range is the last 24 hours: 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits
		// in an int before widening to long.
		mlStartDate = mlEndDate - 24 * 60 * 60 * 1000;
		mstrSelectedSensorId = "";
		mArrayListTempSelectedSensorIds = new ArrayList<>();
		mArrayListSortedAllSensorIds = new ArrayList<>();
		
		//get the default SDCard path
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		// The default file name is logs_ plus the current time as dd_MM_yyyy HH_mm_ss with .txt,
		// in the external storage root.
		if (sdcardPath != null) {
			mEditTextExportTo.setText(String.format("%s/logs_%s.txt", sdcardPath, 
					(new SimpleDateFormat("dd_MM_yyyy HH_mm_ss")).format(new Date().getTime())));
		}
		
		DataToUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		return false;
	}

	public void DataToUI() {
	
		//selected sensors
		if (mstrSelectedSensorId.equals("")) {
			mTextViewSelectedSensors.setText(getString(R.string.common_ui_all_sensors));
		}
		else if (mstrSelectedSensorId.equals("0")) {
			mTextViewSelectedSensors.setText(getString(R.string.common_ui_app_logs));
		}
		else {
			mTextViewSelectedSensors.setText(mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.get(mstrSelectedSensorId).mOptionsGeneral
					.get("KEY_OPTION_SENSOR_NAME", ""));
		}
		
		//date range
		String strDateRange = SQZCommonApis.formatDateTime(mlStartDate, 
				mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_DATE_TIME_FORMAT", "0")).substring(0, 10) + " - " + 
				SQZCommonApis.formatDateTime(mlEndDate, 
						mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_DATE_TIME_FORMAT", "0")).substring(0, 10);
		mTextViewDateRange.setText(strDateRange);
		
		//log level
		mTextViewLogLevel.setText(SQZCommonApis.getLogLevelString(this, String.valueOf(miLogLevel)));
	}
	
	public void OnClickBack(View view) {
		
		finish();
	}
	
	public void OnClickSelectSensor(View view) {
		
		//first need to get the sensor IDs
		//and make current selected sensors as selected
		final ArrayList<String> arrayListSensorNames = new ArrayList<>();
		Iterator<String> iterSensorId = mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.keySet().iterator();
		mArrayListSortedAllSensorIds.clear();
		while (iterSensorId.hasNext()) {
			String strSensorId = iterSensorId.next();
			mArrayListSortedAllSensorIds.add(strSensorId);
		}
		//sort it
		Collections.sort(mArrayListSortedAllSensorIds, new SQZSortSensorId());

		//set the items for the alert box
		arrayListSensorNames.add(getString(R.string.common_ui_all_sensors));
		arrayListSensorNames.add(getString(R.string.common_ui_app_logs));
		iterSensorId = mArrayListSortedAllSensorIds.iterator();
		while (iterSensorId.hasNext()) {
			String strSensorId = iterSensorId.next();
			arrayListSensorNames.add(mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.get(strSensorId).mOptionsGeneral
					.get("KEY_OPTION_SENSOR_NAME", ""));
		}
		//display selected sensor
		String [] strarraySensorNames = new String[arrayListSensorNames.size()];
		arrayListSensorNames.toArray(strarraySensorNames);
		int iDisplaySelected;
		// An empty id selects entry 0, "All sensors".
		if (mstrSelectedSensorId.equals(""))
			iDisplaySelected = 0;
		else {
			//app logs ("0") is not in the sensor list, so -1 + 2 selects its entry
			iDisplaySelected = mArrayListSortedAllSensorIds.indexOf(mstrSelectedSensorId);
			iDisplaySelected += 2;
		}
		new AlertDialog.Builder(this).
		setTitle(getString(R.string.activity_logs_log_select_sensor)).
		setIcon(android.R.drawable.ic_dialog_info).
		setSingleChoiceItems(strarraySensorNames,iDisplaySelected,new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();					
				// Entries 0 and 1 are fixed, so sensor entries are offset by 2 into the sorted id
				// list.
				if (which == 0)
				    mstrSelectedSensorId = "";
				else if (which == 1)
					mstrSelectedSensorId = "0";
				else {
					mstrSelectedSensorId = mArrayListSortedAllSensorIds.get(which - 2);
				}
				DataToUI();
			} 
		}).
		setNegativeButton(R.string.common_cancel,new DialogInterface.OnClickListener() {                              

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).
		show();
	}
	
	/**
	 * Request code 1 is the date range picker started in OnClickDateRange. Extras are only read on
	 * RESULT_OK.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) { 

		switch(requestCode) { 
		case(1) : { 
			if (resultCode == Activity.RESULT_OK) {
				mlStartDate = data.getLongExtra("KEY_ACTIVITY_DATA", 0L);
				mlEndDate = data.getLongExtra("KEY_ACTIVITY_DATA2", 0L);
				DataToUI();
			}		 			
			break; 
		} 
		} 
	}
	
	public void OnClickDateRange(View view) {
		
		Intent intent = new Intent();
		intent.setClass(this, ActivitySelectDateRange.class);
		startActivityForResult(intent, 1);
	}
	
	public void OnClickLogLevel(View view) {
		
		new AlertDialog.Builder(this).
		setTitle(getString(R.string.activity_logs_export_log_level)).
		setIcon(android.R.drawable.ic_dialog_info).
		setSingleChoiceItems(new String [] {getString(R.string.common_log_level_status_changed),
				getString(R.string.common_log_level_error),
				getString(R.string.common_log_level_warning),
				getString(R.string.common_log_level_information),
				getString(R.string.common_log_level_debug)},
		miLogLevel - 1, 
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				miLogLevel = which + 1;
				DataToUI();
			}
		}).
		setNegativeButton(getString(R.string.common_cancel), null).
		show();
	}
	
	public void OnClickBrowse(View view) {

		
	}
	
	public void OnClickExport(View view) {
	
		Intent intent = new Intent();
		intent.setClass(this, ActivityLogsExportProgress.class);
		SQZLogExportOptions sqzLogExportOptions = new SQZLogExportOptions();
		sqzLogExportOptions.mArrayListSensorIds = new ArrayList<>();
		// An empty id list means all sensors. Otherwise it holds the single selected id.
		if (mstrSelectedSensorId.equals("") == false)
			sqzLogExportOptions.mArrayListSensorIds.add(mstrSelectedSensorId);
		sqzLogExportOptions.mlStartDateTime = mlStartDate;
		sqzLogExportOptions.mlEndDateTime = mlEndDate;
		sqzLogExportOptions.miLogLevel = miLogLevel;
		sqzLogExportOptions.mstrExportFileName = mEditTextExportTo.getText().toString();
		// An empty file name shows an error and keeps focus on the field. The progress activity is
		// only started with a non-empty name.
		if (sqzLogExportOptions.mstrExportFileName.length() == 0) {
			new AlertDialog.Builder(this).
			setTitle(getString(R.string.common_error)).
			setMessage(getString(R.string.common_error_input_is_empty)).
			setPositiveButton(getString(R.string.common_ok), null).
			setIcon(android.R.drawable.ic_dialog_alert).
			create().
			show();
			mEditTextExportTo.requestFocus();
		}
		else {
			// The whole options object travels as one extra under "KEY_ACTIVITY_DATA", so its type
			// must stay accepted by putExtra.
			intent.putExtra("KEY_ACTIVITY_DATA", sqzLogExportOptions);
			startActivity(intent);
		}
	}
	
}
