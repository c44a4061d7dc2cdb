package com.torratec.sensormonitor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the logs export writes: the export screen's own filters and the target file.
 */
class SQZLogExportOptions implements Serializable{
	private static final long serialVersionUID = 1L;
	
	ArrayList<String> mArrayListSensorIds;
	long mlStartDateTime;
	long mlEndDateTime;
	int miLogLevel;
	String mstrExportFileName;
}
