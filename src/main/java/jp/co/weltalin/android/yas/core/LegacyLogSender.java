package jp.co.weltalin.android.yas.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Roomを使えない古い端末向けの送信バックエンド。ログはメモリ上のキューに溜め、送れなければ次の送信まで残す
 */
class LegacyLogSender extends LogSender
{
    private final LogQueue queue = new LogQueue();

    @Override
    void sendLog(String tk, String p, String d, String data)
    {
        final String payload = LogJsonBuilder.buildPayload(tk, p, d, data, null, System.currentTimeMillis());
        if(payload == null)
        {
            // A log that cannot be turned into a payload is dropped without being queued.
            return;
        }
        queue.enqueue(Collections.singletonList(payload));
        new Thread(this::flushBuffered).start();
    }

    @Override
    synchronized void flushBuffered()
    {
        if(queue.isEmpty())
        {
            return;
        }
        final List<String> logs = new ArrayList<>();
        // Draining empties the queue before posting, so logs enqueued during the post wait for a
        // later flush.
        for(LogEntry entry : queue.drainAll())
        {
            logs.add(entry.getLog());
        }
        if(!post(logs))
        {
            // The failed batch is put back whole and retried on the next sendLog or flush.
            queue.enqueue(logs);
        }
    }

    @Override
    void purgeBuffer()
    {
        // Discards every queued log without sending it.
        queue.drainAll();
    }
}
