/*
 * Settings screen with two on/off switches for the sensor being edited: the task bar icon
 * notification and its separate back-to-normal flag. Both are stored as "ENABLED" or "DISABLED"
 * strings in the notification record taken from the shared sensor options in preCreate. A
 * single-choice dialog writes the picked value, and notifyDataSetChanged then repaints the row
 * through onDrawListViewItem.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class ActivityOptionsSensorNotificationsTaskBarIcon extends SQZActivityOptions {
	SQZDataRecord	mNotificationOptions;
	SQZOptionsSensor mSQZOptionsSensor;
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
		return(R.string.activity_options_sensor_notifications_taskbar_icon_title);
	}
	@Override
	int getItemTitleResourceId() {
		return(R.array.activity_options_sensor_notifications_taskbar_icon_item_title);
	}
	@Override
	int getItemDetailsResourceId() {
		return(0);
	}
	@Override
	void onDrawListViewItem(ViewItemOptions holder,int position) {
		// Only positions 0 and 1 get detail text, and any other position leaves the detail view
		// untouched; a missing flag is drawn as disabled.
		switch (position) {
		case 0:
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_TASKBAR_ICON", "DISABLED").equals("ENABLED")) {
				holder.mTextViewDetails.setText(getString(R.string.common_enabled));
			} else {
				holder.mTextViewDetails.setText(getString(R.string.common_disabled));
			}	
			break;
		case 1:
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_TASKBAR_ICON_WHEN_BACK_TO_NORMAL", "DISABLED").equals("ENABLED")) {
				holder.mTextViewDetails.setText(getString(R.string.common_enabled));
			} else {
				holder.mTextViewDetails.setText(getString(R.string.common_disabled));
			}	
			break;
		}		
	}
	@Override
	void onClickListViewItem(final int position) {
		// Supplies the dialog titles, so the array needs entries for positions 0 and 1.
		String []strArrayTitles = getResources().getStringArray(R.array.activity_options_sensor_notifications_taskbar_icon_item_title);
		switch(position) {
		case 0:
			int iCheckedChoice;
			// An exact "ENABLED" preselects index 0; any other value or a missing key preselects
			// Disabled at index 1, matching how the row is drawn.
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_TASKBAR_ICON", "DISABLED").equals("ENABLED")) {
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
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_TASKBAR_ICON", "ENABLED");
					} else {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_TASKBAR_ICON", "DISABLED");
					}
					mSQZAdapterOptions.notifyDataSetChanged();
				}
				
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();			
			break;
		case 1:
			int iCheckedChoice1;
			// Same flow as position 0 on the back-to-normal key, which is stored and toggled
			// independently.
			if (mNotificationOptions.get("KEY_OPTION_NOTIFICATION_TASKBAR_ICON_WHEN_BACK_TO_NORMAL", "DISABLED").equals("ENABLED")) {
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
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_TASKBAR_ICON_WHEN_BACK_TO_NORMAL", "ENABLED");
					} else {
						mNotificationOptions.set("KEY_OPTION_NOTIFICATION_TASKBAR_ICON_WHEN_BACK_TO_NORMAL", "DISABLED");
					}
					// Redraws the rows so the new flag shows without reopening the screen.
					mSQZAdapterOptions.notifyDataSetChanged();
				}
				
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();			
			break;				
		}
	}
}
