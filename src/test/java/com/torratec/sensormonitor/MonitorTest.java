/*
 * Drives the monitoring service under Robolectric and checks what each sensor's status changes
 * lead to. setUp builds the config, the log database, the APIs, a light sensor, a battery
 * broadcast and a local HTTP server. Each test then edits one sensor's options in place, starts
 * the service with a start command, feeds light or battery readings and polls monitor fields until
 * the status and its notifications settle. Monitors run on their own threads, so every check goes
 * through waitFor rather than asserting at once. The app, the single ServiceController, the HTTP
 * server and the recorded requests and SMS are static and shared by all helpers, and tearDown must
 * stop every monitor before it destroys the service.
 */
package com.torratec.sensormonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The monitoring service as the main screen starts it: status changes, notification channels,
 * the trial limit and expired logs. Robolectric plays the phone; HTTP and SMTP servers listen on
 * 127.0.0.1. With the app's package instrumented, its System.currentTimeMillis follows
 * Robolectric's clock, which moves only when a test advances it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.ShadowRecordingSmsManager.class, instrumentedPackages = "com.torratec.sensormonitor")
public class MonitorTest {

	// ShadowSmsManager keeps only the last message; this one keeps them all
	@Implements(SmsManager.class)
	public static class ShadowRecordingSmsManager extends ShadowSmsManager {
		/**
		 * Shared by every shadow instance and cleared in setUp. It is synchronized because monitor
		 * threads send while the test thread reads. Each entry is "recipient|text", for example
		 * "5551234|[Sensor 6] " followed by the message.
		 */
		static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		@Override
		protected void sendTextMessage(String strTo, String strSc, String strText, PendingIntent sent, PendingIntent delivered) {
			// The pending intents are ignored, so no sent or delivered callback ever fires.
			SENT.add(strTo + "|" + strText);
		}
	}

	static SQZAppGlobalVars app;
	/**
	 * Null until the first start() builds the service; later starts reuse it with a new intent, so
	 * one service can host several monitors at once.
	 */
	static ServiceController<SensorMonitorService> controller;
	static HttpServer httpServer;
	/**
	 * Request URIs, path plus query, in arrival order; the server's handler thread adds them.
	 */
	static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Registered with the shadow SensorManager in setUp; sendLight builds its events for this
	 * sensor.
	 */
	static Sensor lightSensor;

	/** Sets the app up as the main screen does, with a light sensor and a battery on the phone. */
	@Before
	public void setUp() throws Exception {
		// The static lists outlive each test, so they are emptied before anything can send.
		ShadowRecordingSmsManager.SENT.clear();
		REQUESTS.clear();
		app = (SQZAppGlobalVars) RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensorManager).addSensor(lightSensor);
		// The broadcast is sticky, so a monitor started later still reads level 50 of 100,
		// unplugged, when it registers.
		sendBattery(50, 0);
		// The config comes first because sensorId and options read its sensor table. The log
		// database is opened before any monitor can write to it.
		app.createConfigVar();
		app.getConfig().initConfigData(true);
		app.createDatabaseLogsVar();
		app.getDatabaseLogs().openDatabase();
		SQZCommonApis.initApis(app);

