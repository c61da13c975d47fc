/*
 * Runs the SQL behind LogDao against the `logs` table through a RoomDatabase. Reads bind their
 * arguments to a pooled RoomSQLiteQuery and map cursor rows into objects. Writes build statements
 * whose IN lists get one placeholder per id. trimToLatest combines selectLatestIds and
 * deleteAllExceptIds under an outer transaction, and the transaction that deleteAllExceptIds opens
 * nests inside it.
 */
package jp.co.weltalin.android.yas.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each write method runs its statement after __db.beginTransaction(). It calls __db.setTransactionSuccessful() only if the statement did
 * not throw, and always calls __db.endTransaction() in finally.
 */
public final class LogDaoImpl extends LogDao
{
    /**
     * Database owned by the caller. Every query, compile and transaction call goes through it.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by every insertAll call.
     */
    private final androidx.room.EntityInsertionAdapter<LogEntry> __insertionAdapterOfLogEntry;

    public LogDaoImpl(RoomDatabase __db)
    {
        this.__db = __db;
        this.__insertionAdapterOfLogEntry = new androidx.room.EntityInsertionAdapter<LogEntry>(__db) {
            @Override
            public String createQuery()
            {
                // nullif(?, 0) turns an id of 0 into NULL, so an entry whose id was never set gets
                // a new AUTOINCREMENT id. Any other id replaces the row with that id because of
                // INSERT OR REPLACE. For example, id 0 inserts a new row, while id 5 overwrites
                // row 5.
                return "INSERT OR REPLACE INTO `logs`(`id`,`log`,`process_state`,`created_date`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, LogEntry value)
            {
                // Bind positions 1 to 4 follow the column list in createQuery(); reorder both together.
                stmt.bindLong(1, value.getId());
                // A null log is bound as SQL NULL, which the `log` column allows.
                if(value.getLog() == null)
                {
                    stmt.bindNull(2);
                }
                else
                {
                    stmt.bindString(2, value.getLog());
                }
                stmt.bindLong(3, value.getProcessState());
                stmt.bindLong(4, value.getCreatedDate());
            }
        };
        new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery()
            {
                String _query = "DELETE FROM logs WHERE process_state = ?";
                return _query;
            }
        };
    }

    @Override
    List<LogEntry> selectByProcessState(final int processState)
    {
        // One placeholder. The finally block closes the cursor and calls release() on the statement even
        // if reading fails.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM logs WHERE process_state = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, processState);
        final Cursor _cursor = __db.query(_statement);
        try
        {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfLog = _cursor.getColumnIndexOrThrow("log");
            final int _cursorIndexOfProcessState = _cursor.getColumnIndexOrThrow("process_state");
            final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("created_date");
            // The list is sized from the row count so that it does not grow while it fills.
            final List<LogEntry> _result = new ArrayList<LogEntry>(_cursor.getCount());
            while(_cursor.moveToNext())
            {
                final LogEntry _item;
                final String _tmpLog;
                _tmpLog = _cursor.getString(_cursorIndexOfLog);
                final int _tmpProcessState;
                _tmpProcessState = _cursor.getInt(_cursorIndexOfProcessState);
                final long _tmpCreatedDate;
                _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                // id is not a constructor argument, so it is set from the cursor after
                // construction.
                _item = new LogEntry(_tmpLog, _tmpProcessState, _tmpCreatedDate);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                _result.add(_item);
            }
            return _result;
        }
        finally
        {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    void updateProcessState(final int processState, final List<Long> ids)
    {
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE logs SET process_state = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE id IN(");
        // The state is bound at index 1 and the ids from index 2. For three ids the SQL reads
        // UPDATE logs SET process_state = ? WHERE id IN(?,?,?). An empty list gives IN() and binds
        // no id.
        final int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, processState);
        _argIndex = 2;
        for(Long _item : ids)
        {
            // A null id is bound as NULL. Since id is NOT NULL, that placeholder never matches a
            // row.
            if(_item == null)
            {
                _stmt.bindNull(_argIndex);
            }
            else
            {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The statement is compiled before beginTransaction(). setTransactionSuccessful() is skipped if the update throws, and endTransaction()
        // always runs.
        __db.beginTransaction();
        try
        {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally
        {
            __db.endTransaction();
        }
    }

    @Override
    void trimToLatest(final long maxCount)
    {
        // Opened before super.trimToLatest so that the inner transaction in deleteAllExceptIds
        // joins this one instead of committing on its own.
        __db.beginTransaction();
        try
        {
            // The select and the delete from LogDao.trimToLatest both run inside this single
            // beginTransaction()/endTransaction() pair. setTransactionSuccessful() is reached only if both succeed.
            super.trimToLatest(maxCount);
            __db.setTransactionSuccessful();
        }
        finally
        {
            __db.endTransaction();
        }
    }

    @Override
    void deleteByIds(final List<Long> ids)
    {
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM logs WHERE id IN(");
        // Placeholders start at index 1 because no other argument comes before the ids. For ids
        // [4, 9] the SQL is DELETE FROM logs WHERE id IN(?,?), with 4 bound at 1 and 9 at 2.
        final int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for(Long _item : ids)
        {
            if(_item == null)
            {
                _stmt.bindNull(_argIndex);
            }
            else
            {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try
        {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally
        {
            __db.endTransaction();
        }
    }

    @Override
    List<Long> selectLatestIds(final long maxCount)
    {
        // Newest rows come first by created_date. Among rows with equal created_date, SQLite picks
        // which fall inside the limit. A maxCount of 0 returns no ids; through trimToLatest,
        // deleteAllExceptIds then receives an empty list and deletes every row.
        final String _sql = "SELECT id FROM logs ORDER BY created_date DESC LIMIT ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, maxCount);
        final Cursor _cursor = __db.query(_statement);
        try
        {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while(_cursor.moveToNext())
            {
                final Long _item;
                // Column 0 is id, the only column selected.
                if(_cursor.isNull(0))
                {
                    _item = null;
                }
                else
                {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        }
        finally
        {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    void deleteAllExceptIds(final List<Long> ids)
    {
        StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
        // NOT IN keeps the listed ids and deletes the rest. With ids [3, 7], every row except 3
        // and 7 is removed.
        _stringBuilder.append("DELETE FROM logs WHERE id NOT IN(");
        final int _inputSize = ids.size();
        androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for(Long _item : ids)
        {
            // A NULL in the NOT IN list makes the condition NULL for every row not otherwise
            // listed. So if any id is null, no row is deleted.
            if(_item == null)
            {
                _stmt.bindNull(_argIndex);
            }
            else
            {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.beginTransaction();
        try
        {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally
        {
            __db.endTransaction();
        }
    }

    @Override
    List<Long> insertAll(final List<LogEntry> logEntries)
    {
        __db.beginTransaction();
        try
        {
            // All entries are inserted in one transaction. A failure part-way reaches endTransaction()
            // without setTransactionSuccessful().
            List<Long> _result = __insertionAdapterOfLogEntry.insertAndReturnIdsList(logEntries);
            __db.setTransactionSuccessful();
            // Holds one row id per inserted entry, in the order of logEntries.
            return _result;
        }
        finally
        {
            __db.endTransaction();
        }
    }
}
