/*
 * Gives static entry points for the account, login, token, mail, block, like, report and settings
 * requests. Each method makes a single call into CameranApiClient and returns that call's result,
 * where there is one, unchanged. No state is kept here, and the private constructor prevents
 * instances. The checked exceptions differ by method: token renewal, completion, redistribution,
 * the cached account and mail status declare CoreException; activation and signup declare
 * CameranHttpException; the rest declare none. Callers must handle whatever each method declares.
 */
package jp.co.solnevan.mtl.cameran.android.manager.api;

import android.content.Context;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenCompleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRedistributionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsBlockUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsCommentReportDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsFriendsAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPhotoDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesAddDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostLikesDeleteDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostModifyAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostReportDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReplyUserListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseAppTokenRenewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUsersDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ResponseRedistributionDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.exception.CameranHttpException;

/**
 * The SNS APIs under the names the older tasks call them by; each hands on to
 * {@link CameranApiClient}, which sends the request and reads the reply. The methods that declare
 * CameranHttpException pass on the client's HTTP error to callers that handle it.
 */
public class ApiManageSns {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ApiManageSns() {
    }

    /** The application JSON, as the server sends it. */
    public static String requestGetApplicationJson() {
        // Returns whatever CameranApiClient.loadSecretB gives; nothing is parsed here.
        return CameranApiClient.loadSecretB();
    }

    /**
     * Asks for the account named by dto.id; the context goes to the client along with the request.
     */
    public static ApiResponseSnsAccountsDto requestSnsAccounts(Context context, ApiRequestSnsAccountsDto dto) {
        return CameranApiClient.fetchSnsAccounts(context, dto);
    }

    /** The cached reply of the own account. */
    public static ApiResponseSnsAccountsDto getCacheMyAccountInfo(Context context) throws CoreException {
        // Reads the stored reply instead of sending a request; a CoreException from the client
        // reaches the caller.
        return CameranApiClient.getCachedSnsAccounts(context);
    }

    /**
     * Takes the base request type, so the name search and the phone number search requests can
     * both be passed through to getFindFriends.
     */
    public static ApiResponseSnsPostFindFriendsDto requestPostFindFriendsEachSns(Context context, ApiRequestDto dto) {
        return CameranApiClient.getFindFriends(context, dto);
    }

    /** Shows the error of a failed request. */
    public static void showHttpError(Context context, int httpStatus) {
        // Returns nothing; the status and context go to CameranApiClient.showServerError, which
        // does the showing.
        CameranApiClient.showServerError(context, httpStatus);
    }

    public static ApiResponseAppTokenRenewDto requestAppTokenRenew(ApiRequestAppTokenRenewDto dto) throws CoreException {
        // The three token calls declare CoreException, so a failure reaches the caller as a
        // checked error, not as a null reply.
        return CameranApiClient.renewAppToken(dto);
    }

    public static ApiResponseDto requestAppTokenComplete(ApiRequestAppTokenCompleteDto dto) throws CoreException {
        // Returns only the base reply, so callers can read only the fields that every reply
        // shares.
        return CameranApiClient.completeAppToken(dto);
    }

    public static ResponseRedistributionDto requestRedistribution(ApiRequestRedistributionDto dto) throws CoreException {
        return CameranApiClient.redistributeAppToken(dto);
    }

    public static ApiResponseDto requestSnsActivate(ApiRequestSnsActivateDto dto) throws CameranHttpException {
        // Activation and signup declare CameranHttpException, so callers can react to the HTTP
        // error that the client reports.
        return CameranApiClient.activateAccount(dto);
    }

    public static ApiResponseSnsSignupDto requestSnsSignup(ApiRequestSnsSignupDto dto) throws CameranHttpException {
        return CameranApiClient.signupSns(dto);
    }

    public static ApiResponseSnsAuthSmsSendDto requestSnsAuthSmsSend(ApiRequestSnsAuthSmsSendDto dto) {
        // Sends the number and language from dto; the caller keeps the returned authKey for the
        // later code check.
        return CameranApiClient.sendSmsAuth(dto);
    }

    public static ApiResponseSnsBlockDto requestBlockUser(ApiRequestSnsBlockUserDto dto) {
        // Block and unblock share one request type and one reply type and differ only in the
        // client call; the reply carries the user with the updated block state.
        return CameranApiClient.addBlockUser(dto);
    }

    public static ApiResponseSnsBlockDto requestDeleteBlockUser(ApiRequestSnsBlockUserDto dto) {
        return CameranApiClient.removeBlockUser(dto);
    }

