/*
 * Shows and edits the normal value range limits of the current sensor, stored as strings in
 * mOptionsNormalRanges of the shared sensor options object. preCreate reads the sensor type from
 * mOptionsGeneral, and that type decides the row titles and how rows behave. For AC_POWER a single
 * enabled/disabled flag is shown and toggled from a choice dialog. For other types, row 0 shows
 * the unit and rows 1 to 6 show and edit the minimum and maximum for X, Y and Z through editValue.
 * The value "NOLIMITATION" marks an unset limit, and a missing key is read as that value.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

public class ActivityOptionsSensorNormalValueRanges extends SQZActivityOptions {
	
	/**
	 * Shared sensor options object, set in preCreate.
	 */
	SQZOptionsSensor mSQZOptionsSensor;
	/**
	 * Sensor type from the general options; it is empty when the key is missing.
	 */
	String mstrSensorType;
	
	EditText mEditText;
	CheckBox mCheckBox;
	/**
	 * Key that the open value dialog writes to; editValue sets it and its OK listener reads it.
	 */
	String mstrEditKey;
	
	RadioButton mRadioButtonUnitSeconds;
	RadioButton mRadioButtonUnitMinutes;
	
	
	void preCreate(){
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
		mstrSensorType = mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "");
	}
	
	int getLogoResourceId(){
		return R.drawable.logo_small;
	}
	
	int getTitleResourceId(){
		return R.string.activity_options_sensor_normal_value_ranges_title;
	}

	int getItemTitleResourceId(){
		// general3 is the fallback, so an empty or unlisted type gets the same titles as
		// ACCELEROMETER.
		int resId = R.array.activity_options_sensor_normal_value_ranges_item_general3;
				
		if(mstrSensorType.equals("AC_POWER")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_ac_power; }
		else if(mstrSensorType.equals("ACCELEROMETER")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general3; }
		else if(mstrSensorType.equals("BATTERY")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general1; }
		else if(mstrSensorType.equals("GRAVITY")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general3; }
		else if(mstrSensorType.equals("GYROSCOPE")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general3; }
		else if(mstrSensorType.equals("HUMIDITY")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general1; }
		else if(mstrSensorType.equals("LIGHT")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general1; }
		else if(mstrSensorType.equals("LINEARACCELERATION")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general3; }
		else if(mstrSensorType.equals("MAGNETIC_FIELD")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general3; }
		else if(mstrSensorType.equals("ORIENTATION")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general2; }
		else if(mstrSensorType.equals("PRESSURE")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general1; }
		else if(mstrSensorType.equals("PROXIMITY")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general1; }
		else if(mstrSensorType.equals("ROTATION_VECTOR")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general3; }
		else if(mstrSensorType.equals("TEMPERATURE")) { resId = R.array.activity_options_sensor_normal_value_ranges_item_general1; }
		
		return resId;
	}

	int getItemDetailsResourceId(){
		return 0;
	}
	
	//-----------------------------------------------------------
	
	public void displayValue(final ViewItemOptions viewItemOptions, String strKey){
		// A missing key counts as no limit, and no limit is shown as the localized no-limit text,
		// not the raw value.
		String strValue = mSQZOptionsSensor.mOptionsNormalRanges.get(strKey, "NOLIMITATION");
		if(strValue.equals("NOLIMITATION"))
			viewItemOptions.mTextViewDetails.setText(getString(R.string.common_no_limit));
		else
			viewItemOptions.mTextViewDetails.setText(strValue);
	}
	
	//-----------------------------------------------------------
	
	void onDrawListViewItem(final ViewItemOptions viewItemOptions, final int iIndex) {
		// For AC_POWER, iIndex is ignored and every row shows the state of the one flag.
		if(mstrSensorType.equals("AC_POWER")){
			if(mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_AC_POWER_DISCONNECTED_AS_NORMAL", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			
		}else{
			switch(iIndex){
			case 0:
				// The unit row is read-only; onClickListViewItem has no case 0 for it.
				viewItemOptions.mTextViewDetails.setText(SQZCommonApis.getSensorUnit(mstrSensorType));
				break;
			case 1:
				displayValue(viewItemOptions, "KEY_OPTION_SENSOR_VALUE_RANGE_X_MIN");
				break;
			case 2:
				displayValue(viewItemOptions, "KEY_OPTION_SENSOR_VALUE_RANGE_X_MAX");
				break;
			case 3:
				displayValue(viewItemOptions, "KEY_OPTION_SENSOR_VALUE_RANGE_Y_MIN");
				break;
			case 4:
				displayValue(viewItemOptions, "KEY_OPTION_SENSOR_VALUE_RANGE_Y_MAX");
				break;
			case 5:
				displayValue(viewItemOptions, "KEY_OPTION_SENSOR_VALUE_RANGE_Z_MIN");
				break;
			case 6:
				displayValue(viewItemOptions, "KEY_OPTION_SENSOR_VALUE_RANGE_Z_MAX");
				break;
			}
		}
	}

	//-----------------------------------------------------------
	
	void onClickListViewItem(final int iIndex){
		if(mstrSensorType.equals("AC_POWER")){
			String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_normal_value_ranges_item_ac_power);
			int iSelectIndex;
			
			// The preselection follows the choice order, enabled then disabled: "ENABLED" selects
			// 0, and any other or missing value selects 1.
			if(mSQZOptionsSensor.mOptionsNormalRanges.get("KEY_OPTION_SENSOR_VALUE_RANGE_AC_POWER_DISCONNECTED_AS_NORMAL", "DISABLED").equals("ENABLED"))
				iSelectIndex = 0; 
			else
				iSelectIndex = 1; 
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(strArrayTitles[iIndex]).setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String[]{getString(R.string.common_enabled), getString(R.string.common_disabled),}, iSelectIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only position 0 stores "ENABLED"; any other position stores "DISABLED".
						if(which == 0)
							mSQZOptionsSensor.mOptionsNormalRanges.set("KEY_OPTION_SENSOR_VALUE_RANGE_AC_POWER_DISCONNECTED_AS_NORMAL", "ENABLED");
						else
							mSQZOptionsSensor.mOptionsNormalRanges.set("KEY_OPTION_SENSOR_VALUE_RANGE_AC_POWER_DISCONNECTED_AS_NORMAL", "DISABLED");
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				}
			)
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			
			
		}else{
			// Index 0 and any index past 6 open no editor.
			switch(iIndex){
			case 1:
				editValue(iIndex, "KEY_OPTION_SENSOR_VALUE_RANGE_X_MIN");
				break;
			case 2:
				editValue(iIndex, "KEY_OPTION_SENSOR_VALUE_RANGE_X_MAX");
				break;
			case 3:
				editValue(iIndex, "KEY_OPTION_SENSOR_VALUE_RANGE_Y_MIN");
				break;
			case 4:
				editValue(iIndex, "KEY_OPTION_SENSOR_VALUE_RANGE_Y_MAX");
				break;
			case 5:
				editValue(iIndex, "KEY_OPTION_SENSOR_VALUE_RANGE_Z_MIN");
				break;
			case 6:
				editValue(iIndex, "KEY_OPTION_SENSOR_VALUE_RANGE_Z_MAX");
				break;
			}
		}
	}

	public void editValue(final int iIndex, String strKey) {
		// The key goes into a field because the OK listener runs later and needs it; each call
		// overwrites it.
		mstrEditKey = strKey;
		if(mstrSensorType.equals("AC_POWER")){
			getResources().getStringArray(R.array.activity_options_sensor_normal_value_ranges_item_ac_power);
		}else{
			// For every sensor type other than AC_POWER, the dialog title is taken from the
			// general3 array at iIndex.
			String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_normal_value_ranges_item_general3);
			
			mEditText = new EditText(this);
			mCheckBox = new CheckBox(this);
			
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.layout_input_value, (ViewGroup) findViewById(R.id.linearLayoutRoot));
			
			// The listeners below read the checkbox and field from the inflated layout.
			mCheckBox = (CheckBox)viewLayout.findViewById(R.id.checkBoxNoLimit);
			mEditText = (EditText)viewLayout.findViewById(R.id.editTextValue);
			
			// Checking no-limit disables the number field, and unchecking enables it again.
			mCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(mCheckBox.isChecked()){
						mEditText.setEnabled(false);
					}else{
						mEditText.setEnabled(true);
					}
				}
			});
			
			String strValue = mSQZOptionsSensor.mOptionsNormalRanges.get(strKey, "NOLIMITATION");
			if(strValue.equals("NOLIMITATION")){
				// performClick both checks the box and runs the listener above, so a stored
				// no-limit value opens with the field disabled and empty.
				mCheckBox.performClick();
				mEditText.setText("");
			}else
				mEditText.setText(strValue);
			
			// Signed decimal keyboard, so values such as "-9.81" can be typed.
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			new AlertDialog.Builder(this).setTitle(strArrayTitles[iIndex]).setIcon(android.R.drawable.ic_dialog_info).setView(viewLayout)
			.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String strInputValue = mEditText.getText().toString();
					// An empty field is saved as no limit even when the box is unchecked.
					if(strInputValue.length() == 0)
						strInputValue = "NOLIMITATION";
					
					// A checked box wins over any typed text; with the box checked and "5" typed,
					// "NOLIMITATION" is stored.
					if(mCheckBox.isChecked()){
						mSQZOptionsSensor.mOptionsNormalRanges.set(mstrEditKey, "NOLIMITATION");
					}else{
						mSQZOptionsSensor.mOptionsNormalRanges.set(mstrEditKey, strInputValue);
					}
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
		}
	}
}
