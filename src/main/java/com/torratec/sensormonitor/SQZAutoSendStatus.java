package com.torratec.sensormonitor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Sends the status report of the monitored sensors by interval or at fixed times, on the chosen
 * week days. The service loop calls doAutoSendStatus once a second. Everything is logged under
 * the app's id "0".
 */
public class SQZAutoSendStatus {

	SensorMonitorService mParent;
	SQZConfig mSQZConfig;
	
	// time of the last report by interval, starting when the service was created
	long mlLastSendTick;
	// day and minute of the last report at a fixed time, e.g. "2024-5-8 08:00"
	String mstrLastSendTime;
	
	public SQZAutoSendStatus(SensorMonitorService parent) {
		mParent = parent;
		mSQZConfig = parent.mSQZConfig;
		
		mlLastSendTick = System.currentTimeMillis();
		mstrLastSendTime = "";
	}
	
	/**
	 * With "0" a report goes every KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_INTERVAL minutes; with
	 * any other value it goes once at each "HH:mm" of the fixed times. Either way only on the days
	 * set in the seven-character mask, Monday first.
	 */
	public void doAutoSendStatus() {
		long lNow = System.currentTimeMillis();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lNow);
		
		// DAY_OF_WEEK counts from Sunday = 1, the mask from Monday = 0.
		int iDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		String strDays = mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS", "1111100");
		if (strDays.length() != 7 || strDays.charAt(iDay) != '1') {
			return;
		}
		
		if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY", "0").equals("0")) {
			long lInterval;
			try {
				lInterval = Long.valueOf(mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_INTERVAL", "240")) * 60L * 1000L;
			} catch (Exception e) {
				return;
			}
			if (lInterval <= 0 || lNow - mlLastSendTick < lInterval) {
				return;
			}
			mlLastSendTick = lNow;
		} else {
			String strTime = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			String strThisTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR) + " " + strTime;
			if (strThisTime.equals(mstrLastSendTime)) {
				return;
			}
			
			boolean bDue = false;
			String[] strArrayTimes = mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_FIXED_TIMES", "").split(",");
			for (String strFixedTime : strArrayTimes) {
				if (strFixedTime.trim().equals(strTime)) {
					bDue = true;
				}
			}
			if (!bDue) {
				return;
			}
			mstrLastSendTime = strThisTime;
		}
		
		sendStatus();
	}
	
	/**
	 * The report is the global auto send status message, then one line per monitored sensor with
	 * its name, value and status, e.g. "Light: 500.00 lux NORMAL".
	 */
	String getStatusReport() {
		StringBuilder stringBuilder = new StringBuilder(mSQZConfig.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", ""));
		
		Iterator<SQZMonitorBase> iterator = mParent.mSQZMonitorEngine.mHashMapMonitor.values().iterator();
		while (iterator.hasNext()) {
			SQZMonitorBase sqzMonitorBase = iterator.next();
			
			String strStatus;
			if (sqzMonitorBase.miCurrentStatus == SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_BELOW) {
				strStatus = "BELOW";
			} else if (sqzMonitorBase.miCurrentStatus == SQZCommon.SENSOR_STATUS_OUT_OF_RANGE_ABOVE) {
				strStatus = "ABOVE";
			} else {
				strStatus = "NORMAL";
			}
			
			stringBuilder.append("\n")
				.append(sqzMonitorBase.mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", ""))
				.append(": ")
				.append(sqzMonitorBase.mstrCurrentValue)
				.append(" ")
				.append(SQZCommonApis.getSensorUnit(sqzMonitorBase.mSQZOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "")))
				.append(" ")
				.append(strStatus);
		}
		
		return stringBuilder.toString();
	}
	
	void sendStatus() {
		SQZDatabaseLogs sqzDatabaseLogs = mParent.mSQZDatabaseLogs;
		
		String strReport = getStatusReport();
		
		if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS", "DISABLED").equals("ENABLED")) {
			String strSendTo = mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS_TO", "");
			String strResult = SQZCommonApis.sendSMS(strSendTo, strReport);
			if (strResult.equals("")) {
				sqzDatabaseLogs.doLog("0", SQZCommon.LOG_LEVEL_INFORMATION, mParent.getString(R.string.common_operation_send_sms_ok) + " " + strSendTo);
			} else {
				sqzDatabaseLogs.doLog("0", SQZCommon.LOG_LEVEL_ERROR, mParent.getString(R.string.common_operation_send_sms_error) + ":" + strResult);
			}
		}
		
		if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL", "DISABLED").equals("ENABLED")) {
			String strSendTo = mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TO", "");
			boolean bTakePicture = mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_EMAIL_TAKE_PICTURE", "DISABLED").equals("ENABLED");
			ArrayList<String> arrayListAttachments = null;
			if (bTakePicture) {
				arrayListAttachments = mParent.takePicture("0");
			}
			
			// sendEmail logs its own steps and errors under "0".
			if (SQZCommonApis.sendEmail(mParent, "0", strSendTo, strReport, arrayListAttachments)) {
				sqzDatabaseLogs.doLog("0", SQZCommon.LOG_LEVEL_INFORMATION, mParent.getString(R.string.common_send_email_ok) + " " + strSendTo);
			}
			
			if (bTakePicture) {
				mParent.takePictureRelease("0");
			}
		}
		
		if (mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST", "DISABLED").equals("ENABLED")) {
			String strURL = mSQZConfig.getOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST_URL", "");
			String strResult = SQZCommonApis.sendHTTPRequest(strURL, SQZCommon.HTTP_REQUEST_TIMEOUT);
			if (strResult.equals("")) {
				sqzDatabaseLogs.doLog("0", SQZCommon.LOG_LEVEL_INFORMATION, mParent.getString(R.string.activity_options_sensor_notifications_send_http_request_ok) + " " + strURL);
			} else {
				sqzDatabaseLogs.doLog("0", SQZCommon.LOG_LEVEL_ERROR, mParent.getString(R.string.activity_options_sensor_notifications_send_http_request_error) + " " + strResult);
			}
		}
	}
}
