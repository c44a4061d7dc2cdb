/*
 * Edits the e-mail notification settings in the shared notification record. These are three on/off
 * switches (sending, the WHEN_BACK_TO_NORMAL key and the TAKE_PICTURE key), the recipient list,
 * and a row that sends a test message. onDrawListViewItem renders rows 0 to 4 from the record, and
 * onClickListViewItem maps the same positions to dialogs that write the record and refresh the
 * list. The test row goes through doSendTestEmail. It builds a subject from a global config
 * message and, after a confirmation, hands the sending to SQZCommonApis.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class ActivityOptionsSensorNotificationsSendEmail extends
		SQZActivityOptions {

	EditText mEditText;
	SQZOptionsSensor mSQZOptionsSensor;
	SQZDataRecord mNotificationOptions;
	/**
	 * Set by doSendTestEmail before its dialog shows and read later, when OK is pressed in that
	 * dialog.
	 */
	String strSubject;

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
		return R.string.activity_options_sensor_notifications_send_email_title;
	}

	@Override
	int getItemTitleResourceId() {
		return R.array.activity_options_sensor_notifications_send_email_item_title;
	}

	@Override
	int getItemDetailsResourceId() {
		return 0;
	}

	@Override
	void onDrawListViewItem(final ViewItemOptions viewItemOptions, int iPosition) {

		switch (iPosition) {
		case 0: {
			// Each switch row shows Enabled only for the exact stored value ENABLED; missing keys
			// read as DISABLED.
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_SEND_EMAIL",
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
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_SEND_EMAIL_WHEN_BACK_TO_NORMAL",
					"DISABLED").equals("ENABLED")) {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_disabled));
			}
			break;
		}

		case 2: {
			// The recipient text is shown exactly as stored, commas included, and is blank when
			// unset.
			viewItemOptions.mTextViewDetails
					.setText(mNotificationOptions.get(
							"KEY_OPTION_NOTIFICATION_SEND_EMAIL_TO", ""));
			break;
		}

		case 3: {
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_SEND_EMAIL_TAKE_PICTURE",
					"DISABLED").equals("ENABLED")) {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails
						.setText(getString(R.string.common_disabled));
			}
			break;
		}

		case 4: {
			viewItemOptions.mTextViewDetails
					.setText(getString(R.string.activity_options_sensor_notifications_send_email_test_email));
			break;
		}
		}
	}

	@Override
	void onClickListViewItem(int iPosition) {

		final String[] strArrayTitles = getResources()
				.getStringArray(
						R.array.activity_options_sensor_notifications_send_email_item_title);

		switch (iPosition) {
		case 0: {

			// Index 0 is Enabled and 1 Disabled, so 1 is the preselection unless the key holds
			// ENABLED.
			int iSelect = 1;
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_SEND_EMAIL",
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
									// Selecting an item leaves the dialog open, so it is dismissed
									// explicitly before the value is written.
									dialog.dismiss();

									if (which == 0) {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL",
														"ENABLED");
									} else {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL",
														"DISABLED");
									}

									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		}

		case 1: {

			// Same toggle pattern as row 0, applied to the back-to-normal key.
			int iSelect = 1;
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_SEND_EMAIL_WHEN_BACK_TO_NORMAL",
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
									dialog.dismiss();

									if (which == 0) {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL_WHEN_BACK_TO_NORMAL",
														"ENABLED");
									} else {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL_WHEN_BACK_TO_NORMAL",
														"DISABLED");
									}

									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		}

		case 2: {

			// A new box is made for each dialog; the OK listener reads the field, so it gets this
			// box's text.
			mEditText = new EditText(this);
			mEditText
					.setText(mNotificationOptions.get(
							"KEY_OPTION_NOTIFICATION_SEND_EMAIL_TO", ""));
			// The hint only suggests commas between addresses; the text is stored unchanged, with
			// no splitting or checking.
			mEditText
					.setHint(getString(R.string.common_ui_use_comma_to_seperate_each_item));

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
											.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TO",
													mEditText.getText()
															.toString());
									// OK closes the dialog by itself; Cancel has no listener, so
									// it closes without touching the record.
									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		}

		case 3: {

			// Same toggle pattern, applied to the picture key.
			int iSelect = 1;
			if (mNotificationOptions.get(
					"KEY_OPTION_NOTIFICATION_SEND_EMAIL_TAKE_PICTURE",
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
									dialog.dismiss();

									if (which == 0) {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TAKE_PICTURE",
														"ENABLED");
									} else {
										mNotificationOptions
												.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TAKE_PICTURE",
														"DISABLED");
									}

									mSQZAdapterOptions.notifyDataSetChanged();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		}

		case 4: {
			// The test row stores nothing; it only starts the confirmation and send flow.
			doSendTestEmail();
			break;
		}

		}
	}

	public void doSendTestEmail() {

		// The subject is the global config's out-of-range-below message option, or empty when that
		// option is unset.
		strSubject = mSQZConfig
				.getOption(
						"KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW",
						"");

		// The confirmation names the stored recipients; with none saved it shows the prompt
		// followed by a blank and a question mark.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.common_confirm))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(
						getString(R.string.common_operation_send_test_email_to)
								+ " "
								+ mNotificationOptions
										.get("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TO",
												"") + " ?")
				.setPositiveButton(getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The subject is wrapped with a test marker. If the localized test
								// word is Test and the stored subject is Low, the subject sent is
								// [***Test***] Low. The recipient string is passed on whole, as
								// stored.
								SQZCommonApis
										.doSendTestEmail(
												ActivityOptionsSensorNotificationsSendEmail.this,
												mSQZConfig,
												mNotificationOptions
														.get("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TO",
																""),
												"[***"
														+ getString(R.string.common_test)
														+ "***] " + strSubject);
							}
						})
				.setNegativeButton(getString(R.string.common_cancel), null)
				.show();
	}
}
