package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.Http;

/**
 * Signup task that first downloads the user's icon to the login screen's icon file, then sends the
 * signup request.
 */
class SnsSignupTask extends ApiBaseTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> {

    final SnsMailAddressLoginFragment owner;

    SnsSignupTask(SnsMailAddressLoginFragment owner, Context context, Callback<ApiResponseSnsSignupDto> callback) {
        super(context, callback);
        this.owner = owner;
    }

    /**
     * The icon is fetched here, before super.doInBackground, so whenever a download is tried the
     * request carries a local path or null, never the remote URL.
     */
    @Override
    protected ApiResponseSnsSignupDto doInBackground(ApiRequestSnsSignupDto... dtos) {
        // The download runs only when an icon URL is given and a cache file exists; otherwise the
        // request goes out unchanged.
        if (!TextUtils.isEmpty(dtos[0].iconFile) && owner.iconFile != null) {
            try {
                Http.download(dtos[0].iconFile, owner.iconFile);
                // The remote URL is replaced with the local path, or null if no file was written.
                dtos[0].iconFile = owner.iconFile.exists() ? owner.iconFile.getAbsolutePath() : null;
            } catch (CoreException e) {
                Logger.logException(e);
                // A partly written file is removed so a later step does not take it for a finished
                // icon.
                if (owner.iconFile.exists() && owner.iconFile.canWrite()) {
                    owner.iconFile.delete();
                }
                // A failed download never stops the signup; it just goes ahead without an icon.
                dtos[0].iconFile = null;
            }
        }
        return super.doInBackground(dtos);
    }

    @Override
    protected ApiResponseSnsSignupDto doRequest(ApiRequestSnsSignupDto... dtos) {
        // Only dtos[0] is sent, so at least one DTO is required.
        return CameranApiClient.signupSns(dtos[0]);
    }
}
