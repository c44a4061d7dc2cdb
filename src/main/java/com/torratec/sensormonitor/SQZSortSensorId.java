/*
 * Compares two sensor id strings by their long values, so "9" sorts before "10". A non-numeric id
 * makes Long.parseLong throw NumberFormatException.
 */
package com.torratec.sensormonitor;

import java.util.Comparator;

/**
 * Orders sensor id strings as numbers, so the oldest sensor comes first.
 */
class SQZSortSensorId implements Comparator<String> {

	@Override
	public int compare(String strSensorId1, String strSensorId2) {
		return Long.compare(Long.parseLong(strSensorId1), Long.parseLong(strSensorId2));
	}
}
