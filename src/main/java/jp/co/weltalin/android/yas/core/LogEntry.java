/*
 * Plain holder for one buffered log row: the text, a process state, a creation time as a long, and
 * an id. The constructor leaves the id at 0, so it is assigned separately through setId.
 */
package jp.co.weltalin.android.yas.core;

/**
 * バッファに格納されるログを保持するクラス
 *
 */
/* package */class LogEntry
{
    // ID
    private long id;

    // ログ
    private String log;

    // 処理状態
    private int processState;

    // ログ作成日時
    private long createdDate;

    /**
     * コンストラクタ
     */
    LogEntry(String log, int state, long createdDate)
    {
        this.log = log;
        this.processState = state;
        this.createdDate = createdDate;
    }

    /**
     * ログIDを返す
     */
    long getId()
    {
        // Still 0 unless setId was called. LogDaoImpl's insert turns 0 into NULL through nullif(?,
        // 0), so such an entry gets a new database id.
        return id;
    }

    /**
     * ログIDをセットする
     */
    void setId(long id)
    {
        // Set from the cursor when a row is read back, and to a random long by LogQueue.enqueue.
        this.id = id;
    }

    /**
     * ログを返す
     */
    String getLog()
    {
        return log;
    }

    /**
     * 処理状態を返す
     */
    int getProcessState()
    {
        return processState;
    }

    /**
     * ログ作成日時を返す
     */
    long getCreatedDate()
    {
        return createdDate;
    }

    /**
     * toString()をoverride
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("id").append(" = ").append(id);
        sb.append(", ");
        sb.append("log").append(" = ").append(log);
        sb.append(", ");
        sb.append("mProcessState").append(" = ").append(processState);
        sb.append(", ");
        sb.append("mCreatedDate").append(" = ").append(createdDate);
        return sb.toString();
    }
}
