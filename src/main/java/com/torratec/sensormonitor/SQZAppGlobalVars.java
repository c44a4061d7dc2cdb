/*
 * Holds the objects that the whole process shares: a message string, the configuration, the map of
 * running monitors keyed by sensor ID, the selected sensor's options, and the logs database. Each
 * getter returns null until its value has been created or set. createDatabaseLogsVar reads the
 * database location from the configuration, so createConfigVar or setConfig must run before it.
 */
package com.torratec.sensormonitor;

import android.app.Application;

import java.util.concurrent.ConcurrentHashMap;

public class SQZAppGlobalVars extends Application {
	private String mstrMessage;

	private SQZConfig mSQZConfig;
	/**
	 * A concurrent map, so readers and writers on different threads can use it without extra
	 * locking.
	 */
	private ConcurrentHashMap<String, SQZMonitorBase> mHashMapMonitor;
	private SQZOptionsSensor mSQZOptionsSensor;
	private SQZDatabaseLogs mSQZDatabaseLogs;

	public String getMessage() {
		return mstrMessage;
	}

	public void setMessage(String strMessage) {
		mstrMessage = strMessage;
	}
	
	public void createConfigVar() {
		mSQZConfig = new SQZConfig(this);
	}

	public SQZConfig getConfig() {
		return mSQZConfig;
	}

	public void setConfig(SQZConfig sqzConfig) {
		mSQZConfig = sqzConfig;
	}

	// May be null
	public void setMonitor(ConcurrentHashMap<String, SQZMonitorBase> hashMapMonitor) {
		mHashMapMonitor = hashMapMonitor;
	}

	// May be null
	public ConcurrentHashMap<String, SQZMonitorBase> getMonitor() {
		return mHashMapMonitor;
	}

	public void setOptionsSensor(SQZOptionsSensor sqzOptionsSensor) {
		mSQZOptionsSensor = sqzOptionsSensor;
	}

	public SQZOptionsSensor getOptionsSensor() {
		return mSQZOptionsSensor;
	}

	public void createDatabaseLogsVar() {
		// With no configuration yet, this call throws a NullPointerException; an unset location
		// option is passed on as an empty string.
		mSQZDatabaseLogs = new SQZDatabaseLogs(this, mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_LOGS_DATABASE_FILE_LOCATION", ""));
	}

	public void setDatabaseLogs(SQZDatabaseLogs sqzDatabaseLogs) {
		mSQZDatabaseLogs = sqzDatabaseLogs;
	}

	public SQZDatabaseLogs getDatabaseLogs() {
		return mSQZDatabaseLogs;
	}
}
