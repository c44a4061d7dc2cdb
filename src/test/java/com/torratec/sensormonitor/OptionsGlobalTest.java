/*
 * Opens each global options screen as a fully set-up Robolectric activity and clicks one list row
 * at a time. Each dialog is answered through MainTest's click and clickItem helpers, and the
 * option is read back through MainTest.reload() to show it was saved at once. open builds a
 * screen, stored reads a saved option and detail reads a row's details text. Every test first
 * calls startMain, and one of them keeps the main screen to check the theme afterwards.
 */
package com.torratec.sensormonitor;

import static com.torratec.sensormonitor.MainTest.app;
import static com.torratec.sensormonitor.MainTest.click;
import static com.torratec.sensormonitor.MainTest.clickItem;
import static com.torratec.sensormonitor.MainTest.reload;
import static com.torratec.sensormonitor.MainTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Each new global options screen stores what is chosen at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsGlobalTest {

	static <T extends SQZActivityOptions> T open(Class<T> clazz) {
		// setup() takes the activity through create, start, resume and visible, so its list and
		// adapter exist.
		return Robolectric.buildActivity(clazz).setup().get();
	}

	static String stored(String strKey) {
		return reload().getOption(strKey, "");
	}

	static String detail(SQZActivityOptions activity, int iRow) {
		// A new row view is built from the adapter rather than read off the screen, so it shows
		// the current option at once.
		return ((TextView) activity.mSQZAdapterOptions.getView(iRow, null, activity.mListView)
				.findViewById(R.id.textViewDetails3)).getText().toString();
	}

	@Test
	public void generalStoresChoicesAndMovesTheLogs() {
		ActivityMain main = startMain();
		ActivityOptionsGlobalGeneral general = open(ActivityOptionsGlobalGeneral.class);
		general.onClickListViewItem(0);
		// clickItem picks an entry in the open choice dialog. The first two rows store the entry's
		// index, and on the on/off rows index 1 stores DISABLED.
		clickItem(2);
		assertEquals("2", stored("KEY_OPTION_GLOBAL_GENERAL_DATE_TIME_FORMAT"));
		general.onClickListViewItem(1);
		clickItem(1);
		assertEquals("1", stored("KEY_OPTION_GLOBAL_GENERAL_SCREEN_THEME"));
		general.onClickListViewItem(2);
		clickItem(1);
		assertEquals("DISABLED", stored("KEY_OPTION_GLOBAL_GENERAL_TASK_BAR_ICON"));
		general.onClickListViewItem(3);
		clickItem(1);
		assertEquals("DISABLED", stored("KEY_OPTION_GLOBAL_GENERAL_KEEP_DEVICE_WAKE"));

		// a file that cannot be made leaves the option as it was
		SQZDatabaseLogs logsOld = app().getDatabaseLogs();
		general.onClickListViewItem(4);
		// A file under /proc cannot be created, so saving shows the error toast and stores
		// nothing.
		general.mEditText.setText("/proc/none/sm.db");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(general.getString(R.string.activity_options_global_general_logs_database_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", stored("KEY_OPTION_GLOBAL_GENERAL_LOGS_DATABASE_FILE_LOCATION"));

		String strPath = new File(app().getFilesDir(), "logs/sm2.db").getPath();
		general.onClickListViewItem(4);
		general.mEditText.setText(strPath);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(strPath, stored("KEY_OPTION_GLOBAL_GENERAL_LOGS_DATABASE_FILE_LOCATION"));
		assertEquals(strPath, detail(general, 4));
		// A new logs database object replaces the old one for the new file, and a log written to
		// it is the only record there.
		assertNotSame(logsOld, app().getDatabaseLogs());
		assertTrue(app().getDatabaseLogs().doLog("0", 4, "to the new file"));
		assertEquals(1, app().getDatabaseLogs().getLogsCount(new ArrayList<String>(), 0, 0, 5));

		// back on the main screen the dark theme applies
		main.onClickMenu(null);
		// Menu item 2 opens the global options screen for a result. Handing that result back with
		// code 0 makes the main screen apply theme 1, a black root background.
		clickItem(2);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(intent, 0, null);
		assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.linearLayoutRoot).getBackground()).getColor());
		assertEquals("1", main.mSQZAdapterSensor.mstrMainScreenTheme);
	}

	@Test
	public void emailAccountStoresAndSendsATest() {
		startMain();
		ActivityOptionsGlobalEmailAccount email = open(ActivityOptionsGlobalEmailAccount.class);
		// The null at index 2 stands for the SSL row, a choice rather than text, which the loop
		// handles with continue.
		String[] strArrayValues = { "127.0.0.1", "3025", null, "me@127.0.0.1", "me", "secret" };
		String[] strArrayKeys = { "NAME", "PORT", "USE_SSL", "SEND_FROM", "LOGIN_USERNAME", "LOGIN_PASSWORD" };
		for (int i = 0; i < 6; i++) {
			email.onClickListViewItem(i);
			if (i == 2) {
				clickItem(1);
				assertEquals("DISABLED", stored("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_USE_SSL"));
				continue;
			}
			email.mEditText.setText(strArrayValues[i]);
			click(DialogInterface.BUTTON_POSITIVE);
			assertEquals(strArrayValues[i], stored("KEY_OPTION_GLOBAL_EMAIL_ACCOUNT_SMTP_SERVER_" + strArrayKeys[i]));
		}
		// The password row shows asterisks instead of the password.
		assertEquals("******", detail(email, 5));

		// an empty address is refused
		email.onClickListViewItem(6);
		email.mEditText.setText("");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(email.getString(R.string.common_error_input_is_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(email).getNextStartedActivity());

		email.onClickListViewItem(6);
		// The address field starts out filled with the sender address stored above.
		assertEquals("me@127.0.0.1", email.mEditText.getText().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(email).getNextStartedActivity();
		assertEquals(ActivitySendTestEmail.class.getName(), intent.getComponent().getClassName());
		// The account settings and the test mail travel as two serializable extras.
		SQZMailAccountOptions account = (SQZMailAccountOptions) intent.getSerializableExtra("KEY_ACTIVITY_DATA");
		SQZMailSendOptions mail = (SQZMailSendOptions) intent.getSerializableExtra("KEY_ACTIVITY_DATA2");
		assertEquals("127.0.0.1", account.mstrHostName);
		assertEquals(3025, account.miPort);
		assertEquals("me@127.0.0.1", mail.mstrSendTo);
		assertTrue(mail.mstrSubject.startsWith("[***" + email.getString(R.string.common_test) + "***] "));
	}

	@Test
	public void cameraStoresChoices() {
		startMain();
		ActivityOptionsGlobalCamera camera = open(ActivityOptionsGlobalCamera.class);
		// The default camera side reads Back.
		assertEquals("Back", detail(camera, 0));
		camera.onClickListViewItem(0);
		clickItem(1);
		assertEquals("KEY_VALUE_CAMERA_SIDE_FRONT", stored("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_SIDE"));
		camera.onClickListViewItem(1);
		clickItem(1);
		// Size index 1 stores MEDIEM and index 3 stores LARGEST.
		assertEquals("MEDIEM", stored("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_PICTURE_SIZE"));
		camera.onClickListViewItem(1);
		clickItem(3);
		assertEquals("LARGEST", stored("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_PICTURE_SIZE"));
		camera.onClickListViewItem(2);
		clickItem(1);
		assertEquals("DISABLED", stored("KEY_OPTION_GLOBAL_CAMERA_OPTIONS_FLASHLIGHT"));
		assertEquals("Front", detail(camera, 0));
	}

	@Test
	public void autoSendStatusSavesTheDaysTicked() {
		startMain();
		ActivityOptionsGlobalAutoSendStatus autoSendStatus = open(ActivityOptionsGlobalAutoSendStatus.class);
		// Saturday ticked then Cancel keeps the old days, so ticking it again below sets it
		autoSendStatus.onClickListViewItem(8);
		// Seven flags, one per day: the days read 1111100 before and 1111110 once item 5 is ticked
		// and saved with the positive button.
		clickItem(5);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1111100", stored("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS"));
		autoSendStatus.onClickListViewItem(8);
		clickItem(5);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1111110", stored("KEY_OPTION_GLOBAL_AUTO_SEND_STATUS_BY_DAYS"));
	}

	@Test
	public void aboutShowsVersionSensorsAndReleaseNotes() {
		ActivityMain main = startMain();
		SensorManager sensorManager = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// The light sensor gives the sensor list dialog an entry carrying the sensor info name
		// label.
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		ActivityAbout about = open(ActivityAbout.class);
		assertEquals(about.getString(R.string.app_version), detail(about, 0));
		// Row 1 opens the dialog listing the sensors, and row 2 opens the release notes, titled
		// with the version.
		about.onClickListViewItem(1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(about.getString(R.string.common_sensor_info_name)));
		about.onClickListViewItem(2);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()
				.contains(about.getString(R.string.app_version)));
	}
}
