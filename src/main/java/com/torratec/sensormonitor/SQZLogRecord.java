package com.torratec.sensormonitor;

/**
 * One row of the log table.
 */
class SQZLogRecord 
{
	public long mlLogId;
	public String mstrSensorId;
	public int miLogLevel;
	public long mlLogDateTime;
	public String mstrLogMessage;
}
