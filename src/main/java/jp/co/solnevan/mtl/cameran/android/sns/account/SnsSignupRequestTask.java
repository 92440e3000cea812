/*
 * Background task for SNS signup. Before sending, it downloads the icon URL named in the request
 * into the fragment's temp file, then swaps iconFile for that local path or clears it on failure.
 * doInBackground and the runRequest override both lead to uploadIconAndSignup. That method then
 * calls the base runRequest, and executeInBackground sends the first request through
 * requestSignup.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;
import calvizo.core.http.Http;

/**
 * SNSサインナップ リクエストタスク
 */
class SnsSignupRequestTask extends ApiBaseTask {
    final SnsSignupFragment fragment;

    SnsSignupRequestTask(SnsSignupFragment fragment, Context context, Callback callback) {
        super(context, callback);
        this.fragment = fragment;
    }

    /**
     * アイコン画像差し替えしてサインアップAPI呼び出し
     */
    protected ApiResponseSnsSignupDto uploadIconAndSignup(ApiRequestSnsSignupDto... requestDtos) {
        // The download runs only when iconFile is non-empty and a temp file is set; otherwise the
        // request goes out unchanged.
        if (!TextUtils.isEmpty(requestDtos[0].iconFile) && fragment.iconTempFile != null) {
            try {
                Http.download(requestDtos[0].iconFile, fragment.iconTempFile);
                // If no file exists after the download, iconFile is cleared so the remote URL is
                // not sent as the icon.
                requestDtos[0].iconFile = fragment.iconTempFile.exists() ? fragment.iconTempFile.getAbsolutePath() : null;
            } catch (CoreException e) {
                Logger.a(e);
                // 不要ファイルを破棄
                if (fragment.iconTempFile.exists() && fragment.iconTempFile.canWrite()) {
                    fragment.iconTempFile.delete();
                }
                requestDtos[0].iconFile = null;
            }
        }

        // Calling super.runRequest skips this class's override, which would lead back into this
        // method.
        return (ApiResponseSnsSignupDto)super.runRequest(requestDtos);
    }

    @Override
    protected ApiResponseDto runRequest(ApiRequestDto[] params) {
        return uploadIconAndSignup((ApiRequestSnsSignupDto[]) params);
    }

    protected ApiResponseSnsSignupDto requestSignup(ApiRequestSnsSignupDto... requestDtos) {
        // Only the first DTO is sent.
        return CameranApiClient.signupSns(requestDtos[0]);
    }

    @Override
    protected ApiResponseDto executeInBackground(ApiRequestDto[] params) {
        return requestSignup((ApiRequestSnsSignupDto[])params);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.uploadIconAndSignup((ApiRequestSnsSignupDto[])params);
    }

}
