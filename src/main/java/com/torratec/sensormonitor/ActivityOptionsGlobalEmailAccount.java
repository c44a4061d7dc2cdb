package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The SMTP account every email of the app is sent through, and a test row. Each change is saved
 * at once.
 */
public class ActivityOptionsGlobalEmailAccount extends SQZActivityOptions
{
	EditText mEditText;

	@Override
	void preCreate() {}

	@Override
	int getLogoResourceId() { return R.drawable.logo_small; }

	@Override
	int getTitleResourceId() { return R.string.activity_options_global_email_account_title; }

	@Override
	int getItemTitleResourceId() { return R.array.activity_options_global_email_account_item_title; }

	@Override
	int getItemDetailsResourceId() { return 0; }

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex)
	{
		// Row order must match the item_title array and the cases in onClickListViewItem.
		switch (iIndex)
		{
		case 0:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_NAME", ""));
			break;
		case 1:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_PORT", "25"));
			break;
		case 2:
			if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "DISABLED").equals("ENABLED"))
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_enabled));
			else
				viewItemOptions.mTextViewDetails.setText(getString(R.string.common_disabled));
			break;
		case 3:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_SEND_FROM", ""));
			break;
		case 4:
			viewItemOptions.mTextViewDetails.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_USERNAME", ""));
			break;
		case 5:
			// the password is not shown
			viewItemOptions.mTextViewDetails.setText("******");
			break;
		case 6:
			viewItemOptions.mTextViewDetails.setText(getString(R.string.activity_options_global_email_account_test_server));
			break;
		}
	}

	@Override
	void onClickListViewItem(int iIndex)
	{
		String[] strArrayTitles = getResources().getStringArray(R.array.activity_options_global_email_account_item_title);

		switch (iIndex)
		{
		case 0:
			doEditOption(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_NAME", "", InputType.TYPE_CLASS_TEXT);
			break;
		case 1:
			// digits only, as the senders parse the port as a number
			doEditOption(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_PORT", "25", InputType.TYPE_CLASS_NUMBER);
			break;
		case 2:
			int iSelectIndex = 1;
			if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "DISABLED").equals("ENABLED"))
				iSelectIndex = 0;

			new AlertDialog.Builder(this)
				.setTitle(strArrayTitles[iIndex])
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(new String[]{getString(R.string.common_enabled), getString(R.string.common_disabled)}, iSelectIndex, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (which == 0)
							mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "ENABLED");
						else
							mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "DISABLED");
						mSQZConfig.saveConfigData();
						mSQZAdapterOptions.notifyDataSetChanged();
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();
			break;
		case 3:
			doEditOption(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_SEND_FROM", "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 4:
			doEditOption(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_USERNAME", "", InputType.TYPE_CLASS_TEXT);
			break;
		case 5:
			doEditOption(strArrayTitles[iIndex], "KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_PASSWORD", "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 6:
			// The test mail goes to the address typed here, at first the account's own address
			mEditText = new EditText(this);
			mEditText.setText(mSQZConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_SEND_FROM", ""));
			mEditText.setHint(getString(R.string.common_ui_use_comma_to_seperate_each_item));

			new AlertDialog.Builder(this)
				.setTitle(getString(R.string.common_operation_send_test_email_to))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mEditText)
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						String strSendTo = mEditText.getText().toString();
						if (strSendTo.length() == 0)
						{
							Toast.makeText(ActivityOptionsGlobalEmailAccount.this, getString(R.string.common_error_input_is_empty), Toast.LENGTH_LONG).show();
							return;
						}
						SQZCommonApis.doSendTestEmail(ActivityOptionsGlobalEmailAccount.this, mSQZConfig, strSendTo,
							"[***" + getString(R.string.common_test) + "***] " + mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", ""));
					}
				})
				.setNegativeButton(getString(R.string.common_cancel), null).show();
			break;
		}
	}

	void doEditOption(String strTitle, final String strKey, String strDefaultValue, int iInputType)
	{
		mEditText = new EditText(this);
		mEditText.setInputType(iInputType);
		mEditText.setText(mSQZConfig.getOption(strKey, strDefaultValue));

		new AlertDialog.Builder(this)
			.setTitle(strTitle)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(mEditText)
			.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					mSQZConfig.setOption(strKey, mEditText.getText().toString());
					mSQZConfig.saveConfigData();
					mSQZAdapterOptions.notifyDataSetChanged();
				}
			})
			.setNegativeButton(getString(R.string.common_cancel), null).show();
	}
}
