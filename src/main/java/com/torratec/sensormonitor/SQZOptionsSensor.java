package com.torratec.sensormonitor;

import java.io.Serializable;

/**
 * All options of one configured sensor, one record per options screen.
 */
class SQZOptionsSensor implements Serializable{
	private static final long serialVersionUID = 1L;
	
	SQZDataRecord mOptionsGeneral;
	SQZDataRecord mOptionsNormalRanges;
	SQZDataRecord mOptionsNotifications;
	SQZDataRecord mOptionsLogs;
	
	public SQZOptionsSensor(){
		mOptionsGeneral = new SQZDataRecord();
		mOptionsNormalRanges = new SQZDataRecord();
		mOptionsNotifications = new SQZDataRecord();
		mOptionsLogs = new SQZDataRecord();
	}

}
