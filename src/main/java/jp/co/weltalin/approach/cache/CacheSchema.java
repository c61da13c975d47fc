/*
 * Creates the mapcache table, which is keyed by domain and holds JSON text with a created_at
 * number; IF NOT EXISTS makes repeat calls harmless.
 */
package jp.co.weltalin.approach.cache;

import android.database.sqlite.SQLiteDatabase;

public class CacheSchema {
    private static final Object lock = new Object();

    public static void createTables(SQLiteDatabase db) {
        synchronized (lock) {
            db.execSQL("CREATE TABLE IF NOT EXISTS mapcache (domain TEXT PRIMARY KEY,json TEXT,created_at INTEGER )");
        }
    }
}
