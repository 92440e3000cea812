/*
 * Asks the Facebook Graph permissions endpoint on a background thread whether the stored token may
 * post, then reports a boolean to the listener on the UI thread.
 */
package jp.co.solnevan.mtl.cameran.android.task.sns;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;

import calvizo.core.http.Http;

public class FacebookPermissionCheckTask extends AsyncTask<Integer, Integer, Boolean> {

	Context context;
	FacebookPermissionListener listener;
	
	public FacebookPermissionCheckTask(Context context, FacebookPermissionListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) {
		// The Integer params are ignored, and every failure path yields false.
		Boolean result = false;
		try{
			String ret = Http.fetchString("https://graph.facebook.com/me/permissions?access_token=" + FacebookInfoManager.getInstance(context).getToken() , "UTF-8");
			JSONObject json = new JSONObject(ret);
			if(json != null && json.has("data")){
				JSONArray ar = json.getJSONArray("data");
				// An empty data array means there are no permissions to check, so the result is
				// false.
				if(ar.length() == 0) return result;
				JSONObject obj = ar.getJSONObject(0);
				// Only the first entry is checked: it must contain publish_stream, and its
				// status_update must then equal 1. A missing status_update makes getInt throw,
				// which the catch turns into false.
				if(obj != null && obj.has("publish_stream")){
					if(obj.getInt("status_update") != 1) {
						result = false;
					}else{
						result = true;
					}
				}else{
					result = false;
				}
			}else{
				result = false;
			}

		} catch (Exception e) {
			// Network, parse and missing-key errors all end as false.
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground, and passes the result on as a primitive
		// boolean.
		listener.onCheckFinish(result);
	}

	public interface FacebookPermissionListener {
		void onCheckFinish(boolean result);
	}

}
