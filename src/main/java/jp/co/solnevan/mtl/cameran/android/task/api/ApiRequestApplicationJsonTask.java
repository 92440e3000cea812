/*
 * Fetches the application settings JSON off the main thread and falls back to the copy cached in
 * UserInfoManager. doInBackground first makes the app storage folder and takes the cached DTO,
 * then requests fresh JSON. A successful parse replaces the result and stores the raw JSON as the
 * new cache. The result reaches the callback in onPostExecute, and executeOnExecutor sends null to
 * the callback if the task cannot be started.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.c;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

import calvizo.lib.json.parser.JsonParser;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 設定情報のAPIリクエストタスク
 */
public class ApiRequestApplicationJsonTask extends AsyncTask<Void, Void, ApiResponseApplicationJsonDto> {

    private UserInfoManager mUserInfo; // ユーザー情報
    private AsyncTaskCallback<ApiResponseApplicationJsonDto> mCallback;
    /**
     * コンテキスト
     */
    private Context mContext;

    public ApiRequestApplicationJsonTask(Context context, AsyncTaskCallback<ApiResponseApplicationJsonDto> callback) {
        mContext = context;
        mCallback = callback;
        mUserInfo = UserInfoManager.getInstance(mContext);
    }

    /**
     * APIリクエスト実行
     */
    @Override
    protected ApiResponseApplicationJsonDto doInBackground(Void... arg) {
        // 保存用フォルダが無ければ作る
        new File(StorageUtil.createAppFilepath()).mkdirs();

        ApiResponseApplicationJsonDto result = null;

        // とりあえずキャッシュからのデータを保存する。
        result = mUserInfo.getApplicationJson();
        // This runs before the request, so the step is applied to the cached copy whether or not
        // the request below succeeds.
        if (result != null) {
            c.a(mContext, result);
        }

        try {
            // APIリクエストを投げる
            String json = ApiManageSns.requestGetApplicationJson();
            result = new JsonParser().fromJson(json, ApiResponseApplicationJsonDto.class);
            // The JSON is stored only after fromJson returns. If the request or the parse throws,
            // the old cache stays and result keeps the cached DTO.
            mUserInfo.setApplicationJson(json);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Null only when there was no cache and the request failed, or when the parse itself gave
        // null, so c.b always gets a non-null result.
        if (result == null) {
            return null;
        }

        c.b(mContext, result);

        return result;
    }

    @SuppressLint("InlinedApi")
    public void executeOnExecutor() {
        try {
            // From HONEYCOMB_MR2 up, the task runs on the shared thread pool instead of the serial
            // default executor, so other AsyncTasks do not queue it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        } catch (Exception e) {
            // Starting a task that has already run throws, and then onPostExecute will not deliver
            // anything. Calling the callback with null here keeps the caller from waiting forever.
            if (mCallback != null) {
                mCallback.onFinishTask(null);
            }
        }
    }

    /**
     * 終了処理
     */
    @Override
    protected void onPostExecute(ApiResponseApplicationJsonDto result) {
        super.onPostExecute(result);
        if (mCallback != null) {
            mCallback.onFinishTask(result);
        }
    }

}
