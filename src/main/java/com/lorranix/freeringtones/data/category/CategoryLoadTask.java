/*
 * Fetches one page of categories from the server off the main thread and hands them to a
 * CategoryCallback. doInBackground posts a form request, parses the JSON reply into CategoryInfo
 * objects and records the next-page flag in a field. onPostExecute then passes the list and that
 * flag to the callback on the main thread. Each instance serves a single page and, as an
 * AsyncTask, runs once.
 */
package com.lorranix.freeringtones.data.category;

import android.os.AsyncTask;

import com.lorranix.freeringtones.RingtoneApplication;
import com.lorranix.freeringtones.bean.CategoryInfo;
import com.lorranix.freeringtones.tasks.servertime.ServerTimeSync;
import com.lorranix.freeringtones.net.HttpUtils;
import com.lorranix.freeringtones.util.AppUtils;
import com.lorranix.freeringtones.util.LogUtil;
import com.lorranix.freeringtones.util.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryLoadTask extends AsyncTask<String, Void, ArrayList<CategoryInfo>> {
	private int page;
	/**
	 * Written during the background request and read in onPostExecute, and AsyncTask makes that
	 * write visible there. It keeps its last assigned value, false if none, when the list comes
	 * back null.
	 */
	private boolean hasNextPage;
	private CategoryCallback callback;
	public CategoryLoadTask(int page , CategoryCallback callback) {
		this.callback = callback;
		this.page = page;
	}
	
	protected ArrayList<CategoryInfo> fetchCategories(String... args) {
		return requestCategories();
	}
	
	/**
	 * The callback receives null whenever the request failed, so it must handle a null list.
	 */
	protected void notifyCallback(ArrayList<CategoryInfo> categories) {
		super.onPostExecute(categories);
		if(callback != null) {
			callback.onCategoriesLoaded(categories, hasNextPage);
		}
	}
	
	private ArrayList<CategoryInfo> requestCategories(){
		HashMap<String,String> maps = new HashMap<>();
		maps.put("device",          "android");
		maps.put("uid",          AppUtils.getDeviceId());
		maps.put("app_version",  AppUtils.getVersionName(RingtoneApplication.getAppContext()));
		maps.put("sort",         "time");
		maps.put("cat_id",          "popular");
		maps.put("type","audio");
		maps.put("stamp",   AppUtils.getSessionToken(RingtoneApplication.getAppContext()));
		maps.put("page",    page+"");
		try{
			String json = HttpUtils.post("http://app.ringtones.example/g_c_lis.php",maps);
			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.getInt("status");
			// Only status 1 yields a list, possibly empty. Any other status, or any exception
			// while posting or parsing, ends in the null return below.
			if (status == 1){
				ArrayList<CategoryInfo> categories;
				hasNextPage = jsonObject.getBoolean("next_page");
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				categories = new ArrayList<>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String cat = object.getString("cat");
					String cat_id = object.getString("cat_id");
					String banner_path = object.getString("banner_path");
					String count = object.getString("count");
					// Entries whose id is "popular" are dropped, so a reply of 10 entries with one
					// such id yields 9 categories.
					if (!"popular".equals(cat_id)) {
						CategoryInfo categoryInfo = new CategoryInfo();
						categoryInfo.setName(cat);
						categoryInfo.setCategory(cat_id);
						// Unlock state comes from the locally stored flag for this category id,
						// not from the reply.
						categoryInfo.setUnlock(SettingsStore.isAdMobVideoShown(cat_id));
						categoryInfo.setCount(count);
						categoryInfo.setSmallImage(banner_path);
						categoryInfo.setIconResourceId(AppUtils.getCategoryIcon(cat_id));
						categories.add(categoryInfo);
					}
				}
				return categories;
			}else{
				// Status -20 triggers a server-time resync, but this request still returns null
				// and is not retried here.
				if(status == -20) {
					ServerTimeSync.syncServerTime(RingtoneApplication.getAppContext());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			if (LogUtil.enabled){
				LogUtil.logError("wbb","Exception: "+e.getMessage());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<CategoryInfo> result) {
		notifyCallback(result);
	}

	@Override
	protected ArrayList<CategoryInfo> doInBackground(String... params) {
		return fetchCategories(params);
	}
}
