package com.torratec.sensormonitor;

import android.content.Context;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail through the SMTP account, in four steps: startSend, connectServer, sendData and
 * closeConnection.
 */
class SQZMail {
	Context mContext;
	SQZMailAccountOptions mSQZMailAccountOptions;
	Session mSession;
	MimeMessage mMimeMessage;
	Transport mTransport;

	public SQZMail(Context context, SQZMailAccountOptions sqzMailAccountOptions) {
		mContext = context;
		mSQZMailAccountOptions = sqzMailAccountOptions;
	}

	/**
	 * Builds the message: the comma separated recipients, the subject, which is also the body, and
	 * the attachments' files. A malformed or missing recipient throws AddressException.
	 */
	public void startSend(SQZMailSendOptions sqzMailSendOptions) throws MessagingException, IOException {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", mSQZMailAccountOptions.mstrHostName);
		properties.put("mail.smtp.port", String.valueOf(mSQZMailAccountOptions.miPort));
		properties.put("mail.smtp.ssl.enable", String.valueOf(mSQZMailAccountOptions.mbUseSSL));
		properties.put("mail.smtp.auth", String.valueOf(!mSQZMailAccountOptions.mstrLoginID.equals("")));
		properties.put("mail.smtp.connectiontimeout", String.valueOf(SQZCommon.TIMEOUT_SEND_EMAIL));
		properties.put("mail.smtp.timeout", String.valueOf(SQZCommon.TIMEOUT_SEND_EMAIL));
		properties.put("mail.smtp.writetimeout", String.valueOf(SQZCommon.TIMEOUT_SEND_EMAIL));
		mSession = Session.getInstance(properties);

		InternetAddress[] internetAddresses = InternetAddress.parse(sqzMailSendOptions.mstrSendTo, true);
		if (internetAddresses.length == 0)
			throw new AddressException("No recipient", sqzMailSendOptions.mstrSendTo);
		for (InternetAddress internetAddress : internetAddresses)
			internetAddress.validate();

		mMimeMessage = new MimeMessage(mSession);
		if (!mSQZMailAccountOptions.mstrSendFrom.equals(""))
			mMimeMessage.setFrom(new InternetAddress(mSQZMailAccountOptions.mstrSendFrom));
		mMimeMessage.setRecipients(Message.RecipientType.TO, internetAddresses);
		mMimeMessage.setSubject(sqzMailSendOptions.mstrSubject, "UTF-8");
		if (sqzMailSendOptions.marrayListAttachments == null || sqzMailSendOptions.marrayListAttachments.size() == 0) {
			mMimeMessage.setText(sqzMailSendOptions.mstrSubject, "UTF-8");
		} else {
			MimeMultipart mimeMultipart = new MimeMultipart();
			MimeBodyPart mimeBodyPart = new MimeBodyPart();
			mimeBodyPart.setText(sqzMailSendOptions.mstrSubject, "UTF-8");
			mimeMultipart.addBodyPart(mimeBodyPart);
			for (String strFileName : sqzMailSendOptions.marrayListAttachments) {
				mimeBodyPart = new MimeBodyPart();
				mimeBodyPart.attachFile(strFileName);
				mimeMultipart.addBodyPart(mimeBodyPart);
			}
			mMimeMessage.setContent(mimeMultipart);
		}
		mMimeMessage.saveChanges();
	}

	/**
	 * Opens the SMTP connection, logging in when a login id is set. A rejected login throws
	 * AuthenticationFailedException.
	 */
	public void connectServer() throws MessagingException {
		mTransport = mSession.getTransport("smtp");
		if (mSQZMailAccountOptions.mstrLoginID.equals(""))
			mTransport.connect(mSQZMailAccountOptions.mstrHostName, mSQZMailAccountOptions.miPort, null, null);
		else
			mTransport.connect(mSQZMailAccountOptions.mstrHostName, mSQZMailAccountOptions.miPort,
					mSQZMailAccountOptions.mstrLoginID, mSQZMailAccountOptions.mstrLoginPassword);
	}

	public void sendData() throws MessagingException {
		mTransport.sendMessage(mMimeMessage, mMimeMessage.getAllRecipients());
	}

	public void closeConnection() throws MessagingException {
		if (mTransport != null)
			mTransport.close();
	}
}
