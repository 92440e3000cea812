/*
 * Turns the result of the photo upload started by FacebookManager.share into the status of the
 * result object that share returns. The status is 1 on success, 4 for Facebook error code 190, and
 * 0 for any other error or for a response from another session.
 */
package jp.co.solnevan.mtl.cameran.android.sns.auth;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;

/**
 * Facebookに画像をアップロードするコールバック
 */
class ShareUploadCallback implements Request.Callback {
    final FacebookManager manager;
    final Session session;
    final SnsResponseShareDto result;

    ShareUploadCallback(FacebookManager manager, Session session, SnsResponseShareDto result) {
        this.manager = manager;
        this.session = session;
        this.result = result;
    }

    /**
     * アップロード結果を受け取る
     * @param response
     */
    @Override
    public void onCompleted(Response response) {
        // Compared by reference, so a response from any session other than the one share used
        // counts as a failure.
        if (response != null && (response.getRequest().getSession() == session)) {
            Logger.debug(FacebookManager.TAG, "share response:%s", response);
            if (response.getError() != null) {
                // Code 190 is the case UserInfoCallback treats as an expired token; status 4 is
                // the value handleOAuthError is described for.
                if (response.getError().getErrorCode() == 190) {
                    result.status = 4;
                } else {
                    result.status = 0;
                }
                result.message = "share:" + response.getError();
            } else {
                result.status = 1;
            }
        } else {
            result.status = 0;
            result.message = "share:not current session";
            Logger.error(FacebookManager.TAG, "share:session is not current session");
        }
    }
}
