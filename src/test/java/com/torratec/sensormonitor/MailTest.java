/*
 * Runs the email account screen's test send against a local GreenMail SMTP server. setUp gets a
 * free port, starts GreenMail there with one login, and points the app's SMTP options at it
 * without SSL. sendTestEmail goes from the account screen's dialog to ActivitySendTestEmail and
 * waits for the dialog that reports the result. Each test then checks that message's text and what
 * GreenMail received.
 */
package com.torratec.sensormonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The test email: the email account screen's test row starts ActivitySendTestEmail, which sends
 * through SQZMail to a GreenMail SMTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
	GreenMail mGreenMail;
	int miPort;
	SQZConfig mSQZConfig;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and the socket is closed at once so GreenMail
		// can bind it.
		try (ServerSocket serverSocket = new ServerSocket(0)) {
			miPort = serverSocket.getLocalPort();
		}
		mGreenMail = new GreenMail(new ServerSetup(miPort, "127.0.0.1", "smtp"));
		// This is the account the app logs in with, so the SEND_FROM, USERNAME and PASSWORD
		// options below must match it.
		mGreenMail.setUser("monitor@example.com", "monitor", "secret");
		mGreenMail.start();

		// Performs the same setup as the main screen: config with the default sensors, the log
		// database and the apis.
		SQZAppGlobalVars app = (SQZAppGlobalVars) RuntimeEnvironment.getApplication();
		app.createConfigVar();
		app.getConfig().initConfigData(true);
		app.createDatabaseLogsVar();
		app.getDatabaseLogs().openDatabase();
		SQZCommonApis.initApis(app);
		mSQZConfig = app.getConfig();
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_NAME", "127.0.0.1");
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_PORT", String.valueOf(miPort));
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "DISABLED");
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_SEND_FROM", "monitor@example.com");
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_USERNAME", "monitor");
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_PASSWORD", "secret");
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", "Status report");
	}

	@After
	public void tearDown() {
		mGreenMail.stop();
		((SQZAppGlobalVars) RuntimeEnvironment.getApplication()).getDatabaseLogs().closeDatabase();
	}

	/**
	 * Sends the test email to strSendTo from the email account screen's test row (the last row)
	 * and returns the message of the dialog that ends ActivitySendTestEmail.
	 */
	String sendTestEmail(String strSendTo) throws Exception {
		ActivityOptionsGlobalEmailAccount activityAccount = Robolectric.buildActivity(ActivityOptionsGlobalEmailAccount.class).setup().get();
		// Row 6 is the test row. Its dialog's edit text takes the recipients, and the positive
		// button starts ActivitySendTestEmail.
		activityAccount.onClickListViewItem(6);
		activityAccount.mEditText.setText(strSendTo);
		AlertDialog alertDialog = ShadowAlertDialog.getLatestAlertDialog();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activityAccount).getNextStartedActivity();
		assertEquals(ActivitySendTestEmail.class.getName(), intent.getComponent().getClassName());

		// Robolectric only records started activities, so the test builds this one from the
		// recorded intent.
		Robolectric.buildActivity(ActivitySendTestEmail.class, intent).setup();
		// the mail goes out on a worker thread, which ends with a dialog
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == alertDialog; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if no new dialog appeared within 300 x 50 ms.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alertDialog);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	String string(int iId) {
		return RuntimeEnvironment.getApplication().getString(iId);
	}

	@Test
	public void sendsTestEmailToEachRecipient() throws Exception {
		// A comma separates the two recipients.
		assertEquals(string(R.string.common_send_email_ok), sendTestEmail("a@example.com,b@example.com"));
		MimeMessage[] mimeMessages = mGreenMail.getReceivedMessages();
		assertEquals(2, mimeMessages.length);
		for (int i = 0; i < 2; i++) {
			// Each copy has the subject "[***" + test text + "***] " followed by the notification
			// text set in setUp. Each lists both recipients in To, and GreenMail keeps one copy
			// per recipient.
			assertEquals("[***" + string(R.string.common_test) + "***] Status report", mimeMessages[i].getSubject());
			assertEquals("monitor@example.com", mimeMessages[i].getFrom()[0].toString());
			assertEquals("[a@example.com, b@example.com]", Arrays.toString(mimeMessages[i].getRecipients(Message.RecipientType.TO)));
		}
		// one copy was delivered to each recipient's mailbox
		assertNotNull(mGreenMail.getUserManager().getUserByEmail("a@example.com"));
		assertNotNull(mGreenMail.getUserManager().getUserByEmail("b@example.com"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		mSQZConfig.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_PASSWORD", "wrong");
		// The result dialog starts with the error text and a space, with the details after it, and
		// no message reaches the server.
		assertTrue(sendTestEmail("a@example.com").startsWith(string(R.string.error_email_user_password) + " "));
		assertEquals(0, mGreenMail.getReceivedMessages().length);
	}

	@Test
	public void closedPortCannotConnect() throws Exception {
		mGreenMail.stop();
		// With the server stopped before the send, the connection fails.
		assertTrue(sendTestEmail("a@example.com").startsWith(string(R.string.error_email_connect_to_server) + " "));
	}

	@Test
	public void malformedRecipientIsAParameterError() throws Exception {
		// One bad address makes the whole send a parameter error, so even the valid recipient gets
		// nothing.
		assertTrue(sendTestEmail("a@example.com,not an address").startsWith(string(R.string.error_email_parameters) + " "));
		assertEquals(0, mGreenMail.getReceivedMessages().length);
	}
}
