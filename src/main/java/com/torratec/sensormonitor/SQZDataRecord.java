/*
 * A serializable wrapper around a string-to-string map, offering set and get-with-default, so
 * records can be persisted with Java serialization.
 */
package com.torratec.sensormonitor;

import java.io.Serializable;
import java.util.HashMap;

class SQZDataRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	
	HashMap<String, String> mHashMapData;
    
    public void set(String strKey, String strValue){
    	mHashMapData.put(strKey, strValue);
    }
    
    /**
     * The default is returned only for absent keys.
     */
    public String get(String strKey, String strDefaultValue){
    	String strValue = strDefaultValue;
    	if(mHashMapData.containsKey(strKey)){
    		strValue = mHashMapData.get(strKey);
    	}
    	return strValue;
    }

	public SQZDataRecord(){
		//create a new hash map
		mHashMapData = new HashMap<String, String>();
    }

}
