package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Global general options. Each row edits one config key, and a choice is saved at once.
 */
public class ActivityOptionsGlobalGeneral extends SQZActivityOptions
{
	EditText mEditText;

	@Override
	void preCreate() {}

	@Override
	int getLogoResourceId() { return R.drawable.logo_small; }

	@Override
	int getTitleResourceId() { return R.string.activity_options_global_general_title; }

	@Override
	int getItemTitleResourceId() { return R.array.activity_options_global_general_item_title; }

	@Override
	int getItemDetailsResourceId() { return 0; }

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex)
	{
		// Row order must match the item_title array and the cases in onClickListViewItem.
		switch (iIndex)
		{
		case 0:
			// "0", "1" and "2" index the format names; any other value shows as the first one
			String[] strArrayFormats = getResources().getStringArray(R.array.activity_options_global_general_date_time_formats);
			int iFormat = getIndex(mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_DATE_TIME_FORMAT", "0"), 3);
			viewItemOptions.mTextViewDetails.setText(strArrayFormats[iFormat]);
			break;
		case 1:
			if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_SCREEN_THEME", "0").equals("1"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.activity_options_global_general_screen_theme_dark));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.activity_options_global_general_screen_theme_default));
			break;
		case 2:
			setEnabledText(viewItemOptions, "KEY_OPTION_GLOBAL_GENERAL_TASK_BAR_ICON");
			break;
		case 3:
			setEnabledText(viewItemOptions, "KEY_OPTION_GLOBAL_GENERAL_KEEP_DEVICE_WAKE");
			break;
		case 4:
			// An empty location means the app's own database folder
			String strPath = mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_LOGS_DATABASE_FILE_LOCATION", "");
			if (strPath.equals(""))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.activity_options_global_general_logs_database_default));
			else
				viewItemOptions.mTextViewDetails.setText(strPath);
			break;
		}
	}

	// Only the exact value "ENABLED" counts as enabled
	void setEnabledText(ViewItemOptions viewItemOptions, String strKey)
	{
		if (mSQZConfig.getOption(strKey, "DISABLED").equals("ENABLED"))
			viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
		else
			viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
	}

	// "0" to "iCount - 1" give their number; anything else gives 0
	int getIndex(String strValue, int iCount)
	{
		for (int iIndex = 0; iIndex < iCount; iIndex++)
		{
			if (strValue.equals(String.valueOf(iIndex)))
				return iIndex;
		}
		return 0;
	}

	@Override
	void onClickListViewItem(int iIndex)
	{
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_global_general_item_title);

		switch (iIndex)
		{
		case 0:
			doSelectIndex(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_GENERAL_DATE_TIME_FORMAT",
				getResources().getStringArray(R.array.activity_options_global_general_date_time_formats));
			break;
		case 1:
			doSelectIndex(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_GENERAL_SCREEN_THEME",
				new String[]{getString(R.string.activity_options_global_general_screen_theme_default), getString(R.string.activity_options_global_general_screen_theme_dark)});
			break;
		case 2:
			doSelectEnabled(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_GENERAL_TASK_BAR_ICON");
			break;
		case 3:
			doSelectEnabled(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_GENERAL_KEEP_DEVICE_WAKE");
			break;
		case 4:
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_LOGS_DATABASE_FILE_LOCATION", ""));
			mEditText.setHint(getString(R.string.activity_options_global_general_logs_database_hint));

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						String strPath = mEditText.getText().toString();
						// The new file must open and take the log table before the option changes
						if (!SQZCommonApis.initLogFile(ActivityOptionsGlobalGeneral.this, strPath))
						{
							Toast.makeText(ActivityOptionsGlobalGeneral.this, getString(R.string.activity_options_global_general_logs_database_error), Toast.LENGTH_LONG).show();
							return;
						}
						mSQZConfig.setOption("KEY_OPTION_GLOBAL_GENERAL_LOGS_DATABASE_FILE_LOCATION", strPath);
						mSQZConfig.saveConfigData();
						// New logs go to the new file from now on
						mSQZAppGlobalVars.createDatabaseLogsVar();
						mSQZAppGlobalVars.getDatabaseLogs().openDatabase();
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();
			break;
		}
	}

	// A choice among strArrayItems stores its index as text
	void doSelectIndex(String strTitle, final String strKey, String[] strArrayItems)
	{
		new AlertDialog.Builder(this)
			.setTitle(strTitle)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(strArrayItems, getIndex(mSQZConfig.getOption(strKey, "0"), strArrayItems.length), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					mSQZConfig.setOption(strKey, String.valueOf(which));
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
	}

	// Index 0 is enabled and 1 is disabled
	void doSelectEnabled(String strTitle, final String strKey)
	{
		int iSelectIndex = 1;
		if (mSQZConfig.getOption(strKey, "DISABLED").equals("ENABLED"))
			iSelectIndex = 0;

		new AlertDialog.Builder(this)
			.setTitle(strTitle)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String[]{getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					if (which == 0)
						mSQZConfig.setOption(strKey, "ENABLED");
					else
						mSQZConfig.setOption(strKey, "DISABLED");
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
	}
}
