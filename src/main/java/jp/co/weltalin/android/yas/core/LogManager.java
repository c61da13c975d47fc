/*
 * Process-wide facade that forwards log calls to one LogSender backend chosen by platform version.
 * ModernLogSender is used from ICE_CREAM_SANDWICH (API level 14) onward, and LegacyLogSender below
 * it. getInstance() creates both the singleton and the backend, so it must run before any instance
 * method touches backend. flushBuffered, sendLog and purgeBuffer catch every Throwable, while
 * init, getAppId and getDeviceId let backend exceptions propagate.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.os.Build;

/**
 * ログ管理マネージャ
 *
 */
public class LogManager
{
    /**
     * Written and read only inside the synchronized getInstance.
     */
    private static LogManager instance = null;

    /** ログ送信バックエンド */
    private static volatile LogSender backend = null;

    /**
     * LogManagerのコンストラクタ これはシングルトンで実装されているのでこのクラスが直接呼び出されることはない
     */
    private LogManager()
    {
    }

    /**
     * このクラスのインスタンスを取得する
     *
     * @return LogManagerインスタンス
     */
    public static synchronized LogManager getInstance()
    {
        if(instance == null)
        {
            instance = new LogManager();
        }
        // Both checks run under the class lock of getInstance, so concurrent first calls still
        // create a single backend.
        if(backend == null)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                backend = new ModernLogSender();
            }
            else
            {
                backend = new LegacyLogSender();
            }
        }
        return instance;
    }

    /**
     * バッファリングされたログを送信する。
     */
    /* package */void flushBuffered()
    {
        try
        {
            backend.flushBuffered();
        }
        catch(Throwable e)
        {
            Logger.log("バッファリングされたログの送信処理に失敗しました。");
            Logger.log(e);
        }
    }

    /**
     * YASの内部実装の初期化を行います。
     *
     * @param context Context
     */
    /* package */void init(Context context)
    {
        // YASInitContentProvider reaches this through getInstance(), so backend is already set
        // when this runs.
        backend.init(context);
    }

    /**
     * ログの送信を行う
     */
    public void sendLog(String tk, String p, String d, String data)
    {
        try
        {
            backend.sendLog(tk, p, d, data);
        }
        catch(Throwable e)
        {
            Logger.log("ログの送信に失敗しました。");
            Logger.log(e);
        }
    }

    void purgeBuffer()
    {
        try
        {
            backend.purgeBuffer();
        }
        catch(Throwable throwable)
        {
            // ここでのエラーは外部に出す必要なし
        }
    }

    public String getAppId()
    {
        return backend.getAppId();
    }

    public String getDeviceId()
    {
        return backend.getDeviceId();
    }
}
