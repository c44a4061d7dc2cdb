/*
 * Linear acceleration monitor that reads the default linear acceleration sensor and, before the
 * base range check, formats all three axes into the display value when a new reading is waiting.
 */
package com.torratec.sensormonitor;

import android.hardware.Sensor;

public class SQZMonitorLinearAcceleration extends SQZMonitorBase {

	public SQZMonitorLinearAcceleration(SensorMonitorService parent, String strSensorId) {
		super(parent, strSensorId);
	}

	@Override
	protected Sensor getSensorObject() {
		return mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
	}

	@Override
	protected int doCheck() {
		if (mbFlagHaveValues) {
			mstrCurrentValue = String.format("X: %.2f Y: %.2f Z: %.2f", mfX, mfY, mfZ);
		}
    	
    	return super.doCheck();
    }
}
