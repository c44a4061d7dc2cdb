/*
 * Light monitor that reads the default light sensor and shows its single value, X, to two decimals
 * before the base range check.
 */
package com.torratec.sensormonitor;

import android.hardware.Sensor;

public class SQZMonitorLight extends SQZMonitorBase {

	public SQZMonitorLight(SensorMonitorService parent, String strSensorId) {
		super(parent, strSensorId);
	}

	@Override
	protected Sensor getSensorObject() {
		return mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
	}

	@Override
	protected int doCheck() {
		if (mbFlagHaveValues) {
			mstrCurrentValue = String.format("%.2f", mfX);
		}
    	
    	return super.doCheck();
    }
}
