/*
 * Gathers the device, session and account context that accompanies a logged action into fifteen
 * string fields, carried as a Parcelable. createInstance is the entry point. It fills the device
 * model, OS release, platform code, language, action and a UTC timestamp, then the login state,
 * two UUIDs, the push registration id, the app version and three account ids. Last, it derives
 * userId and startup from the login state. Each private static getter wraps one lookup in a
 * try/catch, so a failing source yields "" instead of stopping the build.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DeviceInfo;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.userlog.UserLog;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class ApiRequestCameranLogDto implements Parcelable
{
    public String action;  // action
    public String userId;  // ユーザID
    public String ses;  // cses
    public String utcTime;  // utc_time
    public String userType;  // user_type
    public String deviceToken;  // device_token
    public String osVersion;  // os_version
    public String appVersion;  // app_version
    public String locale;  // locale
    public String twitterId;  // twitter_id
    public String facebookId;  // facebook_id
    public String startup;
    public String os;
    public String device;
    public String gses;

    public ApiRequestCameranLogDto()
    {
    }

    /**
     * Reads the fifteen strings in exactly the order writeToParcel writes them. A Parcel is
     * positional, so a new field must go in the same spot in both methods.
     */
    public ApiRequestCameranLogDto(Parcel parcel)
    {
        action = parcel.readString();
        userId = parcel.readString();
        ses = parcel.readString();
        utcTime = parcel.readString();
        userType = parcel.readString();
        deviceToken = parcel.readString();
        osVersion = parcel.readString();
        appVersion = parcel.readString();
        locale = parcel.readString();
        twitterId = parcel.readString();
        facebookId = parcel.readString();
        startup = parcel.readString();
        os = parcel.readString();
        device = parcel.readString();
        gses = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        parcel.writeString(action);
        parcel.writeString(userId);
        parcel.writeString(ses);
        parcel.writeString(utcTime);
        parcel.writeString(userType);
        parcel.writeString(deviceToken);
        parcel.writeString(osVersion);
        parcel.writeString(appVersion);
        parcel.writeString(locale);
        parcel.writeString(twitterId);
        parcel.writeString(facebookId);
        parcel.writeString(startup);
        parcel.writeString(os);
        parcel.writeString(device);
        parcel.writeString(gses);
    }

    public static final Parcelable.Creator<ApiRequestCameranLogDto> CREATOR = new ApiRequestCameranLogDtoCreator();

    /**
     * Maps any input that StringUtils.isEmpty reports as empty to the literal "" and returns other
     * values unchanged. It is an instance method, so createInstance calls it through the dto it is
     * building.
     */
    private String convertNullToEmptyStr(String str) {
        if (StringUtils.isEmpty(str)) {
            str = "";
        }
        return str;
    }

    /**
     * Every lookup uses the application context rather than ctx itself. The action argument is
     * stored as given, with no normalisation.
     */
    public static ApiRequestCameranLogDto createInstance(Context ctx, String action)
    {
        Context appContext = ctx.getApplicationContext();

        ApiRequestCameranLogDto dto = new ApiRequestCameranLogDto();

        dto.device = Build.MODEL;
        dto.osVersion = Build.VERSION.RELEASE;

        // The platform code is "f" when DeviceInfo.isFireOs() is true and "a" otherwise.
        dto.os = DeviceInfo.isFireOs() ? "f" : "a";

        // getLanguage yields only the language code of the default locale, for example "ja" for
        // Japanese in Japan, with no country part.
        dto.locale = Locale.getDefault().getLanguage();
        dto.locale = dto.convertNullToEmptyStr(dto.locale);

        dto.action = action;

        // Locale.US keeps the digits ASCII on any device locale, and the explicit UTC zone makes
        // the value independent of the device time zone. A new formatter is created per call
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat iso8601formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        iso8601formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        dto.utcTime = iso8601formatter.format(new Date());

        UserInfoManager userInfo = UserInfoManager.getInstance(appContext);
        // The branch further down keys off this "1"/"0" string rather than calling isLoggedIn
        // again.
        dto.userType = userInfo.isLoggedIn() ? "1" : "0";

        // ses comes from the stored UUID of the UserLog singleton, and gses from its vendor UUID.
        UserLog userLog = UserLog.getInstance(appContext);
        dto.ses = userLog.getStoredUuid();
        dto.ses = dto.convertNullToEmptyStr(dto.ses);
        dto.gses = userLog.getVendorUuid();
        dto.gses = dto.convertNullToEmptyStr(dto.gses);

        dto.deviceToken = GcmRegistrationHelper.getRegistrationId(appContext);
        dto.deviceToken = dto.convertNullToEmptyStr(dto.deviceToken);

        // appVersion is not passed through convertNullToEmptyStr; getAppVersion supplies "" only
        // when the package lookup throws.
        dto.appVersion = getAppVersion(appContext);

        dto.userId = getSnsUserId(userInfo);
        dto.userId = dto.convertNullToEmptyStr(dto.userId);

        dto.twitterId = getTwitterId(appContext);
        dto.twitterId = dto.convertNullToEmptyStr(dto.twitterId);

        dto.facebookId = getFacebookId(appContext);
        dto.facebookId = dto.convertNullToEmptyStr(dto.facebookId);

        // This must run after twitterId and facebookId are filled, because it reads them. A
        // logged-out user on boot count 1 with both ids empty gets startup "0". The same user on
        // any other boot count gets "1", as does one on boot 1 with a stored twitter or facebook
        // id. A logged-in user always gets "1" and keeps the userId filled above.
        if ("0".equals(dto.userType)) {
            // 非ログインユーザであればユーザIDは送らない
            dto.userId = "";
            dto.startup = new AppStatePrefs(appContext).getBootTimes() == 1
                                 ? "0"
                                 : "1";
            if (StringUtils.isNotEmpty(dto.twitterId) ||
                    StringUtils.isNotEmpty(dto.facebookId)) {
                dto.startup = "1";
            }
        }
        else {
            dto.startup = "1";
        }

        return dto;
    }

    /**
     * Looks up this app's own package info and reads only versionName, although GET_META_DATA is
     * requested. On NameNotFoundException the result stays "".
     */
    private static String getAppVersion(Context ctx) {
        String appVersion = "";
        try {
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                                                                    PackageManager.GET_META_DATA).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * Each lookup below swallows a failure and falls back to "".
     */
    private static String getFacebookId(Context ctx) {
        String facebookId = "";
        try {
            facebookId = SessionStore.getInstance(ctx).getCookie();
        }
        catch (RuntimeException e) {
        }
        return facebookId;
    }

    /**
     * Uses the UserInfoManager instance that createInstance already fetched, rather than looking
     * it up again.
     */
    private static String getSnsUserId(UserInfoManager userInfo) {
        String snsUserId = "";
        try {
            snsUserId = userInfo.getUniqueId();
        }
        catch (RuntimeException e) {
        }
        return snsUserId;
    }

    /**
     * Returns the user id held by the UserStore singleton, which createInstance stores as
     * twitterId.
     */
    private static String getTwitterId(Context ctx) {
        String twitterId = "";
        try {
            twitterId = UserStore.getInstance(ctx).getUserId();
        }
        catch (RuntimeException e) {
        }
        return twitterId;
    }

}
