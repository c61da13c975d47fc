/*
 * Keeps events in a SQLite table as the SQLite form of EventBuffer. The constructor clamps the row
 * limit, opens the database through EventDbHelper, and precompiles the insert and count
 * statements. On failure, database stays null and isOpen is false, so SensCore falls back to a
 * file buffer. insertEventRow writes one row per event, prepareToFlush reads up to 40 rows oldest
 * ID first, deleteEvents removes rows by ID, and trimOldest cuts the table down to maxRows. Errors
 * in these four methods call cleanup and releaseQueue, which closes the database for later calls.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite を使ったイベントバッファ
 */
class SqliteEventBuffer extends EventBuffer {
	/**
	 * Run only from onCreate, on a new database. The script drops a leftover RowCount table and
	 * two triggers, then creates EventLog and the timestamp index that trimOldest orders by.
	 */
	private static final String[] schemaSql = {
		"DROP TABLE IF EXISTS RowCount;",
		"DROP TRIGGER IF EXISTS test_trigger_update;",
		"DROP TRIGGER IF EXISTS test_trigger_del;",
		"CREATE TABLE IF NOT EXISTS " + "EventLog" + " (" + "ID"
		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "TIMESTAMP"
		+ " INTEGER, " + "TIMESTAMP_MS" + " INTEGER, " + "ETYPE"
		+ " INTEGER, " + "SPACEID" + " INTEGER, " + "PAGEPARAMS"
		+ " TEXT, " + "LINKDATA" + " TEXT, " + "CLICKINFO" + " TEXT, "
		+ "LOGLEVEL" + " INTEGER, " + "RESERVED" + " TEXT" + ");",
		"CREATE INDEX IF NOT EXISTS eventlog_ts_idx ON "
		+ "EventLog" + " (timestamp ASC);", };

	private SQLiteDatabase		database		= null;
	private EventDbHelper		dbHelper		= null;
	/**
	 * Clamped in the constructor to 5..256; isFull and trimOldest compare against it.
	 */
	private int					maxRows			= 256;
	private SQLiteStatement		insertStatement	= null;
	private SQLiteStatement		countStatement	= null;

	public SqliteEventBuffer(int maxRows) {
		try {
			SQLiteDatabase dbpointer = null;
			if (dbpointer != null) {
				SensLog.debug("dbpointer 作成済み");
				return;
			} else {
				this.maxRows = maxRows;
				// For example 2 becomes 5, 1000 becomes 256, and 100 stays 100.
				if (this.maxRows < 5) {
					this.maxRows = 5;
				} else if (this.maxRows > 256) {
					this.maxRows = 256;
				}

				// Uses the same monitor as insertEventRow and getRowCount, which also work on the
				// compiled statements.
				synchronized (this) {
					// Needs SensCore.start to have set appContext already; a null context fails
					// here and leaves the buffer closed.
					dbHelper = new EventDbHelper(SensCore.getInstance().appContext);
					database = dbHelper.getWritableDatabase();

					// insert
					String sql = "INSERT INTO EventLog (ID, TIMESTAMP, TIMESTAMP_MS, ETYPE, SPACEID, PAGEPARAMS, LINKDATA, CLICKINFO, LOGLEVEL, RESERVED) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					insertStatement = database.compileStatement(sql);

					// count
					countStatement = database
							.compileStatement("SELECT COUNT(id) FROM EventLog");
				}

				opened = true;

				// Reached only after the database and both statements were created.
				afterOpen();
			}
		} catch (Exception e) {
			// database is null here, so isOpen reports false and initSqliteBuffer switches to the
			// file buffer.
			database = null;
			opened = false;
			SensLog.logException("YSSensSQLiteEventBuffer.YSSensSQLiteEventBuffer", e);
		}
	}

	@Override
	public void cleanup() {
		try {
			// Marks the buffer closed and empties the queue before anything else; the DUMMY event
			// added next is then the only item in it.
			opened = false;

			if (queue != null) {
				queue.clear();
			}

			// ダミーイベントを投入する
			SensEvent dummy = new SensEvent();
			dummy.init(SensEvent.EventType.DUMMY, 0, null, null, null);
			enqueue(dummy);

			if (database != null && database.isOpen()) {
				database.close();
			}
			database = null;
			dbHelper = null;
		} catch (Exception e) {
			SensLog.logException("YSSensSQLiteEventBuffer.cleanup", e);
		}
	}

