/*
 * Orders sensor options by their general id, read as "0" when missing, by handing both ids to
 * SQZSortSensorId for a numeric comparison.
 */
package com.torratec.sensormonitor;

import java.util.Comparator;

/**
 * The main screen's default order: ascending by sensor id, which is the time the sensor was
 * created.
 */
class SQZSortSensorByDefaultA implements Comparator<SQZOptionsSensor> {

	@Override
	public int compare(SQZOptionsSensor sqzOptionsSensor1, SQZOptionsSensor sqzOptionsSensor2) {
		return new SQZSortSensorId().compare(sqzOptionsSensor1.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", "0"),
				sqzOptionsSensor2.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", "0"));
	}
}
