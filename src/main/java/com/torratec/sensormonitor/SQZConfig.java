/*
 * Keeps the app's settings in one SQZConfigData object, which holds general options as string
 * pairs and sensor options keyed by sensor id. It persists that object by Java-serializing it,
 * turning the bytes into a string with SQZCommonApis, and storing the string either in private
 * SharedPreferences or in a file. Sensor changes through setSensorOptions and removeSensorOptions
 * are written to preferences at once, while setOption only changes memory until a later save. The
 * load methods and initConfigData replace the held object wholesale, and two of them carry the
 * purchase option across that replacement.
 */
package com.torratec.sensormonitor;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SQZConfig {
	
	//general app global
	final String PREFERENCE_NAME = "com.torratec.sensormonitor";
	
	final String KEY_CONFIG_DATA = "CONFIG_DATA";
	Context mContext;
	/**
	 * Replaced wholesale by initConfigData and both load methods, so a reference taken earlier
	 * then points at a stale object.
	 */
	SQZConfigData mSQZConfigData;
	
	//vibratring statement
	//boolean to control current vibration state
	boolean mbVibrating;
	//the actual iteration of vibration change
	int miVibratorCounter;
	
    public SQZConfig(Context context){
    	mContext = context;
    	mSQZConfigData = new SQZConfigData(context);
    }
    
    void setOption(String strOptionId, String strOptionValue){
    	mSQZConfigData.mHashMapOptionsGeneral.put(strOptionId, strOptionValue);
    }
    
    /**
     * Returns strDefaultValue only when the key is absent; a key stored with a null value yields
     * null.
     */
    String getOption(String strOptionId, String strDefaultValue){
    	String strValue = strDefaultValue; 
    	if(mSQZConfigData.mHashMapOptionsGeneral.containsKey(strOptionId)){
    		strValue = mSQZConfigData.mHashMapOptionsGeneral.get(strOptionId);
    	}
    	return strValue;
    }
    
    //save the option to hashmap and write to preferences
    //if strSensorId = "", it is new sensor, a new UID will be generated
    boolean setSensorOptions(String strSensorId, SQZOptionsSensor options){
    	// strSensorId must not be null, since equals is called on it; only the empty string
    	// triggers id generation.
    	if(strSensorId.equals("")){
    		//no sensor id provided, generate one
    		strSensorId = String.valueOf(System.currentTimeMillis());
    		//sensors made in the same millisecond take the next free id
    		while(mSQZConfigData.mHashMapOptionsSensor.containsKey(strSensorId))
    			strSensorId = String.valueOf(Long.parseLong(strSensorId) + 1);
    		// If the clock reads 1000 and ids "1000" and "1001" already exist, the loop settles on
    		// "1002", which is also written into the options so the stored record carries its own
    		// key.
    		options.mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_ID", strSensorId);
    	}
    	// An existing id is overwritten, so calling this with a known id updates that sensor.
    	mSQZConfigData.mHashMapOptionsSensor.put(strSensorId, options);
    	return saveConfigData();
    }
    
    boolean removeSensorOptions(String strSensorId){
    	boolean bResult = true;
    	// An unknown id is not an error: nothing is written and true is returned.
    	if(mSQZConfigData.mHashMapOptionsSensor.containsKey(strSensorId)){
    		mSQZConfigData.mHashMapOptionsSensor.remove(strSensorId);
    		//write to preferences
    		bResult = saveConfigData();
    	}
    	return bResult;
    }
    
    //get the sensor options data, if no such sensor is found, return null
    SQZOptionsSensor getSensorOptions(String strSensorId){
    	SQZOptionsSensor options = null;
    	if(mSQZConfigData.mHashMapOptionsSensor.containsKey(strSensorId)){
    		options = mSQZConfigData.mHashMapOptionsSensor.get(strSensorId);
    	}
    	return options;
    }
    
    //Create one default sensor options entry per sensor type
    void generateDefaultSensorOptions(){
    	// Each setSensorOptions call saves the whole config, so preferences are written once per
    	// sensor type here, named "Sensor 0", "Sensor 1" and so on.
    	for(int i=0; i<SQZCommonApis.mstrarraySensorTypes.length; i++){
    		SQZOptionsSensor options = new SQZOptionsSensor(); 
			options.mOptionsGeneral.set("KEY_OPTION_SENSOR_NAME", "Sensor " + String.valueOf(i));
			options.mOptionsGeneral.set("KEY_OPTION_SENSOR_TYPE", SQZCommonApis.mstrarraySensorTypes[i]);
			//set each sensor options & write config data to preferences
    		setSensorOptions("", options);
    	}
    }
    
    //reset config data to defaults, keeping the purchase option
    boolean initConfigData(boolean bGenerateDefaultSensors){
    	//get the purchase version code JIC OPTION RESET
    	String strPurchaseOption = getOption(SQZConfigData.KEY_OPTION_PURCHASED, "DISABLED");
    	// The fresh object drops all options and sensors, which is why the purchase value is read
    	// beforehand and put back below.
    	mSQZConfigData = new SQZConfigData(mContext);
    	
    	if(bGenerateDefaultSensors){
    		//create default sensor options to map
        	generateDefaultSensorOptions();
    	}
    	
    	//recover the purchase version code
    	setOption(SQZConfigData.KEY_OPTION_PURCHASED, strPurchaseOption);
    	//write the config data to preference file
    	return saveConfigData();
    }
    
    //load config setting from preference, return false if there is no config data in the preference file
    boolean loadConfigData(){
    	boolean bResult = false;
    	//get the preferences
    	SharedPreferences spOptions = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    	//get hex string from preference using the above key
    	String strHexData = spOptions.getString(KEY_CONFIG_DATA, "");
    	// An empty string means nothing was saved yet, so false is returned and the current object
    	// stays in place.
    	if(!strHexData.equals("")){
        	try {
		    	byte[] data = SQZCommonApis.hexStrToBytes(strHexData);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(bais);
				// The assignment happens only after readObject and the cast succeed, so on any
				// failure mSQZConfigData keeps its previous value.
				mSQZConfigData = (SQZConfigData) ois.readObject();
				ois.close();
				bResult = true;
        	}catch(Exception e){
        		bResult = false;
        	}
    	}
    	return bResult;
    }
    
    //save config data to preferences, return true if all fine, return false when there is exceptions
    boolean saveConfigData(){
    	boolean bResult = false;
    	String strHexData;
    	Context context = null;
    	try{
    		//serialize config data to bytearray outputstream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			//mSQZConfigData.mContext can not be serialized
			context = mSQZConfigData.mContext;
			// Cleared before writeObject and put back on both the success and exception paths, so
			// the live object keeps its context after this call.
			mSQZConfigData.mContext = null;
			//write data to outputstream
			oos.writeObject(mSQZConfigData);
			//restore context to mSQZConfigData
			mSQZConfigData.mContext = context;
			//close 
			oos.close();
			//write data to byte array and then convert binary data to hex string to be written into preference later
			strHexData = SQZCommonApis.bytesToHexStr(baos.toByteArray());
		}catch(Exception e){
			mSQZConfigData.mContext = context;
			return bResult;
		}
		//restore context to mSQZConfigData
		mSQZConfigData.mContext = context;
    	//write hex string to preference using the above name and key
    	SharedPreferences spOptions = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = spOptions.edit(); 
    	editor.putString(KEY_CONFIG_DATA, strHexData);
    	// The result is commit's boolean, so a failed preference write reports false even though
    	// serialization succeeded.
    	bResult = editor.commit();

    	return bResult;
    }

    //load config setting from external file, return false if there is no config data in the file
    boolean loadConfigDataFromFile(String strFileName){
    	// The purchase option is read before the file replaces the held object, and it is restored
    	// afterwards only when the file is non-empty and decodes.
    	boolean bResult = false;
    	
    	//get the purchase version code JIC OPTION RESET
    	String strPurchaseOption = getOption(SQZConfigData.KEY_OPTION_PURCHASED, "DISABLED");
    	
    	//get text string from file
    	FileInputStream fin = null;
    	String strText; 
        try { 
    		File file = new File(strFileName); 
    		fin = new FileInputStream(strFileName);
    		// The whole file is read into a buffer sized from its length, then turned into text
    		// with the platform default charset.
    		byte[] buffer = new byte[(int) file.length()]; 
    		fin.read(buffer);
    		fin.close();
    		strText = new String(buffer);
    		
    	} catch (Exception e) {
    		return bResult;
    	}finally { 
    		try { 
    			fin.close(); 
    		} catch (Exception e) { 
    		} 
    	}
    	
    	//convert the hex string to config data
    	if(!strText.equals("")){
        	try {
		    	byte[] data = SQZCommonApis.hexStrToBytes(strText);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				ObjectInputStream ois = new ObjectInputStream(bais);
				mSQZConfigData = (SQZConfigData) ois.readObject();
				ois.close();
				bResult = true;
        	}catch(Exception e){
        		bResult = false;
        		// Returning here skips the purchase restore; the earlier object, still held, keeps
        		// its own value.
        		return bResult;
        	}

        	//recover the purchase version code
        	setOption(SQZConfigData.KEY_OPTION_PURCHASED, strPurchaseOption);
    	}
        
        return bResult;
    }
    
    //save config data to file
    boolean saveConfigDataToFile(String strTargetConfigFileNameFullPath){
    	// Uses the same serialization steps as saveConfigData, but the string goes to the given
    	// path, replacing any existing file, and preferences are untouched.
    	boolean bResult = false;
    	String strHexData;
    	Context context = null;
    	try{
    		//serialize config data to bytearray outputstream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			//mSQZConfigData.mContext can not be serialized
			context = mSQZConfigData.mContext;
			mSQZConfigData.mContext = null;
			//write data to outputstream
			oos.writeObject(mSQZConfigData);
			//restore context to mSQZConfigData
			mSQZConfigData.mContext = context;
			//close 
			oos.close();
			//write data to byte array and then convert binary data to hex string to be written into the file later
			strHexData = SQZCommonApis.bytesToHexStr(baos.toByteArray());
		}catch(Exception e){
			mSQZConfigData.mContext = context;
			return bResult;
		}
		//restore context to mSQZConfigData
		mSQZConfigData.mContext = context;
    	
    	//write the string to file
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strTargetConfigFileNameFullPath);
			// getBytes uses the platform default charset, matching the new String(buffer) decoding
			// in loadConfigDataFromFile.
			fos.write(strHexData.getBytes());
			fos.close(); 
	    	// True only after both the write and the close complete; any exception leaves it
	    	// false.
	    	bResult = true;
		} catch (Exception e) {
			try {
				fos.close();
			} catch (Exception e2) {
			}
		}
		return bResult;
    }
    
}
