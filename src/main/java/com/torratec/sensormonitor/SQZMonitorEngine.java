/*
 * Creates, starts, stops and removes sensor monitors keyed by sensor id. startMonitoringSensor
 * builds the SQZMonitorBase subclass that matches the sensor's configured type and stores it in a
 * concurrent map. stopMonitoringSensor asks the stored monitor to stop. A background thread
 * started by the constructor wakes each second, removes monitors whose threads have ended, and
 * refreshes the display text of monitors in normal status.
 */
package com.torratec.sensormonitor;

import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class SQZMonitorEngine implements Runnable {

	SensorManager mSensorManager;
	SensorMonitorService mParent;
	SQZConfig mSQZConfig;
	
	boolean mbFlagStop;
	boolean mbFlagRunning;
	
	/**
	 * Written by callers of start and by the engine thread, which removes entries while iterating.
	 * ConcurrentHashMap allows both.
	 */
	ConcurrentHashMap<String, SQZMonitorBase> mHashMapMonitor;
	
	ArrayList<String> mArrayListStartedSensors;

	public SQZMonitorEngine(SensorMonitorService parent) {

		mParent = parent;
		mSQZConfig = mParent.mSQZConfig;
		mHashMapMonitor = new ConcurrentHashMap<String, SQZMonitorBase>();

		mbFlagStop = false;
		mbFlagRunning = false;

		mSensorManager = (SensorManager) parent
				.getSystemService(parent.SENSOR_SERVICE);

		mArrayListStartedSensors = new ArrayList<String>();
		
		(new Thread(this)).start();
	}
	
	/**
	 * An existing monitor is reused, so starting the same id twice builds only one monitor and
	 * only calls its startMonitoringSensor.
	 */
	public void startMonitoringSensor(String strSensorId) {
		SQZMonitorBase sqzMonitor = mHashMapMonitor.get(strSensorId);
		if (sqzMonitor == null) {
			SQZOptionsSensor sqzOptionsSensor = mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.get(strSensorId);
			// A missing type option falls back to AC_POWER.
			String strSensorType = sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "AC_POWER");

			if (strSensorType.equals("ACCELEROMETER")) {
				sqzMonitor = new SQZMonitorAccelerometer(mParent, strSensorId);
			} else if (strSensorType.equals("AC_POWER")) {
				sqzMonitor = new SQZMonitorACPower(mParent, strSensorId);
			} else if (strSensorType.equals("BATTERY")) {
				sqzMonitor = new SQZMonitorBattery(mParent, strSensorId);
			} else if (strSensorType.equals("GRAVITY")) {
				sqzMonitor = new SQZMonitorGravity(mParent, strSensorId);
			} else if (strSensorType.equals("GYROSCOPE")) {
				sqzMonitor = new SQZMonitorGyroscope(mParent, strSensorId);
			} else if (strSensorType.equals("HUMIDITY")) {
				sqzMonitor = new SQZMonitorHumidity(mParent, strSensorId);
			} else if (strSensorType.equals("LINEARACCELERATION")) {
				sqzMonitor = new SQZMonitorLinearAcceleration(mParent, strSensorId);
			} else if (strSensorType.equals("LIGHT")) {
				sqzMonitor = new SQZMonitorLight(mParent, strSensorId);
			} else if (strSensorType.equals("MAGNETIC_FIELD")) {
				sqzMonitor = new SQZMonitorMagneticField(mParent, strSensorId);
			} else if (strSensorType.equals("ORIENTATION")) {
				sqzMonitor = new SQZMonitorOrientation(mParent, strSensorId);
			} else if (strSensorType.equals("PRESSURE")) {
				sqzMonitor = new SQZMonitorPressure(mParent, strSensorId);
			} else if (strSensorType.equals("PROXIMITY")) {
				sqzMonitor = new SQZMonitorProximity(mParent, strSensorId);
			} else if (strSensorType.equals("ROTATION_VECTOR")) {
				sqzMonitor = new SQZMonitorRotationVector(mParent, strSensorId);
			} else if (strSensorType.equals("PRESSURE")) {
				sqzMonitor = new SQZMonitorPressure(mParent, strSensorId);
			} else if (strSensorType.equals("PROXIMITY")) {
				sqzMonitor = new SQZMonitorProximity(mParent, strSensorId);
			} else if (strSensorType.equals("TEMPERATURE")) {
				sqzMonitor = new SQZMonitorTemperature(mParent, strSensorId);
			} else {
				sqzMonitor = null;
			}
			

			// A type that matches no branch leaves nothing stored, and nothing is started.
			if (sqzMonitor == null) return;
			
			mHashMapMonitor.put(strSensorId, sqzMonitor);
		}
		
		sqzMonitor.startMonitoringSensor();
	}
	
	/**
	 * Stopping does not remove the entry. The engine thread drops it once the monitor's run loop
	 * has ended.
	 */
	public void stopMonitoringSensor(String strSensorId) {
		SQZMonitorBase sqzMonitor = mHashMapMonitor.get(strSensorId);
		
		if (sqzMonitor != null) {
			sqzMonitor.stopMonitoringSensor();
		}
	}

	@Override
	public void run() {
		String strSensorId;
		SQZMonitorBase sqzMonitorBase;
		Iterator<String> iteratorSensorId;
		
		while (!mbFlagStop) {
			try { Thread.sleep(1000); } catch (Exception e){}
			
			iteratorSensorId = mHashMapMonitor.keySet().iterator();
			while (iteratorSensorId.hasNext()) {
				strSensorId = iteratorSensorId.next();
				sqzMonitorBase = mHashMapMonitor.get(strSensorId);
				
				// A stopped monitor is removed only after its notification work finishes. Until
				// then it is skipped and checked again on the next pass a second later.
				if (!sqzMonitorBase.mbFlagMonitoring) {
					if (!sqzMonitorBase.mbFlagProcessingNotifications) {
						sqzMonitorBase.doLogI(mParent.getString(R.string.common_operation_monitor_stopped));
						
						mHashMapMonitor.remove(strSensorId);
					}
					
					continue;
				}
				
				
				// Monitors in normal status have their text reset each second. This also replaces
				// countdown text that their run loop writes while the status is still normal.
				if (sqzMonitorBase.miCurrentStatus == SQZCommon.SENSOR_STATUS_NORMAL && !sqzMonitorBase.mbFlagProcessingNotifications)
					sqzMonitorBase.mstrCurrentOperation = mParent.getString(R.string.monitor_operation_monitoring);
			}
		}
	}
}
