/*
 * Wraps a BufferStorage behind package-level calls for inserting, reading, re-flagging, deleting
 * and trimming buffered log rows. initialize(Context) has to succeed before anything else, because
 * every other method dereferences storage. queryLogs reads rows whose process state is 0 and,
 * unless told not to, sets them to 1. resetToUnsent sets them back to 0, and deleteLogs removes
 * them. Failures in trim, close, reset and delete are logged and swallowed; the boolean methods
 * return false in that case.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * Roomを操作するクラス バッファ関連の機能を集約して窓口とする
 * </p>
 *
 */
class BufferManager
{
    /** バッファストレージクラス */
    private BufferStorage storage;
    /**
     * Passed to storage.trim as a long each time trimOld runs. It is 300 and is not changed within
     * this class.
     */
    private int retentionSeconds = 300;

    /**
     * Exceptions from storage propagate here, unlike on the trim, close, reset and delete paths.
     */
    List<Long> insertLogs(final List<String> log)
    {
        return storage.insertLogs(log);
    }

    /**
     * ログ取得
     *
     * @param id ログID
     * @param sDate 開始日
     * @param eDate 終了日
     * @param notProcessState trueの場合はステータスを更新しない
     * @return ログ取得結果
     */
    List<LogEntry> queryLogs(final List<Long> id, final Date sDate, final Date eDate, final boolean notProcessState)
    {
        List<LogEntry> lsltLogDto = null;
        // Reads the rows in state 0. This list is what the caller receives, so a null or empty
        // result skips the update below.
        lsltLogDto = storage.selectByProcessState(0);

        // ステータス更新フラグがfalseの場合は取得したログのステータスを1に更新する
        if(!notProcessState && lsltLogDto != null && lsltLogDto.size() != 0)
        {
            storage.updateProcessState(1, lsltLogDto);
        }

        return lsltLogDto;
    }

    /**
     * バッファに格納される古いログを削除する。
     */
    void trimOld()
    {
        try
        {
            // Any Throwable from the trim, including the NullPointerException thrown when
            // initialize never set storage, is logged rather than thrown.
            storage.trim((long) retentionSeconds);
        }
        catch(Throwable e)
        {
            Logger.log("バッファ削除に失敗しました。");
            Logger.log(e);
        }
    }

    boolean initialize(Context context)
    {
        boolean res;
        try
        {
            // If BufferStorage construction fails, the stack trace is printed and false is
            // returned. storage keeps its previous value, which is null on a first call.
            this.storage = new BufferStorage(context);
            res = true;
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    /**
     * ステータスを更新せずにログを取得する
     *
     * @param id ログID
     * @return ログ取得結果
     */
    List<LogEntry> getLogsByIds(final List<Long> id)
    {
        // Passing true leaves process_state unchanged, so this read does not mark any row.
        return queryLogs(id, null, null, true);
    }

    /**
     * バッファをクローズする。
     */
    void closeBuffer()
    {
        try
        {
            storage.close();
        }
        catch(Throwable e)
        {
            Logger.log("バッファのクローズに失敗しました。");
            Logger.log(e);
        }
    }

    /**
     * ログのステータスを0に戻す。
     *
     * @param ids ログのID。
     * @return 成否
     */
    boolean resetToUnsent(final List<Long> ids)
    {
        try
        {
            // State 0 marks the rows as pending again, so a later queryLogs returns them.
            storage.updateProcessStateByIds(0, ids);
        }
        catch(Throwable e)
        {
            Logger.log("ロールバック処理に失敗しました。ログを数件ロストした可能性があります。");
            Logger.log(e);
            return false;
        }
        return true;
    }

    /**
     * ログを削除する。
     *
     * @param ids ログのID。
     * @return 成否
     */
    boolean deleteLogs(final List<Long> ids)
    {
        try
        {
            storage.deleteLogs(ids);
        }
        catch(Throwable e)
        {
            Logger.log("バッファからログの削除に失敗しました。");
            Logger.log(e);

            return false;
        }
        return true;
    }
}
