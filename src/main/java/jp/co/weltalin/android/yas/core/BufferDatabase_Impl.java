/*
 * Builds the Room open helper for the `logs` buffer table and hands out one shared LogDao.
 * createOpenHelper wraps a RoomOpenHelper whose delegate creates, drops, opens and checks the
 * table, then builds a SupportSQLiteOpenHelper from the configuration's context, name and factory.
 * onOpen stores the opened database in mDatabase and starts the invalidation tracker before any
 * registered callback runs. logDao() creates one LogDaoImpl per database instance, on first use,
 * with double-checked locking on the volatile _logDao field.
 */
package jp.co.weltalin.android.yas.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The CREATE statements in createAllTables() and the expected schema in validateMigration() must
 * describe the same `logs` table, or validateMigration() throws IllegalStateException.
 */
public final class BufferDatabase_Impl extends BufferDatabase
{

    /**
     * Cached DAO. It is volatile so that the unlocked read in logDao() sees a fully built instance
     * published by another thread.
     */
    private volatile LogDao _logDao;

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration)
    {
        // The first hash string after this callback is the same value written into
        // room_master_table in createAllTables(); keep the two equal when the schema changes.
        final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db)
            {
                // Column names, types and NOT NULL flags must match the entries built in validateMigration().
                // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `log` TEXT, `process_state` INTEGER NOT NULL, `created_date` INTEGER NOT NULL)");
                // Index name and column must match the entry added to _indicesLogs in validateMigration().
                _db.execSQL("CREATE  INDEX `index_logs_process_state` ON `logs` (`process_state`)");
                // room_master_table holds the schema identity hash. INSERT OR REPLACE with a fixed
                // id keeps it to a single row when tables are created again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3003e619953ce889cb0bdb74ebb65db9\")");
            }

            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db)
            {
                // Only `logs` is dropped here. room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `logs`");
            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db)
            {
                // mCallbacks is checked for null before use, and its size is read once before the
                // loop.
                if(BufferDatabase_Impl.this.mCallbacks != null)
                {
                    final int _size = BufferDatabase_Impl.this.mCallbacks.size();
                    for(int _i = 0; _i < _size; _i++)
                    {
                        BufferDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db)
            {
                // mDatabase is set first so that the invalidation tracker and the callbacks below
                // already see an opened database through this instance.
                BufferDatabase_Impl.this.mDatabase = _db;
                BufferDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if(BufferDatabase_Impl.this.mCallbacks != null)
                {
                    final int _size = BufferDatabase_Impl.this.mCallbacks.size();
                    for(int _i = 0; _i < _size; _i++)
                    {
                        BufferDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db)
            {
                // Expected shape of `logs`, compared for equality with what is read from the open
                // database. Every entry here mirrors the CREATE TABLE statement in createAllTables().
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLogs = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
                // The Column arguments are name, type affinity, NOT NULL flag and primary-key
                // position. `id` is the only key column, at position 1; the others use 0.
                _columnsLogs.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsLogs.put("log", new androidx.room.util.TableInfo.Column("log", "TEXT", false, 0));
                _columnsLogs.put("process_state", new androidx.room.util.TableInfo.Column("process_state", "INTEGER", true, 0));
                _columnsLogs.put("created_date", new androidx.room.util.TableInfo.Column("created_date", "INTEGER", true, 0));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLogs = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesLogs = new HashSet<androidx.room.util.TableInfo.Index>(1);
                _indicesLogs.add(new androidx.room.util.TableInfo.Index("index_logs_process_state", false, Arrays.asList("process_state")));
                final androidx.room.util.TableInfo _infoLogs = new androidx.room.util.TableInfo("logs", _columnsLogs, _foreignKeysLogs, _indicesLogs);
                // TableInfo.read inspects the live database. The comparison covers columns,
                // foreign keys and indices, so an extra index or a changed NOT NULL flag fails the
                // check.
                final androidx.room.util.TableInfo _existingLogs = androidx.room.util.TableInfo.read(_db, "logs");
                if(!_infoLogs.equals(_existingLogs))
                {
                    throw new IllegalStateException("Migration didn't properly handle logs(jp.co.weltalin.android.yas.core.BufferLogs).\n" + " Expected:\n" + _infoLogs + "\n" + " Found:\n" + _existingLogs);
                }
            }
        }, "3003e619953ce889cb0bdb74ebb65db9", "372ae7a7567db603edca64abe8850816");
        // The helper reuses the database name from the Room configuration and routes its lifecycle
        // events through _openCallback.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected androidx.room.InvalidationTracker createInvalidationTracker()
    {
        // "logs" must name the table created in createAllTables().
        return new androidx.room.InvalidationTracker(this, "logs");
    }

    @Override
    public void clearAllTables()
    {
        // Rows are deleted but the table, its index and room_master_table remain. Because `logs`
        // uses AUTOINCREMENT, later ids continue above the highest id ever used rather than
        // restarting at 1.
        final androidx.sqlite.db.SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try
        {
            _db.execSQL("DELETE FROM `logs`");
            setTransactionSuccessful();
        }
        finally
        {
            // If setTransactionSuccessful was not reached, endTransaction in finally rolls back
            // the delete.
            endTransaction();
        }
    }

    @Override
    LogDao logDao()
    {
        // This is the fast path without locking. The synchronized block checks again, so two
        // threads racing on first use still share one LogDaoImpl.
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
