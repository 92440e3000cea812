/*
 * An API task for SNS signup. Before the request is sent, it downloads the profile icon, if one is
 * given, into the popup's temporary file and replaces the request's icon value with that local
 * path. It then delegates to ApiBaseTask.runRequest.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.Http;
import calvizo.core.http.StringUtils;

class SignupSnsTask extends ApiBaseTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> {

    final SnsSignupPopup popup;

    SignupSnsTask(SnsSignupPopup popup, Context context,
                          Callback<ApiResponseSnsSignupDto> cb) {
        super(context, cb);
        this.popup = popup;
    }

    @Override
    protected ApiResponseSnsSignupDto runRequest(ApiRequestSnsSignupDto... params) {
        // アイコンをダウンロードして一時ファイルに保存する
        if(StringUtils.isNotEmpty(params[0].iconFile) && popup.tempIconFile != null) {
            try {
                Http.download(params[0].iconFile, popup.tempIconFile);
                // If the download left no file, iconFile becomes null rather than keeping the
                // remote value.
                params[0].iconFile = popup.tempIconFile.exists()?popup.tempIconFile.getAbsolutePath():null;
            } catch (CoreException e) {
                Logger.logException(e);
                // On failure, a partial file is removed so SignupTwitterCallback will not store it
                // as the profile path, and the icon is dropped from the request.
                if(popup.tempIconFile.exists() && popup.tempIconFile.canWrite()) {
                    popup.tempIconFile.delete();
                }
                params[0].iconFile = null;
            }
        }

        return super.runRequest(params);
    }

    @Override
    protected ApiResponseSnsSignupDto sendRequest(ApiRequestSnsSignupDto... params) {
        return CameranApiClient.signupSns(params[0]);
    }
}
