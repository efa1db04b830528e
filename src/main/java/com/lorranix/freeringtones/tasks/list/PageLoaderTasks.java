/*
 * Starts a PageLoadTask on the shared thread pool, so several page loads can run in parallel
 * instead of queuing one after another.
 */
package com.lorranix.freeringtones.tasks.list;

import android.os.AsyncTask;

public class PageLoaderTasks {

    public static void startLoad(String categoryId, int page, PageListener listener) {
        new PageLoadTask(categoryId, page, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
