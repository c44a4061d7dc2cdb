/*
 * Battery monitor that feeds the charge percentage into the base monitor's X axis instead of a
 * hardware sensor. Because it returns no Sensor, the base registers no listener. A broadcast
 * receiver for battery changes turns level and scale into a percentage, and the constructor seeds
 * the first value from the sticky battery intent.
 */
package com.torratec.sensormonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.os.BatteryManager;

public class SQZMonitorBattery extends SQZMonitorBase {

	boolean mbFlagCurrentPowerOK;
	
	public SQZMonitorBattery(SensorMonitorService parent, String strSensorId) {
		super(parent, strSensorId);

		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		parent.registerReceiver(mIntentReceiver, mIntentFilter);
		
		// Registering a null receiver returns the current sticky intent, which gives a reading
		// before any broadcast arrives. Level 45 with scale 100 gives 45, and integer division
		// turns level 1 of 3 into 33.
		Intent batteryStatus = parent.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		int iLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int iScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int iBatteryPercentage = iLevel * 100 / iScale;
		
		onSensorValueChanged(iBatteryPercentage, 0, 0);
	}
	
	@Override
	protected void stopMonitoringSensor() {
		// The receiver is unregistered before the base shuts down, so no further readings arrive.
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
			
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int iLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int iScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int iBatteryPercentage = iLevel * 100 / iScale;

				onSensorValueChanged(iBatteryPercentage, 0, 0);
			}
		}
	};
	
	IntentFilter mIntentFilter = new IntentFilter();

	@Override
	protected int doCheck() {
		if (mbFlagHaveValues) {
			mstrCurrentValue = String.format("%.2f", mfX);
		}
    	
		return super.doCheck();
	}
}
