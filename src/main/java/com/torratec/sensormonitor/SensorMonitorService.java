/*
 * Runs as an Android service that takes start and stop sensor commands from intents and passes
 * them to SQZMonitorEngine, while a worker thread makes one pass per second. onCreate reads the
 * camera options from SQZConfig and builds the shared helpers. onStartCommand launches the worker
 * thread on a start command and may put the service in the foreground. Each pass of the worker
 * loop prunes expired logs, enforces the trial limit through checkLicense and triggers automatic
 * status sending. The loop calls stopSelf when the monitor map is empty or mbFlagStop is set.
 * Monitors call back into takePicture and the vibration methods.
 */
package com.torratec.sensormonitor;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SensorMonitorService extends Service implements Runnable 
{
	/**
	 * Application object cast in onCreate; it supplies the config, the logs database and the
	 * globally published monitor map.
	 */
	SQZAppGlobalVars mSQZAppGlobalVars;

	/**
	 * Its mHashMapMonitor holds the active monitors; that map's size decides foreground entry and
	 * when the worker loop exits.
	 */
	SQZMonitorEngine mSQZMonitorEngine;
	
	SQZConfig mSQZConfig;
		
	/**
	 * Set in onDestroy so the worker loop exits on its next check; mbFlagRunning keeps
	 * onStartCommand from starting a second worker thread.
	 */
	boolean mbFlagStop;
	boolean mbFlagRunning;
	
	PowerManager mPowerManager;
	/**
	 * Acquired in run only when KEY_OPTION_GLOBAL_GENERAL_KEEP_DEVICE_WAKE is enabled; released in
	 * releaseResources.
	 */
	PowerManager.WakeLock mWakeLock;
	
	SQZShareableCamera mCamera;
	boolean mbFlagCameraFlashlightOn;
	boolean mbFlagCameraSide;
	String mstrCameraPictureSize;
	
	SQZDatabaseLogs mSQZDatabaseLogs;
	
	int miLogLevelConsole;
	
	/**
	 * Ids of sensors currently asking for vibration; the device vibrates while this list is
	 * non-empty.
	 */
	ArrayList<String> mArrayListVibratingSensors;
	Vibrator mVibrator;
	
	/**
	 * Set when run starts; checkLicense measures the trial countdown from this moment.
	 */
	long mlStartTick;
	int miRemoveExpiredLogsInterval;
	
	SQZAutoSendStatus mSQZAutoSendStatus;
	
	
	
	
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means clients cannot bind; the service is driven only by started intents.
		return null;
	}
	
	
	
	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		mPowerManager = null;
		mWakeLock = null;
		
		// The application class must be SQZAppGlobalVars or this cast throws.
		mSQZAppGlobalVars = (SQZAppGlobalVars)this.getApplicationContext();
		mSQZConfig = mSQZAppGlobalVars.getConfig();
		
		mSQZMonitorEngine = new SQZMonitorEngine(this);
		// Publishes the engine's map so checkLicense, via getMonitor, sees the same monitors the
		// loop checks.
		mSQZAppGlobalVars.setMonitor(mSQZMonitorEngine.mHashMapMonitor);

		stopForeground(true);

		mbFlagStop = false;
		mbFlagRunning = false;
		
		if(mSQZConfig.getOption("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_FLASHLIGHT",
				"ENABLED").equals("ENABLED"))
		{
			mbFlagCameraFlashlightOn = true;
		}
		else
		{
			mbFlagCameraFlashlightOn = false;
		}
		
		// true means the back camera is used
		if(mSQZConfig.getOption("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_SIDE",
				"KEY_VALUE_CAMERA_SIDE_BACK").equals("KEY_VALUE_CAMERA_SIDE_BACK"))
		{
			mbFlagCameraSide = true;
		}
		else
		{
			mbFlagCameraSide = false;
		}
		
		mstrCameraPictureSize = mSQZConfig.getOption(
				"KEY_OPTION_GLOBAL_CAMERA_OPTIONS_PICTURE_SIZE", 
				"SMALL");
		// Camera settings are read only here, so option changes apply the next time the service is
		// created.
		mCamera = new SQZShareableCamera(this, mbFlagCameraSide, mbFlagCameraFlashlightOn,
				mstrCameraPictureSize);

		mSQZDatabaseLogs = mSQZAppGlobalVars.getDatabaseLogs();
		
		mArrayListVibratingSensors = new ArrayList<String>();
		try
		{
			mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch(Exception e)
		{
			// A null vibrator turns startVibrating and stopVibrating into no-ops.
			mVibrator = null;
		}
		
		// The handler is created on the thread running onCreate, so toasts posted from the worker
		// thread through showToast appear there.
		mDisplayHandler = new DisplayHandler();
		mDisplayHandler.mParent = this;

		// start at the limit so that expired logs are removed on the first loop
		miRemoveExpiredLogsInterval = SQZCommon.REMOVE_EXPIRED_LOGS_INTERVAL;
		
		mSQZAutoSendStatus = new SQZAutoSendStatus(this);

		mSQZDatabaseLogs.doLog("0", 
				SQZCommon.LOG_LEVEL_INFORMATION, 
				getString(R.string.common_operation_monitor_service_started));
	}
	
	
	
	
	
	/**
	 * Blocks in waitTakePictureDone until the capture ends. Returns a one-element list with the
	 * picture file name on success, or null if the start failed or the camera flagged an error;
	 * each failure is logged under the sensor id.
	 */
	public ArrayList<String> takePicture(String strSensorId)
	{
		ArrayList<String> arraylistAttachmentFileNames;
		
		arraylistAttachmentFileNames = new ArrayList<String>();
		
		String strMessage;
		if(mbFlagCameraSide)
		{
			strMessage = getString(R.string.common_operation_take_picture_start_back);
		}
		else
		{
			strMessage = getString(R.string.common_operation_take_picture_start_front);
		}
		mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_INFORMATION, 
				strMessage);
		
		String strResult;
		strResult = mCamera.takePictureStart();
		
		// An empty result means the capture started; any other string is the error text.
		if(strResult.equals(""))
		{
			mCamera.waitTakePictureDone();
			
			if(!mCamera.mbFlagError)
			{
				arraylistAttachmentFileNames.add(mCamera.getPictureFileName());
			}
			else
			{
				mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_ERROR, 
						mCamera.mstrErrorMessage);
				arraylistAttachmentFileNames = null;
			}
		}
		else
		{
			strMessage = getString(R.string.common_operation_take_picture_error) + " " + 
					strResult;
			mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_ERROR, 
					strMessage);
			arraylistAttachmentFileNames = null;
		}
			
		return(arraylistAttachmentFileNames);
	}
	
	
	
	
	
	/**
	 * Frees the shared camera after a capture and logs completion under the sensor id.
	 */
	public void takePictureRelease(String strSensorId)
	{
		mCamera.releaseResources();
		
		mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_INFORMATION, 
				getString(R.string.common_operation_take_picture_done));
	}
	
	
	
	
	
	/**
	 * Only the first sensor to join starts the repeating pattern, so later sensors do not restart
	 * it. A duplicate id is stored once, which means one stopVibrating call per sensor clears it.
	 */
	public void startVibrating(String strSensorId)
	{
		synchronized(this)
		{
			if(mVibrator != null)
			{
				if(mArrayListVibratingSensors.size() == 0)
				{
					try
					{
						// repeat the pattern until stopped
						long[] lArrayPattern = { 1000, 500, 1000, 500 };
						// In the Android pattern, values alternate off and on times: wait 1000 ms,
						// buzz 500 ms, wait 1000 ms, buzz 500 ms, with repeat index 0 looping from
						// the start.
						mVibrator.vibrate(lArrayPattern, 0);
					}
					catch(Exception e)
					{
					}
				}
				
				if(!mArrayListVibratingSensors.contains(strSensorId))
				{
					mArrayListVibratingSensors.add(strSensorId);
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Unknown ids are ignored; the vibration ends only when the last listed sensor leaves.
	 */
	public synchronized void stopVibrating(String strSensorId)
	{
		if(mVibrator != null)
		{
			if(mArrayListVibratingSensors.contains(strSensorId))
			{
				mArrayListVibratingSensors.remove(strSensorId);
			
				if(mArrayListVibratingSensors.size() == 0)
				{
					try
					{
						// a short non-repeating pattern replaces the running one
						long[] lArrayPattern = { 0, 100 };
						// {0, 100} with repeat -1 gives one 100 ms buzz at once and replaces the
						// looping pattern.
						mVibrator.vibrate(lArrayPattern, -1);
					}
					catch(Exception e)
					{
					}
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Releases the wake lock, cuts any active vibration and frees the camera. mCamera is nulled so
	 * a second call skips it.
	 */
	public void releaseResources()
	{
		if(mWakeLock != null)
		{
			try
			{
				mWakeLock.release();
			}
			catch(Exception e)
			{
			}
		}
		
		if(mVibrator != null)
		{
			if(mArrayListVibratingSensors.size() > 0)
			{
				try
				{
					long[] lArrayPattern = { 0, 100 };
					mVibrator.vibrate(lArrayPattern, -1);
					mVibrator = null;
				}
				catch(Exception e)
				{
				}
			}
		}
		
		if(mCamera != null)
		{
			mCamera.releaseResources();
			mCamera = null;
		}

		mSQZDatabaseLogs.doLog("0", 
				SQZCommon.LOG_LEVEL_INFORMATION, 
				getString(R.string.common_operation_monitor_service_stopped));
	}
	
	
	
	
	
	@Override
	public void onDestroy() 
	{
		releaseResources();
		
		// The worker loop sees this flag after its current one-second sleep and ends.
		mbFlagStop = true;
		
		Toast.makeText(this, getString(R.string.common_operation_monitor_service_stopped), 
				Toast.LENGTH_LONG).show();
		
		super.onDestroy();
	}
	
	
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Bundle bundle;
		// An intent without extras, or without a command, is returned from without action.
		// START_REDELIVER_INTENT asks the system to redeliver the last intent if it kills the
		// service.
		bundle = intent.getExtras();
		
		if(bundle == null)
		{
			return(START_REDELIVER_INTENT);
		}
		
		String strCommand;
		strCommand = bundle.getString("KEY_UI_SERVICE_COMMAND");
		
		if((strCommand == null) || strCommand.equals(""))
		{
			return(START_REDELIVER_INTENT);
		}
		
		if(strCommand.equals("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR") ||
			strCommand.equals("KEY_VALUE_UI_SERVICE_COMMAND_STOP_SENSOR"))
		{
			if(strCommand.equals("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR"))
			{
				// The thread starts before the sensor id and type are checked. If no monitor ends
				// up added, run breaks on its first pass because the map is empty. mbFlagRunning
				// is cleared when run exits, so a later start launches a fresh thread.
				if(!mbFlagRunning)
				{
					mbFlagRunning = true;
					
					Thread threadMain = new Thread(this);
				
					threadMain.start();
					
			        Toast.makeText(this, getString(R.string.common_operation_monitor_service_started), 
			        		Toast.LENGTH_LONG).show();
				}
			}

			String strSensorId;
			strSensorId = intent.getExtras().getString("KEY_UI_SENSOR_ID");
			
			if((strSensorId == null) || strSensorId.equals(""))
			{
				return(START_REDELIVER_INTENT);
			}
			
			if(strCommand.equals("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR"))
			{
				SQZOptionsSensor sqzOptionsSensor;
				// An unknown sensor id yields an empty type, which is then passed to
				// isSensorSupported.
				sqzOptionsSensor = mSQZConfig.getSensorOptions(strSensorId);
				
				String strSensorType;
				if(sqzOptionsSensor == null)
				{
					strSensorType = "";
				}
				else
				{
					strSensorType = sqzOptionsSensor.mOptionsGeneral.get(
							"KEY_OPTION_SENSOR_TYPE", "");
				}

				if(!SQZCommonApis.isSensorSupported(strSensorType))
				{
					Toast.makeText(this, getString(R.string.common_sensor_not_supported), 
							Toast.LENGTH_LONG).show();
					return(START_REDELIVER_INTENT);
				}

				// the first monitored sensor puts the service in the foreground
				if(mSQZMonitorEngine.mHashMapMonitor.size() == 0)
				{
					if(mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_TASK_BAR_ICON",
							"DISABLED").equals("ENABLED"))
					{
						Notification notification;
						notification = new Notification(R.drawable.ic_launcher, getText(R.string.app_name), 
								System.currentTimeMillis());
						Intent notificationIntent = new Intent(this, ActivityMain.class);
						notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
						notification.setLatestEventInfo(this, getText(R.string.app_name), 
								getText(R.string.monitor_service_running), pendingIntent);
						// Notification id 55 keeps the service in the foreground; tapping it opens
						// ActivityMain, with FLAG_ACTIVITY_SINGLE_TOP reusing a top instance.
						startForeground(55, 
								notification);
					}
				}
				
				mSQZMonitorEngine.startMonitoringSensor(strSensorId);
			}
			else
			{
				mSQZMonitorEngine.stopMonitoringSensor(strSensorId);
			}
		}
		
		return(START_REDELIVER_INTENT);
	}

	
	
	
	
	@Override
	public void run() 
	{
		mlStartTick = System.currentTimeMillis();
		
		if(mSQZConfig.getOption("KEY_OPTION_GLOBAL_GENERAL_KEEP_DEVICE_WAKE",
				"ENABLED").equals("ENABLED"))
		{
			try
			{
				mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
				mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.torratec.sensormonitor");
				mWakeLock.acquire();
			}
			catch(Exception e)
			{
			}
		}
		
		// one pass per second until stopped or no sensor is monitored
		while(!mbFlagStop)
		{
			try
			{
				Thread.sleep(1000L);
			}
			catch(Exception e)
			{
			}
			
			doRemoveExpiredLogs();

			// once the trial is over checkLicense stops every monitor, and the loop ends with them
			if(checkLicense())
				mSQZAutoSendStatus.doAutoSendStatus();
			
			// Once the map empties, stopSelf below leads to onDestroy.
			if(mSQZMonitorEngine.mHashMapMonitor.size() == 0)
			{
				break;
			}
		}
		
		mbFlagRunning = false;
		
		stopSelf();
	}
	
	
	
	
	
	/**
	 * For each monitored sensor whose KEY_OPTION_SENSOR_LOG_DAYS is above 0, deletes that sensor's
	 * logs older than that many days. Then it deletes service-wide logs older than the global
	 * auto-send-status log days, which default to 30. A non-numeric day option makes valueOf throw
	 * NumberFormatException.
	 */
	void doRemoveExpiredLogs()
	{
		// runs once every 3600 calls
		miRemoveExpiredLogsInterval++;
		if(miRemoveExpiredLogsInterval >= SQZCommon.REMOVE_EXPIRED_LOGS_INTERVAL)
		{
			miRemoveExpiredLogsInterval = 0;
			
			Date date = new Date();
			
			Set<String> set = mSQZMonitorEngine.mHashMapMonitor.keySet();
			
			if(set == null)
			{
				return;
			}
			
			Iterator<String> iterator = set.iterator();
	
			while(iterator.hasNext())
			{
				String strKey = iterator.next();
				
				SQZOptionsSensor sqzOptionsSensor;
				// Sensors without stored options are skipped.
				sqzOptionsSensor = mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.get(strKey);
				if(sqzOptionsSensor == null)
				{
					continue;
				}
			
				int iLogDays;
				
				iLogDays = Integer.valueOf(
						sqzOptionsSensor.mOptionsLogs.get("KEY_OPTION_SENSOR_LOG_DAYS", "0"));
				if(iLogDays > 0)
				{
					long lMaxDate;
					// The long cast comes before the multiply because 30 days is 2,592,000,000 ms,
					// which exceeds int's 2,147,483,647. For 7 days the cutoff is now minus
					// 604,800,000 ms.
					lMaxDate = date.getTime() - (long)iLogDays * 24L * 60L * 60L * 1000L;
					
					mSQZDatabaseLogs.removeLogs(strKey, lMaxDate);
					mSQZDatabaseLogs.doLog(strKey, SQZCommon.LOG_LEVEL_INFORMATION, 
						getString(R.string.common_operation_auto_remove_expired_logs_done));
				}
			}
			
			long lMaxDate;
			lMaxDate = date.getTime() - 
					Long.valueOf(
							mSQZConfig.getOption(
									"KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_LOG_DAYS", 
									"30")) * 24L * 60L *
					60L * 1000L;

			// "0" is the id under which service-wide entries are logged, as in onCreate.
			mSQZDatabaseLogs.removeLogs("0", lMaxDate);
		}
	}
	
	
	
	
	
	/**
	 * Returns true when there is no monitor map, the app is purchased, or trial time remains; in
	 * the last case it publishes the countdown through setMessage. At expiry it stops every
	 * monitor, posts a toast and returns false, which skips auto-send in run.
	 */
	public boolean checkLicense()
	{
		boolean bResult;
		
		bResult = true;
		 
		ConcurrentHashMap<String, SQZMonitorBase> mapMonitor;
		mapMonitor = mSQZAppGlobalVars.getMonitor();
		 
		if(mapMonitor == null)
		{
			return(bResult);
		}
		 
		if(mSQZConfig.getOption("KEY_OPTION_PURCHASED", 
				"DISABLED").equals("ENABLED"))
		{
			return(bResult);
		}
		
		// trial: monitoring stops one day after the service started
		long lNum;
		// Seconds left of a 86400-second day: after 100 s elapsed, 86300 remain.
		lNum = (86400L - ((System.currentTimeMillis() - mlStartTick) / 1000));
		if(lNum <= 0)
		{
			if(mapMonitor != null)
			{
				Set<String> set;
				set = (Set<String>)mapMonitor.keySet();
	
				Iterator<String> iterator = set.iterator();
				String strKey;
				while(iterator.hasNext())
				{
					strKey = iterator.next();
					// Iterators over ConcurrentHashMap key sets do not throw
					// ConcurrentModificationException if entries are removed meanwhile.
					mSQZMonitorEngine.stopMonitoringSensor(strKey);
				}
			}
			
			String strMessage;
			strMessage = getString(R.string.activity_main_license);
			
			showToast(strMessage);
			
			bResult = false;
		}
		else
		{
			long lNum1;
			// Splits the seconds into h:mm:ss, for example 86300 gives 23 h (82800), 58 min (3480)
			// and 20 s, shown as 23:58:20.
			lNum1 = lNum / 3600;
			lNum = lNum - (3600 * lNum1);
			long lNum2;
			lNum2 = lNum / 60;
			lNum = lNum - (60 * lNum2);
			long lNum3;
			lNum3 = lNum;
			
			String strMessage;
			strMessage = getString(R.string.monitor_service_stop_in) + " " + 
					String.format("%d:%02d:%02d", lNum1, lNum2, lNum3);
			
			mSQZAppGlobalVars.setMessage(strMessage);
		}
		
		return(bResult);
	}
	
	
	
	
	
	public DisplayHandler mDisplayHandler;
	
	/**
	 * Being static, it holds no implicit service reference, so mParent must be set; with a null
	 * parent the toast is dropped.
	 */
	static class DisplayHandler extends Handler
	{
		SensorMonitorService mParent = null;
		
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				String strMessage;
				
				// Clears other queued what==0 messages, so a burst of toasts shows only this one.
				removeMessages(msg.what);
				if(mParent != null)
				{
					strMessage = (String)(msg.obj);
					
					Toast.makeText(mParent, strMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	
	
	
	
	// posts the message so the toast is shown on the handler's thread
	public void showToast(String strMessage)
	{
		Message msg;
		// Message.obtain takes a message from the system pool instead of allocating one.
		msg = Message.obtain();
		msg.what = 0;
		msg.obj = strMessage;
		mDisplayHandler.sendMessage(msg);
	}
}
