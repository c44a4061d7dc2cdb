/*
 * Edits the general section of one sensor's options: name, auto-start, sensor type, check rate and
 * delay. Each row's detail line is drawn from the in-memory options object fetched in preCreate.
 * Each click opens a dialog that writes the chosen value back into that object and refreshes the
 * adapter. Nothing here saves the config; the values persist only when the parent sensor screen
 * commits them on Back. Stored values are string tokens, so the draw and click code must map the
 * same tokens to the same list positions.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class ActivityOptionsSensorGeneral extends SQZActivityOptions
{
	EditText mEditText;
	/**
	 * Fetched from the app globals in the same way the parent sensor screen gets the object it
	 * later saves.
	 */
	SQZOptionsSensor mSQZOptionsSensor;

	@Override
	void preCreate()
	{
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
	}

	@Override
	int getLogoResourceId() { return R.drawable.logo_small; }

	@Override
	int getTitleResourceId() { return R.string.activity_options_sensor_general_title; }

	@Override
	int getItemTitleResourceId() { return R.array.activity_options_sensor_general_item_title; }

	@Override
	int getItemDetailsResourceId() { return 0; }

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex)
	{
		switch (iIndex)
		{
		case 0:
			viewItemOptions.mTextViewDetails.setText(mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", ""));
			break;
		case 1:
			// Only the exact string ENABLED counts as on. A missing or any other value shows as
			// disabled.
			if (mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_AUTO_START", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
		case 2:
			viewItemOptions.mTextViewDetails.setText(SQZCommonApis.getSensorTypeString(this, mSQZOptionsSensor));
			break;
		case 3:
			// An unrecognised token shows as default, the same fallback the click dialog uses for
			// its preselected item.
			String strValue = mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_DEFAULT");

			if (strValue.equals("KEY_VALUE_CHECK_RATE_FASTEST"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_check_rate_fastest));
			else if (strValue.equals("KEY_VALUE_CHECK_RATE_FAST"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_check_rate_fast));
			else if (strValue.equals("KEY_VALUE_CHECK_RATE_DEFAULT"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_check_rate_default));
			else if (strValue.equals("KEY_VALUE_CHECK_RATE_SLOW"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_check_rate_slow));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_check_rate_default));
			break;
		case 4:
			// Shown as the raw stored string plus the seconds unit, for example "30 seconds". A
			// missing value shows 0.
			viewItemOptions.mTextViewDetails.setText(mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_DELAY", "0") + " " + getString(R.string.common_unit_seconds));
			break;
		}
	}

	@Override
	void onClickListViewItem(int iIndex)
	{
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_general_item_title);
		String[] strArraySensorNames = getResources().getStringArray(R.array.common_sensor_names);
		// The order here is fixed: positions 0 to 3 mean fastest, fast, default and slow, both in
		// the preselect mapping and in the which switch below.
		String[] strArrayRefreshRate = new String[]{getString(R.string.common_check_rate_fastest),
													getString(R.string.common_check_rate_fast),
													getString(R.string.common_check_rate_default),
													getString(R.string.common_check_rate_slow)
													};

		switch (iIndex)
		{
		case 0:
			mEditText = new EditText(this);
			mEditText.setText(mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", ""));

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_NAME", mEditText.getText().toString());
						// This only updates the in-memory options. The parent screen's save prompt
						// decides whether the name is kept.
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		case 1:
			// Index 0 is enabled and 1 is disabled, matching the item order of the dialog below.
			int iSelectIndex;

			if (mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_AUTO_START", "DISABLED").equals("ENABLED"))
				iSelectIndex = 0;
			else
				iSelectIndex = 1;

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[]{getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						// Single-choice dialogs have no OK button, so a tap both commits the
						// choice and closes the dialog.
						dialog.dismiss();
						if (which == 0)
							mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_AUTO_START", "ENABLED");
						else
							mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_AUTO_START", "DISABLED");

						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		case 2:
			String strSensorType = mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "AC_POWER");
			// indexOf gives -1 when the stored type is not in the list, and the dialog then opens
			// with nothing checked.
			int iSelectIndex2 = SQZCommonApis.mArrayListSensorTypes.indexOf(strSensorType);

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(strArraySensorNames, iSelectIndex2, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_TYPE", SQZCommonApis.mstrarraySensorTypes[which]);
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();
			break;
		case 3:
			// Case 3 reuses the iSelectIndex declared under case 1. The switch body is one scope,
			// and the variable is assigned here before it is used.
			iSelectIndex = 2; // Default index for "KEY_VALUE_CHECK_RATE_DEFAULT"
			String strValue = mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_DEFAULT");

			// For example, a stored SLOW token preselects item 3, and tapping item 0 then stores
			// the FASTEST token.
			if (strValue.equals("KEY_VALUE_CHECK_RATE_FASTEST"))
				iSelectIndex = 0;
			else if (strValue.equals("KEY_VALUE_CHECK_RATE_FAST"))
				iSelectIndex = 1;
			else if (strValue.equals("KEY_VALUE_CHECK_RATE_DEFAULT"))
				iSelectIndex = 2;
			else if (strValue.equals("KEY_VALUE_CHECK_RATE_SLOW"))
				iSelectIndex = 3;

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(strArrayRefreshRate, iSelectIndex, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						switch (which)
						{
						case 0:
							mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_FASTEST");
							break;
						case 1:
							mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_FAST");
							break;
						case 2:
							mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_DEFAULT");
							break;
						case 3:
							mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_SLOW");
							break;
						default:
							mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_DEFAULT");
							break;
						}
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		case 4:
			mEditText = new EditText(this);
			// The field takes at most five digits from a number keypad, so the largest delay that
			// can be typed is 99999.
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setText(mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_DELAY", "0"));

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						// The text is stored as typed, without parsing, so an empty field is
						// stored as an empty string.
						mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_DELAY", mEditText.getText().toString());
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		}
	}
}
