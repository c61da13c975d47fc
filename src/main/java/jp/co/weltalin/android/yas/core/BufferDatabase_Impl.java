package jp.co.weltalin.android.yas.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The CREATE statements in a() and the expected schema in e() must describe the same `logs` table,
 * or e() throws IllegalStateException.
 */
public final class BufferDatabase_Impl extends BufferDatabase
{

    /**
     * Volatile so a thread that takes the unlocked path in logDao() sees a fully constructed
     * LogDaoImpl.
     */
    private volatile LogDao _logDao;

    @Override
    protected d.f.a.c_2 a(androidx.room.a_2 configuration)
    {
        // The first hash string after this callback is the same value written into
        // room_master_table in a(); keep the two equal when the schema changes.
        final androidx.room.f_2 _openCallback = new androidx.room.f_2(configuration, new androidx.room.f_2.a_2(1) {
            @Override
            public void a(d.f.a.b_2 _db)
            {
                // Column names, types and NOT NULL flags must match the entries built in e().
                // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log` TEXT, `process_state` INTEGER NOT NULL, `created_date` INTEGER NOT NULL)");
                // Index name and column must match the entry added to _indicesLogs in e().
                _db.execSQL("CREATE  INDEX `index_logs_process_state` ON `logs` (`process_state`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Must stay identical to the first hash string passed after the callback.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3003e619953ce889cb0bdb74ebb65db9\")");
            }

            @Override
            public void b(d.f.a.b_2 _db)
            {
                // Drops the buffer table; every buffered log in it is lost.
                _db.execSQL("DROP TABLE IF EXISTS `logs`");
            }

            @Override
            protected void c(d.f.a.b_2 _db)
            {
                // The callback list may be null, and then nothing is notified.
                if(BufferDatabase_Impl.this.g != null)
                {
                    final int _size = BufferDatabase_Impl.this.g.size();
                    for(int _i = 0; _i < _size; _i++)
                    {
                        BufferDatabase_Impl.this.g.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(d.f.a.b_2 _db)
            {
                BufferDatabase_Impl.this.a = _db;
                BufferDatabase_Impl.this.a(_db);
                if(BufferDatabase_Impl.this.g != null)
                {
                    final int _size = BufferDatabase_Impl.this.g.size();
                    for(int _i = 0; _i < _size; _i++)
                    {
                        BufferDatabase_Impl.this.g.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void e(d.f.a.b_2 _db)
            {
                // Expected shape of `logs`, compared for equality with what is read from the open
                // database. Every entry here mirrors the CREATE TABLE statement in a().
                final HashMap<String, androidx.room.j.b_2.a_2> _columnsLogs = new HashMap<String, androidx.room.j.b_2.a_2>(4);
                _columnsLogs.put("id", new androidx.room.j.b_2.a_2("id", "INTEGER", true, 1));
                _columnsLogs.put("log", new androidx.room.j.b_2.a_2("log", "TEXT", false, 0));
                _columnsLogs.put("process_state", new androidx.room.j.b_2.a_2("process_state", "INTEGER", true, 0));
                _columnsLogs.put("created_date", new androidx.room.j.b_2.a_2("created_date", "INTEGER", true, 0));
                final HashSet<androidx.room.j.b_2.b_3> _foreignKeysLogs = new HashSet<androidx.room.j.b_2.b_3>(0);
                final HashSet<androidx.room.j.b_2.d_2> _indicesLogs = new HashSet<androidx.room.j.b_2.d_2>(1);
                _indicesLogs.add(new androidx.room.j.b_2.d_2("index_logs_process_state", false, Arrays.asList("process_state")));
                final androidx.room.j.b_2 _infoLogs = new androidx.room.j.b_2("logs", _columnsLogs, _foreignKeysLogs, _indicesLogs);
                final androidx.room.j.b_2 _existingLogs = androidx.room.j.b_2.a(_db, "logs");
                // Any difference aborts, and the message carries both descriptions for comparison.
                if(!_infoLogs.equals(_existingLogs))
                {
                    throw new IllegalStateException("Migration didn't properly handle logs(jp.co.weltalin.android.yas.core.BufferLogs).\n" + " Expected:\n" + _infoLogs + "\n" + " Found:\n" + _existingLogs);
                }
            }
        }, "3003e619953ce889cb0bdb74ebb65db9", "372ae7a7567db603edca64abe8850816");
        final d.f.a.c_2.b_2.a_2 _sqliteConfigBuilder = d.f.a.c_2.b_2.a(configuration.b);
        _sqliteConfigBuilder.a(configuration.c);
        _sqliteConfigBuilder.a(_openCallback);
        final d.f.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        final d.f.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected androidx.room.c_2 d()
    {
        // "logs" must name the table created in a().
        return new androidx.room.c_2(this, "logs");
    }

    @Override
    LogDao logDao()
    {
        // Unlocked fast path once the DAO exists. The second null check inside the lock stops two
        // threads from each creating one.
        if(_logDao != null)
        {
            return _logDao;
        }
        else
        {
            synchronized(this)
            {
                if(_logDao == null)
                {
                    _logDao = new LogDaoImpl(this);
                }
                return _logDao;
            }
        }
    }
}
