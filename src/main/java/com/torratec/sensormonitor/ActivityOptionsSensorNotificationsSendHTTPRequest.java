/*
 * Settings screen for the HTTP-request notification of the sensor being edited, with three rows
 * that toggle the feature, edit the request URL and send a test request. Both settings are read
 * from and written straight into the notification record taken from the shared sensor options in
 * preCreate. Each change calls notifyDataSetChanged so that onDrawListViewItem repaints the
 * details. The test request runs in run on a worker thread, which reports back only through
 * displayMessage and displayMessage2; mHandler then shows those texts.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityOptionsSensorNotificationsSendHTTPRequest extends SQZActivityOptions implements Runnable {
	/**
	 * Notification record of the sensor being edited; the flag is stored under a string key as
	 * "ENABLED" or "DISABLED", and the URL as plain text.
	 */
	SQZDataRecord	mNotificationOptions;
	SQZOptionsSensor mSQZOptionsSensor;
	/**
	 * Input box of the latest URL dialog, kept in a field so the OK listener can read it; it is
	 * replaced each time that dialog opens.
	 */
	EditText mEditText;
	Handler mHandler;
	@Override
	void preCreate() {
		mSQZOptionsSensor = mSQZAppGlobalVars.getOptionsSensor();
		mNotificationOptions = mSQZOptionsSensor.mOptionsNotifications;
		// what == 0 shows a toast, what == 1 shows a result dialog
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Drops any still-queued message with the same what, so a burst of sends of one
				// kind shows only the message being handled.
				this.removeMessages(msg.what);
				String strCurrentOperation;
				strCurrentOperation = (String) msg.obj;
				// Any other what value is ignored, and so is a result that arrives after the screen
				// was left.
				if (msg.what == 0) {
					Toast.makeText(
							ActivityOptionsSensorNotificationsSendHTTPRequest.this,
							strCurrentOperation, Toast.LENGTH_LONG).show();
				} else if (msg.what == 1 && !isFinishing()) {
					new AlertDialog.Builder(ActivityOptionsSensorNotificationsSendHTTPRequest.this)
							.setTitle(getString(R.string.activity_options_sensor_notifications_send_http_request_test))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(strCurrentOperation)
							.setPositiveButton(
									getString(R.string.common_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		};		
	}
	@Override
	int getLogoResourceId() {
		return(R.drawable.logo_small);
	}
	@Override
	int getTitleResourceId() {
		return(R.string.activity_options_sensor_notifications_send_http_request_title);
	}
	@Override
	int getItemTitleResourceId() {
		return(R.array.activity_options_sensor_notifications_send_http_request_item_title);
	}
	@Override
	int getItemDetailsResourceId() {
		return(0);
	}
	@Override
	void onDrawListViewItem(ViewItemOptions holder,int position) {
		// Positions follow the title array: 0 is the on/off flag, 1 the URL and 2 the test action;
		// a missing flag is drawn as disabled.
		switch (position) {
		case 0:
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST", "DISABLED").equals("ENABLED")) {
				holder.mTextViewDetails.setText(getString(R.string.common_enabled));
			} else {
				holder.mTextViewDetails.setText(getString(R.string.common_disabled));
			}
			break;
		case 1:
			holder.mTextViewDetails.setText(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST_URL", ""));
			break;
		case 2:
			holder.mTextViewDetails.setText(getString(R.string.activity_options_sensor_notifications_send_http_request_test));
			break;
		}		
	}
	@Override
	void onClickListViewItem(final int position) {
		// Used for the dialog titles of positions 0 and 1, so the array needs an entry for each of
		// them.
		String []strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_notifications_send_http_request_item_title);
		switch(position) {
		case 0:
			int iCheckedChoice;
			// Only the exact value "ENABLED" preselects index 0; a missing key or any other value
			// preselects Disabled at index 1.
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST", "DISABLED").equals("ENABLED")) {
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
					// Picking either item saves at once and closes the dialog; Cancel leaves the
					// stored value as it was.
					dialog.dismiss();
					if (which == 0) {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST", "ENABLED");
					} else {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST", "DISABLED");
					}
					mSQZAdapterOptions.notifyDataSetChanged();
				}
				
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();			
			break;
		case 1:
			mEditText = new EditText(this);
			mEditText.setText(mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST_URL", ""));
			new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[position])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Saves the text exactly as typed, empty included; any $sensor_name or
						// $sensor_status tokens stay in the stored value until run fills them.
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST_URL", mEditText.getText().toString());
						mSQZAdapterOptions.notifyDataSetChanged();
					}
			}).setNegativeButton(getString(R.string.common_cancel), null).show();	
			break;
		case 2:
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.common_confirm))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(getString(R.string.activity_options_sensor_notifications_send_http_request_test) + " " +
					mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST_URL", "") + " ?")
			.setPositiveButton(getString(R.string.common_ok), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// The request runs on a new thread with this activity as its Runnable, so
						// the network call stays off the thread handling the click.
						new Thread(ActivityOptionsSensorNotificationsSendHTTPRequest.this).start();
					}
			}).setNegativeButton(getString(R.string.common_cancel), null).show();			
			break;
		}
	}
	/**
	 * Only posts to mHandler, so it can be called from the worker thread; the text ends up in a
	 * toast.
	 */
	public void displayMessage(String strMessage) {
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = strMessage;
		mHandler.sendMessage(msg);
	}
	/**
	 * Same as displayMessage, but the text is shown in a dialog that has to be closed with OK.
	 */
	public void displayMessage2(String strMessage) {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = strMessage;
		mHandler.sendMessage(msg);
	}
	@Override
	public void run() {
		String strMessage;
		String strURL;
		// Fills the placeholders with fixed test values, so a stored query
		// ?n=$sensor_name&s=$sensor_status becomes ?n=TestSensor&s=NORMAL.
		strURL = mNotificationOptions.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST_URL", "").replace("$sensor_name", "TestSensor").replace("$sensor_status", "NORMAL");
		displayMessage(getString(R.string.activity_options_sensor_notifications_send_http_request_sending));
		// Blocks this worker thread for the call, using the shared timeout; an empty result counts
		// as success, and any other text is shown after the error label.
		strMessage = SQZCommonApis.sendHTTPRequest(strURL,SQZCommon.HTTP_REQUEST_TIMEOUT);
		if (strMessage.equals("")) {
			displayMessage2(getString(R.string.activity_options_sensor_notifications_send_http_request_ok));
		} else {
			displayMessage2(getString(R.string.activity_options_sensor_notifications_send_http_request_error) + " " + strMessage);
		}
	}
}
