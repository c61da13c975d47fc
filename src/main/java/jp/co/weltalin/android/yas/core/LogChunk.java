/*
 * Holds two parallel lists, log ids and log strings. Both are copied element by element at
 * construction, so the caller may clear or reuse its own lists afterwards. If either argument is
 * null, both lists stay empty.
 */
package jp.co.weltalin.android.yas.core;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ログIDとログの塊
 * </p>
 *
 */
class LogChunk
{
    /** ログID */
    private List<Long> ids = new ArrayList<>();
    /** ログ */
    private List<String> logs = new ArrayList<>();

    /**
     * Null elements inside the lists are copied as they are.
     */
    LogChunk(final List<Long> id, final List<String> logs)
    {
        if(id != null && logs != null)
        {
            setIds(id);
            setLogs(logs);
        }
    }

    private void setIds(final List<Long> id)
    {
        final List<Long> copy = new ArrayList<Long>();
        for(final Long i : id)
        {
            copy.add(i);
        }
        ids = copy;
    }

    private void setLogs(final List<String> log)
    {
        final List<String> copy = new ArrayList<String>();
        for(final String l : log)
        {
            copy.add(l);
        }
        logs = copy;
    }

    List<Long> getIds()
    {
        return ids;
    }

    List<String> getLogs()
    {
        return logs;
    }
}
