/*
 * Uses the content provider lifecycle to start the library. The platform calls attachInfo while
 * setting up the provider; it initializes LogManager first and then calls the superclass
 * attachInfo. Every data method does nothing and returns 0 or null.
 */
package jp.co.weltalin.android.yas.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * コンテンツプロバイダの初期化時に自動的に内部実装の初期化をするためのプロバイダです。
 * {@link ContentProvider#attachInfo(Context, ProviderInfo) attachInfo()}のオーバーライドによってコンテンツプロバイダの初期化中に割り込みを行います。
 *
 */
public class YASInitContentProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        // false reports that the provider did not load. The library does not depend on it, because
        // initialization happens in attachInfo.
        return false;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri url)
    {
        // プロバイダは常にnullを返す。
        return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues values)
    {
        // プロバイダは常にnullを返す。
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // プロバイダは常にnullを返す。
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        return 0;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info)
    {
        // A failure is logged and reported but not rethrown, so super.attachInfo below still runs.
        try
        {
            // 内部実装を初期化
            LogManager.getInstance().init(context);
        }
        catch(Throwable e)
        {
            Logger.log("内部実装の初期化に失敗しました。");
            Logger.log(e);
            ErrorReporter.getInstance().report("初期化エラー", "内部実装の初期化に失敗しました。", e);
        }
        // コンテンツプロバイダは自動初期化時に必ずsuper.attachInfoを呼び出さなければいけない。
        super.attachInfo(context, info);
    }
}
