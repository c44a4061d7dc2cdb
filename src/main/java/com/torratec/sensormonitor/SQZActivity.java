/*
 * Base activity for the app's screens. It hides the window title, fetches the application-wide
 * state and configuration for subclasses, and routes the Back key through onClickBack.
 */
package com.torratec.sensormonitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class SQZActivity extends Activity {

	SQZAppGlobalVars mSQZAppGlobalVars;
	SQZConfig mSQZConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mSQZAppGlobalVars = (SQZAppGlobalVars)(getApplicationContext());
		mSQZConfig = mSQZAppGlobalVars.getConfig();		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean b;
		switch (keyCode) {
		// Subclasses override onClickBack to change what Back does; the default finishes the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			onClickBack(null);
			b = super.onKeyDown(keyCode, event);
			break;
		default:
			b = super.onKeyDown(keyCode, event);
			break;
		}
		return b;
	}
	
	public void onClickBack(View view) {
		finish();
	}
	
}
