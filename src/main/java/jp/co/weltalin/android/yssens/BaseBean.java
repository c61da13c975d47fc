/*
 * Keeps the whole buffer as one in-memory JSON array of rows shaped {"id": n, "event": {...}} and
 * rewrites the file after every change. Events are appended with rising ids, handed out oldest
 * first by prepareToFlush, and removed by id when deleteEvents gets the same id list back, so a
 * flush pairs those two calls. trimOldest drops rows from the front once there are more than
 * maxRows. opened, hasEvents, queue and consumer come from EventBuffer.
 */
package jp.co.weltalin.android.yssens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SQLite を開けないときに使うファイル版のイベントバッファ。イベントは yssens_events.json に行 ID 付きで保存する
 */
class BaseBean extends EventBuffer {
	private final File			file;
	private final int			maxRows;
	private JSONArray			rows	= new JSONArray();
	private int					nextId	= 1;

	BaseBean(int maxRows) {
		// Clamped to 5..256, so 1000 becomes 256 and 0 becomes 5.
		this.maxRows = Math.max(5, Math.min(256, maxRows));
		file = new File(SensCore.getInstance().appContext.getFilesDir(), "yssens_events.json");
		try {
			if (file.exists()) {
				// Content that is not a JSON array throws here, so opened stays false and the
				// buffer reports itself closed.
				rows = new JSONArray(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < rows.length(); i++) {
					// Resumes one past the largest stored id: ids 3, 7 and 5 give 8, so a new row
					// never reuses an id still in the file.
					nextId = Math.max(nextId, rows.getJSONObject(i).getInt("id") + 1);
				}
				hasEvents = rows.length() > 0;
			}
			// Writing right after reading creates the file when it is missing, and fails before
			// opened is set when the file cannot be written.
			save();
			opened = true;
			afterOpen();
		} catch (Exception e) {
			opened = false;
			SensLog.logException("BaseBean.BaseBean", e);
		}
	}

	private void save() throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	@Override
	synchronized void cleanup() {
		// Only the flag and the queue are reset; the rows and the file stay as they are.
		opened = false;
		queue.clear();
		SensEvent dummy = new SensEvent();
		dummy.init(SensEvent.EventType.DUMMY, 0, null, null, null);
		enqueue(dummy);
	}

	@Override
	synchronized void deleteEvents(ArrayList<Integer> deleteRowIds) {
		try {
			JSONArray kept = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				// contains takes the int boxed to Integer, so ids compare by value; the rows kept
				// stay in their order.
				if (!deleteRowIds.contains(rows.getJSONObject(i).getInt("id"))) {
					kept.put(rows.getJSONObject(i));
				}
			}
			rows = kept;
			// The file is rewritten once per call, after all the removals.
			save();
		} catch (Exception e) {
			SensLog.logException("BaseBean.deleteEvents", e);
		}
	}

	@Override
	void enqueue(SensEvent event) {
		if (event != null) {
			queue.offer(event);
		}
	}

	@Override
	synchronized void prepareToFlush(JSONArray modArray, ArrayList<Integer> deleteRowIds, int maxSize) {
		try {
			int count = 0;
			// Takes at most 40 rows per call, oldest first: 55 stored rows give 40 now and 15 on
			// the next call. i and count always step together.
			for (int i = 0; i < rows.length() && count < 40; i++, count++) {
				JSONObject row = rows.getJSONObject(i);
				modArray.put(row.getJSONObject("event"));
				deleteRowIds.add(row.getInt("id"));
			}
			// hasEvents is cleared only when no row was taken, never when rows remain.
			if (count == 0) {
				hasEvents = false;
			}
		} catch (Exception e) {
			SensLog.logException("BaseBean.prepareToFlush", e);
		}
	}

	@Override
	synchronized void trimOldest() {
		try {
			// Removes index 0, the oldest, until exactly maxRows are left; 260 rows with maxRows
			// 256 lose the first 4.
			while (rows.length() > maxRows) {
				rows.remove(0);
			}
			save();
		} catch (Exception e) {
			SensLog.logException("BaseBean.trimOldest", e);
		}
	}

	@Override
	synchronized void appendEvent(SensEvent evt) {
		try {
			JSONObject row = new JSONObject();
			// The row takes the current value, and the next row gets the one after it.
			row.put("id", nextId++);
			row.put("event", evt.toJson());
			rows.put(row);
			// When the save throws, the row stays in memory, hasEvents is left unchanged and the
			// exception is only logged.
			save();
			hasEvents = true;
		} catch (Exception e) {
			SensLog.logException("BaseBean.appendEvent", e);
		}
	}

	@Override
	synchronized boolean isFull() {
		// True once the count reaches maxRows, so with a limit of 256 the 256th row already
		// reports full.
		return rows.length() >= maxRows;
	}

	@Override
	boolean isOpen() {
		return opened;
	}

	@Override
	void releaseQueue() {
		consumer.stop();
	}
}
