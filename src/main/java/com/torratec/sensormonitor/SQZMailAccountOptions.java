package com.torratec.sensormonitor;

import java.io.Serializable;

/**
 * The SMTP account that mail is sent through.
 */
class SQZMailAccountOptions implements Serializable{
	private static final long serialVersionUID = 1L;
	
	String mstrHostName;
	int miPort;
	boolean mbUseSSL;
	String mstrSendFrom;
	String mstrLoginID;
	String mstrLoginPassword;
}
