/*
 * Collects account changes into one ApiRequestSnsPostModifyAccountDto held by the task and sends
 * it with CameranApiClient.modifyAccount. setIconFile, setDescription, updatePhoneNumber,
 * updateTwitterAccount and updateFacebookAccount only write fields onto that shared request. They
 * must therefore run before modifyAccount, modifyDisplayName or resetAccount, which fill the
 * token, device and locale fields and then call executeSafety. Fields that no method sets keep the
 * DTO's defaults.
 */
package jp.co.solnevan.mtl.cameran.android.task.api;

import android.content.Context;

import java.io.File;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostModifyAccountDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import lombok.SneakyThrows;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * アカウント情報変更
 * 
 */
public class SnsPostModifyAccountTask
extends ApiBaseTask<ApiRequestSnsPostModifyAccountDto, ApiResponseDto> {

    /**
     * Kept here so the setters can check it for null; the constructor stores whatever context it
     * is given.
     */
    private Context context;
    /**
     * Shared by all setters and by modifyAccount, so fields written earlier are still set when the
     * request is sent.
     */
    ApiRequestSnsPostModifyAccountDto request;

    public SnsPostModifyAccountTask(Context context, Callback<ApiResponseDto> _callback) {
        super(context, _callback);
        this.context = context;
        this.request = new ApiRequestSnsPostModifyAccountDto();
    }

    @Override
    protected ApiResponseDto callApi(ApiRequestSnsPostModifyAccountDto... param) {
        // Only the first parameter is used; executeSafety passes the single request built by this
        // task.
        return CameranApiClient.modifyAccount(param[0]);
    }

    public void setIconFile(File iconFile) {
        // A null file leaves any previously set icon path unchanged.
        if (iconFile != null) {
            request.iconFile = iconFile.getAbsolutePath();
        }
    }

    public void modifyDisplayName(String displayName) {
        // Passing nulls makes modifyAccount fall back to the saved token and the stored
        // registration id.
        modifyAccount(null, null, displayName);
    }

    @SneakyThrows
    public void modifyAccount(String tokenValue, String deviceTokenValue, String displayName) {
        if (context == null) {
            throw new CoreException("Context is null");
        }

        final UserInfoManager um = UserInfoManager.getInstance(context);

        // Null or empty arguments fall back to stored values: modifyAccount(null, null, name) uses
        // um.getSavedToken() and GcmRegistrationHelper.getRegistrationId(context).
        final String token = StringUtils.isEmpty(tokenValue) ? um.getSavedToken() : tokenValue;
        final String deviceToken = StringUtils.isEmpty(deviceTokenValue) ? GcmRegistrationHelper.getRegistrationId(context) : deviceTokenValue;

        request.token = token;
        request.idsToken = TokenStore.loadFromPrefs(context).buildIdsToken();
        request.uuid = um.getOrCreateUuid();
        request.locale = Locale.getDefault().toString();
        request.os = DeviceUtil.getOsVersionString();
        request.deviceToken = deviceToken;
        request.displayName = displayName; // 表示名

        // If even the stored registration id is empty, the empty value is still sent, and the
        // stored id is cleared through removeRegistrationId.
        if (StringUtils.isEmpty(deviceToken)) {
            Logger.d("ApiRequestSnsPostModifyAccountTask", "account modify deviceToken is empty");
            GcmRegistrationHelper.removeRegistrationId(context);
        }

        executeSafety(request);
    }

    public void setDescription(String desc) {
        // 自己紹介
        request.description = desc;
    }

    public void resetAccount() {
        // With all nulls the display name sent is null, while the token and device token come from
        // stored values.
        modifyAccount(null, null, null);
    }

    public void updatePhoneNumber() {
        Context baseContext = this.context;
        if (baseContext != null) {
            UserInfoManager userInfoManager = UserInfoManager.getInstance(baseContext);
            String phoneNo = userInfoManager.getSnsSelfPhoneNo();
            // Only the SHA-256 form produced by ContactUtil.toSha256 is placed in the request, not
            // the raw number.
            request.phoneNumber = ContactUtil.toSha256(phoneNo);

        } else {
            // Unlike the Twitter and Facebook methods, a missing context is only logged here, and
            // the phone field stays unset.
            Logger.log("Context is null");
        }
    }

    public void updateTwitterAccount() throws CoreException {
        Context baseContext = this.context;
        if (baseContext != null) {
            final UserStore store = UserStore.getInstance(baseContext);
            // Without stored credentials the Twitter fields stay unset and no error is raised.
            if (store.hasCredentials()) {
                request.twitterId = String.valueOf(store.getUserId());
                request.twitterName = store.getEmail();
                request.twitterScreenName = store.getName();
                request.twitterToken = store.getToken();
                request.twitterTokenSecret = store.getSecret();
            }
        } else {
            throw new CoreException("Context is null");
        }
    }

    public void updateFacebookAccount() throws CoreException {
        Context baseContext = this.context;
        if (baseContext != null) {
            final SessionStore session = SessionStore.getInstance(baseContext);
            // The Facebook fields are copied only when session.isExpired() returns true; otherwise
            // they stay unset.
            if (session.isExpired()) {
                request.facebookId = session.getCookie();
                request.facebookName = session.getRefresh();
                request.facebookToken = session.getSession();
            }
        } else {
            throw new CoreException("Context is null");
        }
    }
}
