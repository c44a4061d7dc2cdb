/*
 * Checks automatic status reports in two modes. The interval test uses MonitorTest's harness,
 * where reports arrive asynchronously over a recording SmsManager shadow and HTTP, so it advances
 * Robolectric's clock and polls with waitFor. The fixed-times test builds the service with
 * create() only. It then calls SQZAutoSendStatus.doAutoSendStatus itself, once per simulated
 * second, so it needs no polling. setUp runs before both tests and enables SMS reports to one
 * number. Each test then picks the mode with KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY.
 */
package com.torratec.sensormonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Status reports by interval through the service loop, and at fixed times on chosen week days.
 * Robolectric's clock drives the app's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitorTest.ShadowRecordingSmsManager.class, instrumentedPackages = "com.torratec.sensormonitor")
public class AutoSendStatusTest {

	/**
	 * Used only for its setUp and tearDown. The state the tests read (app, SENT, REQUESTS) lives
	 * in MonitorTest's static members.
	 */
	MonitorTest monitorTest = new MonitorTest();
	SQZConfig config;

	@Before
	public void setUp() throws Exception {
		monitorTest.setUp();
		config = MonitorTest.app.getConfig();
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS", "ENABLED");
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS_TO", "5550000");
		// Robolectric's SmsManager cannot split texts over 70 characters
		config.setOption("KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_AUTO_SEND_STATUS", "Status");
	}

	@After
	public void tearDown() {
		monitorTest.tearDown();
	}

	/**
	 * Counts the texts the recording SmsManager shadow has kept. The tests compare this count
	 * before and after each clock move.
	 */
	static int sent() {
		return MonitorTest.ShadowRecordingSmsManager.SENT.size();
	}

	@Test
	public void reportByInterval() throws Exception {
		// Mode "0" with interval "1" and all seven days set gives one report per simulated minute,
		// over both SMS and HTTP.
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY", "0");
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_INTERVAL", "1");
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS", "1111111");
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST", "ENABLED");
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_HTTP_REQUEST_URL", MonitorTest.url("/status"));
		String strLight = MonitorTest.sensorId("LIGHT");
		MonitorTest.start(strLight);
		MonitorTest.start(MonitorTest.sensorId("BATTERY"));
		MonitorTest.sendLight(500);
		// The first report must carry the light reading, so the clock moves only after the monitor
		// has a value.
		MonitorTest.waitFor(() -> MonitorTest.monitor(strLight).mstrCurrentValue.length() > 0);

		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		MonitorTest.waitFor(() -> sent() == 1 && MonitorTest.REQUESTS.size() == 1);
		// Each recorded text is "number|body", so the prefix check covers the recipient and the
		// notification text together.
		String strReport = MonitorTest.ShadowRecordingSmsManager.SENT.get(0);
		assertTrue(strReport.startsWith("5550000|Status\n"));
		// The expected value is built with String.format, so its decimal separator follows the
		// same default locale as the report.
		assertTrue(strReport.contains("Sensor 6: " + String.format("%.2f", 500f) + " "));
		assertTrue(strReport.contains("Sensor 2: " + String.format("%.2f", 50f) + " "));
		assertTrue(strReport.contains("NORMAL"));
		assertEquals("/status", MonitorTest.REQUESTS.get(0));

		// one report per minute, not one per second
		Thread.sleep(1500);
		// Real time passes but the simulated clock does not, so a loop that runs every second must
		// not send again.
		assertEquals(1, sent());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		MonitorTest.waitFor(() -> sent() == 2 && MonitorTest.REQUESTS.size() == 2);
		assertTrue(MonitorTest.logs("0").contains(MonitorTest.app.getString(R.string.common_operation_send_sms_ok)));
	}

	/** Moves the clock on to the next given week day at hh:mm:00. */
	static void advanceTo(int iDayOfWeek, int iHour, int iMinute) {
		long lNow = ShadowSystem.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lNow);
		calendar.set(Calendar.HOUR_OF_DAY, iHour);
		calendar.set(Calendar.MINUTE, iMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Starts from today's hh:mm:00 and steps a day at a time until the week day matches and
		// the moment is strictly after now. For example, at Wednesday 07:59:30,
		// advanceTo(WEDNESDAY, 7, 59) lands a week later, because today's 07:59:00 has already
		// passed. The strict check also keeps the advance positive.
		while (calendar.get(Calendar.DAY_OF_WEEK) != iDayOfWeek || calendar.getTimeInMillis() <= lNow)
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		ShadowSystemClock.advanceBy(Duration.ofMillis(calendar.getTimeInMillis() - lNow));
	}

	/** The service loop's calls, once a second for the given seconds. */
	static void runSeconds(SQZAutoSendStatus autoSendStatus, int iSeconds) {
		// Each call comes before the clock moves, so the first call sees the start time itself and
		// n calls cover n consecutive seconds.
		for (int i = 0; i < iSeconds; i++) {
			autoSendStatus.doAutoSendStatus();
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		}
	}

	@Test
	public void fixedTimesOnWeekDays() {
		// Mode "1" sends reports at 08:00 and 12:30 on the days of the mask, whose seven digits
		// here set Monday to Friday.
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY", "1");
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_FIXED_TIMES", "08:00, 12:30");
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS", "1111100");
		// Only create() runs, and the test drives the service's SQZAutoSendStatus directly.
		SensorMonitorService service = Robolectric.buildService(SensorMonitorService.class, new Intent()).create().get();
		SQZAutoSendStatus autoSendStatus = service.mSQZAutoSendStatus;

		advanceTo(Calendar.WEDNESDAY, 7, 59);
		// From Wednesday 07:59:00, 60 calls cover 07:59:00 to 07:59:59 and send nothing. The next
		// 61 cover 08:00:00 to 08:01:00 and send exactly once, so a time fires once and not on
		// every second of its minute.
		runSeconds(autoSendStatus, 60);
		assertEquals(0, sent());
		runSeconds(autoSendStatus, 61);
		assertEquals(1, sent());

		// Sunday is the mask's last digit, 0, so 08:00 passes without a report.
		advanceTo(Calendar.SUNDAY, 8, 0);
		runSeconds(autoSendStatus, 5);
		assertEquals(1, sent());

		// Monday is the mask's first day
		advanceTo(Calendar.MONDAY, 12, 30);
		runSeconds(autoSendStatus, 5);
		assertEquals(2, sent());

		// with every channel disabled nothing goes
		config.setOption("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_SMS", "DISABLED");
		// HTTP requests were never enabled in this test, so with SMS disabled no channel is left
		// and neither a text nor a request goes out.
		advanceTo(Calendar.TUESDAY, 8, 0);
		runSeconds(autoSendStatus, 5);
		assertEquals(2, sent());
		assertEquals(0, MonitorTest.REQUESTS.size());
		service.mSQZMonitorEngine.mbFlagStop = true;
	}
}
