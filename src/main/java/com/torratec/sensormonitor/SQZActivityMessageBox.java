/*
 * Shows a custom dialog with either an OK button or Yes and No buttons, and lets the caller wait
 * for the user's choice as a return value. showDialog installs a handler that throws, shows the
 * dialog and runs the main looper in place. A button calls endDialog, which dismisses the dialog,
 * stores the result and posts a message. Handling that message throws out of the nested loop, so
 * showDialog then returns the stored result.
 */
package com.torratec.sensormonitor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class SQZActivityMessageBox extends Dialog {

	int miDialogType;
	int miDialogResult;
	Handler mHandler;
	String mstrTitle;
	String mstrMessage;
	Button mbutton1;
	Button mbutton2;
	Button mbutton3;
	TextView mtextViewTitle;
	TextView mtextViewMessage;
	Activity mactivity;

	/**
	 * dialogType selects the buttons: MESSAGEBOX_TYPE_OK shows only the first button, as OK;
	 * MESSAGEBOX_TYPE_YES_NO shows the first as Yes and the second as No.
	 */
	public SQZActivityMessageBox(Activity activity, String title, String message, int dialogType) {
	
		super(activity);
		miDialogType = dialogType;
		miDialogResult=0;
		setOwnerActivity(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// only a button ends the dialog, so a touch outside must not cancel it
		setCanceledOnTouchOutside(false);
		mactivity = activity;
		setContentView(R.layout.sqz_activity_message_box);
		mtextViewTitle = (TextView)findViewById(R.id.textViewTitle);
		mtextViewMessage = (TextView)findViewById(R.id.textViewMessage);
		mtextViewTitle.setText(title);
		mtextViewMessage.setText(message);
		
		mbutton1 = (Button) findViewById(R.id.button1);
		mbutton2 = (Button) findViewById(R.id.button2);
		mbutton3 = (Button) findViewById(R.id.button3);
		
		switch (miDialogType) {
		case SQZCommon.MESSAGEBOX_TYPE_OK:
			mbutton2.setVisibility(View.GONE);
			mbutton3.setVisibility(View.GONE);
			mbutton1.setText(mactivity.getString(R.string.common_ok));
			mbutton1.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					endDialog(SQZCommon.MESSAGEBOX_RESULT_OK);
				}
			});
			break;
			
		case SQZCommon.MESSAGEBOX_TYPE_YES_NO:
			mbutton3.setVisibility(View.GONE);			
			mbutton1.setText(mactivity.getString(R.string.common_yes));
			mbutton2.setText(mactivity.getString(R.string.common_no));
			mbutton1.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					endDialog(SQZCommon.MESSAGEBOX_RESULT_YES);
				}
			});
			mbutton2.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					endDialog(SQZCommon.MESSAGEBOX_RESULT_NO);
				}
			});	
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b=false;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed, so a button is the only way to close the dialog and give
                // showDialog a result.
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
	
	
	public int getDialogResult() {
		return miDialogResult;
	}
	
	public void setDialogResult(int x) {
	  miDialogResult = x;
	}

	/**
	 * Uses the mHandler that showDialog creates, so it must run only after showDialog has started.
	 * The result is stored before the message is posted, so showDialog reads it after the loop
	 * ends.
	 */
	public void endDialog(int x) {
		
	  dismiss();
	  setDialogResult(x);
	  Message m = mHandler.obtainMessage();
	  mHandler.sendMessage(m);
	}

	// Blocks in a nested message loop until endDialog posts the message that throws out of it
	public int showDialog() {
		mHandler = new Handler() {
	    public void handleMessage(Message mesg) {
	      throw new RuntimeException();
	    }
	  };
	  super.show();
	  
	  try { Looper.getMainLooper().loop(); } 
	  catch(RuntimeException e2) { }
	  
	  return miDialogResult;
	}
	
	
}
