package jp.co.solnevan.mtl.cameran.android.manager.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogInDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostModifyAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.manager.CameranInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManagerCameran;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.d;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;

public class GCMManager {
	static final String TAG = GCMManager.class.getSimpleName();
	static final Object lock = new Object();

	private static final String KEY_REGISTRATION_ID = "REGISTRATION_ID";
	private static final String KEY_VERSION_CODE = "versionCode";
	private static final String KEY_ACCEPT = "ACCEPT";
	private static final String KEY_RECEIVED_PUSH_ID = "KEY_RECEIVED_PUSH_ID";
	
	/**
	 * Serializes sendRegistrationIdToBackend so that concurrent calls cannot interleave the clear,
	 * send and store steps.
	 */
	private static final Object registrationIdLock = new Object();
	
	private static final String PREFS_NAME_C2DM = "GCM";
	
	/** GCMに登録しているproject Number */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public interface OnFinishUnregistListener {

		public void onFinish(boolean isSuccess);
		
	}
	
	/**
	 * Method checking the device configuration and do the registration
	 * @param context
	 */
	public static void register(Context context){ 
		register(context,false);
	}
	
	/**
	 * Use forceRegist to force the registration one more time
	 * @param context
	 */
	public static void registerForce(Context context){ 
		register(context,true);
	}
	
