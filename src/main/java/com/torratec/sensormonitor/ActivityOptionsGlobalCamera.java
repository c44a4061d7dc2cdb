package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Camera used for the pictures sent with emails: side, picture size and flashlight. The service
 * reads them when it is created, and each choice is saved at once.
 */
public class ActivityOptionsGlobalCamera extends SQZActivityOptions
{
	// Same order as the choices shown in the dialogs
	static final String[] mstrarraySides = { "KEY_VALUE_CAMERA_SIDE_BACK", "KEY_VALUE_CAMERA_SIDE_FRONT" };
	static final String[] mstrarrayPictureSizes = { "SMALL", "MEDIEM", "LARGE", "LARGEST" };

	@Override
	void preCreate() {}

	@Override
	int getLogoResourceId() { return R.drawable.logo_small; }

	@Override
	int getTitleResourceId() { return R.string.activity_options_global_camera_title; }

	@Override
	int getItemTitleResourceId() { return R.array.activity_options_global_camera_item_title; }

	@Override
	int getItemDetailsResourceId() { return 0; }

	// The defaults are the ones the service falls back on
	int getSideIndex()
	{
		return getIndex(mstrarraySides, mSQZConfig.getOption("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_SIDE", "KEY_VALUE_CAMERA_SIDE_BACK"));
	}

	int getPictureSizeIndex()
	{
		return getIndex(mstrarrayPictureSizes, mSQZConfig.getOption("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_PICTURE_SIZE", "SMALL"));
	}

	// An unknown value gives 0
	int getIndex(String[] strArrayValues, String strValue)
	{
		for (int iIndex = 0; iIndex < strArrayValues.length; iIndex++)
		{
			if (strArrayValues[iIndex].equals(strValue))
				return iIndex;
		}
		return 0;
	}

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex)
	{
		switch (iIndex)
		{
		case 0:
			viewItemOptions.mTextViewDetails.setText(getResources().getStringArray(R.array.activity_options_global_camera_sides)[getSideIndex()]);
			break;
		case 1:
			viewItemOptions.mTextViewDetails.setText(getResources().getStringArray(R.array.activity_options_global_camera_picture_sizes)[getPictureSizeIndex()]);
			break;
		case 2:
			if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_FLASHLIGHT", "ENABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
		}
	}

	@Override
	void onClickListViewItem(int iIndex)
	{
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_global_camera_item_title);

		switch (iIndex)
		{
		case 0:
			doSelect(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_CAMERA_OPTIONS_SIDE",
				getResources().getStringArray(R.array.activity_options_global_camera_sides), mstrarraySides, getSideIndex());
			break;
		case 1:
			doSelect(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_CAMERA_OPTIONS_PICTURE_SIZE",
				getResources().getStringArray(R.array.activity_options_global_camera_picture_sizes), mstrarrayPictureSizes, getPictureSizeIndex());
			break;
		case 2:
			int iSelectIndex = 1;
			if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_FLASHLIGHT", "ENABLED").equals("ENABLED"))
				iSelectIndex = 0;
			doSelect(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_CAMERA_OPTIONS_FLASHLIGHT",
				new String[]{getString(R.string.common_enabled), getString(R.string.common_disabled)}, new String[]{"ENABLED", "DISABLED"}, iSelectIndex);
			break;
		}
	}

	// Choosing item i stores strArrayValues[i]
	void doSelect(String strTitle, final String strKey, String[] strArrayItems, final String[] strArrayValues, int iSelectIndex)
	{
		new AlertDialog.Builder(this)
			.setTitle(strTitle)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(strArrayItems, iSelectIndex, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					mSQZConfig.setOption(strKey, strArrayValues[which]);
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
	}
}
