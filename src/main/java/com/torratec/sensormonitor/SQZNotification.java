package com.torratec.sensormonitor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Runs the notification channels of one sensor on a status change. It runs on the monitor's
 * thread, so sending SMS, email and HTTP requests holds that monitor until they are done.
 */
public class SQZNotification {

	SensorMonitorService mParent;
	SQZMonitorBase mSQZMonitorBase;
	String mstrSensorId;
	SQZDataRecord mOptionsNotifications;
	
	MediaPlayer mMediaPlayer;
	boolean mbFlagVibrating;
	
	public SQZNotification(SensorMonitorService parent, SQZMonitorBase sqzMonitorBase, String strSensorId) {
		mParent = parent;
		mSQZMonitorBase = sqzMonitorBase;
		mstrSensorId = strSensorId;
		mOptionsNotifications = sqzMonitorBase.mSQZOptionsSensor.mOptionsNotifications;
		
		mMediaPlayer = null;
		mbFlagVibrating = false;
	}
	
	boolean isEnabled(String strKey) {
		return mOptionsNotifications.get(strKey, "DISABLED").equals("ENABLED");
	}
	
	/**
	 * Going out of range runs every enabled channel.
	 * Coming back to normal stops vibration and sound, sends the HTTP request, and runs the icon,
	 * SMS, email and phone call channels only where their "when back to normal" flag is ENABLED.
	 */
	public void processNotification(int iLastStatus, int iCurrentStatus) {
		boolean bBackToNormal = (iCurrentStatus == SQZCommon.SENSOR_STATUS_NORMAL);
		
		String strSensorName = mSQZMonitorBase.mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", "");
		
		String strMessage;
		String strStatus;
		int iIcon;
		if (iCurrentStatus == SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW) {
			strMessage = mParent.mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW", "");
			strStatus = "BELOW";
			iIcon = R.drawable.status_error_below;
		} else if (iCurrentStatus == SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE) {
			strMessage = mParent.mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_ABOVE", "");
			strStatus = "ABOVE";
			iIcon = R.drawable.status_error_above;
		} else {
			strMessage = mParent.mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_BACK_TO_NORMAL", "");
			strStatus = "NORMAL";
			iIcon = R.drawable.status_ok;
		}
		// The sensor name leads the message, e.g. "[Light] Sensor value is below normal range".
		strMessage = "[" + strSensorName + "] " + strMessage;
		
		if (isEnabled("KEY_OPTION_NOTIFICATION_TASKBAR_ICON")) {
			if (!bBackToNormal || isEnabled("KEY_OPTION_NOTIFICATION_TASKBAR_ICON_WHEN_BACK_TO_NORMAL")) {
				try {
					// One notification per sensor, so a later status replaces the earlier one.
					SQZCommonApis.setNotification(mParent, strMessage, 
							mSQZMonitorBase.mstrCurrentValue + " " + SQZCommonApis.getSensorUnit(
									mSQZMonitorBase.mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "")), 
							iIcon, false, false, 0, mstrSensorId.hashCode());
					mSQZMonitorBase.doLogI(mParent.getString(R.string.notification_operation_taskbar_icon_shown));
				} catch (Exception e) {
					mSQZMonitorBase.doLogE(mParent.getString(R.string.notification_operation_taskbar_icon_error) + " " + e.toString());
				}
			}
		}
		
		if (isEnabled("KEY_OPTION_NOTIFICATION_VIBRATION")) {
			if (bBackToNormal) {
				stopVibrating();
			} else {
				mParent.startVibrating(mstrSensorId);
				mbFlagVibrating = true;
				mSQZMonitorBase.doLogI(mParent.getString(R.string.notification_operation_vibration_started));
			}
		}
		
		if (isEnabled("KEY_OPTION_NOTIFICATION_PLAY_SOUND")) {
			if (bBackToNormal) {
				stopSound();
			} else {
				playSound();
			}
		}
		
		if (isEnabled("KEY_OPTION_NOTIFICATION_SEND_SMS")) {
			if (!bBackToNormal || isEnabled("KEY_OPTION_NOTIFICATION_SEND_SMS_WHEN_BACK_TO_NORMAL")) {
				String strSendTo = mOptionsNotifications.get("KEY_OPTION_NOTIFICATION_SEND_SMS_TO", "");
				String strResult = SQZCommonApis.sendSMS(strSendTo, strMessage);
				if (strResult.equals("")) {
					mSQZMonitorBase.doLogI(mParent.getString(R.string.common_operation_send_sms_ok) + " " + strSendTo);
				} else {
					mSQZMonitorBase.doLogE(mParent.getString(R.string.common_operation_send_sms_error) + ":" + strResult);
				}
			}
		}
		
