/*
 * Gyroscope monitor that reads the default gyroscope and, before the base range check, formats all
 * three axes into the display value when a new reading is waiting.
 */
package com.torratec.sensormonitor;

import android.hardware.Sensor;

public class SQZMonitorGyroscope extends SQZMonitorBase {

	public SQZMonitorGyroscope(SensorMonitorService parent, String strSensorId) {
		super(parent, strSensorId);
	}

	@Override
	protected Sensor getSensorObject() {
		return mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	}

	@Override
	protected int doCheck() {
		if (mbFlagHaveValues) {
			mstrCurrentValue = String.format("X: %.2f Y: %.2f Z: %.2f", mfX, mfY, mfZ);
		}
    	
    	return super.doCheck();
    }
}
