/*
 * Downloads the application settings JSON on a background thread, saves it locally through
 * AlertManager and hands the parsed result to the listener when the task completes. Before
 * fetching, it deletes alert files already shown from the previously stored settings. If the fetch
 * or parse fails, the previously stored settings are used instead. Images not yet downloaded for
 * the resulting settings are then fetched before the result is delivered.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.lib.json.parser.JsonParser;

/**
 * アプリケーション設定情報(JSON)を取得してローカルに保存する
 *
 */
public class ApplicationJsonTask extends AsyncTask<Void, Void, ApiResponseApplicationJsonDto> {

	private Context context;
	private UserInfoManager session;
	private Callback<ApiResponseApplicationJsonDto> listener;

	public ApplicationJsonTask(Context context, Callback<ApiResponseApplicationJsonDto> listener) {
		this.context = context;
		this.listener = listener;

		this.session = UserInfoManager.getInstance(context);
	}

	protected ApiResponseApplicationJsonDto fetchApplicationJson(Void... params) {
		// Creates the storage root directory first so that later AlertManager file writes have
		// somewhere to go; a directory that already exists is left as it is.
		new File(StorageUtil.getRootDirectoryPath()).mkdirs();
		ApiResponseApplicationJsonDto oldResult = session.getApplicationJson();
		if(oldResult != null){
			//以前のデータで、既に表示されるものがあったら、それを削除する
			AlertManager.deleteShownAlertFiles(context, oldResult);
		}
		// 取得に失敗した場合は以前のデータのまま
		ApiResponseApplicationJsonDto newResult = oldResult;
		// A failure while loading or parsing keeps the old settings in newResult. A failure inside
		// saveResponse keeps the freshly parsed settings, because the assignment has already
		// happened.
		try {
			String	json = CameranApiClient.loadSecretB();
			newResult = new JsonParser().parse(json, ApiResponseApplicationJsonDto.class);

			//FileIO
			AlertManager.saveResponse(context, newResult, false);
		} catch (Exception e) {
			Logger.error(e);
		}

		if(newResult == null){
			newResult = null;
		} else {
			//データのうちの未ダウンロードのものをダウンロードする
			AlertManager.downloadPopularImages(context, newResult);
		}
		return newResult;

	}

	/**
	 * 
	 * 非同期処理のスタート
	 */
	@SuppressLint("InlinedApi")
	public void start(){
		try {
			// On API 13 and later the task runs on the thread-pool executor, so it can run
			// alongside other tasks; older versions use plain execute. If starting throws, the
			// listener is called with a null result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				this.execute();
			}
		} catch(Exception e){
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
	protected void deliverResult(ApiResponseApplicationJsonDto response) {
		super.onPostExecute(response);
		if (listener != null) {
			listener.onResult(response);
		}
	}

	@Override
	protected ApiResponseApplicationJsonDto doInBackground(Void... params) {
		return fetchApplicationJson(params);
	}

	@Override
	protected void onPostExecute(ApiResponseApplicationJsonDto response) {
		deliverResult(response);
	}

}
