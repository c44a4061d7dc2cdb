/*
 * Lists every sensor in the configuration, sorted with SQZSortSensorByDefaultA, and shows each
 * one's live state from the main activity's monitor map. getView inflates the sensor row layout
 * only for a new row, keeps its child views in a ViewItemSensor tag, and calls displayItem.
 * displayItem sorts a copy of the configured sensors, picks the sensor at the row position and
 * looks up its monitor by sensor ID. Without a monitor the row shows the unit and a ready or
 * not-supported icon. With one it shows the current value and operation, plus an icon and text
 * colour chosen by status. The screen theme is read once in the constructor: "0" gives black text,
 * and any other value gives white.
 */
package com.torratec.sensormonitor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class SQZAdapterSensor extends BaseAdapter {
	/**
	 * Sorted copy of the configured sensors, null until the first row is drawn; the row position
	 * indexes this list, not the map.
	 */
	public ArrayList<SQZOptionsSensor> mArrayList;
	boolean mbFlagInited;
	ActivityMain mParent;
	LayoutInflater mInflater;
	String mstrMainScreenTheme;

	public SQZAdapterSensor(ActivityMain parent) {
		mParent = parent;
		mInflater = LayoutInflater.from(parent);
		mbFlagInited = false;
		// The theme is read only here, so a theme change reaches the list only through a new
		// adapter.
		mstrMainScreenTheme = mParent.mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_SCREEN_THEME", "0");
	}

	@Override
	public int getCount() {
		// This counts the live map; displayItem builds its sorted list again when the count no
		// longer matches it.
		return mParent.mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemSensor viewItemSensor = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_list_view_sensor, null);
			
			viewItemSensor = new ViewItemSensor();
			viewItemSensor.mImageViewLogo = (ImageView)convertView.findViewById(R.id.imageViewLogo);
			viewItemSensor.mTextViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
			viewItemSensor.mTextViewDetails1 = (TextView)convertView.findViewById(R.id.textViewDetails1);
			viewItemSensor.mTextViewDetails2 = (TextView)convertView.findViewById(R.id.textViewDetails2);
			viewItemSensor.mTextViewDetails3 = (TextView)convertView.findViewById(R.id.textViewDetails3);
			viewItemSensor.mImageViewMenu = (ImageView)convertView.findViewById(R.id.imageViewMenu);

			convertView.setTag(viewItemSensor);
		}
		else {
			viewItemSensor = (ViewItemSensor)convertView.getTag();
		}
		
		displayItem(viewItemSensor, position);
		
		return convertView;
	}

	public void displayItem(ViewItemSensor viewItemSensor, int position) {
		// Build the sorted sensor list once, and again when config has a different number of sensors
		if (mbFlagInited == false || mArrayList.size() != getCount()) {
			// Only the size is compared, so while the count stays the same the rows keep this copy
			// and its order.
			mArrayList = new ArrayList<SQZOptionsSensor>(mParent.mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.values());
			Collections.sort(mArrayList, new SQZSortSensorByDefaultA());
			
			mbFlagInited = true;
		}
		
		SQZOptionsSensor sqzOptionsSensor = mArrayList.get(position);
		String strSensorId = sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", "");
		String strSensorType = sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "");
		
		viewItemSensor.mTextViewTitle.setText(sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", ""));

		// Display sensor type.
		String strSensorTypeDisplay = "[" + SQZCommonApis.getSensorTypeString(mParent, sqzOptionsSensor) + "] ";
		viewItemSensor.mTextViewDetails3.setText(strSensorTypeDisplay);

		// Check if sensor monitor is enabled
		SQZMonitorBase sqzMonitorBase = null;
		if (mParent.mHashMapMonitor != null) {
			// A null monitor map, or one with no entry for this ID, sends the row down the
			// not-monitored branch.
			sqzMonitorBase = mParent.mHashMapMonitor.get(strSensorId);
		}
		
		// Set default text color
		int iColor = Color.BLACK;
		// For example, a theme value of "1" fails this test and gives white text, unless a monitor
		// status below sets green or red instead.
		if (mstrMainScreenTheme.equals("0")) {
			iColor = Color.BLACK;
		}
		else {
			iColor = Color.WHITE;
		}
		
		// Without a running monitor there is no value to show, so the first detail line carries
		// only the unit.
		if (sqzMonitorBase == null) {
			viewItemSensor.mImageViewLogo.setBackgroundResource(R.drawable.status_ready);
			viewItemSensor.mTextViewTitle.setTypeface(null, Typeface.NORMAL);
			viewItemSensor.mTextViewDetails1.setText(SQZCommonApis.getSensorUnit(strSensorType));
			viewItemSensor.mTextViewDetails2.setText(mParent.getString(R.string.common_ready));

			// This check decides the final icon: ready for a supported type, and not supported
			// otherwise.
			if (SQZCommonApis.isSensorSupported(strSensorType) == true) {
				viewItemSensor.mImageViewLogo.setBackgroundResource(R.drawable.status_ready);
			}
			else {
				viewItemSensor.mImageViewLogo.setBackgroundResource(R.drawable.status_not_supported);
			}
		}
		else {
			// Normal draws green with the OK icon, while below and above draw red with their
			// icons. Any other value keeps the theme colour.
			switch (sqzMonitorBase.miCurrentStatus) {
				case SQZCommon.SENSOR_STATUS_NORMAL:
				{
					iColor = Color.rgb(0, 153, 0);
					viewItemSensor.mImageViewLogo.setBackgroundResource(R.drawable.status_ok);
					break;
				}

				case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW:
				{
					iColor = Color.RED;
					viewItemSensor.mImageViewLogo.setBackgroundResource(R.drawable.status_error_below);
					break;
				}

				case SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE:
				{
					iColor = Color.RED;
					viewItemSensor.mImageViewLogo.setBackgroundResource(R.drawable.status_error_above);
					break;
				}

				default:
				{
					viewItemSensor.mImageViewLogo.setBackgroundResource(R.drawable.status_ready);
					break;
				}
			}

			// Bold titles mark monitored sensors; both branches set the typeface because recycled
			// rows keep their last style.
			viewItemSensor.mTextViewTitle.setTypeface(null, Typeface.BOLD);
			// The current value and the unit are joined with a single space.
			viewItemSensor.mTextViewDetails1.setText(sqzMonitorBase.mstrCurrentValue + " " + SQZCommonApis.getSensorUnit(strSensorType));
			viewItemSensor.mTextViewDetails2.setText(sqzMonitorBase.mstrCurrentOperation);
		}
		
		// The colour is applied to all four texts after either branch, so a recycled row drops the
		// colour of the row it last showed.
		viewItemSensor.mTextViewTitle.setTextColor(iColor);
		viewItemSensor.mTextViewDetails1.setTextColor(iColor);
		viewItemSensor.mTextViewDetails2.setTextColor(iColor);
		viewItemSensor.mTextViewDetails3.setTextColor(iColor);		
	}
}
