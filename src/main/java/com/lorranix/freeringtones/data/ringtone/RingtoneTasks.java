/*
 * Runs ringtone database and file work in background tasks and reports results to callbacks on the
 * main thread. Each static entry point builds a fresh AsyncTask and starts it on the shared thread
 * pool, so calls run concurrently and finish in no fixed order. Saving and deleting go through
 * DownloadDao and report a success flag. Listing reads the downloaded items of one type and sets
 * each one's favorite state and icon. Path resolution fills in stored download paths on a list the
 * caller already holds.
 */
package com.lorranix.freeringtones.data.ringtone;

import android.os.AsyncTask;

import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.FileUtils;

import java.util.ArrayList;

public class RingtoneTasks {
	public static void saveRingtone(RingtonesInfo ringtone, RingtoneActionCallback callback) {
		RingtoneSaveTask task = new RingtoneSaveTask(ringtone, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void deleteRingtone(RingtonesInfo ringtone, RingtoneActionCallback callback) {
		RingtoneDeleteTask task = new RingtoneDeleteTask(ringtone, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void loadRingtones(int type, RingtoneListCallback callback) {
		RingtoneListLoadTask task = new RingtoneListLoadTask(type, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void resolvePaths(ArrayList<RingtonesInfo> ringtones, RingtoneListCallback callback) {
		PathResolveTask task = new PathResolveTask(ringtones, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class PathResolveTask extends AsyncTask<String, Void, ArrayList<RingtonesInfo>> {
		private ArrayList<RingtonesInfo> ringtones;
		private RingtoneListCallback callback;

		PathResolveTask(ArrayList<RingtonesInfo> ringtones, RingtoneListCallback callback) {
			this.callback = callback;
			this.ringtones = ringtones;
		}

		/**
		 * Updates the caller's own list items in place and returns that same list, and null or
		 * empty input is passed through unchanged. If a lookup throws partway, earlier items keep
		 * their new paths and the list is still returned.
		 */
		protected ArrayList<RingtonesInfo> resolvePathsInBackground(String... args) {
			try {
				if (ringtones != null && ringtones.size() > 0) {
					for (RingtonesInfo item : ringtones) {
						item.setPath(DownloadDao.getInstance().getDownloadedPath(item));
					}
					return ringtones;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ringtones;
		}

		protected void notifyCallback(ArrayList<RingtonesInfo> ringtones) {
			super.onPostExecute(ringtones);
			if (callback != null) {
				callback.onRingtonesLoaded(ringtones);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<RingtonesInfo> result) {
			notifyCallback(result);
		}

		@Override
		protected ArrayList<RingtonesInfo> doInBackground(String... params) {
			return resolvePathsInBackground(params);
		}
	}

	private static class RingtoneListLoadTask extends AsyncTask<String, Void, ArrayList<RingtonesInfo>> {
		private int type;
		private RingtoneListCallback callback;

		public RingtoneListLoadTask(int type, RingtoneListCallback callback) {
			this.type = type;
			this.callback = callback;
		}

		protected ArrayList<RingtonesInfo> loadInBackground(String... args) {
			try {
				// Both an empty result and a failure return null, so callers cannot tell them
				// apart.
				ArrayList<RingtonesInfo> items = DownloadDao.getInstance().findDownloadedByType(type);
				if (items != null && items.size() > 0) {
					int size = items.size();
					for (int i = 0; i < size; i++) {
						RingtonesInfo item = items.get(i);
						if (item != null) {
							item.setIsfavor(FavoritesDao.getInstance().isFavorite(item));
							// The icon is chosen by 1-based position: the first item asks for
							// getCircleBackground(1), the third for getCircleBackground(3). A null
							// entry is skipped but still uses up its index.
							item.setIconResourceId(AppUtils.getCircleBackground(i+1));
						}
					}
					return items;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void notifyCallback(ArrayList<RingtonesInfo> ringtones) {
			super.onPostExecute(ringtones);
			if (callback != null) {
				callback.onRingtonesLoaded(ringtones);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<RingtonesInfo> result) {
			notifyCallback(result);
		}

		@Override
		protected ArrayList<RingtonesInfo> doInBackground(String... params) {
			return loadInBackground(params);
		}
	}

	private static class RingtoneDeleteTask extends AsyncTask<String, Void, Boolean> {
		private RingtonesInfo ringtone;
		private RingtoneActionCallback callback;

		public RingtoneDeleteTask(RingtonesInfo ringtone, RingtoneActionCallback callback) {
			this.callback = callback;
			this.ringtone = ringtone;
		}

		protected Boolean deleteInBackground(String... args) {
			try {
				// The database row is removed before the file. If the row deletion throws, the
				// file is left in place; if the file deletion throws, the row is already gone.
				// Either way false is reported.
				DownloadDao.getInstance().deleteDownload(ringtone);
				FileUtils.deleteFile(ringtone.getPath());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void notifyResult(Boolean result) {
			super.onPostExecute(result);
			if (callback != null) {
				// No ringtone is passed back on delete, so callers must keep their own reference.
				callback.onResult(result, null);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyResult(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return deleteInBackground(params);
		}
	}

	private static class RingtoneSaveTask extends AsyncTask<String, Void, Boolean> {
		private RingtonesInfo ringtone;
		private RingtoneActionCallback callback;

		public RingtoneSaveTask(RingtonesInfo ringtone, RingtoneActionCallback callback) {
			this.ringtone = ringtone;
			this.callback = callback;
		}

		protected Boolean saveInBackground(String... args) {
			try {
				// The result of saveIfAbsent is reported as is, and an exception reports false.
				return DownloadDao.getInstance().saveIfAbsent(ringtone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void notifyResult(Boolean result) {
			super.onPostExecute(result);
			if (callback != null) {
				// Passes the original ringtone back with the flag whatever the outcome.
				callback.onResult(result, ringtone);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyResult(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return saveInBackground(params);
		}
	}
}