	/**
	 * Method checking the device configuration and do the registration
	 * @param context
	 * @param forceRegist true:force registration to GCM server
	 */
	static void register(Context context, boolean forceRegist){
		if(context == null) {
			return;
		}

		// Nothing happens unless d.j(context) is true.
		if(d.j(context)) {
			final String regId = getRegistrationId(context);
			//Check if the registration id are already registered
			if (forceRegist || TextUtils.isEmpty(regId)) {
				// The background task b is used when the check passes; otherwise GCMRegistrar is
				// the fallback. Exceptions on that path are logged and not rethrown.
				boolean result = checkPlayServices(context);
				if(result) {
					registerInBackground(context);
				} else {
					try {
						//Check if built-in GCM are available on the device
						GCMRegistrar.checkDevice(context);
						//Check if the manifest is correctly configured
						GCMRegistrar.checkManifest(context);
						//Register to the GCM server
						GCMRegistrar.register(context, SENDER_ID);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			} else {
				//Already registered
				Logger.verbose(TAG, "already registered regid=%s", regId);
			}
		}
	}
	

	/**
	 * Re-registers the device: unregisters it, then forces the registration
	 * once the unregistration has finished successfully.
	 */
	public static void registerRefresh(final Context context){
		// Registration is forced again only after a successful unregister. A failure leaves the
		// device unregistered.
		unregister(context, new OnFinishUnregistListener() {
			
			@Override
			public void onFinish(boolean isSuccess) {
				if(isSuccess) {
					registerForce(context);
				}
			}
		});
	}

	private static void registerInBackground(Context context) {
		new b(context)
				.execute(null, null, null);
	}
	
	/**
	 * Check the device to make sure it support GCM service
	 * @return true: GCM service are active on the device
	 */
	private static boolean checkPlayServices(Context context) {
		boolean result = false;
		// Only result code 0 counts as available; any other code is logged and yields false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != 0) {
			String errorString = GooglePlayServicesUtil.getErrorString(resultCode);
			Logger.warn(TAG, "checkPlayServices %s", errorString);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Call by Activity, check the device to make sure it support GCM service
	 * and display Dialog if need
	 * @param activity
	 * @return true: GCM service are active on the device
	 */
	public static boolean checkPlayServicesWithErrorDialog(Activity activity) {
		boolean result = false;
		if(activity != null) {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
			if (resultCode != 0) {
				final String errorString = GooglePlayServicesUtil.getErrorString(resultCode);
				Logger.warn(TAG, "checkPlayServices %s", errorString);
				// The dialog uses request code 9000 and is shown only for codes that isUserRecoverableError
				// accepts.
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
						activity, 9000);
					if(dialog != null) {
						dialog.show();
					}
				} else {
					Logger.warn(TAG, "This device is not supported.");
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Get sharepreference object
	 * @param context
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME_C2DM, Context.MODE_PRIVATE);
	}

	/**
	 * Get Received App Push/Inapp Push Id
	 * @param context
	 */
	public static String getReceivedPushID(Context context) {
		String pushId = getPrefs(context).getString(KEY_RECEIVED_PUSH_ID, null);
		return pushId;
	}

	/**
	 * Set Received App Push/Inapp Push Id
	 * @param context
	 * @param pushId
	 */
	public static void setReceivedPushID(Context context, String pushId) {
		getPrefs(context).edit().putString(KEY_RECEIVED_PUSH_ID, pushId).commit();
	}
	
	/**
	 * @return true : on
	 */
	public static boolean getReceiveState(Context context){
		// This defaults to true when the state has never been saved.
		return getPrefs(context).getBoolean(KEY_ACCEPT, true); // デフォはON
	}

	/**
	 * @param state true : on 
	 */
	public static void setReceiveState(Context context, boolean state){
		getPrefs(context).edit().putBoolean(KEY_ACCEPT, state).commit();
	}

	/**
	 * Get registration ID from sharedpreference of app
	 * If saved Id is empty or saved registered version code is different with current version, return empty
	 * @param context
	 * @return registration id
	 */
	public static String getRegistrationId(Context context) {
		String registrationId = null;
		if (context != null) {
			String origRegId = getPrefs(context).getString(KEY_REGISTRATION_ID, null);
			if (StringUtils.isEmpty(origRegId)) {
				Logger.debug(TAG, "getRegistrationId not found");
			} else {
				// A missing version reads as 0, and any mismatch with the current version hides
				// the stored id.
				final int registeredVersion = getPrefs(context).getInt(KEY_VERSION_CODE, 0);
				final int currentVersion = d.b(context);
				if (currentVersion != registeredVersion) {
					Logger.debug(TAG, "getRegistrationId App version changed.");
				} else {
					registrationId = origRegId;
				}
			}
		}
		
		return registrationId;
	}
	
	/**
	 * Returns the stored id without the version check. It is used for the duplicate check, so an
	 * unchanged token is not resent even after an upgrade.
	 */
	private static String getRegistrationIdOriginal(Context context) {
		String origRegId = getPrefs(context).getString(KEY_REGISTRATION_ID, null);
		return origRegId;
	}

	/**
	 * Call when success to send registration information to server
	 * @param context
	 * @param id
	 */
	private static void setRegistrationId(Context context, String id) {
		final int appVersion = d.b(context);
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_REGISTRATION_ID, id);
		editor.putInt(KEY_VERSION_CODE, appVersion);
		// Writes the id and version in one synchronous commit so they are read back as a pair.
		editor.commit();
		
		Logger.debug(TAG, "setRegistrationId=%s appVer=%d", id, appVersion);
	}

	/**
	 * Remove Registration Id from app
	 * @param context
	 */
	public static void removeRegistrationId(Context context) {
		// Storing null removes the key, so later reads return their null default.
		getPrefs(context).edit().putString(KEY_REGISTRATION_ID, null).commit();
		Logger.warn(TAG, "removeRegistrationId");
	}

	/**
	 * サーバに登録IDを登録する。
	 * @param context
	 * @param token
	 * @throws calvizo.core.exception.CoreException
	 */
	public static boolean sendRegistrationIdToBackend(Context context, String token) throws calvizo.core.exception.CoreException {
		boolean bSuccess = false;
		
		synchronized(registrationIdLock) {
			if (StringUtils.isEmpty(token)) {
				Logger.warn(TAG, "sendRegistrationIdToBackend received id is empty");
			} else {
				final String previousRegistrationId = getRegistrationIdOriginal(context);
 					// Compared against the raw stored id, not the version-checked one.
 					if (token.equals(previousRegistrationId)) {	// 以前と同じ登録IDの場合、送信しない
						Logger.debug(TAG, "sendRegistrationIdToBackend id not changed");
						setRegistrationId(context, token);
						bSuccess = true;
 					} else {
 						Logger.debug(TAG, "previousRegistrationId:%s registrationId:%s", previousRegistrationId, token);
 					
 						// The id is cleared before sending, so any failure below leaves no stored
 						// id and the next register call retries.
 						removeRegistrationId(context);  //Setting registrationId to null until success end
	 					// The SNS send runs only for SNS-registered users. For them, both sends
	 					// must succeed before the id is stored.
	 					if(sendDeviceToken(context, token)) {	// cameran
	 						if (UserInfoManager.isRegistSns(context)) {
	 							if(sendDeviceTokenSNS(context, token)) { // sns
	 								//Update and save registrationId when restration succeed
	 								bSuccess = true;
	 							} else {
	 								Logger.error(TAG, "registerInBackground sendDeviceTokenSNS error");
	 							}
	 						} else {
	 							bSuccess = true;
	 						}
	 					} else {
	 						Logger.error(TAG, "registerInBackground sendDeviceToken error");
	 					}
	 					if (bSuccess) {
	 						setRegistrationId(context, token);			
	 					}
 					}
			}
		}
		return bSuccess;
	}
		
	private static boolean sendDeviceToken(Context context, String deviceToken) throws calvizo.core.exception.CoreException {
		boolean isSucces = false;
		
		final UserInfoManager userInfoManager = UserInfoManager.getInstance(context);
		final CameranInfoManager cameranInfoManager = CameranInfoManager.getInstance(context);
		
		ApiRequestLogInDto logInDto = new ApiRequestLogInDto();
		logInDto.uuid = userInfoManager.getUUID();
		logInDto.locale = Locale.getDefault().toString();
		logInDto.deviceToken = deviceToken;
		
		String token = cameranInfoManager.getToken();
		ApiResponseLoginDto responseLoginDto = null;
		// An existing token means log in, otherwise sign up. The returned token replaces the
		// stored one only when it is non-empty.
		if(StringUtils.isNotEmpty(token)) {	// login
			logInDto.token = token;
			responseLoginDto = ApiManagerCameran.requestLogIn(logInDto);
		} else {	// signup
			responseLoginDto = ApiManagerCameran.requestSignup(logInDto);
		}
		
		isSucces = ApiRequestCommonTask.isSuccess(responseLoginDto);
		if (isSucces) {
			if(StringUtils.isNotEmpty(responseLoginDto.token)) {
				cameranInfoManager.setToken(responseLoginDto.token);
			}
		}

		return isSucces;
	}
	
	/**
	 * DeviceToken をSNSサービスに登録する
	 * @param context
	 * @param deviceToken
	 * @throws calvizo.core.exception.CoreException
	 */
	private static boolean sendDeviceTokenSNS(Context context, String deviceToken) throws calvizo.core.exception.CoreException {
		boolean bRet = false;
		Logger.debug(TAG, "sendDeviceTokenSNS account modify");

		UserInfoManager userInfoManager = UserInfoManager.getInstance(context);
		
		ApiRequestSnsPostModifyAccountDto modifyAccountDto = new ApiRequestSnsPostModifyAccountDto();
		
		modifyAccountDto.token = userInfoManager.getAppToken();
		modifyAccountDto.idsToken = CommonTokenInfoManager.getInstance(context).getEncodedIdsToken();
		modifyAccountDto.uuid = userInfoManager.getUUID();
		modifyAccountDto.locale = Locale.getDefault().toString();
		modifyAccountDto.os = DeviceUtil.getOSForAPI();
		modifyAccountDto.deviceToken = deviceToken;
		modifyAccountDto.displayName = userInfoManager.getNickName();
		
		// CALL API
		bRet = ApiRequestCommonTask.isSuccess(ApiManageSns.requestPostModifyAccount(modifyAccountDto));
		
		return bRet;
	}
	
	/**
	 * GCMの登録を解除する
	 * @param context
	 */
	public static void unregister(final Context context, OnFinishUnregistListener onFinishUnregistListener){
		// When context is null or d.j is false, nothing happens and the listener is never called.
		if(context != null && d.j(context)) {
			// Check device capability
			boolean result = checkPlayServices(context);
			if(result) {
				unregisterInBackground(context, onFinishUnregistListener);
			} else {
				try {
					//Check if built-in GCM are available on the device
					GCMRegistrar.checkDevice(context);
					//Check if the manifest is correctly configured
					GCMRegistrar.checkManifest(context);
					// Remove register to GCM server
					GCMRegistrar.unregister(context);
					// The stored id is removed only after GCMRegistrar.unregister returns without
					// throwing.
					removeRegistrationId(context);
					if(onFinishUnregistListener != null) {
						onFinishUnregistListener.onFinish(true);
					}
				} catch (Exception e) {
					if(onFinishUnregistListener != null) {
						onFinishUnregistListener.onFinish(false);
					}
					Logger.logException(e);
				}
			}
		}
	}
	
	private static void unregisterInBackground(Context context, OnFinishUnregistListener onFinishUnregistListener) {
		new c(onFinishUnregistListener, context).execute(null, null, null);
	}
}
