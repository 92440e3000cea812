/*
 * Obtains, stores and publishes the GCM push registration id. Registration uses a Play Services
 * background task when available, or the legacy GCMRegistrar otherwise, and is attempted only when
 * the context is non-null, the build is not a production build and push is available. The id is
 * kept in the "GCM" preferences together with the app version code, and getRegistrationId treats
 * an id saved under another version code as absent, so registerIfNeeded registers again after an
 * app update. sendRegistrationId, called from RegisterTask under REGISTRATION_LOCK, saves a
 * changed id only after the backend calls succeed. reregister chains an unregister with a forced
 * register through ReregisterCallback.
 */
package jp.co.solnevan.mtl.cameran.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostModifyAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class GcmRegistrationHelper {

    static final String TAG = GcmRegistrationHelper.class.getSimpleName();
    /**
     * Shared by RegisterTask and UnregisterTask so a background register and unregister never run
     * at the same time.
     */
    static final Object REGISTRATION_LOCK = new Object();

    private final static String KEY_PROPERTY_REG_ID = "REGISTRATION_ID";
    private final static String PROPERTY_APP_VERSION = "versionCode";

    private final static String KEY_RECEIVED_PUSH_ID = "KEY_RECEIVED_PUSH_ID";

    /**
     * Serializes sendRegistrationId so the compare with the stored id and the later save are not
     * interleaved.
     */
    private static final Object REGISTRATION_ID_LOCK = new Object();

    public static String getRegistrationId(Context context) {
        String registrationId = null;

        if (context != null) {

            final String regId = getPreferences(context).getString(KEY_PROPERTY_REG_ID, null);
            if (StringUtils.isEmpty(regId)) {
                Logger.debug(TAG, "getRegistrationId not found");
            } else {
                // A missing version reads as 0. For example, an id saved at version code 12 while
                // the app is now at 13 gives null here, although the stored string remains and
                // getStoredRegistrationId still returns it.
                int registeredVersion = getPreferences(context).getInt(PROPERTY_APP_VERSION, 0);
                int currentVersion = ApplicationUtil.getVersionCode(context);
                if (currentVersion != registeredVersion) {
                    // App version was changed.
                    Logger.debug(TAG, "getRegistrationId App version changed.");
                } else {
                    registrationId = regId;
                }
            }
        }
        return registrationId;
    }

    public static void setReceivedPushId(Context context, String id) {
        // commit writes synchronously before returning.
        getPreferences(context).edit().putString(KEY_RECEIVED_PUSH_ID, id).commit();
    }

    public static void unregister(Context context, RegistrationCallback listener) {
        // オフの場合は止める
        if (context != null && !FeatureFlags.isProductionBuild() && ApplicationUtil.isPushAvailable(context)) {
            // With Play Services the listener is called later on the main thread by
            // UnregisterTask; otherwise the legacy path runs now and calls it with true, or false
            // on any exception. If the guard above fails, the listener is never called, so
            // reregister then registers nothing either.
            if (checkPlayServices(context)) {
                startUnregisterTask(context, listener);
            } else {
                try {
                    GCMRegistrar.checkDevice(context);
                    GCMRegistrar.checkManifest(context);
                    GCMRegistrar.unregister(context);
                    removeRegistrationId(context);

                    if (listener != null) {
                        listener.onComplete(true);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onComplete(false);
                    }
                    Logger.logException(e);
                }

            }

        }
    }

    public static String getStoredRegistrationId(Context context) {
        return getPreferences(context).getString(KEY_PROPERTY_REG_ID, null);
    }

    private static void startUnregisterTask(Context context, RegistrationCallback listener) {
        UnregisterTask task = new UnregisterTask(listener, context);
        task.execute(null, null, null);
    }

    static void register(Context context, boolean force) {
        // Exceptions from the GCMRegistrar checks and calls are logged and not rethrown.
        try {
            // オフの場合は止める
            if (context != null && !FeatureFlags.isProductionBuild() && ApplicationUtil.isPushAvailable(context)) {

                final String regId = getRegistrationId(context);

                // force skips the stored-id check; otherwise a version-stale id counts as empty
                // and triggers registration.
                if (force || TextUtils.isEmpty(regId)) {
                    if (checkPlayServices(context)) {
                        startRegisterTask(context);
                    } else {
                        GCMRegistrar.checkDevice(context);
                        GCMRegistrar.checkManifest(context);
                        GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                    }
                } else {
                    Logger.info(TAG, "already registered regid=%s", regId);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static boolean sendRegistrationId(Context context, String registrationId) throws CoreException {
        boolean result = false;
        synchronized (REGISTRATION_ID_LOCK) {
            // An empty id returns false without touching storage.
            if (StringUtils.isEmpty(registrationId)) {
                Logger.warn(TAG, "sendRegistrationIdToBackend received id is empty");
            } else {

                String oldRegistrationId = getStoredRegistrationId(context);
                // Same id: no network call; saving again refreshes the stored version code so
                // getRegistrationId accepts the id after an app update.
                if (registrationId.equals(oldRegistrationId)) {
                    Logger.debug(TAG, "sendRegistrationIdToBackend id not changed");
                    saveRegistrationId(context, registrationId);
                    result = true;
                } else {
                    Logger.debug(TAG, "previousRegistrationId:%s registrationId:%s", oldRegistrationId, registrationId);
                    // ID変更なので一旦削除
                    removeRegistrationId(context);

                    // Login or sign-up with the new token; the SNS update follows only if this
                    // succeeds.
                    boolean sendToCameran = sendDeviceToken(context, registrationId);
                    if (sendToCameran) {
                        // Unregistered users need only the first call for the id to count as sent.
                        if (UserInfoManager.isUserRegistered(context)) {
                            boolean sendToSns = sendDeviceTokenToSns(context, registrationId);
                            if (sendToSns) {
                                result = true;
                            } else {
                                Logger.error(TAG, "registerInBackground sendDeviceTokenSNS error");
                            }
                        } else {
                            // user not registered.
                            result = true;
                        }
                    } else {
                        Logger.error(TAG, "registerInBackground sendDeviceToken error");
                    }

                    // いずれかが送信失敗してたら、保存しない
                    if (result) {
                        saveRegistrationId(context, registrationId);
                    }
                }

            }
        }
        return result;
    }

    public static void removeRegistrationId(Context context) {
        // Putting null removes the key; the version code entry is left in place.
        getPreferences(context).edit().putString(KEY_PROPERTY_REG_ID, null).commit();
        Logger.warn(TAG, "removeRegistrationId");
    }

    private static void saveRegistrationId(Context context, String registrationId) {

        final int appVersion = ApplicationUtil.getVersionCode(context);
        SharedPreferences.Editor editor = getPreferences(context).edit();

        // Id and version code are written in one edit so they always pair up; apply writes
        // asynchronously.
        editor.putString(KEY_PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();

        Logger.debug(TAG, "setRegistrationId=%s appVer=%d", registrationId, appVersion);
    }

    public static String getReceivedPushId(Context context) {
        return getPreferences(context).getString(KEY_RECEIVED_PUSH_ID, null);
    }

    private static boolean sendDeviceToken(Context context, String deviceToken) throws CoreException {
        boolean result = false;

        UserInfoManager manager = UserInfoManager.getInstance(context);
        TokenStore tokenStore = TokenStore.getInstance(context);

        ApiRequestLogInDto requestDto = new ApiRequestLogInDto();
        requestDto.uuid = manager.getOrCreateUuid();
        requestDto.locale = Locale.getDefault().toString();
        requestDto.deviceToken = deviceToken;

        ApiResponseLoginDto responseDto;

        // With a saved token the call is a login, otherwise a sign-up; a non-empty token in the
        // response replaces the stored one.
        String token = tokenStore.getToken();
        if (StringUtils.isNotEmpty(token)) {
            requestDto.token = token;
            responseDto = CameranApi.login(requestDto);
        } else {
            responseDto = CameranApi.signUp(requestDto);
        }

        if (ApiBaseTask.isSuccess(responseDto)) {
            if (StringUtils.isNotEmpty(responseDto.token)) {
                tokenStore.setToken(responseDto.token);
            }
            result = true;
        }

        return result;
    }

    public static void forceRegister(Context context) {
        register(context, true);
    }

    private static boolean sendDeviceTokenToSns(Context context, String deviceToken) throws CoreException {
        Logger.debug(TAG, "sendDeviceTokenSNS account modify");
        UserInfoManager manager = UserInfoManager.getInstance(context);
        ApiRequestSnsPostModifyAccountDto requestDto = new ApiRequestSnsPostModifyAccountDto();
        // The saved token comes from UserInfoManager, while the ids token comes from the
        // preferences-backed TokenStore in the common package, a different class from the one used
        // in sendDeviceToken.
        requestDto.token = manager.getSavedToken();
        jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore store = jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore
                .loadFromPrefs(context);
        requestDto.idsToken = store.buildIdsToken();
        requestDto.uuid = manager.getOrCreateUuid();
        requestDto.locale = Locale.getDefault().toString();
        requestDto.os = DeviceUtil.getOsVersionString();
        requestDto.deviceToken = deviceToken;
        requestDto.displayName = manager.getSerialNumber();
        return ApiBaseTask.isSuccess(CameranApiClient.modifyAccount(requestDto));
    }

    public static void reregister(Context context) {
        unregister(context, new ReregisterCallback(context));
    }

    public static void registerIfNeeded(Context context) {
        register(context, false);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private static boolean checkPlayServices(Context context) {
        boolean result = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any code other than SUCCESS, including ones the user could resolve, sends callers to the
        // legacy GCMRegistrar path; no resolution dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS) {
            String errorString = GooglePlayServicesUtil.getErrorString(resultCode);
            Logger.warn(TAG, "checkPlayServices %s", errorString);
        } else {
            result = true;
        }
        return result;
    }

    private static SharedPreferences getPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("GCM", 0);
    }

    private static void startRegisterTask(Context context) {
        RegisterTask task = new RegisterTask(context);
        task.execute(null, null, null);
    }

}
