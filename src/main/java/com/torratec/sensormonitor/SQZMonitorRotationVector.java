package com.torratec.sensormonitor;

import android.hardware.Sensor;

public class SQZMonitorRotationVector extends SQZMonitorBase {

	public SQZMonitorRotationVector(SensorMonitorService parent, String strSensorId) {
		super(parent, strSensorId);
	}

	@Override
	protected Sensor getSensorObject() {
		return mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
	}

	/**
	 * run() calls this only while a new reading is flagged. The default locale formats it, e.g.
	 * "X: 0.10 Y: 2.50 Z: -1.00".
	 */
	@Override
	protected int doCheck() {
		if (mbFlagHaveValues) {
			mstrCurrentValue = String.format("X: %.2f Y: %.2f Z: %.2f", mfX, mfY, mfZ);
		}
    	
    	return super.doCheck();
    }
}
