/*
 * ApiBaseTask drives the request and its delivery. This subclass only supplies the wallpaper API
 * call as its request step.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseWallpaperListDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * Fetches the wallpaper list through ApiBaseTask and returns the response to the callback.
 */
class WallpaperListTask extends ApiBaseTask<ApiRequestDto, ApiResponseWallpaperListDto> {

    /**
     * The callback receives whatever sendRequest returns.
     */
    WallpaperListTask(Context context, Callback<ApiResponseWallpaperListDto> listener) {
        super(context, listener);
    }

    @Override
    protected ApiResponseWallpaperListDto sendRequest(ApiRequestDto... params) {
        // Calls the wallpaper list API with a null argument and hands its response, unchanged,
        // back to ApiBaseTask.
        return CameranApi.getWallpapers(null);
    }
}