	@Override
	public void deleteEvents(ArrayList<Integer> deleteRowIds) {
		try {
			if (!isOpen()) {
				return;
			}

			// IDs are joined with commas, so [3, 4, 7] gives "rowid IN (3,4,7)". ID is an INTEGER
			// PRIMARY KEY, so rowid equals ID.
			String where = "rowid IN (" + SensLog.join(deleteRowIds, ',') + ")";

			database.delete("EventLog", where, null);
		} catch (Exception e) {
			cleanup();
			releaseQueue();
			SensLog.logException("YSSensSQLiteEventBuffer.delete", e);
		}
	}

	@Override
	public void enqueue(SensEvent event) {
		// A null event, or a null queue, is ignored.
		if (queue != null && event != null) {
			queue.offer(event);
		}
	}

	@Override
	public void prepareToFlush(JSONArray modArray,
			ArrayList<Integer> deleteRowIds, int maxSize) {
		try {
			if (!isOpen()) {
				return;
			}

			String dbQry = "SELECT ID, TIMESTAMP, TIMESTAMP_MS, ETYPE, SPACEID, PAGEPARAMS, LINKDATA, CLICKINFO, LOGLEVEL, RESERVED FROM EventLog ORDER BY ID ASC";
			Cursor cursor = database.rawQuery(dbQry, null);
			if (cursor == null) {
				return;
			}

			cursor.moveToFirst();

			int count = 0;
			// Reads at most 40 rows per call, in ascending ID order.
			while (!cursor.isAfterLast() && count < 40) {
				long rowid = cursor.getLong(0);
				long ts = cursor.getLong(1);
				int ms = cursor.getInt(2);
				long eventType = cursor.getLong(3);
				long spaceId = cursor.getLong(4);
				cursor.getLong(8);
				String json = cursor.getString(5);
				String linkInfo = cursor.getString(6);
				String clickInfo = cursor.getString(7);
				String reserved = cursor.getString(9);
				// RESERVED is only parsed as a check; a parse error is logged and the row is still
				// sent.
				if (reserved != null) {
					try {
						new JSONObject(reserved);
					} catch (JSONException e) {
						SensLog.logException(
								"YSSensSQLiteEventBuffer.prepareToFlush(1st)",
								e);
					}
				}

				// 範囲外のイベント種別は EVENT とみなす
				int typeId = (int) eventType;
				// A stored type outside the enum's ordinals becomes EVENT; for example -1, or a
				// value equal to values().length.
				if (typeId >= 0 && typeId <= SensEvent.EventType.values().length - 1) {
					// ok
				} else {
					typeId = SensEvent.EventType.EVENT.ordinal();
				}

				JsonParams pageParam = JsonParams.fromJson(json);
				BeaconList beaconList = BeaconList.fromJson(linkInfo);
				ClickParams clickParam = ClickParams.fromJson(clickInfo);

				// create SensEvent
				SensEvent ev = new SensEvent();
				ev.init(SensEvent.EventType.values()[typeId], spaceId, pageParam, beaconList, clickParam);
				// The row's stored times replace the event's own, and are also copied into the
				// page params as "_ts" and "_ms".
				ev.timestamp = String.valueOf(ts);
				ev.timestampMs = String.valueOf(ms);
				pageParam.put("_ts", (Object) ev.timestamp);
				pageParam.put("_ms", (Object) ev.timestampMs);

				// modArray
				modArray.put(ev.toJson());

				// rowIds
				deleteRowIds.add((int) rowid);

				cursor.moveToNext();
				++count;
			}

			cursor.close();

			// hasEvents is cleared only when no rows were read; a non-empty read leaves it as it
			// was.
			if (count == 0) {
				hasEvents = false;
			}
		} catch (Exception e) {
			cleanup();
			releaseQueue();
			SensLog.logException("YSSensSQLiteEventBuffer.prepareToFlush(2nd)", e);
		}
	}

	@Override
	public void trimOldest() {
		try {
			if (!isOpen()) {
				return;
			}

			int currentRows = getRowCount();
			// For example, 260 rows with maxRows 256 deletes the 4 rows with the smallest
			// timestamp; 200 rows deletes nothing.
			int toDelete = currentRows - maxRows;
			if (toDelete <= 0) {
				return;
			}

			String rowCondition = "rowid IN (SELECT rowid FROM EventLog ORDER BY timestamp ASC LIMIT "
					+ toDelete + ")";
			database.delete("EventLog", rowCondition, null);
		} catch (Exception e) {
			cleanup();
			releaseQueue();
			SensLog.logException("YSSensSQLiteEventBuffer.trim", e);
		}
	}

