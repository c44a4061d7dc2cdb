/*
 * Sends a test email on a background thread while the screen shows progress text, using the
 * account and send options passed in the starting intent. run works through building the mail
 * object, starting the send, connecting, sending and closing, and it checks the stop flag set by
 * Cancel before each step. The worker never touches views itself: it posts messages to a Handler
 * created on the UI thread. Message 1 updates the progress text, 2 ends the screen with an
 * optional success dialog, and 3 shows an error dialog that ends it.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import javax.mail.AuthenticationFailedException;

public class ActivitySendTestEmail extends SQZActivity implements Runnable {

	int miDialogResult;

	Handler mHandler;

	TextView mTextViewProgress;

	Button mbuttonCancel;

	/**
	 * Written by the UI thread in OnClickCancel and read by the worker between steps; volatile
	 * makes the write visible to the worker thread.
	 */
	volatile boolean mbFlagStop;

	TextView mtextViewOperation;

	SQZMail mSQZMail;

	SQZMailAccountOptions mSQZMailAccountOptions;
	SQZMailSendOptions mSQZMailSendOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_test_email);
		mTextViewProgress = (TextView) findViewById(R.id.textViewProgress);		

		Intent intent = getIntent();
		mSQZMailAccountOptions = (SQZMailAccountOptions)intent.getSerializableExtra("KEY_ACTIVITY_DATA");
		mSQZMailSendOptions = (SQZMailSendOptions)intent.getSerializableExtra("KEY_ACTIVITY_DATA2");

		// Must exist before the worker starts below, since every progress call posts through it.
		mHandler = new Handler() {
			AlertDialog.Builder alertDialog;

			public void handleMessage(Message msg) {

				// Drops queued messages of the same kind, so when several progress texts arrive
				// before this runs, only the newest is shown.
				mHandler.removeMessages(msg.what);

				try {

					switch (msg.what) {
					case 1:
						mTextViewProgress.setText((String) msg.obj);
						break;
					case 2:
						// A null text means the run was stopped, so the screen closes without a
						// dialog.
						if (msg.obj == null) {
							finish();
							break;
						}

						alertDialog = new AlertDialog.Builder(
								ActivitySendTestEmail.this);
						alertDialog.setTitle(getString(R.string.common_ok));
						alertDialog.setMessage((String) msg.obj);
						alertDialog.setIcon(android.R.drawable.ic_dialog_info);
						alertDialog.setPositiveButton(
								getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										finish();
									}
								});
						// The Back key also closes the screen, once per press because repeats are
						// ignored; returning false leaves the key to the dialog's normal handling.
						alertDialog
								.setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(
											DialogInterface dialog,
											int keyCode,
											KeyEvent event) {
										if ((keyCode == KeyEvent.KEYCODE_BACK)
												&& (event
														.getRepeatCount() == 0))
											finish();
										return false;
									}
								});
						alertDialog.show();
						break;

					case 3:
						alertDialog = new AlertDialog.Builder(
								ActivitySendTestEmail.this);
						alertDialog.setTitle(getString(R.string.common_error));
						alertDialog.setMessage((String) msg.obj);
						alertDialog
								.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.setPositiveButton(
								getString(R.string.common_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										finish();
									}
								});
						alertDialog
								.setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(
											DialogInterface dialog,
											int keyCode,
											KeyEvent event) {
										if ((keyCode == KeyEvent.KEYCODE_BACK)
												&& (event
														.getRepeatCount() == 0))
											finish();
										return false;
									}
								});
						alertDialog.show();
						break;
					}
				}

				catch (Exception e) {
				}
			}
		};

		// Started last, after the options and the handler are in place.
		new Thread(this).start();
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	/**
	 * The worker is not interrupted. It sees the flag at its next check, then skips the remaining
	 * steps and closes the connection if one was opened.
	 */
	public void OnClickCancel(View view) {

		mbFlagStop = true;
		finish();
	}
	
	public void setCurrentOperation(String strData) {

		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = strData;
		mHandler.sendMessage(msg);

	}

	public void progressDone(String strData) {

		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = strData;
		mHandler.sendMessage(msg);

	}

	public void progressError(String strData) {

		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = strData;
		mHandler.sendMessage(msg);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed, so while the send runs only Cancel or a result dialog can end the
		// screen.
		boolean b;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			b = true; // Dont do anything
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	
	public void run() {
		// Cleared by the first failure or stop, so each later step runs only if every earlier one
		// succeeded.
		boolean bContinue = true;
		
		mSQZMail = new SQZMail(ActivitySendTestEmail.this,mSQZMailAccountOptions);	
		
		setCurrentOperation(getString(R.string.common_email_connecting_to_mail_server));
		if (mbFlagStop) {
			progressDone(null);
			bContinue = false;
		} else {
			try {
				mSQZMail.startSend(mSQZMailSendOptions);
			} catch (Exception e) {
				progressError(getString(R.string.error_email_parameters)+" "+e.toString());
				bContinue = false;
			}
		}
		if (bContinue) {
		if (mbFlagStop) {
			progressDone(null);
			bContinue = false;
		} else {
			try {
				mSQZMail.connectServer();
			} catch (AuthenticationFailedException afe) {
				progressError(getString(R.string.error_email_user_password)+" "+afe.toString());
				bContinue = false;
			} catch (Exception e) {
				progressError(getString(R.string.error_email_connect_to_server)+" "+e.toString());
				bContinue = false;
			}
		}
		}
		if (bContinue) {
		if (mbFlagStop) {
			try {
				mSQZMail.closeConnection();
			} catch (Exception e2) {
			}
			progressDone(null);
			bContinue = false;
		} else {
			setCurrentOperation(getString(R.string.common_email_sending_mail));
			try {
				mSQZMail.sendData();
			} catch (Exception e) {
				progressError(getString(R.string.error_email_send_data)+" "+e.toString());
				try {
					mSQZMail.closeConnection();
				} catch (Exception e2) {
				}
				bContinue = false;
			}
		}
		}
		// Reached only after the data was sent. The connection is closed in both branches, and
		// close errors are ignored because the outcome is already decided.
		if (bContinue) {
		if (mbFlagStop) {

			try {
				mSQZMail.closeConnection();
			} catch (Exception e2) {
			}
			progressDone(null);
		} else {
			setCurrentOperation(getString(R.string.common_email_disconnecting));
			try {
				mSQZMail.closeConnection();
			} catch (Exception e2) {
			}
			progressDone(getString(R.string.common_send_email_ok));
		}
		}
	}

}
