/*
 * Fills the log database with 250 known entries and checks what SQZDatabaseLogs returns for them.
 * That covers counts and pages by sensor ids, maximum level and inclusive date range, removal by
 * sensor and age, and refusal once closed. The later tests open ActivityLogs and
 * ActivityLogsExport on the same data. They check that paging, the filter dialogs, removal and the
 * written export file agree with those counts. Every expected number follows from setUp's pattern,
 * where i % 3 picks the source and i % 2 the level. For example, sensor A's errors are exactly the
 * entries with i % 6 == 1.
 */
package com.torratec.sensormonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The log database's paging and filter rules, and the logs screen and export that rest on them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
	// one hour ago, so the export screen's default range (the last 24 hours) holds every entry
	final long T0 = System.currentTimeMillis() / 1000L * 1000L - 3600000L;
	SQZAppGlobalVars mApp;
	SQZDatabaseLogs mDb;
	/**
	 * mSortedIds holds the default sensor ids in numeric order, and mstrA and mstrB are the two
	 * lowest. The sensor choice dialogs list sensors in this same order, after two fixed items.
	 */
	ArrayList<String> mSortedIds;
	String mstrA;
	String mstrB;

	/**
	 * As ActivityMain does at start: config with the default sensors, the log database, the apis.
	 * Then 250 entries one second apart from T0: i % 3 picks the app ("0"), sensor A or sensor B,
	 * and even entries are information (4), odd ones error (2).
	 */
	@Before
	public void setUp() {
		mApp = (SQZAppGlobalVars) RuntimeEnvironment.getApplication();
		mApp.createConfigVar();
		mApp.getConfig().initConfigData(true);
		mApp.createDatabaseLogsVar();
		assertTrue(mApp.getDatabaseLogs().openDatabase());
		SQZCommonApis.initApis(mApp);
		mSortedIds = new ArrayList<>(mApp.getConfig().mSQZConfigData.mHashMapOptionsSensor.keySet());
		Collections.sort(mSortedIds, new SQZSortSensorId());
		mstrA = mSortedIds.get(0);
		mstrB = mSortedIds.get(1);

		mDb = mApp.getDatabaseLogs();
		assertTrue(mDb.initDatabase());
		// Resulting counts are app 84 (i = 0, 3, ..., 249), A 83, B 83, and 125 errors (every odd
		// i). The UPDATE below gives entry i the time T0 + i * 1000, provided LOG_ID rises by one
		// per insert.
		for (int i = 0; i < 250; i++) {
			String strId = (i % 3 == 0) ? "0" : (i % 3 == 1) ? mstrA : mstrB;
			assertTrue(mDb.doLog(strId, (i % 2 == 0) ? 4 : 2, "message " + i));
		}
		// doLog stamps the time now; spread the entries one second apart from T0
		mDb.mSQLiteDatabase.execSQL("UPDATE LOGS SET LOG_DATE_TIME = ? + 1000 * (LOG_ID - (SELECT MIN(LOG_ID) FROM LOGS))",
				new Object[] { T0 });
	}

	@After
	public void tearDown() {
		mDb.closeDatabase();
	}

	static ArrayList<String> ids(String... strarrayIds) {
		return new ArrayList<>(Arrays.asList(strarrayIds));
	}

	/**
	 * Runs the main looper's queued work, so dialog clicks and posted results take effect before
	 * the asserts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a row of the latest list dialog, then lets the resulting work run.
	 */
	static void chooseItem(int iItem) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iItem);
		idle();
	}

	@Test
	public void pagesNeitherOverlapNorSkip() {
		// Empty ids, 0L for both dates and level 5 apply no filter at all, so all 250 entries
		// count.
		assertEquals(250L, mDb.getLogsCount(ids(), 0L, 0L, 5));
		HashSet<Long> hashSetIds = new HashSet<>();
		long lLastTime = 0L;
		int[] iarraySizes = { 100, 100, 50 };
		for (int iPage = 0; iPage < 3; iPage++) {
			// Offset iPage * 100 with limit 100 gives pages of 100, 100 and 50 entries starting at
			// messages 0, 100 and 200. The set and time checks show the pages run in ascending
			// time with no entry twice.
			ArrayList<SQZLogRecord> arrayList = mDb.getLogs(ids(), 0L, 0L, 5, iPage * 100L, 100L);
			assertEquals(iarraySizes[iPage], arrayList.size());
			assertEquals("message " + iPage * 100, arrayList.get(0).mstrLogMessage);
			for (SQZLogRecord sqzLogRecord : arrayList) {
				assertTrue(hashSetIds.add(sqzLogRecord.mlLogId));
				assertTrue(sqzLogRecord.mlLogDateTime >= lLastTime);
				lLastTime = sqzLogRecord.mlLogDateTime;
			}
		}
		assertEquals(250, hashSetIds.size());
		assertEquals(T0 + 249000L, lLastTime);
		// Numeric order is checked here, because string order would give "10", "100", "9".
		assertEquals(ids("9", "10", "100"), sorted("100", "9", "10"));
	}

	static ArrayList<String> sorted(String... strarrayIds) {
		ArrayList<String> arrayList = ids(strarrayIds);
		Collections.sort(arrayList, new SQZSortSensorId());
		return arrayList;
	}

	@Test
	public void filtersBySensorLevelAndDate() {
		// Sensor A alone has 83 entries, and adding the app's "0" gives 83 + 84 = 167.
		assertEquals(83L, mDb.getLogsCount(ids(mstrA), 0L, 0L, 5));
		for (SQZLogRecord sqzLogRecord : mDb.getLogs(ids(mstrA), 0L, 0L, 5, 0L, 100L))
			assertEquals(mstrA, sqzLogRecord.mstrSensorId);
		assertEquals(167L, mDb.getLogsCount(ids(mstrA, "0"), 0L, 0L, 5));
		// level "error" hides information entries
		assertEquals(125L, mDb.getLogsCount(ids(), 0L, 0L, 2));
		for (SQZLogRecord sqzLogRecord : mDb.getLogs(ids(), 0L, 0L, 2, 0L, 200L))
			assertEquals(2, sqzLogRecord.miLogLevel);
		assertEquals(0L, mDb.getLogsCount(ids(), 0L, 0L, 1));
		// date range, both ends included
		ArrayList<SQZLogRecord> arrayList = mDb.getLogs(ids(), T0 + 10000L, T0 + 19000L, 5, 0L, 100L);
		assertEquals(10, arrayList.size());
		assertEquals("message 10", arrayList.get(0).mstrLogMessage);
		assertEquals("message 19", arrayList.get(9).mstrLogMessage);
		assertEquals(3L, mDb.getLogsCount(ids(mstrB), T0 + 10000L, T0 + 19000L, 5));
	}

	@Test
	public void removesBySensorAndDate() {
		// sensor A's entries before entry 100 (i = 1, 4, ..., 97: 33 entries) go
		assertTrue(mDb.removeLogs(mstrA, T0 + 100000L));
		// Entry 100 belongs to sensor A (100 % 3 == 1) and stays, so the time bound is exclusive.
		// That leaves 83 - 33 = 50 for A and 250 - 33 = 217 overall.
		assertEquals(50L, mDb.getLogsCount(ids(mstrA), 0L, 0L, 5));
		assertEquals(217L, mDb.getLogsCount(ids(), 0L, 0L, 5));
		assertTrue(mDb.removeSensor(mstrB));
		assertEquals(0L, mDb.getLogsCount(ids(mstrB), 0L, 0L, 5));
		// B's 83 entries go, leaving 217 - 83 = 134.
		assertEquals(134L, mDb.getLogsCount(ids(), 0L, 0L, 5));
		// An empty id clears every remaining entry.
		assertTrue(mDb.removeSensor(""));
		assertEquals(0L, mDb.getLogsCount(ids(), 0L, 0L, 5));
		mDb.closeDatabase();
		// closed: nothing is stored or read
		assertFalse(mDb.doLog("0", 4, "closed"));
		assertEquals(0, mDb.getLogs(ids(), 0L, 0L, 5, 0L, 100L).size());
	}

	/**
	 * Returns the page label, which shows the current and last page index, both counted from 0.
	 */
	static String page(ActivityLogs activity) {
		return ((TextView) activity.findViewById(R.id.textViewCurrentPage)).getText().toString();
	}

	/**
	 * Builds row iRow through the adapter and joins its sensor name and message with a space.
	 */
	static String row(ActivityLogs activity, int iRow) {
		ListView listView = (ListView) activity.findViewById(R.id.listViewMain);
		View view = listView.getAdapter().getView(iRow, null, listView);
		return ((TextView) view.findViewById(R.id.textViewSensorName)).getText() + " "
				+ ((TextView) view.findViewById(R.id.textViewLogMessage)).getText();
	}

	static String name(SQZAppGlobalVars app, String strId) {
		return app.getConfig().mSQZConfigData.mHashMapOptionsSensor.get(strId).mOptionsGeneral.get("KEY_OPTION_SENSOR_NAME", "");
	}

	@Test
	public void logsScreenPagesFiltersAndRemoves() {
		ActivityLogs activity = Robolectric.buildActivity(ActivityLogs.class).setup().get();
		ListView listView = (ListView) activity.findViewById(R.id.listViewMain);
		assertEquals(100, listView.getAdapter().getCount());
		// 250 entries in pages of 100 make three pages, so the first is shown as "0/2".
		assertEquals("0/2", page(activity));
		assertEquals("[" + activity.getString(R.string.common_ui_app_logs) + "] message 0", row(activity, 0));
		assertEquals("[" + name(mApp, mstrA) + "] message 1", row(activity, 1));
		activity.onClickNextPage(null);
		assertEquals("1/2", page(activity));
		assertEquals(100, listView.getAdapter().getCount());
		assertTrue(row(activity, 0).endsWith(" message 100"));
		// Next stops at the last page, so two more clicks from page 1 leave the label at "2/2".
		activity.onClickNextPage(null);
		activity.onClickNextPage(null);
		assertEquals("2/2", page(activity));
		assertEquals(50, listView.getAdapter().getCount());
		assertTrue(row(activity, 49).endsWith(" message 249"));
		activity.onClickFirstPage(null);
		activity.onClickLastPage(null);
		assertEquals("2/2", page(activity));
		assertTrue(row(activity, 0).endsWith(" message 200"));

		// sensor filter: entries 0 and 1 of the choice are all sensors and the app's logs
		activity.onClickMenu(null);
		activity.onClickSelectSensor(null);
		chooseItem(2 + mSortedIds.indexOf(mstrA));
		// Sensor A's 83 entries fit on one page, hence "0/0".
		assertEquals(83, listView.getAdapter().getCount());
		assertEquals("0/0", page(activity));
		// level filter "error": the entries of sensor A with an odd i
		activity.onClickMenu(null);
		activity.onClickSelectLogLevel(null);
		chooseItem(1);
		// Item 1 is the error level. With i % 6 == 1 that leaves 1, 7, ..., 247, which is 42
		// entries, and row 1 is message 7.
		assertEquals(42, listView.getAdapter().getCount());
		assertEquals("[" + name(mApp, mstrA) + "] message 7", row(activity, 1));
		// date range from the date picker's result
		activity.onClickMenu(null);
		activity.onClickSelectTimeRange(null);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ActivitySelectDateRange.class.getName(), intent.getComponent().getClassName());
		// KEY_ACTIVITY_DATA and KEY_ACTIVITY_DATA2 carry the range's start and end. T0 to T0 +
		// 60000 keeps i = 1, 7, ..., 55 of the current filter, which is 10 entries.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
				new Intent().putExtra("KEY_ACTIVITY_DATA", T0).putExtra("KEY_ACTIVITY_DATA2", T0 + 60000L));
		assertEquals(10, listView.getAdapter().getCount());

		// Remove for sensor A leaves the others
		activity.onClickMenu(null);
		activity.onClickRemove(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, listView.getAdapter().getCount());
		// Remove ignores the level and date filters, so all 83 of sensor A's entries go, not only
		// the 10 shown, and 250 - 83 = 167 remain.
		assertEquals(0L, mDb.getLogsCount(ids(mstrA), 0L, 0L, 5));
		assertEquals(167L, mDb.getLogsCount(ids(), 0L, 0L, 5));
	}

	@Test
	public void logsScreenRemovesTheAppLogs() {
		ActivityLogs activity = Robolectric.buildActivity(ActivityLogs.class).setup().get();
		activity.onClickMenu(null);
		activity.onClickSelectSensor(null);
		// Item 1 selects the app's own logs, which are stored under id "0".
		chooseItem(1);
		activity.onClickMenu(null);
		activity.onClickRemove(null);
		AlertDialog alertDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names its target by appending the app logs label to the prompt.
		assertEquals(activity.getString(R.string.activity_logs_log_remove_confirm_sensor) + activity.getString(R.string.common_ui_app_logs),
				shadowOf(alertDialog).getMessage().toString());
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button cancels, so all 250 entries are still there.
		assertEquals(250L, mDb.getLogsCount(ids(), 0L, 0L, 5));
		activity.onClickMenu(null);
		activity.onClickRemove(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming removes the app's 84 entries and leaves A's and B's 83 + 83 = 166.
		assertEquals(0L, mDb.getLogsCount(ids("0"), 0L, 0L, 5));
		assertEquals(166L, mDb.getLogsCount(ids(mstrA, mstrB), 0L, 0L, 5));
	}

	@Test
	public void exportRefusesEmptyNameThenWritesFilteredLines() throws Exception {
		ActivityLogsExport activity = Robolectric.buildActivity(ActivityLogsExport.class).setup().get();
		TextView editText = (TextView) activity.findViewById(R.id.editTextExportTo);
		editText.setText("");
		// An empty target name shows an input error and starts no export.
		activity.OnClickExport(null);
		idle();
		AlertDialog alertDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.common_error_input_is_empty), shadowOf(alertDialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		alertDialog.dismiss();

		// sensor A, level "error", the default last 24 hours
		activity.OnClickSelectSensor(null);
		chooseItem(2 + mSortedIds.indexOf(mstrA));
		activity.OnClickLogLevel(null);
		chooseItem(1);
		File file = new File(mApp.getFilesDir(), "export.txt");
		editText.setText(file.getPath());
		// With a name set, the export screen starts ActivityLogsExportProgress. The test builds
		// that activity itself from the recorded intent.
		activity.OnClickExport(null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);

		alertDialog = ShadowAlertDialog.getLatestAlertDialog();
		ActivityLogsExportProgress progress = Robolectric.buildActivity(ActivityLogsExportProgress.class, intent).setup().get();
		// The export writes on a worker thread and ends by showing a new dialog, so this loop
		// waits up to 200 x 50 ms for it.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == alertDialog; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(progress.getString(R.string.common_done), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<String> listLines = Files.readAllLines(file.toPath());
		assertEquals(42, listLines.size());
		for (int iLine = 0; iLine < 42; iLine++) {
			// Line k holds entry i = 1 + 6k, sensor A's k-th error, formatted as "[date time]
			// [sensor name] [level] message i".
			int i = 1 + 6 * iLine;
			assertEquals("[" + SQZCommonApis.formatDateTime(T0 + i * 1000L, "0") + "] [" + name(mApp, mstrA) + "] ["
					+ progress.getString(R.string.common_log_level_error) + "] message " + i, listLines.get(iLine));
		}
		assertEquals("42 / 42 (100%)", ((TextView) progress.findViewById(R.id.textViewProgress)).getText().toString());
	}
}