		if (isEnabled("KEY_OPTION_NOTIFICATION_SEND_EMAIL")) {
			if (!bBackToNormal || isEnabled("KEY_OPTION_NOTIFICATION_SEND_EMAIL_WHEN_BACK_TO_NORMAL")) {
				String strSendTo = mOptionsNotifications.get("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TO", "");
				boolean bTakePicture = isEnabled("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TAKE_PICTURE");
				ArrayList<String> arrayListAttachments = null;
				if (bTakePicture) {
					// A failed picture gives null, and the email goes without it.
					arrayListAttachments = mParent.takePicture(mstrSensorId);
				}
				
				// sendEmail logs its own steps and errors under this sensor's id.
				if (SQZCommonApis.sendEmail(mParent, mstrSensorId, strSendTo, strMessage, arrayListAttachments)) {
					mSQZMonitorBase.doLogI(mParent.getString(R.string.common_send_email_ok) + " " + strSendTo);
				} else {
					mSQZMonitorBase.doLogE(mParent.getString(R.string.notification_operation_send_email_error) + " " + strSendTo);
				}
				
				if (bTakePicture) {
					mParent.takePictureRelease(mstrSensorId);
				}
			}
		}
		
		if (isEnabled("KEY_OPTION_NOTIFICATION_CALL_PHONE") 
				&& (!bBackToNormal || isEnabled("KEY_OPTION_NOTIFICATION_CALL_PHONE_WHEN_BACK_TO_NORMAL"))) {
			String strNumber = mOptionsNotifications.get("KEY_OPTION_NOTIFICATION_CALL_PHONE_NUMBER", "");
			try {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + strNumber));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mParent.startActivity(intent);
				mSQZMonitorBase.doLogI(mParent.getString(R.string.notification_operation_call_phone) + " " + strNumber);
			} catch (Exception e) {
				mSQZMonitorBase.doLogE(mParent.getString(R.string.notification_operation_call_phone_error) + " " + e.toString());
			}
		}
		
		if (isEnabled("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST")) {
			String strURL = SQZCommonApis.buildHTTPRequest(
					mOptionsNotifications.get("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST_URL", ""), 
					strSensorName, strStatus);
			String strResult = SQZCommonApis.sendHTTPRequest(strURL, SQZCommon.HTTP_REQUEST_TIMEOUT);
			if (strResult.equals("")) {
				mSQZMonitorBase.doLogI(mParent.getString(R.string.activity_options_sensor_notifications_send_http_request_ok) + " " + strURL);
			} else {
				mSQZMonitorBase.doLogE(mParent.getString(R.string.activity_options_sensor_notifications_send_http_request_error) + " " + strResult);
			}
		}
	}
	
	void stopVibrating() {
		if (mbFlagVibrating) {
			mParent.stopVibrating(mstrSensorId);
			mbFlagVibrating = false;
			mSQZMonitorBase.doLogI(mParent.getString(R.string.notification_operation_vibration_stopped));
		}
	}
	
	// Sounds have consecutive raw ids, so the stored index picks one of them. It loops until the
	// sensor is back to normal.
	void playSound() {
		stopSound();
		
		int iIndex = Integer.valueOf(mOptionsNotifications.get("KEY_OPTION_NOTIFICATION_PLAY_SOUND_INDEX", "0"));
		try {
			mMediaPlayer = MediaPlayer.create(mParent, R.raw.musicbox_0_in_10s + iIndex);
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
			mSQZMonitorBase.doLogI(mParent.getString(R.string.notification_operation_sound_started));
		} catch (Exception e) {
			mMediaPlayer = null;
			mSQZMonitorBase.doLogE(mParent.getString(R.string.notification_operation_sound_error) + " " + e.toString());
		}
	}
	
	void stopSound() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			} catch (Exception e) {
			}
			mMediaPlayer = null;
			mSQZMonitorBase.doLogI(mParent.getString(R.string.notification_operation_sound_stopped));
		}
	}
	
	/**
	 * Called when the monitor stops: ends what is still running for this sensor.
	 */
	public void releaseResources() {
		stopVibrating();
		stopSound();
	}
}
