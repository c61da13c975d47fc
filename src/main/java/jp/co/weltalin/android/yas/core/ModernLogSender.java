/*
 * Stores logs in a Room-backed BufferManager and posts them in chunks. All buffer work runs on one
 * single-thread executor, so database access stays off the caller's thread and happens in
 * submission order. Until the buffer has opened, or when an insert fails, logs go to an in-memory
 * LogQueue instead, which is posted after the buffer on every send pass.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ログをRoomのバッファに溜めてから送信する。送信に失敗したログはバッファに残り、次の送信で再送される
 */
class ModernLogSender extends LogSender
{
    private final BufferManager buffer = new BufferManager();
    /** バッファが使えないときの退避先 */
    private final LogQueue queue = new LogQueue();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Written by the executor's first task; tasks run one at a time in order, so every later task
     * sees the result.
     */
    private volatile boolean bufferReady = false;

    @Override
    void init(Context context)
    {
        super.init(context);
        // If init runs before any sendLog, this task precedes all send tasks, so the buffer is
        // opened before any log is stored.
        executor.execute(() -> {
            bufferReady = buffer.initialize(context);
            // 前回の起動で送れなかったログを送る
            sendBuffered();
        });
    }

    @Override
    void sendLog(String tk, String p, String d, String data)
    {
        final String payload = LogJsonBuilder.buildPayload(tk, p, d, data, null, System.currentTimeMillis());
        if(payload == null)
        {
            return;
        }
        executor.execute(() -> {
            try
            {
                if(bufferReady)
                {
                    buffer.insertLogs(Collections.singletonList(payload));
                }
                else
                {
                    queue.enqueue(Collections.singletonList(payload));
                }
            }
            catch(Throwable e)
            {
                Logger.log(e);
                queue.enqueue(Collections.singletonList(payload));
            }
            sendBuffered();
        });
    }

    /**
     * Roomはメインスレッドから使えないので、送信スレッドで送り、終わるまで待つ
     */
    @Override
    void flushBuffered()
    {
        try
        {
            // get() blocks the caller until this task and every task queued before it have
            // finished.
            executor.submit(this::sendBuffered).get();
        }
        catch(Exception e)
        {
            Logger.log(e);
        }
    }

    private void sendBuffered()
    {
        if(!bufferReady)
        {
            sendQueued();
            return;
        }
        final List<LogEntry> logs = buffer.queryLogs(null, null, null, false);
        // Entries are keyed by id in a LinkedHashMap, so chunking keeps the query's order and each
        // chunk can report its ids.
        final Map<Long, String> entries = new LinkedHashMap<>();
        for(LogEntry entry : logs)
        {
            entries.put(entry.getId(), entry.getLog());
        }
        for(LogChunk chunk : LogJsonBuilder.splitIntoChunks(entries))
        {
            // Each chunk is settled on its own: sent chunks are deleted and failed ones reset to
            // unsent, so one failed chunk does not hold back the others.
            if(post(chunk.getLogs()))
            {
                buffer.deleteLogs(chunk.getIds());
            }
            else
            {
                buffer.resetToUnsent(chunk.getIds());
            }
        }
        // Trimming runs after every pass, whether or not any chunk was sent.
        buffer.trimOld();
        // Memory-queued logs are posted last, both when the buffer is ready and when it is not.
        sendQueued();
    }

    /** バッファに入らなかったログを送る。送れなければキューに戻す */
    private void sendQueued()
    {
        if(queue.isEmpty())
        {
            return;
        }
        final List<String> logs = new ArrayList<>();
        for(LogEntry entry : queue.drainAll())
        {
            logs.add(entry.getLog());
        }
        if(!post(logs))
        {
            queue.enqueue(logs);
        }
    }

    @Override
    void purgeBuffer()
    {
        // Runs on the executor, after any pending sends. It only trims the buffer and leaves the
        // memory queue as it is.
        executor.execute(buffer::trimOld);
    }
}
