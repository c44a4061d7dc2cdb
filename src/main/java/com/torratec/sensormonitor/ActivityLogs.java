package com.torratec.sensormonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Lists stored log records 100 per page, filtered by sensor, date range and log level. An empty
 * sensor id means all sensors, and "0" means the app's own logs.
 */
public class ActivityLogs extends SQZActivity {

	private ListView mListViewLogs;
	private AdapterLogItem mAdapterLogs;
	SQZDatabaseLogs mSQZDatabaseLogs;
	
	//menu popup
	PopupWindow mPopupWindowMenu;
	
	//log filters
	String mstrSelectedSensorId;
	ArrayList<String> mArrayListTempSelectedSensorIds;
	ArrayList<String> mArrayListSortedAllSensorIds;
	long mlStartDate;
	long mlEndDate;
	int miLogLevel;
	ArrayList<SQZLogRecord> mArrayListLogRecords;
	long mlTotalLogs;
	long mlCurrentOffset;
	
	//page
	TextView mTextViewCurrentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logs);
		mSQZDatabaseLogs = mSQZAppGlobalVars.getDatabaseLogs();
		mArrayListTempSelectedSensorIds = new ArrayList<>();
		mArrayListSortedAllSensorIds = new ArrayList<>();
		
		//get the sensor id
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			mstrSelectedSensorId = "";
		}
		else {
			mstrSelectedSensorId = extras.getString("KEY_ACTIVITY_DATA");
			if (mstrSelectedSensorId == null)
				mstrSelectedSensorId = "";
		}
		// Levels run 1 to 5 and match the level dialog entries at index level - 1. Start and end
		// dates stay 0 until a range is picked.
		miLogLevel = SQZCommon.LOG_LEVEL_DEBUG;
		mlStartDate = 0L;
		mlEndDate = 0L;
		
		mAdapterLogs = new AdapterLogItem(this);
		mListViewLogs = (ListView) findViewById(R.id.listViewMain);
		mListViewLogs.setAdapter(mAdapterLogs);
		mTextViewCurrentPage = (TextView) findViewById(R.id.textViewCurrentPage);
		
		doRefreshLogs();
	}

	/**
	 * Returning false keeps the system options menu from showing. The menu key opens the custom
	 * popup instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		onClickMenu(null);
		return false;
	}
	
	/**
	 * Back is consumed here and returns true, so super never handles it as well. Every other key
	 * goes to super.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  {  
	    boolean bRet = false;
		
	    switch (keyCode)  {  
	    case KeyEvent.KEYCODE_BACK:  
	        onClickBack(null);
	        bRet = true;
	        break;  
	    }  
	  
	    if (!bRet) {
	        bRet = super.onKeyDown(keyCode, event);  
	    }
	  
	    return bRet;  
	}
	
	@Override
	public void onClickBack(View view) {
		
		finish();
	}
	
	/**
	 * This is the only place mPopupWindowMenu is created. The item handlers below call dismiss()
	 * on it, so they must only be reached from this popup.
	 */
	public void onClickMenu(View view) {
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.popup_menu_logs, null, false);
        mPopupWindowMenu = new PopupWindow(v);
        
        mPopupWindowMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		mPopupWindowMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable, outside-touchable popup with a background drawable closes on an outside
		// touch or on back.
		mPopupWindowMenu.setOutsideTouchable(true);
		mPopupWindowMenu.setFocusable(true);
		mPopupWindowMenu.setBackgroundDrawable(new BitmapDrawable());
        
		//show popup menu
        mPopupWindowMenu.showAsDropDown(findViewById(R.id.imageViewMenu));
	}
	
	public void onClickSelectSensor(View view) {
		
		//first need to get the sensor IDs
		//and make current selected sensors as selected
		mPopupWindowMenu.dismiss();
		final ArrayList<String> arrayListSensorNames = new ArrayList<String>();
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
				doRefreshLogs();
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
	 * Request code 1 is the date range picker started below. Extras are only read on RESULT_OK.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) { 

		switch(requestCode) { 
		case(1) : { 
			if (resultCode == Activity.RESULT_OK) {
				mlStartDate = data.getLongExtra("KEY_ACTIVITY_DATA", 0L);
				mlEndDate = data.getLongExtra("KEY_ACTIVITY_DATA2", 0L);
				doRefreshLogs();
			}		 			
			break; 
		} 
		} 
	}
	
	public void onClickSelectTimeRange(View view) {
		
		mPopupWindowMenu.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, ActivitySelectDateRange.class);
		startActivityForResult(intent, 1);
	}
	
	public void onClickSelectLogLevel(View view) {
		
		mPopupWindowMenu.dismiss();
		new AlertDialog.Builder(this).
		setIcon(android.R.drawable.ic_dialog_info).
		setTitle(getString(R.string.activity_logs_log_select_log_level)).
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
				doRefreshLogs();
			}
		}).
		setNegativeButton(getString(R.string.common_cancel), null).
		show();
	}
	
	public void onClickExport(View view) {

		mPopupWindowMenu.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, ActivityLogsExport.class);
		startActivity(intent);
	}
	
	public void onClickRemove(View view) {
		
		mPopupWindowMenu.dismiss();
		String strPrompt;
		// An empty id asks to remove the logs of all sensors, "0" the app's own logs. Otherwise the
		// prompt names the selected sensor from config.
		if (mstrSelectedSensorId.equals("")) {
			strPrompt = getString(R.string.activity_logs_log_remove_confirm_all_sensors);
		}
		else if (mstrSelectedSensorId.equals("0")) {
			strPrompt = getString(R.string.activity_logs_log_remove_confirm_sensor) + getString(R.string.common_ui_app_logs);
		}
		else {
			strPrompt = getString(R.string.activity_logs_log_remove_confirm_sensor) + 
					mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.get(mstrSelectedSensorId).mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", "");
		}
		new AlertDialog.Builder(this).
		setIcon(android.R.drawable.ic_dialog_alert).
		setTitle(getString(R.string.common_confirm)).
		setMessage(strPrompt).
		setPositiveButton(R.string.common_yes, 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The empty or selected id is passed to removeSensor as it is, then the
						// list reloads.
						mSQZDatabaseLogs.removeSensor(mstrSelectedSensorId);
						doRefreshLogs();
					}
		}).
		setNegativeButton(R.string.common_no, null).
		show();	
	}
	
	//refresh logs
	public void doRefreshLogs() {
		
		// An empty list means no sensor filter, which is all sensors. Otherwise it holds the
		// single selected id.
		ArrayList<String> arrayListSelectedSensorId = new ArrayList<>();
		if (mstrSelectedSensorId.equals("") == false)
			arrayListSelectedSensorId.add(mstrSelectedSensorId);
		mArrayListLogRecords = mSQZDatabaseLogs.getLogs(arrayListSelectedSensorId, mlStartDate, mlEndDate, miLogLevel, 0L, SQZCommon.LOG_CONSOLE_LIMIT);
		// Any filter change restarts at the first page. The count is re-read so that paging limits
		// and the page label match the new filter.
		mlCurrentOffset = 0L;
		mlTotalLogs = mSQZDatabaseLogs.getLogsCount(arrayListSelectedSensorId, mlStartDate, mlEndDate, miLogLevel);
		mAdapterLogs.notifyDataSetChanged();
		updateCurrentPage();
	}
	
	public void onClickFirstPage(View v) {
		
		ArrayList<String> arrayListSelectedSensorId = new ArrayList<>();
		if (mstrSelectedSensorId.equals("") == false)
			arrayListSelectedSensorId.add(mstrSelectedSensorId);
		mlCurrentOffset = 0L;
		mArrayListLogRecords = mSQZDatabaseLogs.getLogs(arrayListSelectedSensorId, mlStartDate, mlEndDate, miLogLevel, mlCurrentOffset, SQZCommon.LOG_CONSOLE_LIMIT);
		mAdapterLogs.notifyDataSetChanged();
		updateCurrentPage();
	}
	
	public void onClickPreviousPage(View v) {
		
		ArrayList<String> arrayListSelectedSensorId = new ArrayList<>();
		if (mstrSelectedSensorId.equals("") == false)
			arrayListSelectedSensorId.add(mstrSelectedSensorId);
		// On the first page nothing is reloaded, and the label is only refreshed.
		if (mlCurrentOffset - SQZCommon.LOG_CONSOLE_LIMIT >= 0) {
			mlCurrentOffset -= SQZCommon.LOG_CONSOLE_LIMIT;
			mArrayListLogRecords = mSQZDatabaseLogs.getLogs(arrayListSelectedSensorId, mlStartDate, mlEndDate, miLogLevel, mlCurrentOffset, SQZCommon.LOG_CONSOLE_LIMIT);
		}
		mAdapterLogs.notifyDataSetChanged();
		updateCurrentPage();
	}
	
	public void onClickNextPage(View v) {
		
		ArrayList<String> arrayListSelectedSensorId = new ArrayList<>();
		if (mstrSelectedSensorId.equals("") == false)
			arrayListSelectedSensorId.add(mstrSelectedSensorId);
		// Offsets advance while they stay below the total. For 250 logs, offset 200 stops here
		// because 300 > 250, and for 200 logs offset 100 stops because 200 is not below 200.
		if (mlCurrentOffset + SQZCommon.LOG_CONSOLE_LIMIT < mlTotalLogs) {
			mlCurrentOffset += SQZCommon.LOG_CONSOLE_LIMIT;
			mArrayListLogRecords = mSQZDatabaseLogs.getLogs(arrayListSelectedSensorId, mlStartDate, mlEndDate, miLogLevel, mlCurrentOffset, SQZCommon.LOG_CONSOLE_LIMIT);
		}
		mAdapterLogs.notifyDataSetChanged();
		updateCurrentPage();
	}
	
	public void onClickLastPage(View v) {
		
		ArrayList<String> arrayListSelectedSensorId = new ArrayList<>();
		if (mstrSelectedSensorId.equals("") == false)
			arrayListSelectedSensorId.add(mstrSelectedSensorId);
		
		// The last page starts at a whole multiple of 100. For 250 logs, 249/100 = 2, giving
		// offset 200. Up to 100 logs the first page is already the last, so nothing changes.
		long lLastPage = (mlTotalLogs - 1L)/SQZCommon.LOG_CONSOLE_LIMIT;
		if (lLastPage == 0) {
			return;
		}
		mlCurrentOffset = lLastPage * SQZCommon.LOG_CONSOLE_LIMIT;
		mArrayListLogRecords = mSQZDatabaseLogs.getLogs(arrayListSelectedSensorId, mlStartDate, mlEndDate, miLogLevel, mlCurrentOffset, SQZCommon.LOG_CONSOLE_LIMIT);
		mAdapterLogs.notifyDataSetChanged();
		updateCurrentPage();
	}
	
	/**
	 * Pages are numbered from 0. For 250 logs: offset 0 gives 2 - 250/100 = 0, shown "0/2", and
	 * offset 200 gives 2 - 50/100 = 2, shown "2/2".
	 */
	public void updateCurrentPage() {
		
		long lTotalPages = mlTotalLogs/SQZCommon.LOG_CONSOLE_LIMIT;
		long lCurrentPage = lTotalPages - (mlTotalLogs - mlCurrentOffset)/SQZCommon.LOG_CONSOLE_LIMIT;
		String strPage = String.format("%d/%d", lCurrentPage, lTotalPages);
		mTextViewCurrentPage.setText(strPage);
	}
}
