package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLimitWallpaperDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResposeLimitedWallPaperListDto;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * This class keeps its own copy of the context. It is the same object passed to the superclass.
 */
public class ApiRequestLimitedWallpaperTask extends ApiRequestCommonTask<ApiRequestLimitWallpaperDto, ApiResposeLimitedWallPaperListDto> {
    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param callback
     *            結果コールバック
     */
    public ApiRequestLimitedWallpaperTask(Context context, AsyncTaskCallback<ApiResposeLimitedWallPaperListDto> callback) {
        super(context, callback);
        mContext = context;
    }

    /**
     * コンテンツ取得
     * 
     * @param req
     *            リクエスト
     * @return コンテンツ
     */
    @Override
    protected ApiResposeLimitedWallPaperListDto getContents(ApiRequestLimitWallpaperDto... req) {
        // Only the first request is used. An empty varargs call throws
        // ArrayIndexOutOfBoundsException.
        return ApiManageSns.requestLimitedWallpaper(mContext, req[0]);
    }

    /**
     * コンテンツ取得完了
     * 
     * @param req
     *            リクエスト
     */
    @Override
    protected ApiResposeLimitedWallPaperListDto onFinishGetContents(ApiResposeLimitedWallPaperListDto response,
            ApiRequestLimitWallpaperDto... req) {

        ApiResposeLimitedWallPaperListDto result = response;
        // A non-null response that is a success is returned as it is. Only a failure or null
        // goes on to the cache.
        if (result != null && ApiRequestCommonTask.isSuccess(result)) {
            return result;
        }
        ApiResposeLimitedWallPaperListDto cache = ApiManageSns.getCacheLimitedWallpaper(mContext);
        if (cache != null) {
            // The cache replaces a failed or missing response. Its status is set to SnsConstants.snsJsonCacheKey, and any
            // error from the response is carried over.
            cache.status = SnsConstants.snsJsonCacheKey;
            if (response != null && response.error != null) {
                cache.error = response.error;
            }
            result = cache;
        }
        // This is null when there was no response and no cache.
        return result;
    }
}
