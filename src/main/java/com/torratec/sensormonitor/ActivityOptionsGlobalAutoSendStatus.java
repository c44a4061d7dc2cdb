/*
 * Lets the user view and edit the settings for automatic status reports: a log-days count, SMS,
 * e-mail and HTTP targets, the send days and schedule, and test sends for each channel. Each list
 * row shows a stored option from mSQZConfig in onDrawListViewItem, and tapping a row in
 * onClickListViewItem opens a dialog that writes the option, saves the config and refreshes the
 * adapter so the row redraws. Toggle options are stored as "ENABLED" or "DISABLED", and the
 * schedule mode is stored as "0" or "1". The send days are stored as a seven-character string of
 * '0' and '1' that the helper methods convert to a boolean array and to a readable list of day
 * names. The HTTP test runs on a worker thread through run(), which reports back through mHandler
 * so the toast and dialog are built on the handler's thread.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

/**
 * Also acts as the Runnable for the HTTP test, so each confirmed test starts a new Thread whose
 * body is run() below.
 */
public class ActivityOptionsGlobalAutoSendStatus extends SQZActivityOptions  implements Runnable  {
	/**
	 * Shared by every text-entry dialog; each tap creates a new EditText, and the OK callback
	 * reads this field when it is pressed, so it gets the box from the most recently opened
	 * dialog.
	 */
	EditText mEditText;
	/**
	 * Created in preCreate; the no-argument Handler constructor binds it to the looper of the
	 * thread that calls preCreate, and both displayMessage methods post to it.
	 */
	Handler mHandler;
	
	EditText mEditTextPath;
	RadioButton mRadioButtonInternalMemory;
	RadioButton mRadioButtonExternalStorage;
	RadioButton mRadioButtonEnabled;
	RadioButton mRadioButtonDisabled;
	
	/**
	 * Seven working flags for the send-days dialog, one per entry of common_week_days; the dialog
	 * edits them in place, and they are written back to the config only when OK is pressed.
	 */
	boolean [] mbAutoSendStatusSendDays;
	
