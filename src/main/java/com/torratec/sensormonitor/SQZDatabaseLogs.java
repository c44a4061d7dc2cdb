package com.torratec.sensormonitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

/**
 * The log table in SQLite. One connection is shared by the UI, the service loop and the monitors,
 * so every method is synchronized. Before openDatabase, or after a failed open, writes return
 * false and reads return nothing.
 */
class SQZDatabaseLogs implements SQZCommon {
	static final String TABLE_LOGS = "LOGS";

	Context mContext;
	String mstrPath;
	SQLiteDatabase mSQLiteDatabase;

	/**
	 * An empty path puts the file DB_FILE_NAME in the app's database folder. Otherwise the path is
	 * the file itself.
	 */
	public SQZDatabaseLogs(Context context, String strPath) {
		mContext = context;
		if (strPath == null || strPath.equals(""))
			mstrPath = context.getDatabasePath(DB_FILE_NAME).getPath();
		else
			mstrPath = strPath;
	}

	public synchronized boolean openDatabase() {
		if (mSQLiteDatabase != null)
			return true;
		try {
			File file = new File(mstrPath);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
			mSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOGS + " ("
					+ KEY_LOG_RECORD_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ KEY_LOG_RECORD_LOG_SENSOR_ID + " TEXT, "
					+ KEY_LOG_RECORD_LOG_LEVEL + " INTEGER, "
					+ KEY_LOG_RECORD_LOG_DATE_TIME + " INTEGER, "
					+ KEY_LOG_RECORD_LOG_MESSAGE + " TEXT)");
		} catch (Exception e) {
			if (mSQLiteDatabase != null)
				mSQLiteDatabase.close();
			mSQLiteDatabase = null;
			return false;
		}
		return true;
	}

	public synchronized void closeDatabase() {
		if (mSQLiteDatabase != null)
			mSQLiteDatabase.close();
		mSQLiteDatabase = null;
	}

	// Empties the log table.
	public synchronized boolean initDatabase() {
		return delete(null, null);
	}

	public synchronized boolean doLog(String strSensorId, int iLevel, String strMessage) {
		if (mSQLiteDatabase == null)
			return false;
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_LOG_RECORD_LOG_SENSOR_ID, strSensorId);
		contentValues.put(KEY_LOG_RECORD_LOG_LEVEL, iLevel);
		contentValues.put(KEY_LOG_RECORD_LOG_DATE_TIME, System.currentTimeMillis());
		contentValues.put(KEY_LOG_RECORD_LOG_MESSAGE, strMessage);
		try {
			return mSQLiteDatabase.insert(TABLE_LOGS, null, contentValues) != -1;
		} catch (Exception e) {
			return false;
		}
	}

	// Removes the sensor's entries older than lMaxDate.
	public synchronized boolean removeLogs(String strSensorId, long lMaxDate) {
		return delete(KEY_LOG_RECORD_LOG_SENSOR_ID + " = ? AND " + KEY_LOG_RECORD_LOG_DATE_TIME + " < ?",
				new String[] { strSensorId, String.valueOf(lMaxDate) });
	}

	// Removes all entries of the sensor; "" removes every entry.
	public synchronized boolean removeSensor(String strSensorId) {
		if (strSensorId.equals(""))
			return delete(null, null);
		return delete(KEY_LOG_RECORD_LOG_SENSOR_ID + " = ?", new String[] { strSensorId });
	}

	/**
	 * One page of the matching entries, ordered by time and then id, so that pages neither overlap
	 * nor skip.
	 */
	public synchronized ArrayList<SQZLogRecord> getLogs(ArrayList<String> arrayListSensorIds, long lStart, long lEnd,
			int iLevel, long lOffset, long lCount) {
		ArrayList<SQZLogRecord> arrayListLogRecords = new ArrayList<SQZLogRecord>();
		if (mSQLiteDatabase == null)
			return arrayListLogRecords;
		ArrayList<String> arrayListArgs = new ArrayList<String>();
		String strWhere = buildWhere(arrayListSensorIds, lStart, lEnd, iLevel, arrayListArgs);
		arrayListArgs.add(String.valueOf(lCount));
		arrayListArgs.add(String.valueOf(lOffset));
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.rawQuery("SELECT " + KEY_LOG_RECORD_LOG_ID + ", " + KEY_LOG_RECORD_LOG_SENSOR_ID + ", "
					+ KEY_LOG_RECORD_LOG_LEVEL + ", " + KEY_LOG_RECORD_LOG_DATE_TIME + ", " + KEY_LOG_RECORD_LOG_MESSAGE
					+ " FROM " + TABLE_LOGS + " WHERE " + strWhere
					+ " ORDER BY " + KEY_LOG_RECORD_LOG_DATE_TIME + ", " + KEY_LOG_RECORD_LOG_ID + " LIMIT ? OFFSET ?",
					arrayListArgs.toArray(new String[arrayListArgs.size()]));
			while (cursor.moveToNext()) {
				SQZLogRecord sqzLogRecord = new SQZLogRecord();
				sqzLogRecord.mlLogId = cursor.getLong(0);
				sqzLogRecord.mstrSensorId = cursor.getString(1);
				sqzLogRecord.miLogLevel = cursor.getInt(2);
				sqzLogRecord.mlLogDateTime = cursor.getLong(3);
				sqzLogRecord.mstrLogMessage = cursor.getString(4);
				arrayListLogRecords.add(sqzLogRecord);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arrayListLogRecords;
	}

	// Counts the same set as getLogs.
	public synchronized long getLogsCount(ArrayList<String> arrayListSensorIds, long lStart, long lEnd, int iLevel) {
		if (mSQLiteDatabase == null)
			return 0L;
		ArrayList<String> arrayListArgs = new ArrayList<String>();
		String strWhere = buildWhere(arrayListSensorIds, lStart, lEnd, iLevel, arrayListArgs);
		Cursor cursor = null;
		long lCount = 0L;
		try {
			cursor = mSQLiteDatabase.rawQuery("SELECT COUNT(*) FROM " + TABLE_LOGS + " WHERE " + strWhere,
					arrayListArgs.toArray(new String[arrayListArgs.size()]));
			if (cursor.moveToFirst())
				lCount = cursor.getLong(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return lCount;
	}

	/**
	 * An empty id list is all sensors, a start or end of 0 is no limit on that side, and only
	 * levels at or below iLevel are kept. The values go into arrayListArgs.
	 */
	String buildWhere(ArrayList<String> arrayListSensorIds, long lStart, long lEnd, int iLevel,
			ArrayList<String> arrayListArgs) {
		StringBuilder stringBuilder = new StringBuilder(KEY_LOG_RECORD_LOG_LEVEL + " <= ?");
		arrayListArgs.add(String.valueOf(iLevel));
		if (arrayListSensorIds != null && arrayListSensorIds.size() > 0) {
			stringBuilder.append(" AND " + KEY_LOG_RECORD_LOG_SENSOR_ID + " IN (");
			for (int iIndex = 0; iIndex < arrayListSensorIds.size(); ++iIndex) {
				stringBuilder.append(iIndex == 0 ? "?" : ", ?");
				arrayListArgs.add(arrayListSensorIds.get(iIndex));
			}
			stringBuilder.append(")");
		}
		if (lStart != 0L) {
			stringBuilder.append(" AND " + KEY_LOG_RECORD_LOG_DATE_TIME + " >= ?");
			arrayListArgs.add(String.valueOf(lStart));
		}
		if (lEnd != 0L) {
			stringBuilder.append(" AND " + KEY_LOG_RECORD_LOG_DATE_TIME + " <= ?");
			arrayListArgs.add(String.valueOf(lEnd));
		}
		return stringBuilder.toString();
	}

	boolean delete(String strWhere, String[] strarrayArgs) {
		if (mSQLiteDatabase == null)
			return false;
		try {
			mSQLiteDatabase.delete(TABLE_LOGS, strWhere, strarrayArgs);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
