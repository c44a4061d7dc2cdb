/*
 * Supplies the rows of the log list, reading records straight from the parent activity's
 * mArrayListLogRecords, so the list shows whatever that field holds when it is redrawn. Each row
 * shows time, source, level and message in one color chosen from the record. Rows with sensor id
 * "0" are app-wide entries: they get a fixed label and are drawn in magenta. Other rows take the
 * sensor's name from the configuration.
 */
package com.torratec.sensormonitor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class AdapterLogItem extends BaseAdapter {
	String mstrDateTimeFormat;
	private Context mContext = null;
	private LayoutInflater mInflater;

	private ActivityLogs mParent;

	/**
	 * The context must be an ActivityLogs, since it is cast to reach the records and
	 * configuration. The date-time format is read once here, with "0" as the fallback, and stays
	 * fixed for the adapter's life.
	 */
	public AdapterLogItem(Context context) {

		mContext = context;
		mParent = (ActivityLogs) context;
		mInflater = LayoutInflater.from(mContext);
		mstrDateTimeFormat = mParent.mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_DATE_TIME_FORMAT", "0");
	}

	public int getCount() {
		// A null record list counts as empty, so the list shows no rows.
		return (mParent.mArrayListLogRecords==null)?0:mParent.mArrayListLogRecords.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	public void DisplayLogItem(ViewHolderLogItem vhli, int position) {
		if (mParent.mArrayListLogRecords!=null) {
			SQZLogRecord sqzLogRecord = mParent.mArrayListLogRecords.get(position);
			
			String strDateTime = SQZCommonApis.formatDateTime(sqzLogRecord.mlLogDateTime, mstrDateTimeFormat);
			
			vhli.mTextViewDateTime.setText("[" + strDateTime + "]");
			
			if (sqzLogRecord.mstrSensorId.equals("0")) {
				vhli.mTextViewSensorName.setText("["+mParent.getString(R.string.common_ui_app_logs)+"]");
			} else {
				
				// Looks the sensor up by id in the configuration's sensor options and shows its
				// name, or an empty name if that key is unset.
				vhli.mTextViewSensorName.setText("[" + mParent.mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.get(sqzLogRecord.mstrSensorId).mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", "")
						+ "]");
			}
			vhli.mTextViewLogLevel.setText("[" + SQZCommonApis.getLogLevelString(mParent, String.valueOf(sqzLogRecord.miLogLevel)) + "]");
			vhli.mTextViewLogMessage.setText(sqzLogRecord.mstrLogMessage);
			
			int iColor=0;
			
			if (sqzLogRecord.mstrSensorId.equals("0")) {
				iColor = Color.MAGENTA;
			} else {
				// Status changes are blue, errors red, warnings orange, information black, and anything
				// else is gray.
				switch (sqzLogRecord.miLogLevel) {
				case SQZCommon.LOG_LEVEL_INFORMATION:
					iColor = Color.BLACK;
					break;
				case SQZCommon.LOG_LEVEL_STATUS_CHANGED:
					iColor = Color.BLUE;
					break;
				case SQZCommon.LOG_LEVEL_ERROR:
					iColor = Color.RED;
					break;
				case SQZCommon.LOG_LEVEL_WARNING:
					iColor = Color.rgb(255, 153,0);
					break;
				default:
					iColor = Color.GRAY;
				}
			}
			vhli.mTextViewDateTime.setTextColor(iColor);
			vhli.mTextViewSensorName.setTextColor(iColor);
			vhli.mTextViewLogLevel.setTextColor(iColor);
			vhli.mTextViewLogMessage.setTextColor(iColor);
			
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderLogItem viewHolderLogItem;

		// New rows are inflated once and their text views cached in a holder stored as the tag.
		// Recycled rows reuse the holder, and every text and color is set again because the old
		// row's values are still there.
		if (convertView == null) {
			convertView =mInflater.inflate(R.layout.layout_list_log_item, null);
			viewHolderLogItem = new ViewHolderLogItem();	
			viewHolderLogItem.mTextViewDateTime = (TextView)convertView.findViewById(R.id.textViewDateTime);
			viewHolderLogItem.mTextViewSensorName = (TextView)convertView.findViewById(R.id.textViewSensorName);
			viewHolderLogItem.mTextViewLogLevel = (TextView)convertView.findViewById(R.id.textViewLogLevel);
			viewHolderLogItem.mTextViewLogMessage = (TextView)convertView.findViewById(R.id.textViewLogMessage);
			convertView.setTag(viewHolderLogItem);
			
			

		} else {
			viewHolderLogItem = (ViewHolderLogItem) convertView.getTag();

		}

		DisplayLogItem(viewHolderLogItem, position);

		return convertView;
	}
}
