/*
 * Shows the four global notification message texts as a list and lets the user edit each one in a
 * text dialog. onDrawListViewItem fills each row's detail line from the stored config option, and
 * onClickListViewItem opens a dialog prefilled from that same option. Pressing OK writes the text
 * back with setOption, saves the config at once and refreshes the adapter so the row redraws with
 * the new text. The row index picks the option key, so rows 0 to 3 must keep the same key order in
 * both methods and in the title array.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class ActivityOptionsGlobalNotificationMessage extends SQZActivityOptions
{
	/**
	 * Holds the EditText of the most recently opened dialog. Each OK listener reads this field
	 * when it is pressed, not a local copy, so it gets whichever box was created last.
	 */
	EditText mEditText;

	@Override
	void preCreate() {}

	@Override
	int getLogoResourceId() { return R.drawable.logo_small; }

	@Override
	int getTitleResourceId() { return R.string.activity_options_global_notification_message_title; }

	@Override
	int getItemTitleResourceId() { return R.array.activity_options_global_notification_message_item_title; }

	/**
	 * The detail line is filled per row in onDrawListViewItem rather than from a resource array.
	 */
	@Override
	int getItemDetailsResourceId() { return 0; }

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex)
	{
		// A missing option shows as an empty line. Indexes other than 0 to 3 leave the detail text
		// untouched.
		switch (iIndex)
		{
		case 0:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW", ""));
			break;
		case 1:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_ABOVE", ""));
			break;
		case 2:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_BACK_TO_NORMAL", ""));
			break;
		case 3:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", ""));
			break;
		}
	}

	@Override
	void onClickListViewItem(int iIndex)
	{
		// Titles are looked up by row index, so this array needs at least four entries for the
		// cases below.
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_global_notification_message_item_title);

		switch (iIndex)
		{
		case 0:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW",""));

			// Cancel passes a null listener, so it only closes the dialog and leaves the stored
			// option as it was.
			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW", mEditText.getText().toString());
						// The change is saved immediately on OK, unlike the sensor screens, whose
						// edits wait for the save prompt on leaving.
						mSQZConfig.saveConfigData();
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		case 1:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_ABOVE",""));

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_ABOVE", mEditText.getText().toString());
						mSQZConfig.saveConfigData();
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		case 2:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_BACK_TO_NORMAL",""));

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_BACK_TO_NORMAL", mEditText.getText().toString());
						mSQZConfig.saveConfigData();
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		case 3:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS",""));

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", mEditText.getText().toString());
						mSQZConfig.saveConfigData();
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();

			break;
		}
	}
}
