/*
 * Opens a Room database file named yas_buffer.db and forwards each buffer operation to its LogDao.
 * Along the way it turns plain log strings into LogEntry rows and entry lists into id lists. The
 * builder does not allow main-thread queries, so every method here has to be called off the main
 * thread.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Roomのログバッファデータベースを開き、LogDaoへの操作を受け持つ
 */
class BufferStorage
{
    private final BufferDatabase database;
    private final LogDao dao;

    BufferStorage(Context context)
    {
        // The application context is used so that the database does not keep a shorter-lived
        // context alive.
        database = Room.databaseBuilder(context.getApplicationContext(), BufferDatabase.class, "yas_buffer.db").build();
        dao = database.logDao();
    }

    List<Long> insertLogs(List<String> logs)
    {
        final List<LogEntry> entries = new ArrayList<>();
        // All logs inserted by one call share the same timestamp and start in process state 0.
        final long now = System.currentTimeMillis();
        for(String log : logs)
        {
            entries.add(new LogEntry(log, 0, now));
        }
        return dao.insertAll(entries);
    }

    List<LogEntry> selectByProcessState(int processState)
    {
        return dao.selectByProcessState(processState);
    }

    void updateProcessState(int processState, List<LogEntry> entries)
    {
        // Only ids are passed on, so no other field of the given entries is written back.
        final List<Long> ids = new ArrayList<>();
        for(LogEntry entry : entries)
        {
            ids.add(entry.getId());
        }
        dao.updateProcessState(processState, ids);
    }

    void updateProcessStateByIds(int processState, List<Long> ids)
    {
        dao.updateProcessState(processState, ids);
    }

    void deleteLogs(List<Long> ids)
    {
        dao.deleteByIds(ids);
    }

    void trim(long maxCount)
    {
        dao.trimToLatest(maxCount);
    }

    void close()
    {
        database.close();
    }
}
