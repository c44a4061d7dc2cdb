/*
 * Drives ActivityMain and the screens it reaches under Robolectric. Started activities are only
 * recorded, so each test builds the next screen from the recorded intent and clicks its list items
 * and the latest dialog. It then hands the result back with receiveResult, and idle() runs queued
 * main-looper work after each click. Sensor options are edited on a copy held by the app and reach
 * the config only when the user leaves with Yes. reload() reads a fresh SQZConfig from storage,
 * which tells a saved change apart from one held only in memory.
 */
package com.torratec.sensormonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen and what it reaches: the sensor list, add / edit / read-only / delete, the
 * service commands, auto start, and backup / restore / initialize through global options.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Option key of the upper X limit in a sensor's normal value ranges, used by the edit tests.
	 */
	static final String X_MAX = "KEY_OPTION_SENSOR_VALUE_RANGE_X_MAX";

	static SQZAppGlobalVars app() {
		return (SQZAppGlobalVars) RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityMain startMain() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		idle();
		return main;
	}

	static void click(int iButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(iButton).performClick();
		idle();
	}

	static void clickItem(int iItem) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iItem);
		idle();
	}

	// "name|[type] " of each row, in screen order
	static List<String> rows(ActivityMain main) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < main.mSQZAdapterSensor.getCount(); i++) {
			// getView builds each row freshly from the adapter, and textViewDetails3 holds the
			// "[type] " part.
			View view = main.mSQZAdapterSensor.getView(i, null, main.mListView);
			list.add(((TextView) view.findViewById(R.id.textViewTitle)).getText() + "|"
					+ ((TextView) view.findViewById(R.id.textViewDetails3)).getText());
		}
		return list;
	}

	static String idAt(ActivityMain main, int iRow) {
		rows(main);
		// Reads the id of the sensor the adapter lists at row iRow.
		return main.mSQZAdapterSensor.mArrayList.get(iRow).mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", "");
	}

	static SQZConfig reload() {
		// A new SQZConfig loaded from storage, so it shows only what was saved and not main's
		// in-memory changes.
		SQZConfig sqzConfig = new SQZConfig(app());
		assertTrue(sqzConfig.loadConfigData());
		return sqzConfig;
	}

	// A monitored sensor as the service leaves it in the app-wide map
	static void setMonitored(String strSensorId) throws Exception {
		// Unsafe.allocateInstance creates a SQZMonitorBattery without running any constructor, so
		// no sensor gets set up; the tests need only an entry under the id. Setting the map
		// replaces the app's whole monitor map.
		Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		Object unsafe = field.get(null);
		SQZMonitorBase monitor = (SQZMonitorBase) unsafe.getClass().getMethod("allocateInstance", Class.class)
				.invoke(unsafe, SQZMonitorBattery.class);
		ConcurrentHashMap<String, SQZMonitorBase> map = new ConcurrentHashMap<>();
		map.put(strSensorId, monitor);
		app().setMonitor(map);
	}

	// Row menu item: 0 start, 1 stop, 2 options, 3 logs, 4 delete
	static void rowMenu(ActivityMain main, int iRow, int iItem) {
		rows(main);
		// onClickSensor opens the row's menu, and clickItem picks one of its items.
		main.onClickSensor(iRow);
		clickItem(iItem);
	}

	// Leaves the sensor options screen and hands its result to the main screen
	static int leave(ActivityMain main, IntentForResult request, ActivityOptionsSensor options, int iButton) {
		// With iButton 0 no dialog is answered, as in the read-only case where back finishes the
		// screen at once. The result code is 0 after Yes and 200 when nothing is saved. The main
		// screen receives it with no data.
		options.onClickBack(null);
		if (iButton != 0)
			click(iButton);
		assertTrue(options.isFinishing());
		int iResult = shadowOf(options).getResultCode();
		shadowOf(main).receiveResult(request.intent, iResult, null);
		idle();
		return iResult;
	}

	static ActivityOptionsSensor editMaxX(IntentForResult request, String strValue) {
		// Item 1 opens the normal value ranges screen, and item 2 there the X maximum; the check
		// box is clicked before the value is typed and confirmed. The options screen stays open so
		// the caller decides how to leave.
		ActivityOptionsSensor options = Robolectric.buildActivity(ActivityOptionsSensor.class, request.intent).setup().get();
		options.onClickListViewItem(1);
		ActivityOptionsSensorNormalValueRanges ranges = Robolectric.buildActivity(ActivityOptionsSensorNormalValueRanges.class,
				shadowOf(options).getNextStartedActivity()).setup().get();
		ranges.onClickListViewItem(2);
		ranges.mCheckBox.performClick();
		ranges.mEditText.setText(strValue);
		click(DialogInterface.BUTTON_POSITIVE);
		ranges.finish();
		return options;
	}

	@Test
	public void startListsTheDefaultSensors() {
		ActivityMain main = startMain();
		String[] strArrayNames = main.getResources().getStringArray(R.array.common_sensor_names);
		List<String> list = rows(main);
		// The 14 default sensors appear in id order, each named "Sensor i" with the i-th type
		// name. They are already saved, since a fresh load finds all 14.
		assertEquals(14, list.size());
		for (int i = 0; i < 14; i++)
			assertEquals("Sensor " + i + "|[" + strArrayNames[i] + "] ", list.get(i));
		assertEquals(14, reload().mSQZConfigData.mHashMapOptionsSensor.size());
	}

	@Test
	public void addEditDiscardAndSave() {
		ActivityMain main = startMain();
		main.onClickAddSensor(null);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ActivityOptionsSensor options = Robolectric.buildActivity(ActivityOptionsSensor.class, request.intent).setup().get();
		assertEquals(main.getString(R.string.activity_options_sensor_title_add), options.mTextViewTitle.getText().toString());
		// Item 0 opens the general options. There, item 0 sets the name and item 2 the type, where
		// choice 6 is the type shown as "[Light]".
		options.onClickListViewItem(0);
		ActivityOptionsSensorGeneral general = Robolectric.buildActivity(ActivityOptionsSensorGeneral.class,
				shadowOf(options).getNextStartedActivity()).setup().get();
		general.onClickListViewItem(0);
		general.mEditText.setText("Kitchen light");
		click(DialogInterface.BUTTON_POSITIVE);
		general.onClickListViewItem(2);
		clickItem(6);
		general.finish();
		// Yes stores it under a new id
		assertEquals(0, leave(main, request, options, DialogInterface.BUTTON_POSITIVE));
		assertEquals(15, rows(main).size());
		assertEquals("Kitchen light|[Light] ", rows(main).get(14));
		String strId = idAt(main, 14);
		assertTrue(strId.length() > 0);

		// Edit, then No: the stored range stays as it was
		rowMenu(main, 14, 2);
		request = shadowOf(main).getNextStartedActivityForResult();
		// There is no read-only extra, because this sensor is not monitored.
		assertNull(request.intent.getStringExtra("KEY_UI_READ_ONLY"));
		ActivityOptionsSensor optionsEdit = editMaxX(request, "500");
		// The screen edits a separate copy, so the config's own sensor object has not changed yet.
		assertNotSame(main.mSQZConfig.getSensorOptions(strId), app().getOptionsSensor());
		assertEquals("500", app().getOptionsSensor().mOptionsNormalRanges.get(X_MAX, ""));
		// No (the neutral button) gives 200 and drops the copy, so X_MAX still reads as
		// "NOLIMITATION".
		assertEquals(200, leave(main, request, optionsEdit, DialogInterface.BUTTON_NEUTRAL));
		assertEquals("NOLIMITATION", main.mSQZConfig.getSensorOptions(strId).mOptionsNormalRanges.get(X_MAX, "NOLIMITATION"));

		// Cancel stays on the screen
		optionsEdit = Robolectric.buildActivity(ActivityOptionsSensor.class, request.intent).setup().get();
		optionsEdit.onClickBack(null);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!optionsEdit.isFinishing());

		// Edit, then Yes: saved, and still there after a restart
		rowMenu(main, 14, 2);
		request = shadowOf(main).getNextStartedActivityForResult();
		optionsEdit = editMaxX(request, "500");
		assertEquals(0, leave(main, request, optionsEdit, DialogInterface.BUTTON_POSITIVE));
		// reload() shows the range and the name reached storage, and the row count shows the edit
		// added no sensor.
		assertEquals("500", reload().getSensorOptions(strId).mOptionsNormalRanges.get(X_MAX, ""));
		assertEquals("Kitchen light", reload().getSensorOptions(strId).mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", ""));
		assertEquals(15, rows(main).size());
	}

	// a second main screen, as a notification opens it, adds a sensor to the shared config
	@Test
	public void sensorAddedOnAnotherMainScreenShowsOnRefresh() {
		ActivityMain main = startMain();
		assertEquals(14, rows(main).size());
		ActivityMain other = startMain();
		other.onClickAddSensor(null);
		IntentForResult request = shadowOf(other).getNextStartedActivityForResult();
		// The second screen adds a sensor to the app's shared config, and the first shows it only
		// after doRefresh.
		leave(other, request, Robolectric.buildActivity(ActivityOptionsSensor.class, request.intent).setup().get(), DialogInterface.BUTTON_POSITIVE);
		main.doRefresh();
		assertEquals(15, rows(main).size());
	}

	// the HTTP test's worker answers after the user has left the screen
	@Test
	public void httpTestAnswerAfterLeavingShowsNoDialog() {
		startMain();
		// An empty sensor copy is set for the options screen to edit.
		app().setOptionsSensor(new SQZOptionsSensor());
		ActivityOptionsSensorNotificationsSendHTTPRequest http = Robolectric.buildActivity(ActivityOptionsSensorNotificationsSendHTTPRequest.class).setup().get();
		// Item 2 starts the HTTP test, and alertDialog keeps the latest dialog at that moment.
		http.onClickListViewItem(2);
		AlertDialog alertDialog = ShadowAlertDialog.getLatestAlertDialog();
		http.onClickBack(null);
		// The worker's answer arrives after back, and once the looper is idle no new dialog has
		// appeared over the finished screen.
		http.displayMessage2("answer");
		idle();
		assertSame(alertDialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	// each sound picked is played; the player before it, and the last one when the screen goes, are released
	@Test
	public void soundPreviewsReleaseTheirPlayers() {
		startMain();
		app().setOptionsSensor(new SQZOptionsSensor());
		// Every data source reports a 10 s length, so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		ActivityController<ActivityOptionsSensorNotificationsPlaySound> controller = Robolectric.buildActivity(ActivityOptionsSensorNotificationsPlaySound.class).setup();
		ActivityOptionsSensorNotificationsPlaySound sound = controller.get();
		sound.onClickListViewItem(1);
		// Item 1 opens the sound list, and choice 3 plays at once.
		clickItem(3);
		MediaPlayer mediaPlayer = sound.mediaPlayer;
		assertTrue(mediaPlayer.isPlaying());
		sound.onClickListViewItem(1);
		// Choosing 5 stores index "5", releases the previous player (state END) and plays a new
		// one.
		clickItem(5);
		assertEquals("5", app().getOptionsSensor().mOptionsNotifications.get("KEY_OPTION_NOTIFICATION_PLAY_SOUND_INDEX", ""));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
		mediaPlayer = sound.mediaPlayer;
		assertTrue(mediaPlayer.isPlaying());
		// Going through pause, stop and destroy releases the last player too.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
	}

	@Test
	public void monitoredSensorOpensReadOnlyAndSavesNothing() throws Exception {
		ActivityMain main = startMain();
		String strId = idAt(main, 0);
		setMonitored(strId);
		rowMenu(main, 0, 2);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// A monitored sensor opens with the read-only extra set.
		assertNotNull(request.intent.getStringExtra("KEY_UI_READ_ONLY"));
		ActivityOptionsSensor options = Robolectric.buildActivity(ActivityOptionsSensor.class, request.intent).setup().get();
		app().getOptionsSensor().mOptionsGeneral.set("KEY_OPTION_SENSOR_NAME", "changed");
		// Back leaves without a save question and gives 200. A toast says the sensor is still
		// monitored, and neither the in-memory config nor the stored one has the changed name.
		assertEquals(200, leave(main, request, options, 0));
		assertEquals(main.getString(R.string.activity_main_still_monitoring_readonly), ShadowToast.getTextOfLatestToast());
		assertEquals("Sensor 0", main.mSQZConfig.getSensorOptions(strId).mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", ""));
		assertEquals("Sensor 0", reload().getSensorOptions(strId).mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", ""));
	}

	@Test
	public void deleteAfterConfirmButNotWhileMonitored() throws Exception {
		ActivityMain main = startMain();
		String strId = idAt(main, 0);
		SQZDatabaseLogs logs = app().getDatabaseLogs();
		// A log for the sensor shows that deleting it also removes its logs.
		logs.doLog(strId, 4, "a log");
		rowMenu(main, 0, 4);
		// Confirming the delete removes the row, the stored options and the sensor's logs, and the
		// next default sensor moves to row 0.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(13, rows(main).size());
		assertEquals("Sensor 1", rows(main).get(0).split("\\|")[0]);
		assertNull(reload().getSensorOptions(strId));
		assertEquals(0, logs.getLogsCount(new ArrayList<>(Collections.singletonList(strId)), 0, 0, 5));

		setMonitored(idAt(main, 0));
		rowMenu(main, 0, 4);
		// A monitored sensor is not deleted: a toast asks to stop monitoring first and no row
		// goes.
		assertEquals(main.getString(R.string.activity_main_delete_stop_monitoring), ShadowToast.getTextOfLatestToast());
		assertEquals(13, rows(main).size());
	}

	@Test
	public void startAndStopSendTheServiceCommand() {
		ActivityMain main = startMain();
		String strId = idAt(main, 2);
		rowMenu(main, 2, 0);
		// Start and stop send a service intent that carries the command and the sensor id, read
		// here from the app's started services.
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(SensorMonitorService.class.getName(), intent.getComponent().getClassName());
		assertEquals("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR", intent.getStringExtra("KEY_UI_SERVICE_COMMAND"));
		assertEquals(strId, intent.getStringExtra("KEY_UI_SENSOR_ID"));
		rowMenu(main, 2, 1);
		intent = shadowOf(app()).getNextStartedService();
		assertEquals("KEY_VALUE_UI_SERVICE_COMMAND_STOP_SENSOR", intent.getStringExtra("KEY_UI_SERVICE_COMMAND"));
		assertEquals(strId, intent.getStringExtra("KEY_UI_SENSOR_ID"));

		// the logs screen of one sensor
		rowMenu(main, 2, 3);
		// Item 3 opens ActivityLogs with the sensor id in KEY_ACTIVITY_DATA.
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLogs.class.getName(), intent.getComponent().getClassName());
		assertEquals(strId, intent.getStringExtra("KEY_ACTIVITY_DATA"));
	}

	@Test
	public void autoStartSensorsStartOnFirstOpen() {
		// The config is created and saved before the main screen starts, with auto start on for
		// one sensor.
		app().createConfigVar();
		app().getConfig().initConfigData(true);
		SQZOptionsSensor sqzOptionsSensor = app().getConfig().mSQZConfigData.mHashMapOptionsSensor.values().iterator().next();
		sqzOptionsSensor.mOptionsGeneral.set("KEY_OPTION_SENSOR_AUTO_START", "ENABLED");
		app().getConfig().saveConfigData();
		startMain();
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals("KEY_VALUE_UI_SERVICE_COMMAND_START_SENSOR", intent.getStringExtra("KEY_UI_SERVICE_COMMAND"));
		assertEquals(sqzOptionsSensor.mOptionsGeneral.get("KEY_OPTION_SENSOR_GENERAL_ID", ""), intent.getStringExtra("KEY_UI_SENSOR_ID"));
		// Exactly one start command is sent; sensors without auto start get none.
		assertNull(shadowOf(app()).getNextStartedService());
	}

	static ActivityOptionsGlobal openGlobal(ActivityMain main) {
		main.onClickMenu(null);
		// Menu item 2 opens global options. Peek keeps the request recorded, so returnFromGlobal
		// can still take it.
		clickItem(2);
		return Robolectric.buildActivity(ActivityOptionsGlobal.class,
				shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
	}

	static void returnFromGlobal(ActivityMain main, ActivityOptionsGlobal global) {
		// Global options finishes with 201 after a restore or an initialize. The main screen
		// receives that code and rebuilds its list from the config.
		assertEquals(201, shadowOf(global).getResultCode());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 201, null);
		idle();
	}

	@Test
	public void backupRestoreKeepsPurchaseState() {
		ActivityMain main = startMain();
		String strFile = new File(app().getFilesDir(), "config.dat").getPath();
		String strKey = "KEY_OPTION_GLOBAL_NOTIFICATION_MESSAGE_OUT_OF_RANGE_BELOW";
		String strOld = main.mSQZConfig.getOption(strKey, "");
		ActivityOptionsGlobal global = openGlobal(main);
		// Item 5 backs up to the typed file, and the file is written at once.
		global.onClickListViewItem(5);
		global.mEditText.setText(strFile);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(strFile).length() > 0);

		main.mSQZConfig.setOption(strKey, "changed");
		main.mSQZConfig.setOption("KEY_OPTION_PURCHASED", "ENABLED");
		main.mSQZConfig.removeSensorOptions(idAt(main, 0));
		// a file that is not there: an error, and config and logs stay as they were
		app().getDatabaseLogs().doLog("0", 4, "kept");
		// Item 6 restores and takes two confirmations.
		global.onClickListViewItem(6);
		global.mEditText.setText(strFile + ".missing");
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		// A missing file only shows an error toast. The changed option, the 13 sensors and the
		// logged entry stay, both in memory and in storage.
		assertEquals(main.getString(R.string.activity_options_global_restore_error), ShadowToast.getTextOfLatestToast());
		assertEquals("changed", reload().getOption(strKey, ""));
		assertEquals(13, reload().mSQZConfigData.mHashMapOptionsSensor.size());
		assertEquals(13, main.mSQZConfig.mSQZConfigData.mHashMapOptionsSensor.size());
		assertEquals(1, app().getDatabaseLogs().getLogsCount(new ArrayList<String>(), 0, 0, 5));

		global.onClickListViewItem(6);
		global.mEditText.setText(strFile);
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		// The real restore brings back the old option and all 14 sensors. KEY_OPTION_PURCHASED
		// stays ENABLED, though the backup was taken before it was set.
		returnFromGlobal(main, global);
		assertEquals(strOld, reload().getOption(strKey, ""));
		assertEquals("ENABLED", reload().getOption("KEY_OPTION_PURCHASED", ""));
		assertEquals(14, rows(main).size());
	}

	@Test
	public void initializeGivesTheDefaultSensors() {
		ActivityMain main = startMain();
		main.mSQZConfig.removeSensorOptions(idAt(main, 0));
		main.mSQZConfig.removeSensorOptions(idAt(main, 1));
		ActivityOptionsGlobal global = openGlobal(main);
		// Item 7 initializes after one confirmation. The 14 default sensors return, starting with
		// Sensor 0, both in memory and in storage.
		global.onClickListViewItem(7);
		click(DialogInterface.BUTTON_POSITIVE);
		returnFromGlobal(main, global);
		assertEquals(14, rows(main).size());
		assertEquals("Sensor 0", rows(main).get(0).split("\\|")[0]);
		assertEquals(14, reload().mSQZConfigData.mHashMapOptionsSensor.size());
	}

	// showDialog's nested loop ends by an exception, which blocks Robolectric's main looper, so the
	// buttons are pressed on the shown dialog with its handler set as showDialog sets it
	static int pressBox(ActivityMain main, int iType, int iButtonId) {
		SQZActivityMessageBox box = new SQZActivityMessageBox(main, "title", "message", iType);
		box.mHandler = new Handler(Looper.getMainLooper());
		box.show();
		// Type 0 has a single button, so button2 is hidden.
		assertEquals(iType == 0 ? View.GONE : View.VISIBLE, box.findViewById(R.id.button2).getVisibility());
		box.findViewById(iButtonId).performClick();
		idle();
		assertTrue(!box.isShowing());
		return box.getDialogResult();
	}

	@Test
	public void messageBoxResults() {
		ActivityMain main = startMain();
		// Type 0 with button1 gives 0. Type 1 gives 1 for button1 and 2 for button2.
		assertEquals(0, pressBox(main, 0, R.id.button1));
		assertEquals(1, pressBox(main, 1, R.id.button1));
		assertEquals(2, pressBox(main, 1, R.id.button2));
		// a touch outside leaves it open: only a button ends it
		SQZActivityMessageBox box = new SQZActivityMessageBox(main, "title", "message", 1);
		box.show();
		box.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		idle();
		assertTrue(box.isShowing());
	}
}
