package jp.co.weltalin.android.yas.core;

import java.util.List;

/**
 * ログデータベース処理用Daoのインターフェース
 *
 */
/* package */abstract class LogDao
{
    /**
     * ステータス(processState)に応じたログを取得する
     *
     * @param processState ステータス
     * @return ステータス(processState)に応じたログのリスト
     */
    abstract List<LogEntry> selectByProcessState(final int processState);

    /**
     * ステータス(processState)を更新する
     *
     * @param processState ステータス
     * @param ids 対象ログのID
     */
    abstract void updateProcessState(final int processState, final List<Long> ids);

    /**
     * 最新の指定件数のログを残し、それ以外を削除する
     *
     * @param maxCount 残すログの件数
     */
    void trimToLatest(final long maxCount)
    {
        // "Latest" is decided by created_date, not by id. An empty list deletes every row. A
        // negative maxCount keeps all rows, because SQLite treats a negative LIMIT as no limit.
        final List<Long> ids = selectLatestIds(maxCount);
        // These are two separate statements. LogDaoImpl overrides this method to run both between
        // one beginTransaction() and endTransaction() pair.
        deleteAllExceptIds(ids);
    }

    /**
     * 指定したログIDのログを削除する
     *
     * @param ids 対象ログのID
     */
    abstract void deleteByIds(final List<Long> ids);

    /**
     * 残すログのIDを取得する
     *
     * @return 残すログのIDリスト
     */
    abstract List<Long> selectLatestIds(final long maxCount);

    /**
     * 指定したログID以外のログを削除する
     *
     * @param ids 対象ログのIDリスト
     */
    abstract void deleteAllExceptIds(final List<Long> ids);

    /**
     * 複数のログを挿入する
     *
     * @param logEntries ログエントリーリスト
     * @return 挿入されたログのIDリスト
     */
    abstract List<Long> insertAll(final List<LogEntry> logEntries);
}
