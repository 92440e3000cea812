/*
 * Loads the inquiry settings JSON in the background, caches the raw string in UserInfoManager and
 * passes the parsed object to the listener on the main thread. When the download returns null or
 * anything throws, the copy cached earlier in the session is returned instead. This way the
 * listener receives either fresh settings or the last ones stored.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInquiryJsonDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.lib.json.parser.JsonParser;

/**
 * お問い合わせの設定情報(JSON)を取得してローカルに保存する
 *
 */
public class InquiryJsonTask extends AsyncTask<Void, Void, ApiResponseInquiryJsonDto>{

	private Context context;
	private UserInfoManager session;
	private Callback<ApiResponseInquiryJsonDto> listener;

	public InquiryJsonTask(Context context, Callback<ApiResponseInquiryJsonDto> listener){
		this.context = context;
		this.listener = listener;

		this.session = UserInfoManager.getInstance(context);
	}

	protected ApiResponseInquiryJsonDto fetchInquiry(Void... params) {
		ApiResponseInquiryJsonDto response = null;
		try {
			String	json = CameranApiClient.loadSecretC();

			response = new JsonParser().parse(json, ApiResponseInquiryJsonDto.class);

			// Only a non-null download overwrites the cache; a null download falls back to the
			// cached settings.
			if (json == null) {
				response = session.getInquiryJson();
			} else {
				session.setInquiryJson(json);
			}
		} catch(Exception e) {
			// Load and parse failures also fall back to the cached copy, and because
			// setInquiryJson is never reached, a bad download does not replace the cache.
			Logger.error(e);
			response = session.getInquiryJson();
		}
		return response;
	}

	/**
	 * 
	 * 非同期処理のスタート
	 */
    @SuppressLint("InlinedApi")
	public void start(){
    	try {
    		// Uses the thread-pool executor from API 13 onward and plain execute before that; if
    		// starting throws, the listener is called with a null result.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
    			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    		} else{
    			this.execute();
    		}
    	} catch(Exception e) {
    		if(listener != null){
    			listener.onResult(null);
    		}
    	}
    }

	/**
	 * 戻り値を返却する(インタフェースを呼び出す)
	 *
	 * @param response
	 */
	protected void deliverResult(ApiResponseInquiryJsonDto response) {
		super.onPostExecute(response);
		if (listener != null) {
			listener.onResult(response);
		}
	}

	@Override
	protected ApiResponseInquiryJsonDto doInBackground(Void... params) {
		return fetchInquiry(params);
	}

	@Override
	protected void onPostExecute(ApiResponseInquiryJsonDto response) {
		deliverResult(response);
	}
}
