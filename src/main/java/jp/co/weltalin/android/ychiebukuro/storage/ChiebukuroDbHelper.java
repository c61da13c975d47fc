/*
 * Opens the app's SQLite database through one process-wide helper and builds its tables from SQL
 * asset files. A fresh install runs every script under sql/create in onCreate. A database at a
 * lower version instead runs, in onUpgrade, only the create scripts for tables added since that
 * version. Both paths read a script as UTF-8 text and pass it whole to execSQL.
 */
package jp.co.weltalin.android.ychiebukuro.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;

import jp.co.weltalin.android.ychiebukuro.application.ChiebukuroApplication;
import jp.co.weltalin.android.ychiebukuro.common.util.DebugLog;
import jp.co.weltalin.android.ychiebukuro.common.util.StreamUtil;

public class ChiebukuroDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "chiebukuro.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. A new table needs
	 * both a script in sql/create and a matching oldVersion branch in onUpgrade.
	 */
	private static final int DB_VERSION = 4;

	private static ChiebukuroDbHelper instance = null;

	/**
	 * @param context
	 *            コンテキスト
	 */
	private ChiebukuroDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * インスタンスの取得
	 * 
	 * @return データベースヘルパーのインスタンス
	 */
	public static synchronized ChiebukuroDbHelper getInstance() {
		// The method is synchronized, so two threads asking at the same time still get one shared
		// helper.
		if (instance == null) {
			instance = new ChiebukuroDbHelper(ChiebukuroApplication.getInstance());
		}
		return instance;
	}

	/**
	 * DBスキーマの実行
	 * 
	 * @param db
	 *            データベース
	 * @param schemaName
	 * @return 実行結果(false:失敗)
	 */
	private boolean runAssetScript(SQLiteDatabase db, String schemaName) {
		// schemaを読み込んで実行
		final AssetManager am = ChiebukuroApplication.getInstance().getResources().getAssets();
		try {
			final InputStream inputStream = am.open(schemaName);
			final String script = StreamUtil.readStreamWithCharset(inputStream, "UTF-8");
			db.execSQL(script);
			DebugLog.logDebug(this.getClass().getSimpleName(), script);
		} catch (IOException e) {
			DebugLog.logThrowable(e);
			return false;
		}
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		runAssetScriptsInDir(db, "sql/create");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The branches are separate ifs, not else-if, so they add up. From version 2 the first
		// block is skipped, and both draft_reply and home_search_history run.
		if (oldVersion < 2) {
			runAssetScript(db, "sql/create/interest_last_update.sql");
			runAssetScript(db, "sql/create/draft_answer.sql");
		}
		if (oldVersion < 3) {
			runAssetScript(db, "sql/create/draft_reply.sql");
		}
		if (oldVersion < 4) {
			runAssetScript(db, "sql/create/home_search_history.sql");
		}
	}

	private boolean runAssetScriptsInDir(SQLiteDatabase db, String dirname) {
		final AssetManager am = ChiebukuroApplication.getInstance().getResources().getAssets();
		try {
			for (String file : am.list(dirname)) {
				InputStream in = am.open(dirname + "/" + file);
				String sql = StreamUtil.readStreamWithCharset(in, "UTF-8");
				db.execSQL(sql);
				DebugLog.logDebug(this.getClass().getSimpleName(), sql);
			}
		} catch (IOException e) {
			// Scripts that ran before the IOException stay applied, and the remaining files are
			// skipped.
			DebugLog.logThrowable(e);
			return false;
		}
		return true;
	}
}
