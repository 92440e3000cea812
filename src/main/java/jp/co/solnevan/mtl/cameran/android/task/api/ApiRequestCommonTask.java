/*
 * Supplies the app's token handling that ApiAsyncTask calls while running an API request:
 * activation and its completion notice, renewing or redistributing the AppToken, storing a new
 * token, mapping server error codes to token states, and showing HTTP errors. Each hook reads
 * stored state from UserInfoManager and CommonTokenInfoManager for mContext and calls ApiManageSns
 * on the calling thread. Most hooks catch CoreException, log it and return false or null, so the
 * caller sees a missing result rather than an exception. Subclasses add only the request-specific
 * parts, such as getContents.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenCompleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ResponseRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.CameranHttpException;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.api.task.ApiAsyncTask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;

/**
 * コモンAPIタスク
 * 
 * 
 * @param <REQ>
 * @param <RES>
 */
public abstract class ApiRequestCommonTask<REQ extends ApiRequestDto, RES extends ApiResponseDto>
        extends ApiAsyncTask<REQ, RES> {

    /**
     * コンテキスト
     */
    protected Context mContext;

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param callback
     *            結果コールバック
     */
    public ApiRequestCommonTask(Context context, AsyncTaskCallback<RES> callback) {
        super(callback);
        mContext = context;
    }

    /**
     * 新しいAppTokenを手に入れる（AppTokenApiRequestCommonTask独自）
     * 
     * @return 新しいAppToken
     * @throws CoreException
     */
    private String getNewAppToken(String idsToken, String userIdentifier) throws CoreException {
        // The renewal sends the IdsToken and user identifier together. A null response throws, but
        // a response whose newAppToken is null is returned as null.
        ApiRequestAppTokenRenewDto dto = new ApiRequestAppTokenRenewDto();
        dto.idsToken = idsToken;
        dto.userIdentifier = userIdentifier;
        ApiResponseAppTokenRenewDto resp = ApiManageSns.requestAppTokenRenew(dto);
        if (resp == null) {
            throw new CoreException("requestAppTokenRenew return null...");
        }
        return resp.newAppToken;
    }

    /**
     * 有効化
     */
    @Override
    protected boolean execActivate() {
        // Stays false unless the activation response passes isSuccess. A failed check, a
        // CoreException or a CameranHttpException all leave it false.
        boolean bRet = false;
        try {
            UserInfoManager userInfoManager = UserInfoManager.getInstance(mContext);
            CommonTokenInfoManager math = CommonTokenInfoManager.getInstance(mContext);
            // The UUID, EToken, IdsToken and AppToken must all be non-empty, and one missing value
            // stops the work before any request is built.
            if (mContext == null || StringUtil.isEmpty(userInfoManager.getUUID())
                    || StringUtil.isEmpty(math.getEToken()) || StringUtil.isEmpty(math.getIdsToken())
                    || StringUtil.isEmpty(userInfoManager.getAppToken())) {
                throw new CoreException("any param is null");
            }

            ApiRequestSnsActivateDto dto = new ApiRequestSnsActivateDto();
            dto.uuid = userInfoManager.getUUID();
            dto.locale = Locale.getDefault().toString();
            dto.deviceToken = GCMManager.getRegistrationId(mContext);
            dto.os = DeviceUtil.getOSForAPI();
            // idsToken is built from math.getIdsToken() and a value derived from math.getEToken(), both checked as
            // non-empty above.
            dto.idsToken = CommonTokenInfoManager.encToken(math.getIdsToken(),
                    CommonTokenInfoManager.getKey(math.getEToken()));
            // The current AppToken goes with the activation request, which is why its emptiness is
            // checked above.
            dto.token = userInfoManager.getAppToken();

            ApiResponseDto resp = ApiManageSns.requestSnsActivate(dto);
            bRet = isSuccess(resp);
        } catch (CoreException e) {
            Logger.logException(e);
        } catch (CameranHttpException e) {
            Logger.logException(e);
        }

        return bRet;
    }

    /**
     * 有効化完了通知
     */
    @Override
    protected void execActivateComplete() {
        UserInfoManager userInfoManager = UserInfoManager.getInstance(mContext);
        ApiRequestAppTokenCompleteDto dto = new ApiRequestAppTokenCompleteDto();

        try {
            dto.userIdentifier = userInfoManager.getSignupId();
            dto.appToken = userInfoManager.getAppToken();
            // The completion notice is sent only when an AppToken is stored, and an empty token
            // skips it without an error.
            if (!StringUtil.isEmpty(dto.appToken)) {
                ApiManageSns.requestAppTokenComplete(dto);
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * 新しいAppTokenを手に入れる
     * 
     * @return 新しいAppToken
     */
    @Override
    protected String getNewAppToken() {
        String token = null;
        try {
            UserInfoManager userInfoManager = UserInfoManager.getInstance(mContext);
            // The encoded IdsToken and the signup id feed the private overload, and any
            // CoreException there becomes a null token for the caller.
            token = getNewAppToken(CommonTokenInfoManager.getInstance(mContext).getEncodedIdsToken(),
                    userInfoManager.getSignupId());
        } catch (CoreException e) {
            Logger.logException(e);
        }

        return token;
    }

    /**
     * ValidなAppTokenを手に入れる
     * 
     * @return ValidなAppToken
     */
    @Override
    protected String getValidAppToken() {
        String appToken = null;
        try {
            String userIdentifier = null;
            String idsToken = null;

            UserInfoManager userInfoManager = UserInfoManager.getInstance(mContext);
            // The signup id is not checked here, so a null id is sent as it is.
            userIdentifier = userInfoManager.getSignupId();

            CommonTokenInfoManager deviceMath = CommonTokenInfoManager.getInstance(mContext);
            // The plain value is device value d(), ApiAsyncTask comma, then the current time in ms. For
            // example "abc,1700000000000" goes to deviceMath.rollback().
            idsToken = deviceMath.encodeEToken(deviceMath.getIdsToken()
                    + "," + Calendar.getInstance().getTimeInMillis());

            ApiRequestRedistributionDto dto = new ApiRequestRedistributionDto();
            dto.userIdentifier = userIdentifier;
            dto.idsToken = idsToken;
            ResponseRedistributionDto responseRedistributionDto = null;
            responseRedistributionDto = ApiManageSns.requestRedistribution(dto);
            // A null response gives a null token, the same result as a CoreException.
            if (responseRedistributionDto != null) {
                appToken = responseRedistributionDto.token;
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
        return appToken;
    }

    /**
     * AppTokenが期限切れ
     */
    @Override
    protected boolean isAppTokenExpire(ApiResponseDto dto) {
        // Each of these three checks compares the response's error code with one fixed code:
        // err.032 for expiry, err.037 for an invalid token, err.045 for an inactive account.
        return isEqualErrorCode(dto, "err.032");
    }

    /**
     * トークンが無効
     */
    @Override
    protected boolean isInvalidToken(ApiResponseDto dto) {
        return isEqualErrorCode(dto, "err.037");
    }

    /**
     * Unactivate
     */
    @Override
    protected boolean isUnactivate(ApiResponseDto dto) {
        return isEqualErrorCode(dto, "err.045");
    }

    /**
     * HTTPエラー処理
     */
    @Override
    protected void onHttpException(int httpStatus) {
        // Shows the error with the stored context, so a task built with a null context passes null
        // here.
        ApiManageSns.showHttpError(mContext, httpStatus);
    }

    /**
     * AppTokenチェック失敗時
     */
    @Override
    protected void onTokenCheckNG(final REQ... req) {
    }

    /**
     * 新しいAppTokenをセットする
     * 
     * @param appToken
     */
    @Override
    protected void setNewAppToken(String appToken) {
        UserInfoManager userInfoManager = UserInfoManager.getInstance(mContext);
        try {
            // A failed save is only logged, so the stored token can stay the old one while the
            // request goes on.
            userInfoManager.setAppToken(appToken);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }
}