		// Port 0 lets the system pick a free port; url() reads the bound port back.
		httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		httpServer.createContext("/", exchange -> {
			REQUESTS.add(exchange.getRequestURI().toString());
			// A content length of 2 matches the two bytes of "ok" written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		httpServer.start();
		// Reset so that start() builds a fresh service for this test instead of reusing the last
		// test's destroyed controller.
		controller = null;
	}

	@After
	public void tearDown() {
		// Every monitor is stopped and the map is waited empty before the engine's stop flag is
		// set and the service is destroyed, so no monitor thread is still running when the next
		// test begins.
		if (controller != null) {
			SensorMonitorService service = controller.get();
			for (String strId : service.mSQZMonitorEngine.mHashMapMonitor.keySet())
				service.mSQZMonitorEngine.stopMonitoringSensor(strId);
			waitFor(() -> service.mSQZMonitorEngine.mHashMapMonitor.isEmpty());
			service.mSQZMonitorEngine.mbFlagStop = true;
			controller.destroy();
		}
		// A delay of 0 stops the server at once; the next setUp binds a new one.
		httpServer.stop(0);
	}

	static String url(String strPath) {
		return "http://127.0.0.1:" + httpServer.getAddress().getPort() + strPath;
	}

	/**
	 * The scale is 100, so iLevel reads as a percent. An iPlugged of 0 means not plugged.
	 */
	static void sendBattery(int iLevel, int iPlugged) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, iLevel);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, iPlugged);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		// Idling the main looper delivers the broadcast to registered receivers before this call
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sendLight(float fValue) {
		// Only values[0] is set, which for a light sensor is the lux reading.
		SensorEvent event = SensorEventBuilder.newBuilder(lightSensor, new float[] { fValue }).build();
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The event goes to every listener of that sensor, that is, to each light monitor.
		shadowOf(sensorManager).sendSensorEventToListeners(event);
	}

	/** Polls up to 5 s: monitors run on their own threads. */
	static void waitFor(BooleanSupplier condition) {
		// The condition is checked up to 251 times, with 20 ms sleeps in between, so the assert
		// fails at i = 250, about 5 s in. An interrupt only cuts one sleep short.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("condition not met in 5 s", i < 250);
			try { Thread.sleep(20); } catch (InterruptedException e) {}
		}
	}

	static String sensorId(String strType) {
		// Returns the id of the first configured sensor of that type in the map's order, or null
		// when there is none.
		for (SQZOptionsSensor options : app.getConfig().mSQZConfigData.mHashMapOptionsSensor.values())
			if (options.mOptionsGeneral.get("KEY_OPTION_SENSOR_TYPE", "").equals(strType))
				return options.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", "");
		return null;
	}

	static SQZOptionsSensor options(String strId) {
		// Returns the object held in the config map itself, so tests change options in place
		// before calling start().
		return app.getConfig().mSQZConfigData.mHashMapOptionsSensor.get(strId);
	}

	static Intent command(String strCommand, String strId) {
		Intent intent = new Intent(app, SensorMonitorService.class);
		// The service reads both extras in its start command.
		intent.putExtra("KEY_UI_SERVICE_COMMAND", strCommand);
		intent.putExtra("KEY_UI_SENSOR_ID", strId);
		return intent;
	}

	static SensorMonitorService start(String strId) {
		Intent intent = command("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR", strId);
		// create() runs onCreate only for the first start. Later starts just swap the intent, much
		// as a repeated startService would.
		if (controller == null)
			controller = Robolectric.buildService(SensorMonitorService.class, intent).create();
		else
			controller.withIntent(intent);
		// Runs onStartCommand with flags 0 and start id 0.
		controller.startCommand(0, 0);
		SensorMonitorService service = controller.get();
		// The monitor joins the map on another thread, so the service is returned only once the id
		// is present.
		waitFor(() -> service.mSQZMonitorEngine.mHashMapMonitor.containsKey(strId));
		return service;
	}

	static SQZMonitorBase monitor(String strId) {
		// Null when no monitor for that id is running.
		return controller.get().mSQZMonitorEngine.mHashMapMonitor.get(strId);
	}

	/** Waits for the status and for its notifications to be done. */
	static void waitStatus(String strId, int iStatus) {
		SQZMonitorBase monitor = monitor(strId);
		// Both the current and the last status must equal the target, and the processing flag must
		// be off. Checking miCurrentStatus alone could return before the notifications for the
		// change have run.
		waitFor(() -> monitor.miCurrentStatus == iStatus && monitor.miLastStatus == iStatus
				&& !monitor.mbFlagProcessingNotifications);
	}

	static String logs(String strId) {
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(strId);
		StringBuilder stringBuilder = new StringBuilder();
		for (SQZLogRecord record : app.getDatabaseLogs().getLogs(ids, 0, 0, 5, 0, 1000))
			stringBuilder.append(record.mstrLogMessage).append("\n");
		return stringBuilder.toString();
	}

	static String lightWithRange() {
		String strId = sensorId("LIGHT");
		// Readings under 10 or over 1000 are out of range: 5 gives status 1, 5000 gives status 2,
		// and 500 stays at 0.
		options(strId).mOptionsNormalRanges.set("KEY_OPTION_SENSOR_VALUE_RANGE_X_MIN", "10");
		options(strId).mOptionsNormalRanges.set("KEY_OPTION_SENSOR_VALUE_RANGE_X_MAX", "1000");
		return strId;
	}

	@Test
	public void startStopAndStatusChangesAreLogged() {
		String strId = lightWithRange();
		SensorMonitorService service = start(strId);

		sendLight(500);
		// The value is kept as text with two decimals in the default locale, so 500 is "500.00".
		waitFor(() -> monitor(strId).mstrCurrentValue.equals(String.format("%.2f", 500f)));
		assertEquals(0, monitor(strId).miCurrentStatus);
		sendLight(5);
		// 5 lux is under the minimum of 10, so the status goes to 1. 500 brings it back to 0, and
		// both changes are logged.
		waitStatus(strId, 1);
		sendLight(500);
		waitStatus(strId, 0);
		String strLogs = logs(strId);
		assertTrue(strLogs.contains(app.getString(R.string.common_operation_status_changed_below)));
		assertTrue(strLogs.contains(app.getString(R.string.common_operation_status_changed_up)));

		// battery follows the broadcast; AC power by default is normal while plugged
		String strBattery = sensorId("BATTERY");
		// With a battery minimum of 20, level 50 is normal and level 5 falls below.
		options(strBattery).mOptionsNormalRanges.set("KEY_OPTION_SENSOR_VALUE_RANGE_X_MIN", "20");
		String strAC = sensorId("AC_POWER");
		// AC is plugged in before both monitors start, so their first readings come from this
		// sticky broadcast.
		sendBattery(50, BatteryManager.BATTERY_PLUGGED_AC);
		start(strBattery);
		start(strAC);
		waitFor(() -> monitor(strBattery).mstrCurrentValue.equals(String.format("%.2f", 50f)));
		waitFor(() -> monitor(strAC).mstrCurrentValue.equals(app.getString(R.string.monitor_ac_power_connected)));
		// Unplugged at level 5: the battery drops below 20 and AC power reads as disconnected, so
		// both reach status 1.
		sendBattery(5, 0);
		waitStatus(strBattery, 1);
		waitStatus(strAC, 1);
		// Level 60 on USB power brings both monitors back to 0, so the AC power monitor also
		// counts USB as connected.
		sendBattery(60, BatteryManager.BATTERY_PLUGGED_USB);
		waitStatus(strBattery, 0);
		waitStatus(strAC, 0);

		// stop: the monitor goes, and with none left the loop ends
		for (String strStop : new String[] { strId, strBattery, strAC }) {
			// One controller gets one stop command for each sensor.
			controller.withIntent(command("KEY_VALUE_UI_SERVICE_COMMAND_STOP_SENSOR", strStop)).startCommand(0, 0);
		}
		// Once no monitor is left, mbFlagRunning goes false and the service has stopped itself.
		waitFor(() -> service.mSQZMonitorEngine.mHashMapMonitor.isEmpty());
		waitFor(() -> !service.mbFlagRunning);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(logs(strId).contains(app.getString(R.string.common_operation_monitor_stopped)));
	}

	// the status that the start delay ends in is logged once, though a later check is out of range the other way
	@Test
	public void statusAfterTheStartDelayIsLoggedOnce() throws Exception {
		String strId = lightWithRange();
		// Uses a delay of 1 at the slow check rate. The delay follows Robolectric's clock, so it
		// ends only after the 2 s advance below.
		options(strId).mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_DELAY", "1");
		options(strId).mOptionsGeneral.set("KEY_OPTION_SENSOR_GENERAL_CHECK_RATE", "KEY_VALUE_CHECK_RATE_SLOW");
		start(strId);
		SQZMonitorBase monitor = monitor(strId);
		sendLight(5000);
		// 5000 is over the maximum, so status 2 is already reached during the delay.
		waitFor(() -> monitor.miCurrentStatus == 2);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		waitFor(() -> !monitor.mbStartNeedDelay);
		sendLight(5);
		// A real 2 s sleep gives a slow-rate check time to see the 5 lux reading. The status must
		// still read 2.
		Thread.sleep(2000);
		assertEquals(2, monitor.miCurrentStatus);
		// Splitting with limit -1 gives one piece more than there are matches, so 2 pieces means
		// the "above" change was logged exactly once.
		assertEquals(2, logs(strId).split(app.getString(R.string.common_operation_status_changed_above), -1).length);
	}

	@Test
	public void acPowerDisconnectedAsNormal() {
		String strAC = sensorId("AC_POWER");
		// With this flag, unplugged counts as normal. The unplugged battery from setUp gives
		// status 0, and plugging in AC gives status 2.
		options(strAC).mOptionsNormalRanges.set("KEY_OPTION_SENSOR_VALUE_RANGE_AC_POWER_DISCONNECTED_AS_NORMAL", "ENABLED");
		start(strAC);
		waitFor(() -> monitor(strAC).mstrCurrentValue.equals(app.getString(R.string.monitor_ac_power_disconnected)));
		assertEquals(0, monitor(strAC).miCurrentStatus);
		sendBattery(50, BatteryManager.BATTERY_PLUGGED_AC);
		waitStatus(strAC, 2);
	}

	@Test
	public void notificationChannels() {
		String strId = lightWithRange();
		SQZDataRecord notifications = options(strId).mOptionsNotifications;
		notifications.set("KEY_OPTION_NOTIFICATION_TASKBAR_ICON", "ENABLED");
		notifications.set("KEY_OPTION_NOTIFICATION_VIBRATION", "ENABLED");
		notifications.set("KEY_OPTION_NOTIFICATION_SEND_SMS", "ENABLED");
		// Two numbers separated by a comma each get their own SMS, so one change sends two.
		notifications.set("KEY_OPTION_NOTIFICATION_SEND_SMS_TO", "5551234,5555678");
		notifications.set("KEY_OPTION_NOTIFICATION_SEND_SMS_WHEN_BACK_TO_NORMAL", "ENABLED");
		notifications.set("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST", "ENABLED");
		// $sensor_name and $sensor_status are filled in when the request is sent. The name arrives
		// form-encoded, "Sensor+6", and the status as BELOW or NORMAL.
		notifications.set("KEY_OPTION_NOTIFICATION_SEND_HTTP_REQUEST_URL", url("/n?name=$sensor_name&status=$sensor_status"));
		notifications.set("KEY_OPTION_NOTIFICATION_PLAY_SOUND", "ENABLED");
		notifications.set("KEY_OPTION_NOTIFICATION_PLAY_SOUND_INDEX", "3");
		notifications.set("KEY_OPTION_NOTIFICATION_CALL_PHONE", "ENABLED");
		notifications.set("KEY_OPTION_NOTIFICATION_CALL_PHONE_NUMBER", "5550000");
		// Every media source reports a duration of 10000 ms with no preparation delay, so the
		// sound is still playing when it is checked.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		SensorMonitorService service = start(strId);
		ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// The message texts come from the global options, so the asserts follow whatever these are
		// set to.
		String strBelow = app.getConfig().getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW", "");
		String strNormal = app.getConfig().getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_BACK_TO_NORMAL", "");

		sendLight(500);
		waitFor(() -> monitor(strId).mstrCurrentValue.length() > 0);
		sendLight(5);
		waitStatus(strId, 1);
		assertEquals(2, ShadowRecordingSmsManager.SENT.size());
		assertTrue(ShadowRecordingSmsManager.SENT.contains("5551234|[Sensor 6] " + strBelow));
		assertTrue(ShadowRecordingSmsManager.SENT.contains("5555678|[Sensor 6] " + strBelow));
		assertEquals(Collections.singletonList("/n?name=Sensor+6&status=BELOW"), REQUESTS);
		assertTrue(vibrator.isVibrating());
		// A repeat index of 0 loops the vibration pattern from its first element. The -1 read
		// after the return to normal means no repeating vibration.
		assertEquals(0, vibrator.getRepeat());
		NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The taskbar notification is posted under the sensor id's hashCode.
		assertNotNull(shadowOf(notificationManager).getNotification(strId.hashCode()));
		assertEquals("[Sensor 6] " + strBelow,
				shadowOf(notificationManager).getNotification(strId.hashCode()).extras.getString("android.title"));
		// The phone call starts as an ACTION_CALL activity with a tel: URI.
		Intent intentCall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, intentCall.getAction());
		assertEquals("tel:5550000", intentCall.getDataString());
		assertTrue(service.mSQZMonitorEngine.mHashMapMonitor.get(strId).mSQZNotification.mMediaPlayer.isPlaying());

		sendLight(500);
		waitStatus(strId, 0);
		// The back-to-normal flag is on, so both numbers get a message again: 2 + 2 = 4.
		assertEquals(4, ShadowRecordingSmsManager.SENT.size());
		assertTrue(ShadowRecordingSmsManager.SENT.contains("5555678|[Sensor 6] " + strNormal));
		assertEquals("/n?name=Sensor+6&status=NORMAL", REQUESTS.get(1));
		assertEquals(-1, vibrator.getRepeat());
		assertTrue(service.mArrayListVibratingSensors.isEmpty());
		// Once the status is normal, the player is cleared and the stop of the sound is logged.
		assertEquals(null, service.mSQZMonitorEngine.mHashMapMonitor.get(strId).mSQZNotification.mMediaPlayer);
		// No second call is placed for the return to normal.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(logs(strId).contains(app.getString(R.string.notification_operation_sound_stopped)));

		// without the back to normal flag only the way out sends SMS
		notifications.set("KEY_OPTION_NOTIFICATION_SEND_SMS_WHEN_BACK_TO_NORMAL", "DISABLED");
		sendLight(5);
		waitStatus(strId, 1);
		sendLight(500);
		waitStatus(strId, 0);
		// 4 + 2, since only the way out sends SMS now. HTTP has no such flag, so each of the four
		// changes sent one request.
		assertEquals(6, ShadowRecordingSmsManager.SENT.size());
		assertEquals(4, REQUESTS.size());
		assertTrue(logs(strId).contains(app.getString(R.string.common_operation_send_sms_ok)));
	}

	@Test
	public void notificationEmailWithPicture() throws Exception {
		// Port 0 makes GreenMail bind a free port, which is read back for the SMTP port option.
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
		greenMail.start();
		try {
			SQZConfig config = app.getConfig();
			config.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_NAME", "127.0.0.1");
			config.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_PORT", String.valueOf(greenMail.getSmtp().getPort()));
			config.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL", "DISABLED");
			config.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_SEND_FROM", "monitor@localhost");
			config.setOption("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_LOGIN_USERNAME", "");
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			// A back-facing camera at index 0 gives the monitor a camera for the picture.
			ShadowCamera.addCameraInfo(0, cameraInfo);

			String strId = lightWithRange();
			SQZDataRecord notifications = options(strId).mOptionsNotifications;
			notifications.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL", "ENABLED");
			notifications.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TO", "owner@localhost");
			notifications.set("KEY_OPTION_NOTIFICATION_SEND_EMAIL_TAKE_PICTURE", "ENABLED");
			start(strId);
			sendLight(5000);
			waitStatus(strId, 2);

			MimeMessage[] messages = greenMail.getReceivedMessages();
			assertEquals(1, messages.length);
			assertTrue(messages[0].getSubject().endsWith(
					config.getOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_ABOVE", "")));
			MimeMultipart multipart = (MimeMultipart) messages[0].getContent();
			// Two parts, with the picture as the second one, named with a .jpg ending.
			assertEquals(2, multipart.getCount());
			assertTrue(multipart.getBodyPart(1).getFileName().endsWith(".jpg"));
			assertTrue(logs(strId).contains(app.getString(R.string.common_operation_take_picture_done)));

			// back to normal sends no email without its flag
			sendLight(500);
			waitStatus(strId, 0);
			assertEquals(1, greenMail.getReceivedMessages().length);
		} finally {
			greenMail.stop();
		}
	}

	@Test
	public void trialEndsAfterOneDay() {
		String strId = sensorId("LIGHT");
		SensorMonitorService service = start(strId);
		// The service sets the message once it starts, beginning with the stop-in text.
		waitFor(() -> app.getMessage() != null);
		assertTrue(app.getMessage().startsWith(app.getString(R.string.monitor_service_stop_in)));

		// 24 h on Robolectric's clock ends the trial. The service removes every monitor and stops
		// itself, and idling the main looper shows the license toast.
		ShadowSystemClock.advanceBy(Duration.ofHours(24));
		waitFor(() -> service.mSQZMonitorEngine.mHashMapMonitor.isEmpty());
		waitFor(() -> !service.mbFlagRunning);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.activity_main_license), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purchasedGoesOn() throws Exception {
		app.getConfig().setOption("KEY_OPTION_PURCHASED", "ENABLED");
		String strId = sensorId("LIGHT");
		SensorMonitorService service = start(strId);
		// 25 h is past the one-day trial. The real 2.5 s sleep gives the service time to react,
		// yet the monitor must still be there.
		ShadowSystemClock.advanceBy(Duration.ofHours(25));
		Thread.sleep(2500);
		assertTrue(service.mSQZMonitorEngine.mHashMapMonitor.containsKey(strId));
		assertTrue(service.mbFlagRunning);
	}

	static void insertLog(String strId, long lAge, String strMessage) {
		android.content.ContentValues contentValues = new android.content.ContentValues();
		contentValues.put(SQZCommon.KEY_LOG_RECORD_LOG_SENSOR_ID, strId);
		contentValues.put(SQZCommon.KEY_LOG_RECORD_LOG_LEVEL, 4);
		// Date reads the real wall clock, so lAge is counted back from the real present.
		contentValues.put(SQZCommon.KEY_LOG_RECORD_LOG_DATE_TIME, new java.util.Date().getTime() - lAge);
		contentValues.put(SQZCommon.KEY_LOG_RECORD_LOG_MESSAGE, strMessage);
		// Written straight into the table rather than through doLog, so the date can lie in the
		// past.
		app.getDatabaseLogs().mSQLiteDatabase.insert(SQZDatabaseLogs.TABLE_LOGS, null, contentValues);
	}

	/** doRemoveExpiredLogs reads the wall clock through Date, so the entries are dated by it. */
	@Test
	public void expiredLogsRemoved() {
		String strId = sensorId("LIGHT");
		options(strId).mOptionsLogs.set("KEY_OPTION_SENSOR_LOG_DAYS", "1");
		SensorMonitorService service = start(strId);
		// One day is 86,400,000 ms.
		long lDay = 24L * 3600L * 1000L;
		// This sensor keeps logs for 1 day, so the 2-day entry expires and the half-day entry
		// stays. Entries under id "0" are kept for more than 29 days but fewer than 31.
		insertLog(strId, 2 * lDay, "sensor old");
		insertLog(strId, lDay / 2, "sensor new");
		insertLog("0", 29 * lDay, "app new");
		insertLog("0", 31 * lDay, "app old");

		service.miRemoveExpiredLogsInterval = 3599;
		service.doRemoveExpiredLogs();
		assertFalse(logs(strId).contains("sensor old"));
		assertTrue(logs(strId).contains("sensor new"));
		assertTrue(logs(strId).contains(app.getString(R.string.common_operation_auto_remove_expired_logs_done)));
		assertFalse(logs("0").contains("app old"));
		assertTrue(logs("0").contains("app new"));
	}
}
