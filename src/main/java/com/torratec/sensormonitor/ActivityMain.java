package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Launcher screen: the configured sensors with their live status, and the way to every other
 * screen. It is also the target of the task bar notifications.
 */
public class ActivityMain extends SQZActivity {

	ListView mListView;
	SQZAdapterSensor mSQZAdapterSensor;
	TextView mTextViewMessage;

	// The service sets the app-wide monitor map, so it is read again on each refresh
	ConcurrentHashMap<String, SQZMonitorBase> mHashMapMonitor;

	Handler mHandler;
	Runnable mRunnableRefresh;

	// Request codes of the screens started for a result
	static final int REQUEST_OPTIONS_SENSOR = 1;
	static final int REQUEST_OPTIONS_GLOBAL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The first screen of the process creates config and log database
		if (mSQZAppGlobalVars.getConfig() == null) {
			mSQZAppGlobalVars.createConfigVar();
			// no saved config yet: write the defaults with one sensor per type
			if (mSQZAppGlobalVars.getConfig().loadConfigData() == false) {
				mSQZAppGlobalVars.getConfig().initConfigData(true);
			}
		}
		mSQZConfig = mSQZAppGlobalVars.getConfig();

		if (mSQZAppGlobalVars.getDatabaseLogs() == null) {
			mSQZAppGlobalVars.createDatabaseLogsVar();
			mSQZAppGlobalVars.getDatabaseLogs().openDatabase();
		}

		SQZCommonApis.initApis(this);

