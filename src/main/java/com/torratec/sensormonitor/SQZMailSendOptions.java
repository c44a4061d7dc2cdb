package com.torratec.sensormonitor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One mail to send: comma separated recipients, subject and the attachments' file names.
 */
class SQZMailSendOptions implements Serializable{
	private static final long serialVersionUID = 1L;
	
	String mstrSendTo;
	String mstrSubject;
	ArrayList<String> marrayListAttachments;
}
