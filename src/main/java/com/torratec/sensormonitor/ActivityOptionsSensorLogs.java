/*
 * Shows two sensor log settings and lets the user edit them; both are stored as strings in the
 * mOptionsLogs record of the shared sensor options object that preCreate fetches from
 * mSQZAppGlobalVars. onDrawListViewItem fills row 0 with the log level and row 1 with the log days
 * value. onClickListViewItem opens an AlertDialog for the tapped row, writes the chosen value
 * back, and calls notifyDataSetChanged so the list shows it. The draw and click paths use the same
 * defaults, "4" and "14", so a row with no stored value matches what its dialog preselects.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class ActivityOptionsSensorLogs extends SQZActivityOptions {
	
	/**
	 * Shared sensor options object; it is null until preCreate has run.
	 */
	SQZOptionsSensor mSQZOptionsSensor;
	String strSensorType;
	
	/**
	 * Kept as a field so the OK listener can read the days editor; each tap on row 1 replaces it.
	 */
	EditText mEditText;
	
	
	void preCreate(){
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
	}
	
	int getLogoResourceId(){
		return R.drawable.logo_small;
	}
	
	int getTitleResourceId(){
		return R.string.activity_options_sensor_logs_title;
	}

	int getItemTitleResourceId(){
		return R.array.activity_options_sensor_logs_item_title;
	}

	int getItemDetailsResourceId(){
		return 0;
	}
	
	//-----------------------------------------------------------
	
	void onDrawListViewItem(final ViewItemOptions viewItemOptions, final int iIndex) {
		switch(iIndex){
		case 0:
			// The level is stored as the index of a choice, and getLogLevelString turns it into
			// display text.
			viewItemOptions.mTextViewDetails.setText(
					SQZCommonApis.getLogLevelString(ActivityOptionsSensorLogs.this, mSQZOptionsSensor.mOptionsLogs.get("KEY_OPTION_SENSOR_LOG_LEVEL", "4"))
			);
			break;
		case 1:
			viewItemOptions.mTextViewDetails.setText(
					mSQZOptionsSensor.mOptionsLogs.get("KEY_OPTION_SENSOR_LOG_DAYS", "14")
			);
			break;
		}
	}

	//-----------------------------------------------------------
	
	void onClickListViewItem(final int iIndex){
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_logs_item_title);
		
		switch(iIndex){
		case 0:
			// The stored level is an index into the six choices below, so the default "4"
			// preselects the information entry; a stored value that is not an integer makes
			// Integer.valueOf throw NumberFormatException.
			int iSelectIndex = Integer.valueOf( mSQZOptionsSensor.mOptionsLogs.get("KEY_OPTION_SENSOR_LOG_LEVEL", "4") );
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(strArrayTitles[iIndex]).setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(
				new String[]{
						getString(R.string.common_log_level_no_log),
						getString(R.string.common_log_level_status_changed),
						getString(R.string.common_log_level_error),
						getString(R.string.common_log_level_warning),
						getString(R.string.common_log_level_information),
						getString(R.string.common_log_level_debug),
				}, 
				iSelectIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A single-choice list does not close the dialog on its own, so it is
						// dismissed before the choice is saved.
						dialog.dismiss();
						// which is the tapped position, so choosing debug stores "5".
						mSQZOptionsSensor.mOptionsLogs.set("KEY_OPTION_SENSOR_LOG_LEVEL", String.valueOf(which));
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				}
			)
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
			
		case 1:
			mEditText = new EditText(this);
			mEditText.setText(mSQZOptionsSensor.mOptionsLogs.get("KEY_OPTION_SENSOR_LOG_DAYS", "14"));
			// Input is capped at four characters with a numeric keyboard, so typed digits give at
			// most 9999.
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			new AlertDialog.Builder(this).setTitle(strArrayTitles[iIndex]).setIcon(android.R.drawable.ic_dialog_info).setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String strValue = mEditText.getText().toString();
					// Empty text leaves the stored value as it was; clearing the field and
					// pressing OK keeps, for example, "14".
					if(strValue.length() > 0){
						mSQZOptionsSensor.mOptionsLogs.set("KEY_OPTION_SENSOR_LOG_DAYS", strValue);
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
			break;
			
		}
	}
}
