/*
 * Static helpers for a sensor-monitoring Android app. initApis builds shared static lookup tables
 * of sensor keys, display names, units, Android sensor type codes and availability, and
 * getSensorUnit, getSensorTypeString, isSensorSupported and getSensorListString read those tables,
 * so initApis must run first or they hit null maps. The other helpers stand alone: object copying
 * and hex-string serialization, SMS, SMTP email and HTTP status delivery, IP and network checks,
 * notifications, date and log-level formatting, and a release-notes dialog. sendEmail logs each
 * step through the calling service's log database and reports failures by returning false.
 */
package com.torratec.sensormonitor;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.text.InputType;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.AuthenticationFailedException;

class SQZCommonApis {

	/**
	 * The app's sensor keys. Entry i here, entry i of mintarraySensorRealTypes and entry i of the
	 * common_sensor_names resource array describe the same sensor, so all three must keep the same
	 * order and length.
	 */
	public final static String[] mstrarraySensorTypes =
        { "ACCELEROMETER",
		  "AC_POWER",
		  "BATTERY",
          "GRAVITY",
          "GYROSCOPE",
          "HUMIDITY",
          "LIGHT",
          "LINEARACCELERATION",
          "MAGNETIC_FIELD",
          "ORIENTATION",
          "PRESSURE",
          "PROXIMITY",
          "ROTATION_VECTOR",
          "TEMPERATURE" };
	
	/**
	 * Android sensor type codes in the same order as mstrarraySensorTypes; -1 marks the two keys
	 * with no hardware sensor (AC_POWER, BATTERY), which initApis treats as always available.
	 */
	public final static Integer[] mintarraySensorRealTypes =
        { Sensor.TYPE_ACCELEROMETER,
	      -1,
	      -1,
          Sensor.TYPE_GRAVITY,
          Sensor.TYPE_GYROSCOPE,
          Sensor.TYPE_RELATIVE_HUMIDITY,
          Sensor.TYPE_LIGHT,
          Sensor.TYPE_LINEAR_ACCELERATION,
          Sensor.TYPE_MAGNETIC_FIELD,
          Sensor.TYPE_ORIENTATION,
          Sensor.TYPE_PRESSURE,
          Sensor.TYPE_PROXIMITY,
          Sensor.TYPE_ROTATION_VECTOR,
          Sensor.TYPE_AMBIENT_TEMPERATURE };

	/**
	 * Localized display names loaded by initApis; it must have at least as many entries as
	 * mstrarraySensorTypes or the first loop in initApis throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] mstrarraySensorNames;
          
	public static HashMap<String, String>  mHashMapSensorTypeName;
	
	public static HashMap<String, String>  mHashMapSensorTypeUnit;
	
	public static HashMap<String, Integer>  mHashMapSensorTypeRealTypes;
	
	/**
	 * Reverse of mHashMapSensorTypeRealTypes. Both -1 entries share one key, so the later put wins
	 * and -1 maps to "BATTERY".
	 */
	public static HashMap<Integer, String>  mHashMapSensorRealTypeSQZTypes;
	
	/**
	 * True for the -1 keys without any check; for the rest, true only when the device reports a
	 * default sensor of that type.
	 */
	public static HashMap<String, Boolean>  mHashMapSensorAvailableType;
	
	public static ArrayList<String> mArrayListSensorTypes;
	

