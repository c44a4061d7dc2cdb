/*
 * Hub screen for adding or editing one sensor: it fetches the sensor's options object from the app
 * globals, opens a sub-screen for each section, and on Back asks whether to commit. Sub-screens
 * such as ActivityOptionsSensorGeneral get their options through the same getOptionsSensor call
 * rather than through intent extras, and their edits stay in memory. Only the Yes button in
 * onClickBack writes the options into the config under the sensor id and saves it.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityOptionsSensor extends SQZActivityOptions
{
	EditText mEditText;
	SQZOptionsSensor mSQZOptionsSensor;
	/**
	 * Read once in preCreate. An empty id selects the add title instead of the edit title, and
	 * this id is the key the options are saved under.
	 */
	String mstrSensorId;

	@Override
	void preCreate()
	{
		// getTitleResourceId reads mstrSensorId, so this has to be set first.
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
		mstrSensorId = mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", "");
	}

	@Override
	public void onClickBack(View v)
	{
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Any non-null KEY_UI_READ_ONLY extra, even an empty one, makes the screen read-only. Then
		// there is no save prompt, and the result is RESULT_CANCEL as for a discard.
		if ((bundle == null) || (bundle.getString("KEY_UI_READ_ONLY") == null))
		{
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getString(R.string.common_confirm))
				.setMessage(getString(R.string.activity_options_save_confirm))
				.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						mSQZConfig.setSensorOptions(mstrSensorId, mSQZOptionsSensor);
						mSQZConfig.saveConfigData();

						// RESULT_OK means saved and RESULT_CANCEL discarded. Cancel closes only the
						// dialog and stays on this screen.
						setResult(SQZCommon.RESULT_OK);

						finish();
					}
				})
				.setNegativeButton(R.string.common_cancel, null)
				.setNeutralButton(R.string.common_no, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						setResult(SQZCommon.RESULT_CANCEL);

						finish();
					}
				}).show();
		}
		else
		{
			// The toast is shown instead of the prompt, and no options are written in this mode.
			Toast.makeText(this, getString(R.string.activity_main_still_monitoring_readonly), Toast.LENGTH_LONG).show();
			setResult(SQZCommon.RESULT_CANCEL);
			finish();
		}
	}

	@Override
	int getLogoResourceId() { return R.drawable.logo_small; }

	@Override
	int getTitleResourceId()
	{
		if (mstrSensorId.equals(""))
			return R.string.activity_options_sensor_title_add;
		else
			return R.string.activity_options_sensor_title_edit;
	}

	@Override
	int getItemTitleResourceId() { return R.array.activity_options_sensor_item_title; }

	/**
	 * Rows here use fixed detail text from this array, so onDrawListViewItem adds nothing.
	 */
	@Override
	int getItemDetailsResourceId() { return R.array.activity_options_sensor_item_details; }

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex) {}

	@Override
	void onClickListViewItem(int iIndex)
	{
		// The intents carry no extras. Each sub-screen finds the sensor being edited through the
		// app globals.
		Intent intent = new Intent();

		switch (iIndex)
		{
		case 0:
			intent.setClass(this, ActivityOptionsSensorGeneral.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(this, ActivityOptionsSensorNormalValueRanges.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(this, ActivityOptionsSensorNotifications.class);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(this, ActivityOptionsSensorLogs.class);
			startActivity(intent);
			break;
		case 4:
			String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_item_title);

			// The memo is edited in place on the in-memory options. It reaches the config only if
			// the user picks Yes when leaving.
			mEditText = new EditText(this);
			mEditText.setMinLines(4);
			mEditText.setText(mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_MEMO", ""));

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						String strValue = mEditText.getText().toString();

						mSQZOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_MEMO", strValue);
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();
			break;
		}
	}
}
