/*
 * Lists the sensor's notification settings from the mOptionsNotifications record, cached in
 * preCreate, and opens an editor for each row. Row 0, the delay, is edited in an inline dialog.
 * Rows 1 to 7 show whether a channel is enabled, and tapping one starts a separate activity for it
 * with request code 0. When any of those activities returns, onActivityResult refreshes the list,
 * so the rows show the record's state on return.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public class ActivityOptionsSensorNotifications extends SQZActivityOptions {
	
	SQZOptionsSensor mSQZOptionsSensor;
	/**
	 * Holds the same record object as mSQZOptionsSensor.mOptionsNotifications, so writes through
	 * either reference change the same data.
	 */
	SQZDataRecord mNotificationOptions;
	
	/**
	 * Delay editor, kept in a field for the OK listener and replaced on each tap on row 0.
	 */
	EditText mEditText;
	
	//-----------------------------------------------------------
	
	void preCreate(){
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
		mNotificationOptions = mSQZOptionsSensor.mOptionsNotifications;
	}
	
	//-----------------------------------------------------------
	
	int getLogoResourceId(){
		return R.drawable.logo_small;
	}
	
	int getTitleResourceId(){
		return R.string.activity_options_sensor_notifications_title;
	}

	int getItemTitleResourceId(){
		return R.array.activity_options_sensor_notifications_item_title;
	}

	int getItemDetailsResourceId(){
		return 0;
	}
	
	//-----------------------------------------------------------
	
	void onDrawListViewItem(final ViewItemOptions viewItemOptions, final int iIndex) {
		switch(iIndex){
		case 0:
			// The delay is shown with the seconds unit; with the default "0", the text is "0" plus
			// a space and the unit.
			viewItemOptions.mTextViewDetails.setText(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_DELAY", "0") + " " + getString(R.string.common_unit_seconds));
			break;
			
		case 1:
			// A row reads as enabled only when the value is exactly "ENABLED"; a missing key or
			// any other value shows disabled.
			if(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_TASKBAR_ICON", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
			
		case 2:
			if(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_VIBRATION", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
			
		case 3:
			if(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_PLAY_SOUND", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
			
		case 4:
			if(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_SMS", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
			
		case 5:
			if(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_EMAIL", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
			
		case 6:
			if(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_CALL_PHONE", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
			
		case 7:
			if(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
		}
	}
	
	//-----------------------------------------------------------
	
	void onClickListViewItem(final int iIndex){
		// One Intent serves all the rows that start an activity; each case sets its target class
		// before starting it.
		final Intent intent = new Intent();
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_notifications_item_title);
		
		switch(iIndex){
		case 0:
			mEditText = new EditText(this);
			// Up to five characters with a numeric keyboard, so typed digits give at most 99999
			// seconds.
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setText(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_DELAY", "0"));
			
			new AlertDialog.Builder(this).setTitle(strArrayTitles[iIndex]).setIcon(android.R.drawable.ic_dialog_info)
					.setView(mEditText)
					.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { 
							// The text is stored exactly as typed, with no empty-text check.
							mNotificationOptions.set("KEY_OPTION_NOTIFICATION_DELAY", mEditText.getText().toString());
							mSQZAdapterOptions.notifyDataSetChanged();
						}
					})
					.setNegativeButton(getString(R.string.common_cancel), null).show();
			break;
			
		case 1:
			intent.setClass(this, ActivityOptionsSensorNotificationsTaskBarIcon.class);
			// Every row uses request code 0, so onActivityResult cannot tell which settings screen
			// returned.
			startActivityForResult(intent, 0);
			break;
			
		case 2:
			intent.setClass(this, ActivityOptionsSensorNotificationsVibration.class);
			startActivityForResult(intent, 0);
			break;
			
		case 3:
			intent.setClass(this, ActivityOptionsSensorNotificationsPlaySound.class);
			startActivityForResult(intent, 0);
			break;
			
		case 4:
			intent.setClass(this, ActivityOptionsSensorNotificationsSendSMS.class);
			startActivityForResult(intent, 0);
			break;
			
		case 5:
			intent.setClass(this, ActivityOptionsSensorNotificationsSendEmail.class);
			startActivityForResult(intent, 0);
			break;
			
		case 6:
			intent.setClass(this, ActivityOptionsSensorNotificationsCallPhone.class);
			startActivityForResult(intent, 0);
			break;
			
		case 7:
			intent.setClass(this, ActivityOptionsSensorNotificationsSendHTTPRequest.class);
			startActivityForResult(intent, 0);
			break;
	
		}
	}
	
	//-----------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is refreshed for any result code, including a cancel, so the rows always
		// re-read the record.
		mSQZAdapterOptions.notifyDataSetChanged();
	}
}