	/**
	 * Builds mHandler, which turns what 0 and what 1 messages from displayMessage and
	 * displayMessage2 into a toast or a result dialog.
	 */
	@Override
	void preCreate() {
		mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops any queued messages of the same kind before this one is shown, so a burst
                // of progress or result messages produces one toast or dialog, not a pile of them.
                this.removeMessages(msg.what);
                
                // obj always holds the text to display, as set by displayMessage and
                // displayMessage2.
                String strCurrentOperation = (String)msg.obj;
                // what 0 shows a toast (progress), what 1 shows a dialog (final result);
                // displayMessage and displayMessage2 post these two kinds. No dialog is shown once the
                // screen was left.
                if ( msg.what == 0 ) {
                	Toast.makeText(ActivityOptionsGlobalAutoSendStatus.this, strCurrentOperation, Toast.LENGTH_LONG).show();
                } else if ( msg.what == 1 && !isFinishing() ) {
                	new AlertDialog.Builder(ActivityOptionsGlobalAutoSendStatus.this)
					.setTitle(ActivityOptionsGlobalAutoSendStatus.this.getString(R.string.activity_options_sensor_notifications_send_http_request_test))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(strCurrentOperation)
					.setPositiveButton(ActivityOptionsGlobalAutoSendStatus.this.getString(R.string.common_ok), new OnClickListener(){
						// The OK button only closes the result dialog; nothing else happens.
						public void onClick(DialogInterface dialog, int which){
						}
					})
					.show();
                }
            }       
		};
	}

	@Override
	int getLogoResourceId() {
		return R.drawable.logo_small;
	}

	@Override
	int getTitleResourceId() {
		return R.string.activity_options_global_auto_send_status_title;
	}

	@Override
	int getItemTitleResourceId() {
		return R.array.activity_options_global_auto_send_status_item_title;
	}

	/**
	 * Returns 0 rather than an array id; the details text for each row is written by
	 * onDrawListViewItem instead.
	 */
	@Override
	int getItemDetailsResourceId() {
		return 0;
	}
	
	/**
	 * Parses the stored day string into seven flags, for example "1010000" gives true, false,
	 * true, false, false, false, false.
	 */
	boolean[] configDataToArray( String strConfigData ) {
		boolean [] barrayResult = new boolean[7];
		
		// Any string whose length is not exactly 7 leaves all seven flags false; a null string
		// would throw on length().
		if ( strConfigData.length() == 7 ) {
			for ( int iIndex = 0; iIndex < 7; iIndex ++ ) {
				// Only the character '1' sets a flag; any other character, not just '0', reads as
				// false.
				if ( strConfigData.substring(iIndex, iIndex + 1).equals("1") ) {
					barrayResult[iIndex] = true;
				} else {
					barrayResult[iIndex] = false;
				}
			}
		}
		
		return barrayResult;
	}
	
	/**
	 * The inverse of configDataToArray: one character per flag, so true, false, false, false,
	 * false, false, true gives "1000001".
	 */
	String arrayToConfigData( boolean [] array ) {
		String strResult = "";
		// An array of any other length is stored as "0000000", which means no days selected.
		if ( array.length != 7 ) {
			strResult = "0000000";
		} else {
			for ( int iIndex = 0; iIndex < 7; iIndex ++ ) {
				if ( array[iIndex] ) {
					strResult += "1";
				} else {
					strResult += "0";
				}
			}
		}
		return strResult;
	}
	
	/**
	 * Builds the row summary by joining the name of each day marked '1' with ", "; for example
	 * "0100010" gives week-day entry 1, then ", ", then entry 5.
	 */
	String configDataToDisplay( String strConfigData ) {
		String strResult = "";
		// Indexed by the position in the day string, so the resource array needs at least seven
		// entries in the same order as the flags.
		String [] strarrayDay = getResources().getStringArray(R.array.common_week_days);
		
		// A string that is not exactly seven characters, or that has no '1', yields an empty
		// summary.
		if ( strConfigData.length() == 7 ) {
			for ( int iIndex = 0; iIndex < 7; iIndex ++ ) {
				if ( strConfigData.substring(iIndex, iIndex + 1).equals("1") ) {
					// The first name is added without a separator, so the result never starts with
					// ", ".
					if ( strResult.length() == 0 ) {
						strResult += strarrayDay[iIndex];
					} else {
						strResult += ", " + strarrayDay[iIndex];
					}
				}
			}
		}
		
		return strResult;
	}

	/**
	 * Sets the details line for row iIndex; the row order here matches the cases in
	 * onClickListViewItem and the title array.
	 */
	@Override
	void onDrawListViewItem( ViewItemOptions viewItemOptions, int iIndex ) {
		switch ( iIndex ) {
		case 0 :
			// Values are shown as stored, with the same fallback defaults the edit dialogs use
			// when nothing is saved yet.
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_LOG_DAYS", "30"));
			break;
		case 1 :
			// Only the exact value "ENABLED" shows as enabled; a missing or any other value shows
			// as disabled. Rows 3, 5 and 6 follow the same rule.
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS", "DISABLED").equals("ENABLED") ) {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_disabled));
			}
			break;
		case 2 :
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS_TO", ""));
			break;
		case 3 :
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL", "DISABLED").equals("ENABLED") ) {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_disabled));
			}
			break;
		case 4 :
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TO", ""));
			break;
		case 5 :
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TAKE_PICTURE", "DISABLED").equals("ENABLED") ) {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_disabled));
			}
			break;
		case 6 :
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST", "DISABLED").equals("ENABLED") ) {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_enabled));
			} else {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.common_disabled));
			}
			break;
		case 7 :
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST_URL", ""));
			break;
		case 8 :
			// The text comes from configDataToDisplay, which yields an empty summary for any
			// stored string that is not exactly seven characters.
			viewItemOptions.mTextViewDetails.setText(configDataToDisplay(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS", "00000000")));
			break;
		case 9 :
			// "0" means send by interval; any other stored value is shown as fixed times.
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY", "0").equals("0") ) {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.activity_options_global_auto_send_status_by_interval));
			} else {
				viewItemOptions.mTextViewDetails.setText(getText(R.string.activity_options_global_auto_send_status_by_fixed_times));
			}
			break;
		case 10 :
			// The interval is stored as a bare number, and the minutes unit is added only for
			// display.
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_INTERVAL", "240") + " " + getString(R.string.common_unit_minutes));
			break;
		case 11 :
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_FIXED_TIMES", ""));
			break;
		case 12 :
			viewItemOptions.mTextViewDetails.setText(getString(R.string.activity_options_sensor_notifications_send_sms_test_sms));
			break;
		case 13 :
			viewItemOptions.mTextViewDetails.setText(getString(R.string.activity_options_global_email_account_test_server));
			break;
		case 14 :
			viewItemOptions.mTextViewDetails.setText(getString(R.string.activity_options_sensor_notifications_send_http_request_test));
			break;
		}
	}
	
	/**
	 * Opens the editor for row iIndex; every dialog that changes a value saves the config and
	 * calls notifyDataSetChanged so onDrawListViewItem redraws the row.
	 */
	@Override
	void onClickListViewItem( int iIndex ) {
		// Dialog titles come from the same array as the list titles, so the row index picks the
		// matching title.
		String [] strArrayTitles = getResources().getStringArray(R.array.activity_options_global_auto_send_status_item_title);
		switch ( iIndex ) {
		case 0:
			mEditText = new EditText(this);
			// At most six digits, numeric keyboard; the text is still stored exactly as typed, so
			// an empty box stores an empty string.
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_LOG_DAYS", "30"));
			
        	// Cancel has no listener, so it only closes the dialog and leaves the stored value
        	// unchanged.
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_LOG_DAYS", mEditText.getText().toString());
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 1:
			// Declared here but also used by cases 3, 5, 6 and 9: a variable declared in a switch
			// stays in scope for later cases, but each of them must assign it before use. Index 0
			// is Enabled and 1 is Disabled, so the default preselects Disabled.
			int iSelectIndex = 1;
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS", "DISABLED").equals("ENABLED") ) {
				iSelectIndex = 0;
			}
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String [] {getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A tap applies the choice at once; there is no OK button, and only Cancel
					// leaves the value unchanged.
					dialog.dismiss();
					if ( which == 0 ) {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS", "ENABLED");
					} else {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS", "DISABLED");
					}
					
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}})
				.setNegativeButton(this.getString(R.string.common_cancel), null)
				.show();
			
			break;
		case 2:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS_TO", ""));
			// The hint asks for a comma-separated list; the whole text is stored as one string
			// without splitting.
			mEditText.setHint(getString(R.string.common_ui_use_comma_to_seperate_each_item));
			
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS_TO", mEditText.getText().toString());
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 3:
			iSelectIndex = 1;
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL", "DISABLED").equals("ENABLED") ) {
				iSelectIndex = 0;
			}
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String [] {getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if ( which == 0 ) {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL", "ENABLED");
					} else {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL", "DISABLED");
					}
					
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}})
				.setNegativeButton(this.getString(R.string.common_cancel), null)
				.show();
			
			break;
		case 4:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TO", ""));
			mEditText.setHint(getString(R.string.common_ui_use_comma_to_seperate_each_item));
			
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TO", mEditText.getText().toString());
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 5:
			iSelectIndex = 1;
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TAKE_PICTURE", "DISABLED").equals("ENABLED") ) {
				iSelectIndex = 0;
			}
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String [] {getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if ( which == 0 ) {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TAKE_PICTURE", "ENABLED");
					} else {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TAKE_PICTURE", "DISABLED");
					}
					
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}})
				.setNegativeButton(this.getString(R.string.common_cancel), null)
				.show();
			
			break;
		case 6:
			iSelectIndex = 1;
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST", "DISABLED").equals("ENABLED") ) {
				iSelectIndex = 0;
			}
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String [] {getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if ( which == 0 ) {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST", "ENABLED");
					} else {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST", "DISABLED");
					}
					
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}})
				.setNegativeButton(this.getString(R.string.common_cancel), null)
				.show();
			
			break;
		case 7:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST_URL", ""));
			
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST_URL", mEditText.getText().toString());
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 8:
			// Reloads the flags from the stored string each time the dialog opens, so edits
			// abandoned with Cancel last time are not carried over.
			mbAutoSendStatusSendDays = configDataToArray(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS", "0000000"));
			new AlertDialog.Builder(ActivityOptionsGlobalAutoSendStatus.this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMultiChoiceItems(getResources().getStringArray(R.array.common_week_days), mbAutoSendStatusSendDays, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// which is the day position, the same index the flag string uses.
					mbAutoSendStatusSendDays[which] = isChecked;
				}}
			)
			.setNegativeButton(R.string.common_cancel, null)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					// Serialised back to seven characters, for example Monday-style entry 0 and
					// entry 6 checked give "1000001".
					mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS", arrayToConfigData(mbAutoSendStatusSendDays));
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}}).create().show();
			
			break;
		case 9:
			iSelectIndex = 1;
			// Preselects Interval (index 0) when the stored mode is "0"; choosing index 0 writes
			// "0" and index 1 writes "1".
			if ( mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY", "0").equals("0") ) {
				iSelectIndex = 0;
			}
		
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String [] {getString(R.string.activity_options_global_auto_send_status_by_interval), getString(R.string.activity_options_global_auto_send_status_by_fixed_times)}, iSelectIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if ( which == 0 ) {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY", "0");
					} else {
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY", "1");
					}
					
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}})
				.setNegativeButton(this.getString(R.string.common_cancel), null)
				.show();
			
			break;
		case 10:
			mEditText = new EditText(this);
			// Same six-digit numeric limit as the log-days box; the onDrawListViewItem row appends
			// the minutes unit to this number.
			mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_INTERVAL", "240"));
			
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_INTERVAL", mEditText.getText().toString());
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 11:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_FIXED_TIMES", ""));
			mEditText.setHint(getString(R.string.common_ui_use_comma_to_seperate_each_item));
			
        	new AlertDialog.Builder(this)
			.setTitle(strArrayTitles[iIndex])
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					mSQZConfig.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_FIXED_TIMES", mEditText.getText().toString());
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 12:
        	new AlertDialog.Builder(this)
			.setTitle(getString(R.string.common_confirm))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(getString(R.string.common_operation_send_test_sms_to) + mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS_TO", "") + "?")
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					String strResult;
					// Sends the auto-send status message text with a test prefix, on the UI thread
					// inside the click callback.
					strResult = SQZCommonApis.sendSMS(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS_TO", ""), "[***Test***] " + mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", ""));
			  		// An empty result counts as success; any other text is the error and is shown
			  		// after the failure message.
			  		if ( strResult.length() == 0 ) {
			  			Toast.makeText(ActivityOptionsGlobalAutoSendStatus.this, getString(R.string.common_operation_send_sms_ok), Toast.LENGTH_SHORT).show();
			  		} else {
			  			Toast.makeText(ActivityOptionsGlobalAutoSendStatus.this, getString(R.string.common_operation_send_sms_error) + ":" + strResult, Toast.LENGTH_SHORT).show();
			  		}
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 13:
        	new AlertDialog.Builder(this)
			.setTitle(getString(R.string.common_confirm))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(getString(R.string.common_operation_send_test_email_to) + mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TO", "") + "?")
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
					// Sends to the configured address list using the same message text as the SMS
					// test, prefixed with the localized test word.
					SQZCommonApis.doSendTestEmail(ActivityOptionsGlobalAutoSendStatus.this, mSQZConfig, mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TO", ""), "[***" + getString(R.string.common_test) + "***] " + mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", ""));
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		case 14:
        	new AlertDialog.Builder(this)
			.setTitle(getString(R.string.common_confirm))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(getString(R.string.activity_options_sensor_notifications_send_http_request_test) + " " + mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST_URL", "") + " ?")
			.setPositiveButton(getString(R.string.common_ok), new OnClickListener(){
				public void onClick(DialogInterface dialog, int which){ 
				  	// Each confirmation starts a separate thread running run(), so the HTTP
				  	// request is not made on the dialog's thread.
				  	new Thread(ActivityOptionsGlobalAutoSendStatus.this).start();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null)
			.show();
			break;
		}
	}
	
    /**
     * Posts a what 0 message, which mHandler shows as a long toast; run() uses it for the progress
     * notice.
     */
    public void displayMessage( String strCurrentOperation ) {
        // obtainMessage takes a Message from the shared pool with its target already set to
        // mHandler.
        Message message = mHandler.obtainMessage();
        message.what = 0;
        message.obj = strCurrentOperation;
        mHandler.sendMessage(message);
    }
    
    /**
     * Posts a what 1 message, which mHandler shows as a dialog unless the activity is finishing;
     * used for the final HTTP result.
     */
    public void displayMessage2( String strCurrentOperation ) {
        Message message = mHandler.obtainMessage();
        message.what = 1;
        message.obj = strCurrentOperation;
        mHandler.sendMessage(message);
    }

	/**
	 * Worker-thread body for the HTTP test started from row 14; it touches the UI only through
	 * displayMessage and displayMessage2.
	 */
	public void run() {
        String strURL;
        // The URL is read when the thread runs, so it reflects the value saved at that moment.
        strURL = mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST_URL", "");
        displayMessage(getString(R.string.activity_options_sensor_notifications_send_http_request_sending));
        // Blocks this worker thread until the request returns or the shared timeout is reached.
        String strResult = SQZCommonApis.sendHTTPRequest(strURL, SQZCommon.HTTP_REQUEST_TIMEOUT);
        // As with the SMS test, an empty result means success and any other text is the error
        // detail.
        if ( strResult.equals("") ) {
        	displayMessage2(getString(R.string.activity_options_sensor_notifications_send_http_request_ok));
        } else {
        	displayMessage2(getString(R.string.activity_options_sensor_notifications_send_http_request_error) + " " + strResult);
        }
	}
}
