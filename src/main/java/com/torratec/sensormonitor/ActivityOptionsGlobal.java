/*
 * Shows the global options list and acts on a tap by its index, which must match the order of the
 * item title string array. Most indices open a sub-screen. Index 5 backs up and index 6 restores
 * the config through a dialog with an editable file path, and index 7 resets the database and
 * config after a confirmation. Restore and initialize end with result 201 and close the screen;
 * leaving through back shows a reminder to restart the monitor.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityOptionsGlobal extends SQZActivityOptions {
	/**
	 * Path field of the open backup or restore dialog; it is a field so that the nested click
	 * listeners can read the text entered.
	 */
	EditText mEditText;

	@Override
	void preCreate() {
	}

	@Override
	int getLogoResourceId() {
		return R.drawable.logo_small;
	}

	@Override
	int getTitleResourceId() {
		return R.string.activity_options_global_title;
	}

	@Override
	int getItemTitleResourceId() {
		return R.array.activity_options_global_item_title;
	}

	@Override
	int getItemDetailsResourceId() {
		return R.array.activity_options_global_item_details;
	}

	@Override
	public void onClickBack(View v) {
		// notify user to restart monitor
		Toast.makeText(
				ActivityOptionsGlobal.this,
				getString(R.string.activity_options_global_restart_monitor),
				Toast.LENGTH_LONG).show();
		// back
		super.onClickBack(v);
	}

	@Override
	void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex) {
	}

	@Override
	void onClickListViewItem(int iIndex) {
		final String[] strArrayTitles;
		// Reused for the backup and restore dialog titles, so index 5 and 6 of this array must be
		// those entries.
		strArrayTitles = getResources().getStringArray(
				R.array.activity_options_global_item_title);
		// create menu
		Intent intent = new Intent();
		switch (iIndex) {
		case 0: // general options
			intent.setClass(this, ActivityOptionsGlobalGeneral.class);
			startActivity(intent);
			break;
		case 1: // email options
			intent.setClass(this, ActivityOptionsGlobalEmailAccount.class);
			startActivity(intent);
			break;
		case 2: // camera options
			intent.setClass(this, ActivityOptionsGlobalCamera.class);
			startActivity(intent);
			break;
		case 3: // notification message options
			intent.setClass(this, ActivityOptionsGlobalNotificationMessage.class);
			startActivity(intent);
			break;
		case 4: // auto send status
			intent.setClass(this, ActivityOptionsGlobalAutoSendStatus.class);
			startActivity(intent);
			break;
		case 5: // backup
			// create edit text
			mEditText = new EditText(this);
			// The default name carries today's date in day_month_year form, so backups on
			// different days get different files and one on the same day replaces the earlier one.
			mEditText.setText(Environment.getExternalStorageDirectory()
					.getPath()
					+ "/config_"
					+ new SimpleDateFormat("dd_MM_yyyy").format(new Date()
							.getTime()) + ".dat");

			// set dialog
			new AlertDialog.Builder(ActivityOptionsGlobal.this)
					.setTitle(strArrayTitles[iIndex])
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(mEditText)
					.setPositiveButton(getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// backup config to file
									if (mSQZConfig.saveConfigDataToFile(mEditText
											.getText().toString()) == false) {
										Toast.makeText(
												ActivityOptionsGlobal.this,
												getString(R.string.activity_options_global_backup_error),
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(
												ActivityOptionsGlobal.this,
												getString(R.string.activity_options_global_backup_done),
												Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		case 6: // restore
			// create edit text
			mEditText = new EditText(this);
			// Restore proposes a fixed name without a date, so a dated backup file must be picked
			// by editing the path.
			mEditText.setText(Environment.getExternalStorageDirectory()
					.getPath() + "/config.dat");

			// set dialog
			new AlertDialog.Builder(ActivityOptionsGlobal.this)
					.setTitle(strArrayTitles[iIndex])
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(mEditText)
					.setPositiveButton(getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// confirm restore
									new AlertDialog.Builder(
											ActivityOptionsGlobal.this)
											.setIcon(
													android.R.drawable.ic_dialog_alert)
											.setTitle(
													getString(R.string.common_confirm))
											.setMessage(
													getString(R.string.activity_options_global_restore_confirm))
											.setPositiveButton(
													R.string.common_yes,
													new DialogInterface.OnClickListener() {
														// The in-memory config is cleared before the file is
														// read. If the load fails, the config from before is
														// put back and the logs stay; else the log table is
														// cleared.
														public void onClick(
																DialogInterface dialog,
																int which) {
															SQZDatabaseLogs sqzDatabaseLogs = mSQZAppGlobalVars
																	.getDatabaseLogs();
															// the config to put
															// back on failure
															SQZConfigData sqzConfigData = mSQZConfig.mSQZConfigData;
															// clear config
															// data in memory
															mSQZConfig
																	.initConfigData(false);
															// restore config
															if (mSQZConfig
																	.loadConfigDataFromFile(mEditText
																			.getText()
																			.toString()) == false) {
																// Putting back the old object and saving it makes
																// the stored config match memory again after
																// initConfigData and the failed load.
																mSQZConfig.mSQZConfigData = sqzConfigData;
																mSQZConfig.saveConfigData();
																Toast.makeText(
																				ActivityOptionsGlobal.this,
																				getString(R.string.activity_options_global_restore_error),
																				Toast.LENGTH_LONG)
																		.show();
															} else {
																// clear log and
																// config table
																sqzDatabaseLogs
																		.initDatabase();
																// save to
																// persistance
																// data
																mSQZConfig
																		.saveConfigData();
																Toast.makeText(
																				ActivityOptionsGlobal.this,
																				getString(R.string.activity_options_global_restore_done),
																				Toast.LENGTH_LONG)
																		.show();
																// back to main
																setResult(201);
																finish();
															}
														}
													})
											.setNegativeButton(
													getString(R.string.common_cancel),
													null).show();
								}
							})
					.setNegativeButton(getString(R.string.common_cancel), null)
					.show();
			break;
		case 7: // initiailze
			// Initialize is refused while the monitor list holds any entry, so a running monitor
			// is never left on a cleared database.
			if ((mSQZAppGlobalVars.getMonitor() != null)
					&& (mSQZAppGlobalVars.getMonitor().size() > 0)) {
				Toast.makeText(this,
						getString(R.string.activity_options_global_stop_monitoring),
						Toast.LENGTH_LONG).show();
			} else {
				// confirm initialize
				new AlertDialog.Builder(ActivityOptionsGlobal.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(getString(R.string.common_confirm))
						.setMessage(
								getString(R.string.activity_options_global_initialize_confirm))
						.setPositiveButton(R.string.common_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The database is cleared first so that loadConfigData,
										// which runs last, reads from the emptied store.
										SQZDatabaseLogs sqzDatabaseLogs = mSQZAppGlobalVars
												.getDatabaseLogs();
										// clear log and config table
										sqzDatabaseLogs.initDatabase();
										// clear config data in memory
										mSQZConfig.initConfigData(true);
										// reload config data
										mSQZConfig.loadConfigData();
										// done
										Toast.makeText(
												ActivityOptionsGlobal.this,
												getString(R.string.activity_options_global_initialize_done),
												Toast.LENGTH_LONG).show();
										setResult(201);
										finish();
									}
								})
						.setNegativeButton(R.string.common_no, null).show();
			}
			break;
		case 8: // about
			intent.setClass(this, ActivityAbout.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
