/*
 * Background API task that fetches the mail magazine status through CameranApiClient.
 * requestInBackground delegates to fetchMailMagazineStatus, which returns the typed status dto as
 * the generic response, so a subclass can override the fetch alone.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * メルマガ状況取得
 *
 */
class MailMagazineStatusTask extends ApiBaseTask {

    final SplashActivity activity;

    MailMagazineStatusTask(SplashActivity activity, Context context, Callback callback) {
        super(context, callback);
        this.activity = activity;
    }

    protected ApiResponseRIDDMailMagazineStatusDto fetchMailMagazineStatus(ApiRequestDto... params){
        // Only params[0] is sent; calling with no params throws ArrayIndexOutOfBoundsException.
        return CameranApiClient.getRiddMailMagazineStatus(params[0]);
    }

    @Override
    protected ApiResponseDto requestInBackground(ApiRequestDto... params){
        return fetchMailMagazineStatus(params);
    }
}
