/*
 * Assigns an audio file as a ringtone off the main thread and reports success to a callback.
 * setRingtone builds a RingtoneSetWorker and runs it on the shared thread pool. The worker calls
 * RingtoneSetter.setAsRingtone in the background and turns its int result into a Boolean.
 * onPostExecute then hands that Boolean and the original ringtone type to the callback.
 */
package com.lorranix.freeringtones.ringtone.set;

import android.os.AsyncTask;

import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.util.RingtoneSetter;

public class RingtoneSetTask {

    public static void setRingtone(int ringtoneType, String ringtonePath, String ringtoneName, RingtoneSetCallback callback) {
        RingtoneSetWorker ringtoneSetWorker = new RingtoneSetWorker(ringtoneType, ringtonePath, ringtoneName, callback);
        ringtoneSetWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class RingtoneSetWorker extends AsyncTask<String, Void, Boolean> {

        private RingtoneSetCallback callback;

        private int ringtoneType;

        private String path;

        private String title;

        RingtoneSetWorker(int ringtoneType, String path, String title, RingtoneSetCallback callback) {
            this.callback = callback;
            this.ringtoneType = ringtoneType;
            this.path = path;
            this.title = title;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return setInBackground(strings);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        protected Boolean setInBackground(String... strings) {
            Boolean success = false;

            try {
                int result = RingtoneSetter.setAsRingtone(RingtoneApplication.getAppContext(), ringtoneType, path, title);
                // A nonzero result counts as success; zero or any exception counts as failure.
                if(result != 0){
                    success = true;
                }else{
                    success = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            }

            return success;
        }

        /**
         * Called on the main thread; the callback is optional and receives the same ringtoneType
         * passed to setRingtone, so one callback can tell several requests apart by type.
         */
        protected void notifyResult(Boolean success) {
            super.onPostExecute(success);

            if (callback != null) {
                callback.onSetResult(ringtoneType, success);
            }
        }
    }
}
