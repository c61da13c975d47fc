/*
 * Keeps a single process-wide SQLiteOpenHelper for approach.db, created lazily under a lock; the
 * first time the database file is opened, onCreate passes table creation to CacheSchema.
 */
package jp.co.weltalin.approach.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "approach.db";
    private static final int DB_VERSION = 1;

    private static final Object lock = new Object();
    private static CacheDbHelper instance = null;

    private CacheDbHelper(Context context) {
        // The application context is stored, so the singleton does not keep a caller's Activity
        // alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static CacheDbHelper getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new CacheDbHelper(context);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CacheSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is below DB_VERSION, so raising
        // DB_VERSION makes opening an existing database throw here.
        throw new UnsupportedOperationException();
    }
}
