/*
 * In-memory FIFO of LogEntry objects. drainAll, enqueue and isEmpty are synchronized on the queue,
 * so calls from different threads do not interleave. enqueue gives each log the current time,
 * state 0 and a random long id, and returns those ids in input order. drainAll removes and returns
 * everything pending.
 */
package jp.co.weltalin.android.yas.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * ログを一時的に溜めておくキュー
 *
 */
class LogQueue
{
    private Deque<LogEntry> pending;

    LogQueue()
    {
        this.pending = new ArrayDeque<>();
    }

    /**
     * 保留中のログをすべて抜き出す
     */
    synchronized List<LogEntry> drainAll()
    {
        final List<LogEntry> result = new ArrayList<>();
        // size is read once, so exactly the entries present at the start are polled. Nothing can
        // be added meanwhile, because enqueue holds the same lock.
        for(int i = 0, size = pending.size(); i < size; i++)
        {
            result.add(pending.poll());
        }
        return result;
    }

    /**
     * ログを登録する
     *
     * @return 採番したID
     */
    synchronized List<Long> enqueue(final List<String> logs)
    {
        // dummy id
        final List<Long> ids = new ArrayList<>();

        for(int i = 0, size = logs.size(); i < size; i++)
        {
            final Long curTime = System.currentTimeMillis();
            // A new Random is created for each entry. These ids are independent of database row
            // ids.
            final Long id = (new Random()).nextLong();
            final LogEntry logEntry = new LogEntry(logs.get(i), 0, curTime);
            logEntry.setId(id);

            pending.add(logEntry);

            ids.add(id);
        }
        // An empty input returns a new empty list; otherwise the filled list is returned.
        return ids.size() == 0 ? new ArrayList<Long>() : ids;
    }

    /**
     * キューが空かをチェック
     *
     * @return キューが空ならtrue
     */
    synchronized boolean isEmpty()
    {
        return pending.isEmpty();
    }
}
