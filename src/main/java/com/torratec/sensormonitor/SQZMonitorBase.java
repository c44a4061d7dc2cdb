/*
 * Abstract monitor that watches one configured sensor on its own thread and turns its readings
 * into a normal, below or above status. The constructor reads the sensor's options and calls
 * initSensor, which gets a Sensor from the subclass through getSensorObject and registers a
 * listener; then it starts run. Readings reach onSensorValueChanged, which stores X, Y and Z under
 * the object lock. run polls those values, calls doCheck against the configured ranges and applies
 * the start and notification delays. On each status change it logs the change and passes the old
 * and new status to SQZNotification, until stopMonitoringSensor sets mbFlagStop.
 */
package com.torratec.sensormonitor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public abstract class SQZMonitorBase implements Runnable {
	public String mstrSensorName;
	
	protected SQZOptionsSensor mSQZOptionsSensor;
	String mstrSensorId;
	int miLogLevel;
	
	/**
	 * mbFlagMonitoring stays true until run leaves its loop, and the engine treats false as a
	 * finished monitor. mbFlagStop is the request that ends that loop.
	 */
	boolean mbFlagMonitoring;
	boolean mbFlagStop;

	/**
	 * Status after the start and notification delays are applied. miLastStatus is the status last
	 * reported, and miThisCheckStatus is the raw result of the latest doCheck.
	 */
	int miCurrentStatus;
	
	/**
	 * Set by the sensor callback when a reading differs from the stored one, and cleared by run
	 * once doCheck has used it. Both sides hold the object lock.
	 */
	boolean mbFlagHaveValues;
	float mfX;
	float mfY;
	float mfZ;
	/**
	 * Each bound has its own flag because a range end set to NOLIMITATION leaves the matching
	 * float unused.
	 */
	boolean mbHaveMinX;
	float mfMinX;
	boolean mbHaveMaxX;
	float mfMaxX;
	boolean mbHaveMinY;
	float mfMinY;
	boolean mbHaveMaxY;
	float mfMaxY;
	boolean mbHaveMinZ;
	float mfMinZ;
	boolean mbHaveMaxZ;
	float mfMaxZ;

	public int miLastStatus;
	public int miThisCheckStatus;
	
	/**
	 * mlDelay and mlNotificationDelay hold milliseconds, converted from the seconds given in the
	 * options.
	 */
	long mlDelay;
	boolean mbStartNeedDelay;
	long mlCreatedTick;
	long mlLastNormalTick;
	long mlNotificationDelay;
	boolean mbFlagProcessingNotifications;

	SensorManager mSensorManager;
	Sensor mSensor;
	SensorEventListener mSensorEventListener;
	int miCheckRate;
	
	int miThreadDelay;
	
	public String mstrCurrentValue;
	public String mstrCurrentOperation;
	
	SensorMonitorService mParent;
	private SQZConfig mSQZConfig;
	SQZDatabaseLogs mSQZDatabaseLogs;
	
	SQZNotification mSQZNotification;
	
	public SQZMonitorBase(SensorMonitorService parent, String strSensorId) {
		mbFlagMonitoring = true;
		mbFlagStop = false;

		mstrCurrentValue = "";
		mstrCurrentOperation = "";

		mParent = parent;
		mstrSensorId = strSensorId;
		mSQZConfig = mParent.mSQZConfig;
		mSQZDatabaseLogs = mParent.mSQZDatabaseLogs;

		mSQZOptionsSensor = mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.get(mstrSensorId);
		
		// The log level comes from the sensor's log options and is 4 when unset. A non-numeric
		// value makes Integer.valueOf throw, and the constructor fails.
		miLogLevel = Integer.valueOf(mSQZOptionsSensor.mOptionsLogs.get("KEY_OPTION_SENSOR_LOG_LEVEL", "4"));
		
		miCurrentStatus = SQZCommon.SENSOR_STATUS_NORMAL;
		mbFlagProcessingNotifications = false;
		
		mSQZNotification = new SQZNotification(parent, this, strSensorId);
		
		mlNotificationDelay = getNotificationDelay();
		
		miCurrentStatus = SQZCommon.SENSOR_STATUS_NORMAL;
		miLastStatus = miCurrentStatus;
		
		// The check rate sets both the Android sampling rate and how long run sleeps between
		// passes. An unrecognised value falls back to the default pair, SENSOR_DELAY_NORMAL and
		// 100 ms.
		String strCheckRate = mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_DEFAULT");
		if (strCheckRate.equals("KEY_VALUE_CHECK_RATE_FASTEST")) {
			miCheckRate = SensorManager.SENSOR_DELAY_FASTEST;
			miThreadDelay = 10;
		} else if (strCheckRate.equals("KEY_VALUE_CHECK_RATE_FAST")) {
			miCheckRate = SensorManager.SENSOR_DELAY_GAME;
			miThreadDelay = 50;
		} else if (strCheckRate.equals("KEY_VALUE_CHECK_RATE_DEFAULT")) {
			miCheckRate = SensorManager.SENSOR_DELAY_NORMAL;
			miThreadDelay = 100;
		} else if (strCheckRate.equals("KEY_VALUE_CHECK_RATE_SLOW")) {
			miCheckRate = SensorManager.SENSOR_DELAY_UI;
			miThreadDelay = 500;
		} else {
			miCheckRate = SensorManager.SENSOR_DELAY_NORMAL;
			miThreadDelay = 100;
		}
		
		mbFlagHaveValues = false;
		
		
		
		// initSensor sets the ranges and the start-delay flag that run reads on its first pass, so
		// it has to come before the thread starts.
		initSensor();
		(new Thread(this)).start();
		
		doLogI(mParent.getString(R.string.common_operation_monitor_started));
	}
	
	/**
	 * Every message goes to logcat under a tag holding its level, and to the database only when
	 * its level is at or below miLogLevel. With the default of 4, a level 5 message reaches logcat
	 * only and the method returns true; otherwise the database call's result is returned.
	 */
	public boolean doLog(int iLogLevel, String strLogMessage) {
		
		Log.d(String.format(
				"SM [%d]", 
				iLogLevel
				), strLogMessage);
		
		if (iLogLevel <= miLogLevel) {
			return mSQZDatabaseLogs.doLog(mstrSensorId, iLogLevel, strLogMessage);
		} 
			
		return true;
	}
	
	public void doLogS(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_STATUS_CHANGED, strLogMessage);
	}

	public void doLogE(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_ERROR, strLogMessage);
	}

	public void doLogW(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_WARNING, strLogMessage);
	}

	public void doLogI(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_INFORMATION, strLogMessage);
	}

	public void doLogD(String strLogMessage) {
		doLog(SQZCommon.LOG_LEVEL_DEBUG, strLogMessage);
	}

	protected String doGetString(int iStringID) {
		return mParent.getString(iStringID);
	}
	
	public void startMonitoringSensor() {
		
	}
	
	public void setCurrentOperation(String strCurrentOperation) {
		mstrCurrentOperation = strCurrentOperation;
	}
	
	public String getCurrentOperation() {
		return mstrCurrentOperation;
	}
	
	/**
	 * Releases notification resources and detaches the listener when a hardware sensor was used,
	 * then sets the stop flag. run ends its loop at the next check and then clears
	 * mbFlagMonitoring.
	 */
	protected void stopMonitoringSensor() {
		mSQZNotification.releaseResources();
		
		if (mSensor != null)
			mSensorManager.unregisterListener(mSensorEventListener, mSensor);
		mbFlagStop = true;
	}
	
	private long getNotificationDelay() {
		String strValue = mSQZOptionsSensor.mOptionsNotifications.get(
				"KEY_OPTION_NOTIFICATION_DELAY", "0");
		// The option is in seconds, so "30" gives 30000 ms. The default "0" lets an out-of-range
		// reading become the status on its first pass.
		long lResult = Long.valueOf(strValue) * 1000;
		
		return lResult;
	}
	
	public void initValues() {

	}
	
	public void initSensor() {
		String strValue;
		
		strValue = mSQZOptionsSensor.mOptionsGeneral.get(
						"KEY_OPTION_SENSOR_GENERAL_DELAY", "0");
		// A positive start delay makes run hold back status reporting until mlDelay ms have passed
		// since this call.
		mlDelay = Long.valueOf(strValue) * 1000;
		if (mlDelay > 0) {
			mbStartNeedDelay = true;
			mlCreatedTick = System.currentTimeMillis();
		}

		// Each range end is either NOLIMITATION, which turns that comparison off in doCheck, or a
		// number parsed with Float.valueOf.
		strValue = mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_X_MIN", "NOLIMITATION");
		if (strValue.equals("NOLIMITATION")) {
			mbHaveMinX = false;
		} else {
			mbHaveMinX = true;
			mfMinX = Float.valueOf(strValue);
		}
		
		strValue = mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_X_MAX", "NOLIMITATION");
		if (strValue.equals("NOLIMITATION")) {
			mbHaveMaxX = false;
		} else {
			mbHaveMaxX = true;
			mfMaxX = Float.valueOf(strValue);
		}
		
		strValue = mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_Y_MIN", "NOLIMITATION");
		if (strValue.equals("NOLIMITATION")) {
			mbHaveMinY = false;
		} else {
			mbHaveMinY = true;
			mfMinY = Float.valueOf(strValue);
		}
		
		strValue = mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_Y_MAX", "NOLIMITATION");
		if (strValue.equals("NOLIMITATION")) {
			mbHaveMaxY = false;
		} else {
			mbHaveMaxY = true;
			mfMaxY = Float.valueOf(strValue);
		}
		
		strValue = mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_Z_MIN", "NOLIMITATION");
		if (strValue.equals("NOLIMITATION")) {
			mbHaveMinZ = false;
		} else {
			mbHaveMinZ = true;
			mfMinZ = Float.valueOf(strValue);
		}
		
		strValue = mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_Z_MAX", "NOLIMITATION");
		if (strValue.equals("NOLIMITATION")) {
			mbHaveMaxZ = false;
		} else {
			mbHaveMaxZ = true;
			mfMaxZ = Float.valueOf(strValue);
		}
		
		mSensorManager = (SensorManager) mParent.getSystemService(mParent.SENSOR_SERVICE);
		mSensor = getSensorObject();
		
		// A null sensor, as the battery subclass returns, leaves no listener registered, so the
		// subclass must feed onSensorValueChanged itself.
		if (mSensor != null) {
			mSensorEventListener = new SensorEventListener() {
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}

				@Override
				public void onSensorChanged(SensorEvent event) {
					// Sensors that report fewer than three values get 0 for the missing axes, so a
					// light reading v arrives as (v, 0, 0).
					onSensorValueChanged(event.values[0], event.values.length > 1 ? event.values[1] : 0, event.values.length > 2 ? event.values[2] : 0);
				}
			};

			mSensorManager.registerListener(mSensorEventListener, mSensor, miCheckRate);
		}
	}
	
	protected abstract Sensor getSensorObject();
	
    // The first axis found out of range decides whether the status is below or above
    protected int doCheck() {
    	// Checks run X, then Y, then Z. With X above its maximum and Y below its minimum the
    	// result is above.
    	int iStatus = SQZCommon.SENSOR_STATUS_NORMAL;
    	if (mbHaveMinX && mfX < mfMinX) {
    		iStatus = SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW;
    	} else if (mbHaveMaxX && mfX > mfMaxX) {
    		iStatus = SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE;
    	} else if (mbHaveMinY && mfY < mfMinY) {
    		iStatus = SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW;
    	} else if (mbHaveMaxY && mfY > mfMaxY) {
    		iStatus = SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE;
    	} else if (mbHaveMinZ && mfZ < mfMinZ) {
    		iStatus = SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW;
    	} else if (mbHaveMaxZ && mfZ > mfMaxZ) {
    		iStatus = SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE;
    	}
    	
    	return iStatus;
    }

    protected void onSensorValueChanged(float fX, float fY, float fZ) {
    	synchronized(this) {
    		// Only a reading that differs on some axis raises the flag, so a repeated identical
    		// event does not make run call doCheck again.
    		if (mfX != fX || mfY != fY || mfZ != fZ) {
    			mfX = fX;
        		mfY = fY;
        		mfZ = fZ;
        		mbFlagHaveValues = true;
    		}
    		
    		
    	}
    }
    
	@Override
	public void run() {
		long lDelayed;
		long lSecondsLeft;
		
		// The notification delay is measured from the last normal pass, starting here. An
		// out-of-range reading right after start still waits the full delay.
		mlLastNormalTick = System.currentTimeMillis();
		while (!mbFlagStop) {
		try { Thread.sleep(miThreadDelay); } catch (Exception e) {}
		if (mbFlagProcessingNotifications) continue;
		
		synchronized(this) {
	    	// When no new reading has arrived, miThisCheckStatus keeps the previous result and
	    	// this pass reuses it.
	    	if (mbFlagHaveValues) {
	    		miThisCheckStatus = doCheck();
	    		mbFlagHaveValues = false;
	    	}
		}
		
		// During the start delay the status follows each check, but nothing is logged or notified
		// and miLastStatus stays as it was. With mlDelay 10000 and 3500 ms elapsed, the text shows
		// 6 seconds left. The first pass after the delay compares against that old miLastStatus.
		if (mbStartNeedDelay) {
			miCurrentStatus = miThisCheckStatus;
			lSecondsLeft = (mlDelay - (System.currentTimeMillis() - mlCreatedTick)) / 1000;
			if (lSecondsLeft > 0) {
				mstrCurrentOperation = new StringBuilder(mParent.getString(R.string.common_operation_monitor_starting)).append(" ").append(String.valueOf(lSecondsLeft)).append(" ").append(mParent.getString(R.string.common_unit_seconds)).toString();
			} else {
				mbStartNeedDelay = false;
			}
			
			continue;
		}
		
		switch (miThisCheckStatus) {
		case SQZCommon.SENSOR_STATUS_NORMAL:
			mlLastNormalTick = System.currentTimeMillis();
			miCurrentStatus = miThisCheckStatus;
			break;
		case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW:
		case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE:
			if (miCurrentStatus == SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW || miCurrentStatus == SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE) break; // Stay in below/above status until one more normal check
			
			// An out-of-range result becomes the status only once it has lasted
			// mlNotificationDelay since the last normal pass. With a 5000 ms delay and 2500 ms
			// elapsed, the text shows (5000 - 2500) / 1000 = 2 seconds, truncated.
			lDelayed = System.currentTimeMillis() - mlLastNormalTick;
			if (lDelayed >= mlNotificationDelay) {
				miCurrentStatus = miThisCheckStatus;
			} else {
				if (miThisCheckStatus == SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW) {
					mstrCurrentOperation = mParent.getString(R.string.monitor_operation_out_of_range_delay_below);
				} else {
					mstrCurrentOperation = mParent.getString(R.string.monitor_operation_out_of_range_delay_above);
				}
				mstrCurrentOperation = new StringBuilder(mstrCurrentOperation).append(" ").append(String.valueOf((mlNotificationDelay - lDelayed) / 1000)).append(mParent.getString(R.string.common_unit_seconds)).toString();
			}
			break;
		}
		
		// On a change the status is logged, passed with the previous status to SQZNotification,
		// and the display text is reset. miLastStatus is updated last, so the notification still
		// receives the old value.
		if (miLastStatus != miCurrentStatus) {
			
			switch (miCurrentStatus) {
				case SQZCommon.SENSOR_STATUS_NORMAL:
					doLogS(doGetString(R.string.common_operation_status_changed_up));
					break;
				case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW:
					doLogS(doGetString(R.string.common_operation_status_changed_below));
					break;
				case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE:
					doLogS(doGetString(R.string.common_operation_status_changed_above));
					break;
				default:
					doLogS(String.format("%d|%s", miThisCheckStatus, doGetString(R.string.common_operation_status_changed_unknown)));
			}
			
			// The flag stays up while notifications run, and the engine waits for it to drop
			// before removing a stopped monitor.
			mbFlagProcessingNotifications = true;
			mSQZNotification.processNotification(miLastStatus, miCurrentStatus);
			mbFlagProcessingNotifications = false;
			
			switch (miCurrentStatus) {
			case SQZCommon.SENSOR_STATUS_NORMAL:
				mstrCurrentOperation = doGetString(R.string.monitor_operation_monitoring);
				break;
			case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW:
				mstrCurrentOperation = doGetString(R.string.common_operation_status_changed_below);
				break;
			case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE:
				mstrCurrentOperation = doGetString(R.string.common_operation_status_changed_above);
				break;
			default:
				break;
			}
			
			miLastStatus = miCurrentStatus;
		}
		}
		
		// Tells the engine this monitor's thread has ended, so it can be removed from the engine's
		// map.
		mbFlagMonitoring = false;
	}
}