  /**
   * Deep copy by serializing x into memory and reading it back, so every object reachable from x
   * must be Serializable; any failure, including a close failure, surfaces as a RuntimeException
   * wrapping the cause.
   */
  @SuppressWarnings("unchecked")
	public static <T>T cloneFrom( T x ) throws RuntimeException{
    ByteArrayOutputStream bout = new ByteArrayOutputStream();  
    ObjectOutputStream oos = null;
    ObjectInputStream ois = null;
    try{  
       oos = new ObjectOutputStream(bout);  
       oos.writeObject(x);  
       oos.flush();  
       ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());  
       ois = new ObjectInputStream(bin);  
       return (T)ois.readObject();  
    }  
    catch(Exception e){
       throw new RuntimeException(e);
    }  
    finally{  
    	if ( oos != null )
    	{
 	       try
 	       {
 	    	   oos.close();  
		   }
 	       catch (IOException e)
 	       {
		       throw new RuntimeException(e);
		   }
    	}
    	if ( ois != null )
    	{
	  	   try
	  	   {
	 	       ois.close();  
		   }
	  	   catch (IOException e)
	  	   {
	 	       throw new RuntimeException(e);
		   }
    	}
    }
  } 
	  
	public static String getWifiIPAddress(Context context)
	{
		   String ipString = "";
		   try
		   {
			   WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			   WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			   int ipAddress = wifiInfo.getIpAddress();
			   if ( ipAddress != 0 )
	           {
				   ipString = new StringBuilder().append(((ipAddress >> 0) & 0xff)).append(".").append(((ipAddress >> 8) & 0xff)).append(".").append(((ipAddress >> 16) & 0xff)).append(".").append(((ipAddress >> 24) & 0xff)).toString();
	           }
		   }
		   catch (Exception e)
		   {
			   
		   }
		   return ipString;
	}
	
	/**
	 * Walks every interface and address in enumeration order and returns the first non-loopback
	 * IPv4 address, so with several active interfaces the result depends on that order; "" if none
	 * is found or enumeration fails.
	 */
	public static String getIpAddress()
    {
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
          {
			   NetworkInterface intf = en.nextElement();
			   for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
               {
         	   InetAddress inetAddress = enumIpAddr.nextElement();
         	   if ( !inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address )
         		   return ( inetAddress.getHostAddress() );
               }
          }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return	("");
    }
	
	/**
	 * Two lowercase hex digits per byte, high nibble first. The byte is sign-extended before >>>,
	 * so the & 0x0f is what keeps only the nibble: byte -1 (0xFF) gives "ff", 0x0A gives "0a".
	 */
	public static String bytesToHexStr(byte[] bArray)
	{
		String lookup = "0123456789abcdef";
		StringBuffer s = new StringBuffer( bArray.length * 2 );
        for (int i = 0; i < bArray.length; i++) 
        {
        	s.append( lookup.charAt( (bArray[i] >>> 4) & 0x0f ) );
        	s.append( lookup.charAt( bArray[i] & 0x0f ) );
        }
        return s.toString();
	}
	
	/**
	 * Inverse of bytesToHexStr: each two-character pair is parsed base 16 and narrowed, so "ff"
	 * becomes 255 and then byte -1. An odd trailing character is ignored, and a non-hex pair
	 * throws NumberFormatException.
	 */
	public static byte[] hexStrToBytes(String s)
	{
		byte[] bytes = new byte[s.length() / 2];        
		for (int i = 0; i < bytes.length; i++) 
        {            
			bytes[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);        
		}        
		return bytes;
	}
	
	/**
	 * Serializes the object and hex-encodes the bytes so it can be stored as text; returns null if
	 * serialization fails, for example when the object is not Serializable. Read it back with
	 * stringToObject.
	 */
	public static String objectToString(Object object)
	{
		String s = null;
		try
		{
		       ByteArrayOutputStream baos = new ByteArrayOutputStream();
		       ObjectOutputStream oos = new ObjectOutputStream(baos);
		       oos.writeObject(object);
		       oos.close();
		       s = bytesToHexStr(baos.toByteArray());
		}
		catch (Exception e)
		{}
		return s;
	}
	
	/**
	 * Returns null on any failure, including a null or malformed hex string or a class that cannot
	 * be resolved, so callers must null-check rather than catch.
	 */
	public static Object stringToObject(String strData)
	{
		Object o = null;
		try
		{
		       byte[] byteInput = hexStrToBytes(strData);
		       ByteArrayInputStream bais = new ByteArrayInputStream(byteInput);
		       ObjectInputStream ois = new ObjectInputStream(bais);
		       o = ois.readObject();
		       ois.close();
		}
		catch (Exception e)
		{
			o = null;
		}
		return o;
	}
	
	// Sends the message to each number of a comma separated list
	public static String sendSMS(String strSendSMSTo, String strSMSContents)
	{
		String strResult;
		int iIndex;
		String strNumber;
		SmsManager smsManager;
		
		// Each pass takes the text before the first comma as the number and shortens the list. An
		// empty segment is skipped, and when the comma is the last character that pass is made the
		// final one. Example "111,,222,": sends to "111", skips the empty entry, finds the comma
		// closing "222," as the last character, sends to "222" and stops.
		smsManager = SmsManager.getDefault();
		try
		{
			strResult = "";
			while ( true )
			{
				iIndex = strSendSMSTo.indexOf(",");
				if ( iIndex == -1 )
				{
					strNumber = strSendSMSTo;
				}
				else
				{
					strNumber = strSendSMSTo.substring(0, iIndex);
					if ( strNumber.length() == 0 )
					{
	    		  if ( iIndex == strSendSMSTo.length() - 1 )
	    			  break;
	    		  else
	    		  {
	    			  strSendSMSTo = strSendSMSTo.substring(iIndex + 1);
					  continue;
					}
	        	}
	        	
	        	if ( iIndex == strSendSMSTo.length() - 1 )
	        		iIndex = -1;
	        	else
		        	strSendSMSTo = strSendSMSTo.substring(iIndex + 1);
	        }
                                  
          // Messages longer than 70 characters are split with divideMessage and each part goes out
          // as its own sendTextMessage call; shorter ones go in a single call.
          if ( strSMSContents.length() > 70 )
          {
      		List<String> liststrMessages = smsManager.divideMessage(strSMSContents);
      		for ( String strSMSOneSegment : liststrMessages )
      		{
      			smsManager.sendTextMessage(strNumber, null, strSMSOneSegment, null, null);
      		}
          }
          else
          {
			smsManager.sendTextMessage(strNumber, null, strSMSContents, null, null);
          }
          
          if ( iIndex == -1 )
         	 break;
		}
        strResult = "";
	}
	catch(Exception e)
	{
        // Returns "" on success, or the exception text on the first failure; numbers processed
        // before that failure have already been sent.
        strResult = e.toString();
	}
	
    return( strResult );
	}
	
	/**
	 * Must be called before any of the map-based lookups below. The unit map is keyed by string
	 * literals that have to match the entries of mstrarraySensorTypes exactly, or getSensorUnit
	 * falls back to "".
	 */
	static void initApis(Context context)
	{
		mstrarraySensorNames = context.getResources().getStringArray(R.array.common_sensor_names);
		
  	SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

  	mHashMapSensorTypeName = new HashMap<String, String>();
  	mHashMapSensorTypeUnit = new HashMap<String, String>();
  	mHashMapSensorTypeRealTypes = new HashMap<String, Integer>();
  	mHashMapSensorRealTypeSQZTypes = new HashMap<Integer, String>();
  	mHashMapSensorAvailableType = new HashMap<String, Boolean>();
  	mArrayListSensorTypes = new ArrayList<String>();
  	for (int iIndex = 0; iIndex < mstrarraySensorTypes.length; iIndex++)
  	{
  		mHashMapSensorTypeName.put( mstrarraySensorTypes[iIndex], mstrarraySensorNames[iIndex]);
  		mArrayListSensorTypes.add(mstrarraySensorTypes[iIndex]);
  	}
  	for (int iIndex = 0; iIndex < mstrarraySensorTypes.length; iIndex++)
  	{
  		mHashMapSensorTypeRealTypes.put(mstrarraySensorTypes[iIndex], mintarraySensorRealTypes[iIndex]);
  		mHashMapSensorRealTypeSQZTypes.put(mintarraySensorRealTypes[iIndex], mstrarraySensorTypes[iIndex]);
  	}
  	
  	mHashMapSensorTypeUnit.put("ACCELEROMETER", context.getString(R.string.common_unit_ms2));
  	mHashMapSensorTypeUnit.put("AC_POWER", "");
  	mHashMapSensorTypeUnit.put("BATTERY", context.getString(R.string.common_unit_percentage));
  	mHashMapSensorTypeUnit.put("GRAVITY", context.getString(R.string.common_unit_ms2));
  	mHashMapSensorTypeUnit.put("GYROSCOPE", context.getString(R.string.common_unit_rads));
  	mHashMapSensorTypeUnit.put("HUMIDITY", context.getString(R.string.common_unit_percentage));
  	mHashMapSensorTypeUnit.put("LIGHT", context.getString(R.string.common_unit_lux));
  	mHashMapSensorTypeUnit.put("LINEARACCELERATION", context.getString(R.string.common_unit_ms2));
  	mHashMapSensorTypeUnit.put("MAGNETIC_FIELD", context.getString(R.string.common_unit_ut));
  	mHashMapSensorTypeUnit.put("ORIENTATION", context.getString(R.string.common_unit_degree));
  	mHashMapSensorTypeUnit.put("PRESSURE", context.getString(R.string.common_unit_mbar));
  	mHashMapSensorTypeUnit.put("PROXIMITY", context.getString(R.string.common_unit_cm));
  	mHashMapSensorTypeUnit.put("ROTATION_VECTOR", "");
  	mHashMapSensorTypeUnit.put("TEMPERATURE", context.getString(R.string.common_unit_celsius));
 
  	for (int iIndex = 0; iIndex < mintarraySensorRealTypes.length; iIndex++)
  	{
  		// -1 marks a type with no hardware sensor, so it is marked available without asking
  		// SensorManager.
  		if ( mintarraySensorRealTypes[iIndex] != -1 )
  		{
    	  Sensor sensorObj = sensorManager.getDefaultSensor( mintarraySensorRealTypes[iIndex] );
    	  if ( (sensorObj == null) )
    		  mHashMapSensorAvailableType.put(mstrarraySensorTypes[iIndex], false);
    	  else
    		  mHashMapSensorAvailableType.put(mstrarraySensorTypes[iIndex], true);
  		}
  		else
  		{
  			mHashMapSensorAvailableType.put(mstrarraySensorTypes[iIndex], true);
  		}
  	}
	}
	
	/**
	 * Returns "" for unknown keys, and also for null, which getSensorListString passes when a
	 * device sensor type is missing from the reverse map.
	 */
	static String getSensorUnit(String strType)
	{
		if ( !mHashMapSensorTypeUnit.containsKey(strType) )
		{
			return( "" );
		}
		else
			return( mHashMapSensorTypeUnit.get(strType) );
	}
	
  /**
   * Builds one text block per sensor the device reports, with name, vendor, version, power in mA,
   * maximum range with its unit and minimum delay in µs, each block followed by a blank line.
   * Sensor types outside the app's table get an empty unit.
   */
  static String getSensorListString(Context context)
  {
      String strResult;
	  SensorManager sensorManager;
	  List<Sensor> listSensors;
	
	  strResult = "";

	  sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
  	  listSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
  	  for (Sensor sensor : listSensors)
  	  {
  		  strResult += context.getString(R.string.common_sensor_info_name) + " " + sensor.getName() + "\n";
  		  strResult += context.getString(R.string.common_sensor_info_vendor) + " " + sensor.getVendor() + "\n";
  		  strResult += context.getString(R.string.common_sensor_info_version) + " " + sensor.getVersion() + "\n";
  		  strResult += context.getString(R.string.common_sensor_info_power) + " " + sensor.getPower() + " mA\n";
  		  strResult += context.getString(R.string.common_sensor_info_max_range) + " " + sensor.getMaximumRange() + " " + 
  				  getSensorUnit(mHashMapSensorRealTypeSQZTypes.get(sensor.getType())) + "\n";
  		  strResult += context.getString(R.string.common_sensor_info_min_delay) + " " + sensor.getMinDelay() + " µs\n";
 		  strResult += "\n";
  	  }
  	  
  	  return( strResult );
  }
  
  /**
   * Reads the sensor key from the sensor's general options and returns its localized name, or the
   * localized "unknown" text when the key is missing or not in the table.
   */
  static String getSensorTypeString(Context context, SQZOptionsSensor sqzOptionsSensor)
  {
  	String strType;
  	
  	strType = sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "");
  	if ( !mHashMapSensorTypeName.containsKey(strType) )
  	{
  	  return( context.getString(R.string.common_unknown) );
  	}
  	else
  		return( mHashMapSensorTypeName.get( strType ) );
  }
  
  /**
   * Keys absent from the availability map, including any lookup made before initApis, count as
   * unsupported rather than throwing.
   */
  public static boolean isSensorSupported(String strSensorType)
  {
  	if ( !mHashMapSensorAvailableType.containsKey(strSensorType) )
  		return( false );
  	else
  		return( mHashMapSensorAvailableType.get(strSensorType) );
  }
  
  /**
   * Format code "0" gives month-first, "1" day-first and "2" year-first; any other code falls back
   * to day-first like "1". Each call builds a new SimpleDateFormat, which uses the default time
   * zone and locale, and a null code throws NullPointerException.
   */
  public static String formatDateTime(long lDateTime, String strFormat)
  {
  	String strResult;
  	
  	if ( strFormat.equals("1") )
  	{
	  	strResult = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(lDateTime);
  	}
  	else
  	if ( strFormat.equals("0") )
  	{
	  	strResult = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(lDateTime);
  	}
  	else
  	if ( strFormat.equals("2") )
  	{
	  	strResult = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(lDateTime);
  	}
  	else
  	{
  		strResult = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(lDateTime);
	  }

  	return( strResult );
  }

  /**
   * Codes "0" to "5" map to localized level names; any other code returns "".
   */
  static String getLogLevelString(Context context, String strLoglevel)
  {
    String strResult = "";
  	
  	if ( strLoglevel.equals("0") )
  		strResult = context.getString(R.string.common_log_level_no_log);
  	else
  	if ( strLoglevel.equals("1") )
  		strResult = context.getString(R.string.common_log_level_status_changed);
  	else
  	if ( strLoglevel.equals("2") )
  		strResult = context.getString(R.string.common_log_level_error);
  	else
  	if ( strLoglevel.equals("3") )
  		strResult = context.getString(R.string.common_log_level_warning);
  	else
  	if ( strLoglevel.equals("4") )
  		strResult = context.getString(R.string.common_log_level_information);
  	else
  	if ( strLoglevel.equals("5") )
  		strResult = context.getString(R.string.common_log_level_debug);
  	return( strResult );
  }
  
  /**
   * Posts a notification that opens ActivityMain when tapped. FLAG_AUTO_CANCEL is always OR-ed
   * into the caller's flags, so a tap also dismisses it, and posting again with the same iID
   * replaces the earlier one. The sound plays on the system stream, and the vibrate pattern
   * alternates waits and buzzes of 1000 ms each.
   */
  public static void setNotification(Context context, String strNotificationMessage,
		  String strLastMessage, int iIcon, 
		  boolean bPlaySound, boolean bVibrate,
		  int iFlags, int iID)
  {
  	Intent  intent = new Intent();
  	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  	intent.setClass(context, ActivityMain.class);
  	
     PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
  
     Notification  notification = new Notification(iIcon, strNotificationMessage, System.currentTimeMillis());
     
     if ( bPlaySound )
     {
         notification.defaults |= Notification.DEFAULT_SOUND;
         notification.audioStreamType= AudioManager.STREAM_SYSTEM;
     }
     
     if ( bVibrate )
     {
         notification.defaults |= Notification.DEFAULT_VIBRATE;
         notification.vibrate = new long[]{1000, 1000, 1000, 1000, 1000};
     }
     notification.flags = (iFlags | Notification.FLAG_AUTO_CANCEL );
     
     notification.setLatestEventInfo(context, strNotificationMessage, strLastMessage, pendingIntent);
     
     NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

	     notificationManager.notify(iID, notification);  
  }
  
  /**
   * Opens the log database at strPath and initializes it, closing it on every path, including
   * after a failed open. Returns true only when both the open and the initialization succeed.
   */
  public static boolean initLogFile(Context parent, String strPath)
  {
  	boolean bResult;
  	
  	SQZDatabaseLogs sqzDatabaseLogs = new SQZDatabaseLogs(parent, strPath);
  	bResult = true;
  	
  	if ( !sqzDatabaseLogs.openDatabase() )
  	{
  		sqzDatabaseLogs.closeDatabase();
  		bResult = false;
  	}
  	else
  	{
  		if ( !sqzDatabaseLogs.initDatabase() )
  		{
  			sqzDatabaseLogs.closeDatabase();
  			bResult = false;
  		}
  		else
  			sqzDatabaseLogs.closeDatabase();
  	}
  	
  	return( bResult );
  }
  
  /**
   * Builds the SMTP account settings from the global config and starts ActivitySendTestEmail with
   * them and the recipient and subject as extras. The port defaults to 25, a non-numeric port
   * throws NumberFormatException to the caller, and SSL is on only when the option is exactly
   * "ENABLED".
   */
  static void doSendTestEmail(Context context, SQZConfig sqzConfig, String strSendTo, String strSubject)
	  {
	  	SQZMailAccountOptions sqzMailAccountOptions;

	  	sqzMailAccountOptions = new SQZMailAccountOptions();

	  	sqzMailAccountOptions.mstrHostName = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_NAME", "");
	  	sqzMailAccountOptions.miPort = Integer.valueOf( sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_PORT", "25"));
	  	if ( sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "DISABLED").equals("ENABLED"))
	  		sqzMailAccountOptions.mbUseSSL = true;
	  	else
	  		  sqzMailAccountOptions.mbUseSSL = false;
	  	sqzMailAccountOptions.mstrSendFrom = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_SEND_FROM", "");
	  	sqzMailAccountOptions.mstrLoginID = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_USERNAME", "");
	  	sqzMailAccountOptions.mstrLoginPassword = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_PASSWORD", "");

	  	SQZMailSendOptions sqzMailSendOptions = new SQZMailSendOptions();
	  	sqzMailSendOptions.mstrSendTo = strSendTo;
	  	sqzMailSendOptions.mstrSubject = strSubject;
	    
	  	Intent  intent = new Intent();

	  	intent.setClass(context, ActivitySendTestEmail.class);
	  	intent.putExtra("KEY_ACTIVITY_DATA", sqzMailAccountOptions);
	  	intent.putExtra("KEY_ACTIVITY_DATA2", sqzMailSendOptions);
	  	
	  	context.startActivity(intent);
	  }
  
  
  /**
   * Reads the same SMTP settings as doSendTestEmail and uses the message text as the subject. Logs
   * at information level before connecting, sending and disconnecting, and on success. Each
   * failure writes its own error log entry and returns false at once.
   */
  public static boolean sendEmail(SensorMonitorService parent, String strSensorId, String strSendEmailTo, String strMessage, ArrayList<String> arrayListAttachments)
	  {
	  	SQZConfig sqzConfig = parent.mSQZConfig;
	  	boolean bResult;
	  	SQZMailAccountOptions server;
	  	SQZMailSendOptions mail;
	    	
	  	String strOperation;
	  	server = new SQZMailAccountOptions();
	  	mail = new SQZMailSendOptions();

	  	server.mstrHostName = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_NAME", "");
	  	server.miPort = Integer.valueOf( sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_PORT", "25"));
	  	if ( sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "DISABLED").equals("ENABLED"))
	  		server.mbUseSSL = true;
	  	else
	  		server.mbUseSSL = false;
	  	server.mstrSendFrom = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_SEND_FROM", "");
	  	server.mstrLoginID = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_USERNAME", "");
	  	server.mstrLoginPassword = sqzConfig.getOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_PASSWORD", "");

	  	mail.mstrSendTo = strSendEmailTo;
	  	mail.mstrSubject = strMessage;
	  	mail.marrayListAttachments = arrayListAttachments;
	  	
	  	strOperation = parent.getString(R.string.common_email_connecting_to_mail_server);
	  	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_INFORMATION, strOperation);
	    
	    // Sensor id "0" (the app) skips the monitor check. Any other id must be in mHashMapMonitor, or
	    // nothing is sent and false is returned without an error log entry.
	    if ( !strSensorId.equals("0") && !parent.mSQZMonitorEngine.mHashMapMonitor.containsKey(strSensorId) )
	    {
	    	bResult = false;
	    }
	    else
	    {
		    // startSend, connectServer, sendData and closeConnection run in this order, each only
		    // after the previous one succeeded. A failure in closeConnection is ignored, because
		    // the mail has already been sent by then.
		    SQZMail sqzMail = new SQZMail(parent, server);
		    
		    try
		    {
		    sqzMail.startSend(mail);
		    }
		    catch (Exception e)
		    {
		    	strOperation = parent.getString(R.string.error_email_parameters);	
		    	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_ERROR, strOperation);
		    	return( false );
		    }
		    
			  try
			  {
				  sqzMail.connectServer();
			  } 
			  catch (AuthenticationFailedException e)
			  {
			  	strOperation = parent.getString(R.string.error_email_user_password);
	  	    	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_ERROR, strOperation);
			  	return( false );
			  } 
			  catch (Exception e) 
				{
			  	strOperation = parent.getString(R.string.error_email_connect_to_server);
	  	    	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_ERROR, strOperation);
				  return( false );
			  }
			  
			  strOperation = parent.getString(R.string.common_email_sending_mail);
	  	    	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_INFORMATION, strOperation);
			  try
			{
				  sqzMail.sendData();
			}
			catch (Exception e)
			{
			  	strOperation = parent.getString(R.string.error_email_send_data);
	    	    	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_ERROR, strOperation);
				return( false );
			}
			  
			  strOperation = parent.getString(R.string.common_email_disconnecting);
	  	    	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_INFORMATION, strOperation);
			  try
			{
			 sqzMail.closeConnection();
			}
			catch (Exception e)
			{}
			  
			  strOperation = parent.getString(R.string.common_done);
	  	    	parent.mSQZDatabaseLogs.doLog(strSensorId, SQZCommon.LOG_LEVEL_INFORMATION, strOperation);
	    bResult = true;
	    }
	  
		  return( bResult );
	  }

  /**
   * Replaces every "$sensor_name" and "$sensor_status" in the URL template. Only the name is
   * URL-encoded as UTF-8; the status goes in as given. Example: template
   * "?n=$sensor_name&s=$sensor_status" with name "Room 1" and status "OK" gives "?n=Room+1&s=OK".
   */
  public static String buildHTTPRequest(String strURL, String strSensorName, String strStatus)
	{
  	String strResult;
  	
  	try {
			strSensorName = URLEncoder.encode(strSensorName, "UTF-8");
		}
		catch (Exception e) {
			strSensorName = "EncodeSensorNameError";
		}
		strResult = strURL.replace("$sensor_name", strSensorName).replace("$sensor_status", strStatus);
		
		return (strResult);
	}
  
  /**
   * Makes a plain request with iTimeout milliseconds for both connecting and reading, where 0
   * means no limit. Returns "" for a 2xx response and otherwise error text. The body is read but
   * discarded. For 4xx and 5xx responses getInputStream usually throws first, so the exception
   * text is returned rather than the response-code message.
   */
  public static String sendHTTPRequest(String strURL, int iTimeout)
  {
  	String strResult;
  	
  	URL url;
  	
  	try
  	{
	  	url = new URL(strURL);
  	} 
  	catch (Exception e) 
  	{
  		return( e.toString());
  	}
  	
  	HttpURLConnection httpURLConnection;
  	try
  	{
	  	httpURLConnection = (HttpURLConnection)url.openConnection();
	    httpURLConnection .setConnectTimeout(  iTimeout );
      httpURLConnection .setReadTimeout(  iTimeout );
      httpURLConnection.connect();
      strResult = "";
  	}
  	catch (Exception e)
  	{
  		return( e.toString() );
  	}

    try
	  {
     BufferedReader buffer = new BufferedReader(new InputStreamReader( httpURLConnection.getInputStream(), "utf-8"));
     String strTemp = "";
     String strResponseData = "";
     while ((strTemp = buffer.readLine()) != null)
     {
    	 strResponseData += strTemp;
     }
     
     int iResponseCode = httpURLConnection.getResponseCode();
     if ( iResponseCode < 200 || iResponseCode >= 300 )
     {
    	 strResult = String.format("ERROR: HTTP response code is %d, not 2XX", iResponseCode);
    	 httpURLConnection.disconnect();
    	 return( strResult );
     }
	  }
    catch (Exception e)
    {
    	try
		  {
        httpURLConnection.disconnect();
		  }
    	catch (Exception e2)
  		{}
    	return( e.toString() );
    }

    try
    {
    	httpURLConnection.disconnect();
    }
    catch (Exception e)
    {}
    
    return( strResult );
  }
  
  /**
   * True as soon as any network reported by getAllNetworkInfo is CONNECTED; false when none is, or
   * when the service or the list is null.
   */
  public static boolean isNetworkAvailable(Context context)
  {
  	boolean bResult;
  	ConnectivityManager connectivity;
  	NetworkInfo[] info;
  	
  	bResult = false;
  	
  	connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  	if ( connectivity != null		)
  	{
  		info = connectivity.getAllNetworkInfo();
  		if ( info != null )
  		{
  			for ( int i = 0; i < info.length; ++i)
  			{
  				if ( info[i].getState() == NetworkInfo.State.CONNECTED )
  					return( true );
  			}
  		}
  	}
  	return( bResult );
  }
  
  /**
   * Reads the whole asset into memory in 2 KB chunks and decodes it with the platform default
   * charset. A missing asset or any IOException yields "".
   */
  public static String loadFromAssets(Context context, String fileName) 
  {
  	ByteArrayOutputStream bos = new ByteArrayOutputStream();  
  	byte[] buf = new byte[2048];  
  	String s = "";   

  	try {   
  	  InputStream is = context.getResources().getAssets().open(fileName);    
  	  while (true) {   
  	    int len = is.read(buf);   
  	    if (len == -1) break;   
  	    bos.write(buf, 0, len);   
  	  }   
  	  bos.close();   
  	  is.close();   
  	  return bos.toString();//可指定字符编码，默认为uft8   
  	} catch (IOException e) {}   
  	return s;   
  } 
  
  /**
   * Shows releasenotes.txt in a read-only, multi-line text view inside an OK dialog titled with
   * the app version.
   */
  public static void displayReleaseNotes(Context context, EditText  editText)
  {
  	EditText editTxtInfo = new EditText(context);  
  	String strReleaseNotes;
  	
  	strReleaseNotes = loadFromAssets(context, "releasenotes.txt");
  	
  	// TYPE_NULL together with the non-focusable settings below keeps the soft keyboard away and
  	// stops the user from editing the notes.
  	editTxtInfo.setInputType(InputType.TYPE_NULL);
  	editTxtInfo.setSingleLine(false);//设置可多行，否则文本过长可能不显示
  	editTxtInfo.setText(strReleaseNotes);
  	editTxtInfo.setCursorVisible(false); // 光标不可见
  	editTxtInfo.setFocusable(false); // 无焦点
  	editTxtInfo.setFocusableInTouchMode(false);
  	
  	AlertDialog.Builder builder = new AlertDialog.Builder(context);
  	builder.setTitle("What's new in version " + context.getString(R.string.app_version)).setIcon(android.R.drawable.ic_dialog_info).setView(editTxtInfo).setPositiveButton(context.getString(R.string.common_ok), null).show();
  }
  
  public static boolean isIPAddress(String ipaddr) 
  {
    boolean flag = false;
    try 
    {
    Pattern pattern = Pattern
        .compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
    Matcher m = pattern.matcher(ipaddr);
    flag = m.matches();
    } 
    catch (Exception e) 
    {
        flag = false;
    }
    return flag;
  }

}
