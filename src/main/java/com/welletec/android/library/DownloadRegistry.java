package com.welletec.android.library;

import java.util.HashMap;

/**
 * The downloads in flight by id. Ids count up from 1, so none is 0, which means a malformed URL.
 */
public class DownloadRegistry {
    private final HashMap<Integer, DownloadTask> tasks = new HashMap<Integer, DownloadTask>();
    private int lastId = 0;

    int add(DownloadTask inTask) {
        ++lastId;
        tasks.put(lastId, inTask);
        return lastId;
    }

    /**
     * Gives the task back once; null for an id that is not, or no longer, here.
     */
    DownloadTask remove(int inId) {
        return tasks.remove(inId);
    }
}