		mTextViewMessage = (TextView)findViewById(R.id.textViewMessage);
		mListView = (ListView)findViewById(R.id.listViewMain);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickSensor(position);
			}
		});
		doInitList();

		mHandler = new Handler();
		mRunnableRefresh = new Runnable() {
			public void run() {
				doRefresh();
				mHandler.postDelayed(mRunnableRefresh, SQZCommon.LOG_REFRESH_INTERVAL);
			}
		};

		// No monitor map means the service has not run yet in this process
		if (mSQZAppGlobalVars.getMonitor() == null) {
			doAutoStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(mRunnableRefresh);
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(mRunnableRefresh);
		super.onPause();
	}

	// A new adapter reads the screen theme again and builds its sorted list from config
	void doInitList() {
		int iColor = Color.BLACK;
		if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_SCREEN_THEME", "0").equals("1")) {
			findViewById(R.id.linearLayoutRoot).setBackgroundColor(Color.BLACK);
			iColor = Color.WHITE;
		}
		else {
			findViewById(R.id.linearLayoutRoot).setBackgroundColor(Color.WHITE);
		}
		((TextView)findViewById(R.id.textViewTitle)).setTextColor(iColor);
		mTextViewMessage.setTextColor(iColor);

		mHashMapMonitor = mSQZAppGlobalVars.getMonitor();
		mSQZAdapterSensor = new SQZAdapterSensor(this);
		mListView.setAdapter(mSQZAdapterSensor);
	}

	void doRefresh() {
		mHashMapMonitor = mSQZAppGlobalVars.getMonitor();
		mTextViewMessage.setText(mSQZAppGlobalVars.getMessage());
		mSQZAdapterSensor.notifyDataSetChanged();
	}

	// After an add, delete, restore or initialize the adapter's sorted list no longer matches config
	void doResetList() {
		mSQZAdapterSensor.mbFlagInited = false;
		doRefresh();
	}

	void doAutoStart() {
		Iterator<SQZOptionsSensor> iterator = mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.values().iterator();
		while (iterator.hasNext()) {
			SQZOptionsSensor sqzOptionsSensor = iterator.next();
			if (sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_AUTO_START", "DISABLED").equals("ENABLED")) {
				doSendServiceCommand("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR", sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", ""));
			}
		}
	}

	void doSendServiceCommand(String strCommand, String strSensorId) {
		Intent intent = new Intent();
		intent.setClass(this, SensorMonitorService.class);
		intent.putExtra("KEY_UI_SERVICE_COMMAND", strCommand);
		intent.putExtra("KEY_UI_SENSOR_ID", strSensorId);
		startService(intent);
	}

	boolean isMonitored(String strSensorId) {
		mHashMapMonitor = mSQZAppGlobalVars.getMonitor();
		return (mHashMapMonitor != null) && mHashMapMonitor.containsKey(strSensorId);
	}

	// Menu of the title bar
	public void onClickMenu(View view) {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setItems(getResources().getStringArray(R.array.activity_main_menu_item_title), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					switch (which) {
					case 0: // add sensor
						onClickAddSensor(null);
						break;
					case 1: // logs of all sensors
						intent.setClass(ActivityMain.this, ActivityLogs.class);
						startActivity(intent);
						break;
					case 2: // global options
						intent.setClass(ActivityMain.this, ActivityOptionsGlobal.class);
						startActivityForResult(intent, REQUEST_OPTIONS_GLOBAL);
						break;
					}
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
	}

	public void onClickAddSensor(View view) {
		// An empty id makes the options screen show the add title and save under a new id
		SQZOptionsSensor sqzOptionsSensor = new SQZOptionsSensor();
		sqzOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_NAME", getString(R.string.activity_main_new_sensor));
		sqzOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_TYPE", "AC_POWER");
		mSQZAppGlobalVars.setOptionsSensor(sqzOptionsSensor);

		Intent intent = new Intent();
		intent.setClass(this, ActivityOptionsSensor.class);
		startActivityForResult(intent, REQUEST_OPTIONS_SENSOR);
	}

	// Menu of one sensor row
	void onClickSensor(int iPosition) {
		final SQZOptionsSensor sqzOptionsSensor = mSQZAdapterSensor.mArrayList.get(iPosition);
		final String strSensorId = sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", "");
		final String strSensorName = sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", "");

		new AlertDialog.Builder(this)
			.setTitle(strSensorName)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setItems(getResources().getStringArray(R.array.activity_main_sensor_menu_item_title), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // start monitoring
						doSendServiceCommand("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR", strSensorId);
						break;
					case 1: // stop monitoring
						doSendServiceCommand("KEY_VALUE_UI_SERVICE_COMMAND_STOP_SENSOR", strSensorId);
						break;
					case 2: // options
						doOpenSensorOptions(strSensorId);
						break;
					case 3: // logs of this sensor
						Intent intent = new Intent();
						intent.setClass(ActivityMain.this, ActivityLogs.class);
						intent.putExtra("KEY_ACTIVITY_DATA", strSensorId);
						startActivity(intent);
						break;
					case 4: // delete
						doDeleteSensor(strSensorId, strSensorName);
						break;
					}
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
	}

	void doOpenSensorOptions(String strSensorId) {
		// The options screens change the shared object in place, so they get a copy: only Yes
		// replaces the stored options with it.
		mSQZAppGlobalVars.setOptionsSensor(SQZCommonApis.cloneFrom(mSQZConfig.getSensorOptions(strSensorId)));

		Intent intent = new Intent();
		intent.setClass(this, ActivityOptionsSensor.class);
		// a monitored sensor's options are shown read-only
		if (isMonitored(strSensorId)) {
			intent.putExtra("KEY_UI_READ_ONLY", "ENABLED");
		}
		startActivityForResult(intent, REQUEST_OPTIONS_SENSOR);
	}

	void doDeleteSensor(final String strSensorId, String strSensorName) {
		if (isMonitored(strSensorId)) {
			Toast.makeText(this, getString(R.string.activity_main_delete_stop_monitoring), Toast.LENGTH_LONG).show();
			return;
		}

		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getString(R.string.common_confirm))
			.setMessage(getString(R.string.activity_main_delete_confirm) + " " + strSensorName + " ?")
			.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// its logs go with it
					mSQZConfig.removeSensorOptions(strSensorId);
					mSQZAppGlobalVars.getDatabaseLogs().removeSensor(strSensorId);
					doResetList();
				}
			})
			.setNegativeButton(R.string.common_no, null).show();
	}

	/**
	 * Sensor options give 0 when saved and 200 when discarded. Global options give 201 after a
	 * restore or initialize; on any return the theme may have changed, so the list is built again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_OPTIONS_SENSOR:
			if (resultCode == SQZCommon.RESULT_OK) {
				doResetList();
			}
			break;
		case REQUEST_OPTIONS_GLOBAL:
			doInitList();
			doRefresh();
			break;
		}
	}
}