	@Override
	public void appendEvent(SensEvent evt) {
		insertEventRow(evt);
	}

	public synchronized void insertEventRow(SensEvent evt) {
		try {
			if (!isOpen()) {
				return;
			}

			if (insertStatement == null) {
				return;
			}

			// A non-numeric timestamp, timestampMs or spaceId throws NumberFormatException, which
			// is not a SQLException, so it reaches the caller without cleanup.
			insertStatement.bindLong(1, Long.valueOf(evt.timestamp));
			insertStatement.bindLong(2, Long.valueOf(evt.timestampMs));
			insertStatement.bindLong(3, evt.type.ordinal());
			insertStatement.bindLong(4, Long.valueOf(evt.spaceId));

			// A null part is stored as an empty string; on read each column goes through its
			// fromJson.
			String json0 = "";
			if (evt.pageParams != null) {
				json0 = evt.pageParams.toJsonString();
			}

			String json1 = "";
			if (evt.beaconList != null) {
				json1 = evt.beaconList.toJson().toString();
			}

			String json2 = "";
			if (evt.clickParams != null) {
				json2 = evt.clickParams.toJsonString();
			}

			insertStatement.bindString(5, json0);
			insertStatement.bindString(6, json1);
			insertStatement.bindString(7, json2);
			insertStatement.bindString(9, buildEventJson(evt));

			insertStatement.executeInsert();
			// Set only after executeInsert succeeds.
			hasEvents = true;

			SensLog.debug("SQLite への INSERT 完了");
		} catch (SQLException e) {
			cleanup();
			releaseQueue();
			SensLog.logException("YSSensSQLiteEventBuffer.appendToDB", e);
		}
	}

	@Override
	public boolean isFull() {
		// True at maxRows rows or more. When the database is closed, getRowCount returns 0, so
		// this returns false.
		return ((getRowCount() >= maxRows) ? true : false);
	}

	@Override
	public boolean isOpen() {
		// Checks the database itself, not the opened flag, and logs an error on each call made
		// while closed.
		if (database == null || !database.isOpen()) {
			SensLog.error("SQLite not open but attempt to access made.");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void releaseQueue() {
		consumer.stop();
	}

	private static class EventDbHelper extends SQLiteOpenHelper {
		private Context	context;

		public EventDbHelper(Context context) {
			// Database "YSmartSensor" at version 1; onUpgrade runs only when a higher version
			// number is passed here.
			super(context, "YSmartSensor", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			int i = 0;
			for (i = 0; i < schemaSql.length; i++) {
				db.execSQL(schemaSql[i]);
			}

			SharedPreferences prefs = context.getSharedPreferences("yssens_preferences", 0);
			String firstLaunch = prefs.getString("makedb", "");
			// The "makedb" flag is in the same preferences file that PrefsStore uses. ready is set
			// only when the database is created and the flag is absent. If the database is
			// recreated later while the flag remains, the tables come back but ready stays false.
			if (!firstLaunch.equals("1")) {
				// DB 作成済みフラグが無い場合、SensCore に対しての ready を true にする
				SensCore.getInstance().setReady(true);

				// DB 作成済みフラグ
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("makedb", "1");
				// apply writes asynchronously on API 9 and above; older versions use the blocking
				// commit.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					editor.apply();
				} else {
					editor.commit();
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops only the leftover table and triggers and keeps EventLog, so stored events
			// survive an upgrade.
			db.execSQL("DROP TABLE IF EXISTS RowCount;");
			db.execSQL("DROP TRIGGER IF EXISTS test_trigger_update;");
			db.execSQL("DROP TRIGGER IF EXISTS test_trigger_del;");
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Json 生成
	//
	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	// /////////////////////////////////////////////////////////////
	private static String buildEventJson(SensEvent evt) {
		JSONObject jsonObject = new JSONObject();

		return jsonObject.toString();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// util
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	synchronized int getRowCount() {
		if (!isOpen()) {
			return 0;
		}

		if (countStatement == null) {
			return 0;
		}

		long count = 0;
		try {
			// If the query fails, the error is logged and the count stays 0; the long is narrowed
			// to int.
			count = countStatement.simpleQueryForLong();
		} catch (SQLiteException e) {
			SensLog.logException("YSSensSQLiteEventBuffer.getRowCount", e);
		}

		return (int) count;
	}
}
