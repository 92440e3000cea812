/*
 * Runs an account link request off the UI thread and handles its result on the UI thread.
 * doInBackground keeps the provider name from the first parameter and calls
 * CameranApiClient.getLinkId with the activity's user token. onPostExecute then passes the
 * response to handleLinkResult, which either hands it to the activity's onAccountLinked or shows a
 * retry message and resets the matching Twitter or Facebook toggle. lastProvider is the state the
 * two steps share.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.os.AsyncTask;
import android.widget.ImageButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class AccountLinkTask extends AsyncTask<String, Object, ApiResponseSnsAccountsLinkDto> {

    final SnsShareActivity activity;
    /**
     * Written in the background step and read in onPostExecute; AsyncTask makes values set in
     * doInBackground visible to onPostExecute.
     */
    private String lastProvider;

    AccountLinkTask(SnsShareActivity snsShareActivity) {
        activity = snsShareActivity;
    }

    @Override
    protected ApiResponseSnsAccountsLinkDto doInBackground(String... params) {
        return requestAccountLink(params);
    }

    @Override
    protected void onPostExecute(ApiResponseSnsAccountsLinkDto result) {
        handleLinkResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * アカウントリンクのAPI呼び出しを行います。
     *
     * @param params provider
     * @return 結果データ
     */
    protected ApiResponseSnsAccountsLinkDto requestAccountLink(String... params) {
        // Any exception, including one from an empty params array, is logged and leaves the result
        // null. Only the token goes into the request; the provider is just remembered.
        ApiResponseSnsAccountsLinkDto result = null;
        try {
            // 保持しておく
            lastProvider = params[0];
            // api実行
            ApiRequestDto request = new ApiRequestDto();
            request.token = activity.getUserToken();
            result = CameranApiClient.getLinkId(request);
        } catch (Exception e) {
            // getLinkId throws its CameranHttpException and CoreException unchecked (@SneakyThrows)
            Logger.error(e);
        }
        return result;
    }

    protected void handleLinkResult(ApiResponseSnsAccountsLinkDto result) {
        // An error response goes to onAccountLinked together with false and the remembered
        // provider; any other result takes the retry path below.
        if (ApiBaseTask.isErrorResponse(result)) {
            activity.onAccountLinked(result, lastProvider, false);
        } else {
            activity.hideProgress();
            try {
                // リトライメッセージ表示
                activity.showRetryMessage();
                // リトライエラーの場合はtoggleを再度OFFにしておく
                if (SnsConstants.twitterName.equals(lastProvider)) {
                    // twitter
                    ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton).setTag(false);
                    // The tag is set to false before onToggleClicked receives the same button; a
                    // provider that matches neither name gets only the retry message.
                    activity.onToggleClicked((ImageButton) ViewUtils.findViewOrThrow(activity, R.id.share_tw_togglebutton));
                } else if (SnsConstants.facebookName.equals(lastProvider)) {
                    // facebook
                    ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton).setTag(false);
                    activity.onToggleClicked((ImageButton) ViewUtils.findViewOrThrow(activity, R.id.share_fb_togglebutton));
                }
            } catch (CoreException e) {
                Logger.error(e);
            }

        }
    }
}
