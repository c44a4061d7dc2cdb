/*
 * Settings screen for SMS notifications of the sensor being edited: rows toggle sending, toggle a
 * separate back-to-normal flag, edit the recipients and send a test SMS. Values live in the
 * notification record fetched from the shared sensor options in preCreate. Each dialog writes into
 * that record and calls notifyDataSetChanged so that onDrawListViewItem shows the new state. The
 * test SMS is sent straight from the confirm dialog's click listener, and its outcome is shown as
 * a toast.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityOptionsSensorNotificationsSendSMS extends SQZActivityOptions {
	/**
	 * Shared notification record; the two flags hold "ENABLED" or "DISABLED", and the recipients
	 * are kept as one string.
	 */
	SQZDataRecord	mNotificationOptions;
	SQZOptionsSensor mSQZOptionsSensor;
	/**
	 * Input box of the recipients dialog, kept in a field so its OK listener can read it; it is
	 * replaced each time that dialog opens.
	 */
	EditText mEditText;
	@Override
	void preCreate() {
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
		mNotificationOptions = mSQZOptionsSensor.mOptionsNotifications;
	}
	@Override
	int getLogoResourceId() {
		return(R.drawable.logo_small);
	}
	@Override
	int getTitleResourceId() {
		return(R.string.activity_options_sensor_notifications_send_sms_title);
	}
	@Override
	int getItemTitleResourceId() {
		return(R.array.activity_options_sensor_notifications_send_sms_item_title);
	}
	@Override
	int getItemDetailsResourceId() {
		return(0);
	}
	@Override
	void onDrawListViewItem(ViewItemOptions holder,int position) {
		// Positions follow the title array: 0 and 1 are the two flags, 2 the recipients and 3 the
		// test action; a missing flag is drawn as disabled.
		switch (position) {
		case 0:
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS", "DISABLED").equals("ENABLED")) {
				holder.mTextViewDetails.setText(getString(R.string.common_enabled));
			} else {
				holder.mTextViewDetails.setText(getString(R.string.common_disabled));
			}	
			break;
		case 1:
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS_WHEN_BACK_TO_NORMAL", "DISABLED").equals("ENABLED")) {
				holder.mTextViewDetails.setText(getString(R.string.common_enabled));
			} else {
				holder.mTextViewDetails.setText(getString(R.string.common_disabled));
			}	
			break;
		case 2:
			holder.mTextViewDetails.setText(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS_TO", ""));
			break;			
		case 3:
			holder.mTextViewDetails.setText(getString(R.string.activity_options_sensor_notifications_send_sms_test_sms));
			break;
		}		
	}
	@Override
	void onClickListViewItem(final int position) {
		// Supplies the titles for positions 0 to 2 (position 3 uses a confirm title), so the array
		// needs entries for those three.
		String []strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_notifications_send_sms_item_title);
		switch(position) {
		case 0:
			int iCheckedChoice;
			// Only the exact value "ENABLED" preselects index 0; anything else, a missing key
			// included, preselects Disabled at index 1.
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS", "DISABLED").equals("ENABLED")) {
				iCheckedChoice = 0;
			} else {
				iCheckedChoice = 1;
			}
			new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[position])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String[]{getString(R.string.common_enabled),getString(R.string.common_disabled)},iCheckedChoice,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice is saved at once and the dialog closed; Cancel keeps the old
					// value.
					dialog.dismiss();
					if (which == 0) {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_SMS", "ENABLED");
					} else {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_SMS", "DISABLED");
					}
					mSQZAdapterOptions.notifyDataSetChanged();
				}
				
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();			
			break;
		case 1:
			int iCheckedChoice1;
			// Same pattern as position 0 but on its own key, so the two flags change
			// independently.
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS_WHEN_BACK_TO_NORMAL", "DISABLED").equals("ENABLED")) {
				iCheckedChoice1 = 0;
			} else {
				iCheckedChoice1 = 1;
			}
			new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[position])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String[]{getString(R.string.common_enabled),getString(R.string.common_disabled)},iCheckedChoice1,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (which == 0) {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_SMS_WHEN_BACK_TO_NORMAL", "ENABLED");
					} else {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_SMS_WHEN_BACK_TO_NORMAL", "DISABLED");
					}
					mSQZAdapterOptions.notifyDataSetChanged();
				}
				
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();			
			break;				
		case 2:
			mEditText = new EditText(this);
			mEditText.setText(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS_TO", ""));
			// The whole text, separators included, is saved exactly as entered; nothing here
			// splits or checks it.
			mEditText.setHint(getString(R.string.common_ui_use_comma_to_seperate_each_item));
			new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[position])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_SMS_TO", mEditText.getText().toString());
						mSQZAdapterOptions.notifyDataSetChanged();
					}
			}).setNegativeButton(getString(R.string.common_cancel), null).show();	
			break;
		case 3:
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.common_confirm))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(getString(R.string.common_operation_send_test_sms_to) + 
					" " + mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS_TO", "") + 
					" ?")
			.setPositiveButton(getString(R.string.common_ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						String strMessage;
						// The test body reuses the global message stored under the
						// OUT_OF_RANGE_BELOW key, empty if unset, behind a test marker: with
						// stored text Low and test label T, the body reads [***T***] Low.
						strMessage = mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW", "");
						// Makes a single call with the whole recipient string, on the thread
						// delivering the click; strMessage is reused for the result, where empty
						// means success and any other text is shown after the error label.
						strMessage = SQZCommonApis.sendSMS(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS_TO", ""), 
								"[***" + getString(R.string.common_test) + "***] " + strMessage);
						if (strMessage.length() > 0) {
							Toast.makeText(ActivityOptionsSensorNotificationsSendSMS.this, 
									getString(R.string.common_operation_send_sms_error) + ":" + strMessage, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ActivityOptionsSensorNotificationsSendSMS.this, 
									getString(R.string.common_operation_send_sms_ok), Toast.LENGTH_LONG).show();
						}
					}
			}).setNegativeButton(getString(R.string.common_cancel), null).show();			
			break;
		}
	}
}
