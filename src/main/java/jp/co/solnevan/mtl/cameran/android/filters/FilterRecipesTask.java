/*
 * Fetches the filter recipe JSON from the API in the background and hands it to the FilterManager
 * singleton to update the recipes. It then stores every non-empty keyStr from the filters array in
 * user info as one slash-delimited string. The update result goes to the optional callback as a
 * boolean; an empty body, an HTTP error or malformed JSON yields false.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.common.android.exception.CameranHttpException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.http.StringUtils;

class FilterRecipesTask extends AsyncTask<Void, Void, Void> {
	final FilterManager manager;
	final Context context;
    final FilterRecipeCallback listener;
    
	/**
	 * コンストラクタ
	 * @param context
	 * @param listener
	 */
    FilterRecipesTask(FilterManager manager, Context context, FilterRecipeCallback listener) {
    	super();
    	this.manager = manager;
		this.context = context;
		this.listener = listener;
    }

	/**
	 * Returns false for an empty body, a CameranHttpException or a JSONException, and otherwise
	 * returns the value updateRecipes gave.
	 */
	private boolean loadFilterRecipes(final Context context) {
		try {
			String json = CameranApiClient.fetchFilterRecipes();
			if (StringUtils.isEmpty(json)) {
				return false;
			} else {
				// The recipes are updated before this method parses the JSON, so a later
				// JSONException leaves that update in place but still returns false.
				boolean result = FilterManager.getInstance().updateRecipes(context, json);
				StringBuilder hasShowGrant = new StringBuilder();
				// Leading with a slash and appending one after every key brackets each key by
				// slashes; keys "a" and "b" give "/a/b/", and no usable keys give "/".
				hasShowGrant.append("/");
				JSONObject jsonObject = new JSONObject(json);
				JSONArray jsonArray = jsonObject.getJSONArray("filters");
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// get throws JSONException when an entry has no keyStr, which sends the whole
					// load to the false result.
					String key = (String) jsonObj.get("keyStr");
					if(StringUtils.isNotEmpty(key))
						hasShowGrant.append(key).append("/");
				}

				Logger.info(FilterManager.TAG, "hasShowGrant %s", hasShowGrant);
				UserInfoManager userInfoManager = UserInfoManager.getInstance(context);
				// The key string is saved only on the success path, after every entry has been
				// read.
				userInfoManager.setShowFilterKeystrs(hasShowGrant.toString());
				return result;
			}
		} catch (CameranHttpException e) {
			Logger.error(e);
			return false;
		} catch (JSONException e) {
			Logger.error(e);
			return false;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		Logger.info(FilterManager.TAG, "getFilterRecipesTask doInBackground");

		// フィルターレシピロード
		boolean result = this.loadFilterRecipes(context.getApplicationContext());

		// コールバック
		if (listener != null) {
			// The result is delivered on the background thread, not the UI thread.
			listener.onResult(result);
		}
		return null;
	}
}
