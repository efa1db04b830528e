/*
 * Fetches one page of a category's ringtone list from the server on an AsyncTask background thread
 * and hands it to a PageListener on the UI thread. fetchPage posts the device, version, category,
 * session token and page number, then parses the JSON reply into RingtonesInfo objects. Each
 * object is filled in with its local favorite and download state. The next-page flag is written to
 * a field during the background work and read back when the result is delivered. A failed,
 * rejected or malformed request delivers null, with the flag left false.
 */
package com.lorranix.freeringtones.tasks.list;

import android.os.AsyncTask;

import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.bean.RingtonesInfo;
import com.lorranix.freeringtones.database.DownloadDao;
import com.lorranix.freeringtones.database.FavoritesDao;
import com.lorranix.freeringtones.net.HttpUtils;
import com.lorranix.freeringtones.tasks.servertime.ServerTimeSync;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageLoadTask extends AsyncTask<String, Object, ArrayList<RingtonesInfo>> {

    private PageListener listener;
    private int page;
    private String categoryId;
    /**
     * Set only when the server answers with status 1; otherwise it keeps its default false, which
     * is what the listener then receives.
     */
    private boolean hasNextPage;

    public PageLoadTask(String categoryId, int page, PageListener listener) {
        this.listener = listener;
        this.page = page;
        this.categoryId = categoryId;
    }

    @Override
    protected ArrayList<RingtonesInfo> doInBackground(String... uris) {
        return runInBackground(uris);
    }

    protected ArrayList<RingtonesInfo> runInBackground(String... uris) {
        return fetchPage();
    }

    @Override
    protected void onPostExecute(ArrayList<RingtonesInfo> result) {
        deliverResult(result);
    }

    /**
     * Runs on the UI thread after runInBackground; result may be null, so listeners must handle
     * that case as well as reading hasNextPage.
     */
    protected void deliverResult(ArrayList<RingtonesInfo> result) {
        super.onPostExecute(result);
        if (listener!=null){
            listener.onPageLoaded(result, hasNextPage);
        }
    }

    private ArrayList<RingtonesInfo> fetchPage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("uid", AppUtils.getDeviceId());
        params.put("app_version", AppUtils.getVersionName(RingtoneApplication.getInstance()));
        params.put("sort", "time");
        params.put("cat_id", categoryId);
        params.put("stamp", AppUtils.getSessionToken(RingtoneApplication.getInstance()));
        // The page number is sent as its decimal string, so 3 becomes "3".
        params.put("page", page + "");
        try {
            String result = HttpUtils.post("http://app.ringtones.example/g_a_lis.php", params);
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            // Only status 1 yields a list; any other status, including -20 below, falls through to
            // return null.
            if (status == 1) {
                hasNextPage = jsonObject.getBoolean("next_page");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                ArrayList<RingtonesInfo> list = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Every field is read with a strict getter, so one item that lacks a key or
                    // holds a non-numeric time throws, and the whole page is discarded as null
                    // rather than returned in part.
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    String resourceId = itemObj.getString("id");
                    String name = itemObj.getString("name");
                    String size = itemObj.getString("size");
                    String creator = itemObj.getString("creator");
                    String resource = itemObj.getString("resource_down");
                    String smallimg = itemObj.getString("small_img");
                    String resourceShow = itemObj.getString("resource_show");
                    String category = itemObj.getString("category");
                    String downloads = itemObj.getString("downloads");
                    String durationStr = itemObj.getString("duration");
                    long releaseTime = itemObj.getLong("release_time");
                    long createTime = itemObj.getLong("create_time");
                    RingtonesInfo info = new RingtonesInfo();
                    info.setName(name);
                    info.setResourceid(resourceId);
                    info.setSize(size);
                    info.setResourceShow(resourceShow);
                    info.setCreator(creator);
                    info.setResource(resource);
                    info.setSmallimg(smallimg);
                    info.setCategory(category);
                    info.setDownloads(downloads);
                    info.setDuration(durationStr);
                    info.setReleasetime(releaseTime);
                    info.setCreatetime(createTime);
                    info.setType(1);
                    // The icon index restarts at 1 on every page: the first item of each page gets
                    // getCircleBackground(1) and the third gets getCircleBackground(3).
                    info.setIconResourceId(AppUtils.getCircleBackground(i + 1));
                    // The favorite and download lookups run for each item here on the background
                    // thread, so the UI receives entries that are already fully populated.
                    info.setIsfavor(FavoritesDao.getInstance().isFavorite(info));
                    info.setPath(DownloadDao.getInstance().getDownloadedPath(info));
                    list.add(info);

                }
                return list;
            }else if (status==-20){
                // the server rejected the request time; refresh the server time offset
                ServerTimeSync.syncServerTime(RingtoneApplication.getInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtil.enabled) LogUtil.logError("wbb", "Exception: "+ e.getMessage());
        }
        // Reached on any status other than 1 or on any exception; after a -20 the time sync runs
        // on its own and this page still delivers null, so the caller has to request it again.
        return null;
    }

}
