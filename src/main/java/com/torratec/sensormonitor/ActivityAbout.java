package com.torratec.sensormonitor;

import android.app.AlertDialog;

/**
 * About screen: the app version, the device's sensors and the release notes.
 */
public class ActivityAbout extends SQZActivityOptions
{
	@Override
	void preCreate() {}

	@Override
	int getLogoResourceId() { return R.drawable.logo_small; }

	@Override
	int getTitleResourceId() { return R.string.activity_about_title; }

	@Override
	int getItemTitleResourceId() { return R.array.activity_about_item_title; }

	@Override
	int getItemDetailsResourceId() { return 0; }

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex)
	{
		switch (iIndex)
		{
		case 0:
			viewItemOptions.mTextViewDetails.setText(getString(R.string.app_version));
			break;
		}
	}

	@Override
	void onClickListViewItem(int iIndex)
	{
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_about_item_title);

		switch (iIndex)
		{
		case 1:
			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(SQZCommonApis.getSensorListString(this))
				.setPositiveButton(getString(R.string.common_ok), null).show();
			break;
		case 2:
			SQZCommonApis.displayReleaseNotes(this, null);
			break;
		}
	}
}
