/*
 * Lets the user view and edit the phone-call notification settings held in the sensor options'
 * notification record. The settings are an on/off switch, the number to dial, and a row that
 * places a test call. preCreate takes the shared record from the global vars; onDrawListViewItem
 * then shows each row's current value. onClickListViewItem opens a dialog that writes the record
 * and refreshes the list, so both methods must agree on row positions 0 to 2.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

public class ActivityOptionsSensorNotificationsCallPhone extends SQZActivityOptions {

	EditText mEditText;
	SQZOptionsSensor mSQZOptionsSensor;
	/**
	 * This is the same record object the sensor options hold, so every set here changes their
	 * settings directly; no copy is kept.
	 */
	SQZDataRecord mNotificationOptions;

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
		return R.string.activity_options_sensor_notifications_call_phone_title;
	}

	@Override
	int getItemTitleResourceId() {
		return R.array.activity_options_sensor_notifications_call_phone_item_title;
	}

	@Override
	int getItemDetailsResourceId() {
		return 0;
	}

	@Override
	void onDrawListViewItem(final ViewItemOptions viewItemOptions, int iPosition) {

		switch (iPosition) {
		case 0: {
			// Only the exact value ENABLED counts as on; a missing key falls back to DISABLED and
			// shows as disabled.
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_CALL_PHONE",
					"DISABLED").equals("ENABLED")) {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_disabled));
			}
			break;
		}

		case 1: {
			// Shows the stored number as typed, or a blank line when none has been saved.
			viewItemOptions.mTextViewDetails
					.setText(mNotificationOptions
							.get("KEY_OPTION_NOTIFICATION_CALL_PHONE_NUMBER",
									""));
			break;
		}

		case 2: {
			viewItemOptions.mTextViewDetails
					.setText(getString(R.string.activity_options_sensor_notifications_call_phone_test));
			break;
		}
		}
	}

	@Override
	void onClickListViewItem(int iPosition) {

		// The dialog titles come from the same array as the row titles, so each dialog is titled
		// after the row that was tapped.
		final String[] strArrayTitles = getResources()
				.getStringArray(
						R.array.activity_options_sensor_notifications_call_phone_item_title);

		switch (iPosition) {
		case 0: {

			// Dialog items are Enabled at index 0 and Disabled at index 1, so the preselection
			// starts at 1 and moves to 0 only when the stored value is ENABLED.
			int iSelect = 1;
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_CALL_PHONE",
					"DISABLED").equals("ENABLED")) {
				iSelect = 0;
			}

			new AlertDialog.Builder(this)
					.setTitle(strArrayTitles[iPosition])
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							new String[] { getString(R.string.common_enabled),
									getString(R.string.common_disabled) },
							iSelect, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// A single-choice pick does not close the dialog on its own,
									// so it is dismissed here before the value is saved.
									dialog.dismiss();

									if (which == 0) {
										mNotificationOptions.set(
												"KEY_OPTION_NOTIFICATION_CALL_PHONE",
												"ENABLED");
									} else {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_CALL_PHONE",
														"DISABLED");
									}

									// Refreshing the adapter redraws the rows so the details text
									// shows the new value at once.
									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		}

		case 1: {

			// The OK listener reads this field rather than a local, so it picks up the box made
			// for the dialog now on screen.
			mEditText = new EditText(this);
			mEditText
					.setText(mNotificationOptions
							.get("KEY_OPTION_NOTIFICATION_CALL_PHONE_NUMBER",
									""));
			new AlertDialog.Builder(this)
					.setTitle(strArrayTitles[iPosition])
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(mEditText)
					.setPositiveButton(getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mNotificationOptions
											.set("KEY_OPTION_NOTIFICATION_CALL_PHONE_NUMBER",
													mEditText.getText()
															.toString());
									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();

			break;
		}

		case 2: {
			// ACTION_CALL places the call directly instead of opening the dialer; with no saved
			// number the URI is just tel:.
			Intent it = new Intent(Intent.ACTION_CALL);
			it.setData(Uri.parse("tel:"
					+ mNotificationOptions
							.get("KEY_OPTION_NOTIFICATION_CALL_PHONE_NUMBER",
									"")));
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			break;
		}
		}
	}

}
