/*
 * Exports the log records that match the options passed in the intent to a text file, on a
 * background thread, while the screen shows the progress. onCreate counts the matching records and
 * builds a Handler on the UI thread that turns message codes 1, 2 and 3 into a progress text, an
 * error dialog or a done dialog, then starts the thread. run fetches records in chunks starting at
 * mlOffset and writes one line per record. It reports back only through progressUpdate,
 * progressError and progressDone, so the views are touched only on the UI thread. The cancel
 * button sets mbStop, which run checks before each chunk.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ActivityLogsExportProgress extends SQZActivity implements Runnable {
	TextView mTextViewProgress;
	Handler mHandler;
	SQZLogExportOptions mSQZLogExportOptions;
	SQZDatabaseLogs mSQZDatabaseLogs;
	/**
	 * Fixed when the screen is created; the export ends when mlOffset reaches this count, so
	 * records logged later are not included.
	 */
	long mlTotalRecords;
	/**
	 * Count of records already fetched. The export thread advances it and the handler reads it
	 * when it shows the progress.
	 */
	long mlOffset;
	boolean mbCompleted;
	/**
	 * Volatile because the UI thread writes it in OnClickCancel and the export thread reads it in
	 * its loop.
	 */
	volatile boolean mbStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logs_export_progress);
		// get text view
		mTextViewProgress = (TextView) findViewById(R.id.textViewProgress);
		// get export options
		mSQZLogExportOptions = (SQZLogExportOptions) getIntent()
				.getSerializableExtra("KEY_ACTIVITY_DATA");
		// get database
		mSQZDatabaseLogs = mSQZAppGlobalVars.getDatabaseLogs();
		// get total logs
		mlTotalRecords = mSQZDatabaseLogs
				.getLogsCount(mSQZLogExportOptions.mArrayListSensorIds,
						mSQZLogExportOptions.mlStartDateTime,
						mSQZLogExportOptions.mlEndDateTime,
						mSQZLogExportOptions.miLogLevel);
		mlOffset = 0;
		mbCompleted = false;
		mbStop = false;
		// handle message
		mHandler = new Handler() {
			AlertDialog.Builder alertDialog;

			@Override
			public void handleMessage(Message msg) {
				// Drops queued messages of the same code so that a burst of updates is shown once;
				// the progress values are read from the fields at handling time, so nothing is
				// lost.
				mHandler.removeMessages(msg.what);
				switch (msg.what) {
				case 1: // update status
					// Float division avoids integer truncation to zero; for example, 250 of 1000
					// records gives 0.25 * 100 = 25.
					int iPercentage = (int) (((float) mlOffset / (float) mlTotalRecords) * 100);
					mTextViewProgress.setText(String.format("%d / %d (%d%%)",
							mlOffset, mlTotalRecords, iPercentage));
					break;
				case 2: // error
					alertDialog = new AlertDialog.Builder(
							ActivityLogsExportProgress.this);
					alertDialog
							.setTitle(getString(R.string.common_error));
					alertDialog.setMessage((String) msg.obj);
					alertDialog.setPositiveButton(
							getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							});
					alertDialog
							.setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									// Back in the dialog finishes the screen like OK; a repeat
									// count of 0 reacts only to the first key event of a press.
									if (keyCode == KeyEvent.KEYCODE_BACK
											&& event.getRepeatCount() == 0) {
										finish();
									}
									return false;
								}
							});
					alertDialog.show();
					break;
				case 3: // complete
					alertDialog = new AlertDialog.Builder(
							ActivityLogsExportProgress.this);
					alertDialog
							.setTitle(getString(R.string.common_done));
					alertDialog.setMessage(getString(R.string.common_done));
					alertDialog.setPositiveButton(
							getString(R.string.common_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							});
					alertDialog
							.setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK
											&& event.getRepeatCount() == 0) {
										finish();
									}
									return false;
								}
							});
					alertDialog.show();
					break;
				}
			}
		};
		// run thread
		(new Thread(this)).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu is empty. do not create menu.
		return false;
	}

	public void OnClickCancel(View v) {
		// stop thread
		mbStop = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows back so that the export is left only through the cancel button or a result
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stop future events
			return true;
		}
		// system handling
		return super.onKeyDown(keyCode, event);
	}

	public void progressUpdate() {
		Message msg = Message.obtain();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}

	public void progressError(String strErrorMessage) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = strErrorMessage;
		mHandler.sendMessage(msg);
	}

	public void progressDone() {
		Message msg = Message.obtain();
		msg.what = 3;
		mHandler.sendMessage(msg);
	}

	public void run() {
		long lLogsLeft;
		ArrayList<SQZLogRecord> arrayListSQZLogRecords = new ArrayList<SQZLogRecord>();
		int iIndex;
		FileWriter fileWriter;

		// overwrite existing file
		try {
			File file = new File(mSQZLogExportOptions.mstrExportFileName);
			// Deleting first and then opening in append mode makes the export start from an empty
			// file when the delete succeeds; a failed delete is ignored.
			file.delete();
		} catch (Exception e) {
		}

		// open output stream
		try {
			fileWriter = new FileWriter(
					mSQZLogExportOptions.mstrExportFileName, true);
		} catch (Exception e) {
			// The thread ends here without a writer, and the error dialog's OK closes the screen.
			progressError("Create log file error.");
			return;
		}

		while (mbStop == false) {
			// get left logs to export
			lLogsLeft = mlTotalRecords - mlOffset;
			// no more records, exit
			if (lLogsLeft == 0)
				break;

			// get logs to export
			if (lLogsLeft > SQZCommon.LOG_EXPORT_UNIT) {
				arrayListSQZLogRecords = mSQZDatabaseLogs
						.getLogs(mSQZLogExportOptions.mArrayListSensorIds,
								mSQZLogExportOptions.mlStartDateTime,
								mSQZLogExportOptions.mlEndDateTime,
								mSQZLogExportOptions.miLogLevel, mlOffset,
								SQZCommon.LOG_EXPORT_UNIT);
				// The offset is advanced before the chunk is written, so the next progress update
				// counts these records.
				mlOffset += SQZCommon.LOG_EXPORT_UNIT;
			} else {
				arrayListSQZLogRecords = mSQZDatabaseLogs
						.getLogs(mSQZLogExportOptions.mArrayListSensorIds,
								mSQZLogExportOptions.mlStartDateTime,
								mSQZLogExportOptions.mlEndDateTime,
								mSQZLogExportOptions.miLogLevel, mlOffset,
								lLogsLeft);
				mlOffset += lLogsLeft;
			}

			// write log to file
			for (iIndex = 0; iIndex < arrayListSQZLogRecords.size(); ++iIndex) {
				SQZLogRecord sqzLogRecord;
				String strSensorName;
				String strLogLevel;

				// get log record
				sqzLogRecord = arrayListSQZLogRecords.get(iIndex);
				// add date time and separator
				try {
					String strDateTime = String
							.format("[%s] ",
									SQZCommonApis
											.formatDateTime(
													sqzLogRecord.mlLogDateTime,
													mSQZConfig
															.getOption(
																	"KEY_OPTION_GLOBAL_GENERAL_DATE_TIME_FORMAT",
																	"0")));
					fileWriter.write(strDateTime);
				} catch (IOException e) {
					progressError("Write file error");
					try { fileWriter.close(); } catch (IOException e2) {}
					return;
				}
				// add sensor name and separator
				try {
					// Any exception in the lookup, such as a sensor id without an options entry,
					// falls through to the fallback below.
					strSensorName = String
							.format("[%s] ",
									mSQZConfig.mSQZConfigData.mHashMapOptionsSensor
											.get(sqzLogRecord.mstrSensorId).mOptionsGeneral
											.get("KEY_OPTION_SENSOR_NAME",
													""));
				} catch (Exception e) {
					// Id "0" marks the app's own log entries; any other unknown id is written as
					// "[?] ".
					if (sqzLogRecord.mstrSensorId
							.equals("0"))
						strSensorName = String.format(
								"[%s] ",
								getString(R.string.common_ui_app_logs));
					else
						strSensorName = "[?] ";
				}
				try {
					fileWriter.write(strSensorName);
				} catch (IOException e) {
					progressError("Write file error");
					try { fileWriter.close(); } catch (IOException e2) {}
					return;
				}
				// add log level and separator
				strLogLevel = String.format("[%s] ", SQZCommonApis
						.getLogLevelString(this,
								String.valueOf(sqzLogRecord.miLogLevel)));
				try {
					fileWriter.write(strLogLevel);
				} catch (IOException e) {
					progressError("Write file error");
					try { fileWriter.close(); } catch (IOException e2) {}
					return;
				}
				// add log message and separator
				try {
					fileWriter.write(sqzLogRecord.mstrLogMessage);
					fileWriter.write("\n");
				} catch (IOException e) {
					progressError("Write file error");
					try { fileWriter.close(); } catch (IOException e2) {}
					return;
				}
			}

			// update status
			progressUpdate();
		}

		// close output stream
		try {
			// Close writes the last buffered data, so its failure is a write error. The done
			// dialog follows only when the export was not cancelled, because cancelling has
			// already finished the activity.
			fileWriter.close();
		} catch (Exception e) {
			if (mbStop == false)
				progressError("Write file error");
			return;
		}

		// done
		if (mbStop == false)
			progressDone();
	}
}
