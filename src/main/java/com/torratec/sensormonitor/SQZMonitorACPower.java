package com.torratec.sensormonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.os.BatteryManager;

/**
 * AC power monitor. Readings come from battery broadcasts: X is 1 while the device is plugged in
 * and 0 while it is not.
 */
public class SQZMonitorACPower extends SQZMonitorBase {

	public SQZMonitorACPower(SensorMonitorService parent, String strSensorId) {
		super(parent, strSensorId);

		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		parent.registerReceiver(mIntentReceiver, mIntentFilter);
		
		// X starts at -1 so that the first reading is always checked, even an unplugged 0.
		synchronized(this) {
			mfX = -1;
		}
		
		Intent batteryStatus = parent.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		if (batteryStatus != null) {
			onSensorValueChanged(getPlugged(batteryStatus), 0, 0);
		}
	}
	
	/**
	 * The base reads no range for AC power, so the option sets one here: with disconnected as
	 * normal, plugged (1) is above a maximum of 0; otherwise unplugged (0) is below a minimum of 1.
	 */
	@Override
	public void initSensor() {
		super.initSensor();
		
		mbHaveMinX = false;
		mbHaveMaxX = false;
		mbHaveMinY = false;
		mbHaveMaxY = false;
		mbHaveMinZ = false;
		mbHaveMaxZ = false;
		if (mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_AC_POWER_DISCONNECTED_AS_NORMAL", "DISABLED").equals("ENABLED")) {
			mbHaveMaxX = true;
			mfMaxX = 0;
		} else {
			mbHaveMinX = true;
			mfMinX = 1;
		}
	}
	
	// Any plug type (AC, USB, wireless) counts as connected.
	static float getPlugged(Intent intent) {
		if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
			return 1;
		}
		return 0;
	}
	
	@Override
	protected void stopMonitoringSensor() {
		mParent.unregisterReceiver(mIntentReceiver);
		
		super.stopMonitoringSensor();
	}

	@Override
	protected Sensor getSensorObject() {
		return null;
	}
	
	BroadcastReceiver mIntentReceiver = 
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				onSensorValueChanged(getPlugged(intent), 0, 0);
			}
		}
	};
	
	IntentFilter mIntentFilter = new IntentFilter();

	@Override
	protected int doCheck() {
		if (mbFlagHaveValues) {
			if (mfX == 1) {
				mstrCurrentValue = doGetString(R.string.monitor_ac_power_connected);
			} else {
				mstrCurrentValue = doGetString(R.string.monitor_ac_power_disconnected);
			}
		}
    	
		return super.doCheck();
	}
}
