/*
 * Sends a fire-and-forget statistics report for one item to the server on the shared thread pool.
 * report creates a StatsReportWorker, whose background step builds the device, app version,
 * session token, id and type parameters and posts them. It ignores the response and swallows every
 * exception, and nothing is delivered back to the caller.
 */
package com.lorranix.freeringtones.stats.report;

import android.os.AsyncTask;

import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.net.HttpUtils;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class StatsReporter {

    public static void report(int type, String id) {
        StatsReportWorker worker = new StatsReportWorker(type, id);
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class StatsReportWorker extends AsyncTask<String, Void, String> {

        private String id;
        private int type;

        StatsReportWorker(int type, String id) {
            this.id = id;
            this.type = type;
        }

        @Override
        protected String doInBackground(String... strings) {
            return sendInBackground(strings);
        }

        protected String sendInBackground(String... strings) {
            try {
                // Defaults to "audio", so type 1 and any unknown type, e.g. 3, both report as
                // audio; only 2 reports as image.
                String typeStr = "audio";

                if(type == 1)
                {
                    typeStr = "audio";
                }else if(type == 2)
                {
                    typeStr = "image";
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("device", "android");
                params.put("uid", AppUtils.getDeviceId());
                params.put("app_version", AppUtils.getVersionName(RingtoneApplication.getAppContext()));
                params.put("stamp", AppUtils.getSessionToken(RingtoneApplication.getAppContext()));
                params.put("id", id);
                params.put("type", typeStr);
                if(LogUtil.enabled) {
                    LogUtil.logError("wbb", "params: " + params.toString());
                }
                // The reply is discarded and the method always returns null, so a failed post is
                // only visible in the stack trace.
                HttpUtils.post("http://app.ringtones.example/d_sta.php", params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
