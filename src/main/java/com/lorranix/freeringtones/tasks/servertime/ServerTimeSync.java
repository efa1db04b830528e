/*
 * Asks the server for its current time, decodes the reply with TextCodec.unscramble and stores the
 * difference from the local clock through SettingsStore. The request is asynchronous, so the
 * method returns at once and the offset changes later. It changes only when a non-empty reply
 * arrives and parses correctly.
 */
package com.lorranix.freeringtones.tasks.servertime;

import android.content.Context;

import com.lorranix.freeringtones.util.SettingsStore;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.TextCodec;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class ServerTimeSync {

    public static void syncServerTime(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("uid", AppUtils.getDeviceId());
        params.put("app_version", AppUtils.getVersionName(context));
        OkHttpUtils.post().url("http://app.ringtones.example/s_tim.php")
                .params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(String response, int i) {
                if (response != null && !"".equals(response)) {
                    String deRes = TextCodec.unscramble(response);
                    try {
                        JSONObject jsonObject = new JSONObject(deRes);
                        // getString and Long.parseLong throw on a missing or non-numeric
                        // timestamp, and the catch below absorbs that without storing anything.
                        String timestamp = jsonObject.getString("timestamp");
                        // offset in seconds between the local clock and the server clock
                        long midTime = System.currentTimeMillis() / 1000 - Long.parseLong(timestamp);
                        // Example: a local clock of 1000 s and a server timestamp of 990 give 10,
                        // meaning the device runs 10 seconds ahead; a negative value means it is
                        // behind.
                        SettingsStore.setMidTime(context, midTime);

                        if (LogUtil.enabled){
                            LogUtil.logError("servertime", "midtime="+ String.valueOf(midTime));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
