/*
 * Fetches one page of ringtone records from the server on a background thread and hands them, with
 * a next-page flag, to a PageListener on the main thread. doInBackground delegates to fetchPage,
 * which posts the request parameters, parses the JSON reply into RingtonesInfo objects and records
 * hasNextPage as a side effect. onPostExecute then passes the list and that flag to the listener,
 * so the flag is only meaningful once fetchPage has run. Any failure or non-success status yields
 * null rather than an empty list.
 */
package com.lorranix.freeringtones.ringtone.list;

import android.os.AsyncTask;

import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.net.HttpUtils;
import com.lorranix.freeringtones.tasks.list.PageListener;
import com.lorranix.freeringtones.tasks.servertime.ServerTimeSync;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RingtoneListTask extends AsyncTask<String, Void, ArrayList<RingtonesInfo>> {

    private PageListener listener;

    private int page;

    /**
     * Written by fetchPage only when status is 1; on every other path it keeps its default false,
     * so the listener is told there is no next page.
     */
    private boolean hasNextPage;

    public RingtoneListTask(int page, PageListener listener) {
        this.listener = listener;
        this.page = page;
    }

    @Override
    protected ArrayList<RingtonesInfo> doInBackground(String... strings) {
        return fetchInBackground(strings);
    }

    @Override
    protected void onPostExecute(ArrayList<RingtonesInfo> result) {
        deliverResult(result);
    }

    protected ArrayList<RingtonesInfo> fetchInBackground(String... strings) {
        return fetchPage();
    }

    /**
     * Runs on the main thread after the background work; the listener may get null when the
     * request failed, so it must handle that case.
     */
    protected void deliverResult(ArrayList<RingtonesInfo> result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onPageLoaded(result, hasNextPage);
        }
    }

    private ArrayList<RingtonesInfo> fetchPage() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device", "android");
        params.put("uid", AppUtils.getDeviceId());
        params.put("app_version", AppUtils.getVersionName(RingtoneApplication.getAppContext()));
        params.put("sort", "downloads");
        params.put("cat_id", "animals");
        params.put("stamp", AppUtils.getSessionToken(RingtoneApplication.getAppContext()));
        params.put("page", page + "");

        if(LogUtil.enabled)
        {
            LogUtil.logError("wbb","params: " + params.toString());
        }
        try {
            // Any exception from the post, JSON parsing or a missing key jumps to the catch block
            // and the method returns null, discarding items already parsed.
            String response = HttpUtils.post("http://app.ringtones.example/g_i_lis.php", params);
            JSONObject responseJSON = new JSONObject(response);
            int status = responseJSON.getInt("status");
            if (status == 1) {
                hasNextPage = responseJSON.getBoolean("next_page");
                JSONArray dataArray = responseJSON.getJSONArray("data");
                ArrayList<RingtonesInfo> ringtonesInfoArrayList = new ArrayList<>();
                int length = dataArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    String id = item.getString("id");
                    String name = item.getString("name");
                    String size = item.getString("size");
                    String creator = item.getString("creator");
                    String large_img_down = item.getString("large_img_down");
                    String small_img = item.getString("small_img");
                    String large_img_show = item.getString("large_img_show");
                    String category = item.getString("category");
                    String downloads = item.getString("downloads");
                    // getLong fails for a missing or non-numeric value, which aborts the whole
                    // page, not just this item.
                    long release_time = item.getLong("release_time");
                    long create_time = item.getLong("create_time");

                    RingtonesInfo ringtonesInfo = new RingtonesInfo();
                    ringtonesInfo.setName(name);
                    ringtonesInfo.setResourceid(id);
                    ringtonesInfo.setSize(size);
                    ringtonesInfo.setResourceShow(large_img_show);
                    ringtonesInfo.setCreator(creator);
                    ringtonesInfo.setResource(large_img_down);
                    ringtonesInfo.setSmallimg(small_img);
                    ringtonesInfo.setCategory(category);
                    ringtonesInfo.setDownloads(downloads);
                    // The parsed fields include none for duration, so it is set to an empty
                    // string.
                    ringtonesInfo.setDuration("");
                    ringtonesInfo.setReleasetime(release_time);
                    ringtonesInfo.setCreatetime(create_time);
                    ringtonesInfo.setType(2);
                    // Passes the 1-based position within this page, so the first item of every
                    // page gets getCircleBackground(1) whatever the page number.
                    ringtonesInfo.setIconResourceId(AppUtils.getCircleBackground(i + 1));
                    // Favorite and download state come from local database lookups per item, so
                    // each row costs two lookups on this background thread.
                    ringtonesInfo.setIsfavor(FavoritesDao.getInstance().isFavorite(ringtonesInfo));
                    ringtonesInfo.setPath(DownloadDao.getInstance().getDownloadedPath(ringtonesInfo));
                    ringtonesInfoArrayList.add(ringtonesInfo);
                }
                return ringtonesInfoArrayList;
            } else if (status == -20) {
                ServerTimeSync.syncServerTime(RingtoneApplication.getAppContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(LogUtil.enabled)
            {
                LogUtil.logError("wbb","Exception: " + ex.getMessage());
            }
        }
        return null;
    }
}
