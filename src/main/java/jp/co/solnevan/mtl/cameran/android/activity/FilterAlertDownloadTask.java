/*
 * Background API task for filter alerts. requestInBackground fetches them through
 * CameranApiClient; processResponse returns the result it is given unchanged, and meanwhile parses
 * alert JSON from the local cache and downloads each alert image that is not on disk and not
 * marked read.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.content.Context;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterAlertInfoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterAlertInfoListDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.CacheUtils;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.lib.json.parser.JsonParser;
import com.google.gson.JsonParseException;
import calvizo.core.exception.CoreException;
import calvizo.core.http.Http;

class FilterAlertDownloadTask extends ApiBaseTask<ApiRequestDto, ApiResponseDto> {
    final SplashActivity activity;

    FilterAlertDownloadTask(SplashActivity activity, Context context, Callback callback) {
        super(context, callback);
        this.activity = activity;
    }

    @Override
    protected ApiResponseDto processResponse(ApiResponseDto resultDto, ApiRequestDto... params) {
        // Works from the cached JSON, not from resultDto; with no cached entry nothing is
        // downloaded.
        String json = CacheUtils.readCache(activity.selfActivity, 12);
        if (json != null) {
            // A JSON parse error abandons the whole list, while a CoreException from one alert
            // only skips that alert.
            try {
                ApiResponseFilterAlertInfoListDto listDto = new JsonParser().parse(json, ApiResponseFilterAlertInfoListDto.class);
                File dir = new File(StorageUtil.getAlertDir());
                // The alert directory is created before any download; an existing directory is
                // left as is.
                dir.mkdirs();

                for (ApiResponseFilterAlertInfoDto alertDto : listDto.alerts) {
                    // The try sits inside the loop so one failed download is logged and the
                    // remaining alerts still proceed.
                    try {
                        // Each image is stored at a path built from a dot plus the alert id; an
                        // existing file counts as already downloaded and is skipped.
                        File file = new File(StorageUtil.getAlertFilePath("." + alertDto.alertId));
                        if (!file.exists()) {
                            UserInfoManager uim = UserInfoManager.getInstance(activity.selfActivity);
                            if (uim.isFilterAlertInfoRead(alertDto.alertId) == false) {
                                // The stored image URL goes through CipherUtils.decrypt before it
                                // is downloaded.
                                Http.download(CipherUtils.decrypt(alertDto.imageurl, true), file);
                            }
                        }
                    } catch (CoreException e) {
                        Logger.error(e);
                    }
                }
            } catch (JsonParseException e) {
                Logger.error(e);
            }
        }

        return resultDto;
    }

    @Override
    protected ApiResponseDto requestInBackground(ApiRequestDto... params) {
        // The API call uses the application context rather than the activity.
        return CameranApiClient.fetchFilterAlerts(activity.getApplicationContext());
    }

}
