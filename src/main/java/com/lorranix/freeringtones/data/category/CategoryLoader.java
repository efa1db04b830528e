/*
 * Starts a category load for one page on the shared thread pool, so several loads may run at once.
 */
package com.lorranix.freeringtones.data.category;

import android.os.AsyncTask;

public class CategoryLoader {
	public static void loadCategories(int page , CategoryCallback callback) {
		CategoryLoadTask task = new CategoryLoadTask(page , callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
