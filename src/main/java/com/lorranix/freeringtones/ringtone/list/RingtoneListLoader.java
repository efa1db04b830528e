/*
 * Starts a RingtoneListTask for the given page on the shared thread-pool executor, so several page
 * loads can run in parallel rather than one after another.
 */
package com.lorranix.freeringtones.ringtone.list;

import android.os.AsyncTask;

import com.lorranix.freeringtones.tasks.list.PageListener;

public class RingtoneListLoader {

    public static void loadList(int page, PageListener listener) {
        RingtoneListTask ringtoneListTask = new RingtoneListTask(page, listener);
        ringtoneListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