    public static ApiResponseVerifyEmailCheckMailDto requestMailAddressChange(ApiRequestVerifyEmailCheckMailDto dto) {
        // The five mail methods from here on share ApiRequestVerifyEmailCheckMailDto and its reply
        // type, so the compiler cannot catch a mix-up. Which server operation runs depends only on
        // the client method called, so swapping two of these bodies would silently change
        // behaviour.
        return CameranApiClient.changeEmail(dto);
    }

    public static ApiResponseVerifyEmailCheckMailDto requestChangePassword(ApiRequestVerifyEmailCheckMailDto dto) {
        return CameranApiClient.editPassword(dto);
    }

    public static ApiResponseVerifyEmailCheckMailDto requestMailAddressCheck(ApiRequestVerifyEmailCheckMailDto dto) {
        return CameranApiClient.checkYourMail(dto);
    }

    public static ApiResponseVerifyEmailCheckMailDto requestForgetPassword(ApiRequestVerifyEmailCheckMailDto dto) {
        return CameranApiClient.resetPassword(dto);
    }

    public static ApiResponseVerifyEmailCheckMailDto requestMailAddressAuth(ApiRequestVerifyEmailCheckMailDto dto) {
        return CameranApiClient.authVerifyEmail(dto);
    }

    public static ApiResponseMailAddressLoginDto requestMailAddressLogin(ApiRequestMailAddressLoginDto dto) {
        // Returns the same reply type as the Facebook and Twitter logins below, so callers can
        // handle all three logins alike.
        return CameranApiClient.loginWithMailAddress(dto);
    }

    public static ApiResponseSnsGetMailAddressStatusDto requestMailAddressStatus(ApiRequestSnsMailAddressStatusDto dto) throws CoreException {
        // Declares CoreException, unlike the other mail methods, so callers must catch it here.
        return CameranApiClient.getMailAddressStatus(dto);
    }

    public static ApiResponseDto requestDeleteComment(ApiRequestSnsCommentDeleteDto dto) {
        return CameranApiClient.deleteComment(dto);
    }

    public static ApiResponseDto requestDeletePhoto(ApiRequestSnsPhotoDeleteDto dto) {
        // dto.postIdentifier names the post; the base reply carries only the common fields.
        return CameranApiClient.deletePhoto(dto);
    }

    public static ApiResponseDto requestSnsFriendsAdd(ApiRequestSnsFriendsAddDto dto) {
        return CameranApiClient.addFriend(dto);
    }

    public static ApiResponseSnsReplyUsersDto requestGetReplyUserList(ApiRequestSnsReplyUserListDto dto) {
        return CameranApiClient.getReplyUsers(dto);
    }

    public static ApiResponseSnsPostLikeDto requestPostLikesAdd(ApiRequestSnsPostLikesAddDto dto) {
        // Adding and removing a like both return ApiResponseSnsPostLikeDto, so callers can update
        // the like display the same way after either call.
        return CameranApiClient.addLike(dto);
    }

    public static ApiResponseSnsPostLikeDto requestPostLikesDeleteAdd(ApiRequestSnsPostLikesDeleteDto dto) {
        return CameranApiClient.deleteLike(dto);
    }

    public static ApiResponseDto requestPostModifyAccount(ApiRequestSnsPostModifyAccountDto dto) {
        return CameranApiClient.modifyAccount(dto);
    }

    public static ApiResponseDto requestPostReport(ApiRequestSnsPostReportDto dto) {
        return CameranApiClient.reportPost(dto);
    }

    public static ApiResponseDto requestSnsPostSettings(ApiRequestSnsPostSettingsDto dto) {
        // Sends the changed settings; reading them back goes through requestSnsSettings, which
        // returns ApiResponseSnsSettingsDto.
        return CameranApiClient.updateSettings(dto);
    }

    public static ApiResponseDto requestReportComment(ApiRequestSnsCommentReportDto dto) {
        return CameranApiClient.reportComment(dto);
    }

    public static ApiResponseSnsSettingsDto requestSnsSettings(ApiRequestSnsSettingsDto dto) {
        return CameranApiClient.getSnsSettings(dto);
    }

    /**
     * The Facebook and Twitter logins take the same request type and differ only in which client
     * method runs.
     */
    public static ApiResponseMailAddressLoginDto requestSocialFacebookLogin(ApiRequestSocialLoginDto dto) {
        return CameranApiClient.loginWithFacebook(dto);
    }

    public static ApiResponseMailAddressLoginDto requestSocialTwitterLogin(ApiRequestSocialLoginDto dto) {
        return CameranApiClient.loginWithTwitter(dto);
    }
}
