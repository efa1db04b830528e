/*
 * Runs favorite-database operations off the UI thread, each as its own AsyncTask on the shared
 * thread pool, and reports back through a listener on the UI thread. The static methods are the
 * entry points; each builds a private task that holds its input and listener. The task makes one
 * FavoritesDao call or scan in the background and delivers the result in onPostExecute. Failures
 * are caught in the background step and turned into false or null, so listeners never see the
 * exception. Because the tasks share a pool, they may run at the same time and finish in any
 * order.
 */
package com.lorranix.freeringtones.tasks.ringtone;

import android.os.AsyncTask;

import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.util.AppUtils;

import java.util.ArrayList;

public class RingtoneTasks {

    public static void addFavorite(RingtonesInfo ringtonesInfo, BooleanResultListener listener) {
        new AddFavoriteTask(ringtonesInfo, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void removeFavorite(RingtonesInfo ringtonesInfo, BooleanResultListener listener) {
        new RemoveFavoriteTask(ringtonesInfo, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only reads; the listener gets the stored state at query time, which an add or remove running
     * at the same time may change right afterwards.
     */
    public static void checkFavorite(RingtonesInfo ringtonesInfo, BooleanResultListener listener) {
        new CheckFavoriteTask(ringtonesInfo, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadRingtoneList(int listType, RingtoneListListener listener) {
        new RingtoneListTask(listType, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Updates the isfavor flag of the given objects in place and returns the same list, so the
     * caller's list is already changed on the background thread before the listener fires.
     */
    public static void markFavorites(ArrayList<RingtonesInfo> list, RingtoneListListener listener) {
        new MarkFavoritesTask(list, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class MarkFavoritesTask extends AsyncTask<String, Integer, ArrayList<RingtonesInfo>> {

        private RingtoneListListener listener;

        private ArrayList<RingtonesInfo> list;

        MarkFavoritesTask(ArrayList<RingtonesInfo> list, RingtoneListListener listener) {
            this.listener = listener;
            this.list = list;
        }

        @Override
        protected ArrayList<RingtonesInfo> doInBackground(String... params) {
            return markFavorites(params);
        }

        protected ArrayList<RingtonesInfo> markFavorites(String... params) {
            try {
                // A null or empty list is passed through unchanged; if a lookup throws midway, the
                // earlier items keep their new flag and the partly marked list is still returned.
                if (list != null && list.size() > 0) {
                    for (RingtonesInfo ringtone : list) {
                        ringtone.setIsfavor(FavoritesDao.getInstance().isFavorite(ringtone));
                    }
                    return list;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<RingtonesInfo> result) {
            deliverResult(result);
        }

        /**
         * Called on the UI thread with the same list object the task changed, or null if the
         * caller passed null.
         */
        protected void deliverResult(ArrayList<RingtonesInfo> result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onListLoaded(result);
            }
        }

    }

    private static class RingtoneListTask extends AsyncTask<String, Integer, ArrayList<RingtonesInfo>> {

        private RingtoneListListener listener;

        private int listType;

        RingtoneListTask(int listType, RingtoneListListener listener) {
            this.listener = listener;
            this.listType = listType;
        }

        @Override
        protected ArrayList<RingtonesInfo> doInBackground(String... params) {
            return loadList(params);
        }

        /**
         * Reads the entries stored under listType and assigns icons by position, starting at
         * getCircleBackground(1) for index 0; returns null when nothing is found or the query
         * fails, never an empty list.
         */
        protected ArrayList<RingtonesInfo> loadList(String... params) {
            try {
                // The cast expects findByType to hand back an ArrayList; any other List type
                // throws ClassCastException, which the catch below turns into null.
                ArrayList<RingtonesInfo> list = (ArrayList<RingtonesInfo>) FavoritesDao.getInstance().findByType(listType);
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        RingtonesInfo ringtone = list.get(i);
                        // Null entries are skipped but still use up a position, so after a null at
                        // index 0 the next entry gets icon 2.
                        if (ringtone != null) {
                            ringtone.setIconResourceId(AppUtils.getCircleBackground(i + 1));
                        }
                    }
                    return list;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<RingtonesInfo> result) {
            deliverResult(result);
        }

        protected void deliverResult(ArrayList<RingtonesInfo> result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onListLoaded(result);
            }
        }

    }

    private static class CheckFavoriteTask extends AsyncTask<String, Integer, Boolean> {

        private RingtonesInfo info;

        private BooleanResultListener listener;

        CheckFavoriteTask(RingtonesInfo info, BooleanResultListener listener) {
            this.listener = listener;
            this.info = info;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return queryFavorite(params);
        }

        /**
         * A query error is reported as false, which listeners cannot tell apart from a ringtone
         * that simply is not a favorite.
         */
        protected Boolean queryFavorite(String... params) {
            try {
                return FavoritesDao.getInstance().isFavorite(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }

    }

    private static class RemoveFavoriteTask extends AsyncTask<String, Integer, Boolean> {

        private RingtonesInfo info;

        private BooleanResultListener listener;

        RemoveFavoriteTask(RingtonesInfo item, BooleanResultListener listener) {
            this.listener = listener;
            info = item;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return removeFavorite(params);
        }

        /**
         * Returns the DAO's own outcome; an exception is also reported as false, the same as a
         * removal the DAO declined.
         */
        protected Boolean removeFavorite(String... params) {
            try {
                return FavoritesDao.getInstance().removeFavorite(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }

    }

    private static class AddFavoriteTask extends AsyncTask<String, Integer, Boolean> {

        private RingtonesInfo info;

        private BooleanResultListener listener;

        AddFavoriteTask(RingtonesInfo item, BooleanResultListener listener) {
            info = item;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return addFavorite(params);
        }

        /**
         * As with removal, false covers both the DAO declining the insert and an exception thrown
         * during it.
         */
        protected Boolean addFavorite(String... params) {
            try {
                return FavoritesDao.getInstance().addFavorite(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            deliverResult(result);
        }

        protected void deliverResult(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }

    }

}
