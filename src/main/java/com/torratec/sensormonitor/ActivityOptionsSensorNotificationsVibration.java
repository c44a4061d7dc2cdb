/*
 * Shows a one-row options screen that turns notification vibration on or off for the sensor whose
 * options the app's global state holds. The base options activity calls preCreate first to fetch
 * the notification record and then builds the list. onDrawListViewItem reads that record to show
 * the current state. onClickListViewItem opens a single-choice dialog that writes the new value
 * back into the same record and redraws the list.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class ActivityOptionsSensorNotificationsVibration extends SQZActivityOptions {

	EditText mEditText;

	SQZDataRecord mNotificationOptions;

	SQZOptionsSensor mSQZOptionsSensor;

	/**
	 * Runs before the list is built, so the record that the drawing and click handlers read is set
	 * before either of them runs.
	 */
	@Override
	void preCreate() {
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
		mNotificationOptions = mSQZOptionsSensor.mOptionsNotifications;
	}

	@Override
	int getLogoResourceId() {
		return R.drawable.logo_small;
	}

	@Override
	int getTitleResourceId() {
		return R.string.activity_options_sensor_notifications_vibration_title;
	}

	@Override
	int getItemTitleResourceId() {
		return R.array.activity_options_sensor_notifications_vibration_item_title;
	}

	/**
	 * Zero tells the base class to set no details array, so the row's detail text comes only from
	 * onDrawListViewItem.
	 */
	@Override
	int getItemDetailsResourceId() {
		return 0;
	}

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex) {
		switch (iIndex) {
		case 0:
			// The value is stored as the string ENABLED or DISABLED. A missing key counts as
			// disabled, and any other text also shows as disabled.
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_VIBRATION", "DISABLED")
					.equals("ENABLED")) {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_disabled));
			}
			break;
		}
	}

	@Override
	void onClickListViewItem(int iIndex) {
		String[] strArrayTitles = getResources().getStringArray(
				R.array.activity_options_sensor_notifications_vibration_item_title);
		switch (iIndex) {
		case 0: {
			// Choice 0 is Enabled and choice 1 is Disabled, in the order of the items below, so
			// the dialog opens with the current state preselected.
			int iSelectIndex;
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_VIBRATION", "DISABLED").equals("ENABLED")) {
				iSelectIndex = 0;
			} else {
				iSelectIndex = 1;
			}
			new AlertDialog.Builder(this)
					.setTitle(strArrayTitles[iIndex])
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							new String[] { getString(R.string.common_enabled),
									getString(R.string.common_disabled) },
							iSelectIndex, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (which == 0) {
										mNotificationOptions.set(
												"KEY_OPTION_NOTIFICATION_VIBRATION",
												"ENABLED");
									} else {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_VIBRATION",
														"DISABLED");
									}
									// Redraws the rows so the details text shows the value just
									// written.
									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel),
							null).show();
		}
			break;
		}
	}
}
