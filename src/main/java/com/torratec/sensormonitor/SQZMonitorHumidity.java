/*
 * Humidity monitor that reads the default relative humidity sensor and shows its single value, X,
 * to two decimals before the base range check runs.
 */
package com.torratec.sensormonitor;

import android.hardware.Sensor;

public class SQZMonitorHumidity extends SQZMonitorBase {

	public SQZMonitorHumidity(SensorMonitorService parent, String strSensorId) {
		super(parent, strSensorId);
	}

	@Override
	protected Sensor getSensorObject() {
		return mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
	}

	@Override
	protected int doCheck() {
		if (mbFlagHaveValues) {
			mstrCurrentValue = String.format("%.2f", mfX);
		}
    	
    	return super.doCheck();
    }
}
