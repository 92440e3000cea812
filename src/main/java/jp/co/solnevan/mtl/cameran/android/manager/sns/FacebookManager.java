/*
 * Wraps the Facebook SDK Session for login, token checks and posting. authorize activates a new
 * Session whose state changes reach onSessionStateChange through statusCallback; that handler asks
 * for publish permission at most once per authorize, then fetches the user and reports through the
 * AuthCallback saved by authorize. hasValidToken pairs the locally stored token with a server-side
 * user lookup, throttled by a timestamp in private preferences. share blocks until its upload
 * ends, while shareUrl and the user lookup run asynchronously; all act on
 * Session.getActiveSession().
 */
package jp.co.solnevan.mtl.cameran.android.manager.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class FacebookManager extends AbstractSnsManager {

	public interface HasFacebookValidTokenCallback {
		public void onResult(boolean result);
	}

	public interface ShareUrlCallback {
		public void onShareUrlSuccess(String id);
		public void onShareUrlError(String error);
	}


	static final String TAG = FacebookManager.class.getSimpleName();

	private static final int MAX_LENGTH = 140;

	private static final String PERMISSION_BASIC_INFO = "basic_info";
	private static final String PERMISSION_PUBLISH = "publish_actions";


	/**
	 * Holds the epoch-millisecond time of the last server-side token check; when absent it reads
	 * as 0, which shouldExecFacebookTokenCheck treats as never checked.
	 */
	private static final String KEY_LATEST_TIME_EXEC_FACEBOOK_TOKEN_CHECK = "latest_exec_facebook_api_time";

	/**
	 * 900000 ms: a check 10 minutes after the last one is skipped because 600000 < 900000.
	 */
	private static final int SHOULD_EXEC_FACEBOOK_TOKEN_CHECK_TIME_MS = 300000 * 3; //15min


	/**
	 * Saved by authorize and read by onSessionStateChange and getUserInfo(); null until authorize
	 * is first called.
	 */
	private AuthCallback callback;

	/**
	 * Copied onto the Session only when authorize builds it, so set it before authorize.
	 */
	private boolean insideTabGroup;

	private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Starts true; the first share or shareUrl without publish permission clears it and fails
	 * without asking, and each later one requests the permission. Nothing in this class sets it
	 * back to true.
	 */
	private boolean retryShare = true;

	/**
	 * With SUPPRESS_SSO, authorize asks for publish_actions at once and onSessionStateChange skips
	 * the basic_info check; other behaviors ask for basic_info first.
	 */
	private SessionLoginBehavior mLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

	/**
	 * Set by authorize and cleared once onSessionStateChange requests publish permission.
	 */
	private boolean mRequestPermission = false;

	private FacebookInfoManager infoManager;

	public FacebookManager(Activity activity) {
		super(activity);
		infoManager = FacebookInfoManager.getInstance(activity);
	}


	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves the
	 * result false.
	 */
	public static boolean installedFacebookApp(Context context) {
		boolean installed = false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.facebook.katana", PackageManager.GET_META_DATA);
			Logger.verbose(TAG, "Facebook app is installed");
			installed = (info != null);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn(TAG, "Facebook app is not installed");
		}
		return installed;
	}

	private long getLatestTimeExecFacebookTokenCheck() {
		return getPrefs().getLong(KEY_LATEST_TIME_EXEC_FACEBOOK_TOKEN_CHECK, 0);
	}

	/**
	 * Used only for the token-check timestamp; tokens are cached by
	 * SharedPreferencesTokenCachingStrategy and infoManager.
	 */
	private SharedPreferences getPrefs() {
		return activity.getApplicationContext().getSharedPreferences("FacebookManagerPref", Context.MODE_PRIVATE);
	}

	/**
	 * Reports to one target only: callback when non-null, otherwise hasValidToken. Success needs a
	 * user with a non-null name, and the auth callback then gets the username rather than the
	 * name. A null user or name logs out and reports failure. A session that is not open reports
	 * an error to callback without logging out, but logs out before reporting false to
	 * hasValidToken.
	 */
	private void getUserInfo(final Session session, final AuthCallback callback, final HasFacebookValidTokenCallback hasValidToken) {
		if (isSessionOpened(session)) {
			Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					Logger.debug(TAG, "getUserInfo onCompleted user=%s response=%s", user, response);
					if (user != null) {
						Logger.debug(TAG, "facebook user=%s", user);

						if (user.getName() != null) {
							if (callback != null) {
								callback.onAuthSuccess(user.getUsername());
							} else if (hasValidToken != null) {
								setLatestTimeExecFacebookTokenCheck();
								hasValidToken.onResult(true);
							}
							return;
						}
					}

					// バリデーションエラー
					if (callback != null) {
						Logger.warn(TAG, "getUserInfo failed %s", response.getError());
						logout();
						callback.onAuthError(String.valueOf(response.getError()));
					} else if (hasValidToken != null) {
						Logger.warn(TAG, "getUserInfo failed %s", response.getError());
						logout();
						hasValidToken.onResult(false);
					}
				}
			}).executeAsync();
		} else {
			Logger.error(TAG, "getUserInfo failed (Session closed)");
			if (callback != null) {
				callback.onAuthError("Session closed");
			} else if (hasValidToken != null) {
				logout();
				hasValidToken.onResult(false);
			}
		}
	}

	private boolean hasPermission(String permission) {
		boolean hasAllPermission = false;
		Session session = Session.getActiveSession();
		if (session != null && session.getPermissions().contains(permission)) {
			hasAllPermission = true;
		}
		Logger.debug(TAG, "hasPermission %s=%s", permission, hasAllPermission);
		return hasAllPermission;
	}

	private boolean isSessionOpened(Session session) {
		return session != null && session.isOpened();
	}

	/**
	 * Acts only on a session that is not closed, and only for basic_info or publish_actions not
	 * yet granted; other permission strings are ignored.
	 */
	private synchronized void requestPermission(String permission) {
		Logger.debug(TAG, "requestPermissions %s", permission);

		Session session = Session.getActiveSession();
		if(session != null && !session.isClosed()){
			if (PERMISSION_BASIC_INFO.equals(permission) && !hasPermission(PERMISSION_BASIC_INFO)) {
				session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, PERMISSION_BASIC_INFO));
			} else if (PERMISSION_PUBLISH.equals(permission)  && !hasPermission(PERMISSION_PUBLISH)) {
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, PERMISSION_PUBLISH));
			}
		}
	}

	private void setLatestTimeExecFacebookTokenCheck() {
		getPrefs().edit().putLong(KEY_LATEST_TIME_EXEC_FACEBOOK_TOKEN_CHECK, System.currentTimeMillis()).commit();
	}

	/**
	 * True when no check is recorded (stored 0) or at least 900000 ms have passed; a check 20
	 * minutes ago gives 1200000 >= 900000, so true.
	 */
	private boolean shouldExecFacebookTokenCheck() {
		boolean result = true;

		long previousTimeExecFacebookTokenCheck = getLatestTimeExecFacebookTokenCheck();
		if (previousTimeExecFacebookTokenCheck != 0) {
			long differenceTime = System.currentTimeMillis() - previousTimeExecFacebookTokenCheck;
			result = differenceTime >= SHOULD_EXEC_FACEBOOK_TOKEN_CHECK_TIME_MS;
			Logger.debug(TAG, "shouldExecFacebookTokenCheck %d >= %d result=%s", differenceTime, SHOULD_EXEC_FACEBOOK_TOKEN_CHECK_TIME_MS, result);
		}

		return result;
	}

	/**
	 * Replaces the active session with one that caches tokens in shared preferences and forwards
	 * state changes to onSessionStateChange, then opens it for publishing. requestCode is not
	 * used; the open request carries Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE.
	 */
	@Override
	public void authorize(int requestCode, AuthCallback callback) {
		Logger.debug(TAG, "authorize");

		this.callback = callback;

		Session session = new Session.Builder(activity).setTokenCachingStrategy(new SharedPreferencesTokenCachingStrategy(activity)).build();
		session.insideTabGroup = insideTabGroup;
		session.addCallback(statusCallback);
		Session.setActiveSession(session);

		Session.OpenRequest openRequest = new Session.OpenRequest(activity);

		openRequest.setLoginBehavior(getLoginBehavior());
		// Otherwise basic_info is asked first and publish_actions follows from
		// onSessionStateChange.
		if (getLoginBehavior().equals(SessionLoginBehavior.SUPPRESS_SSO)) {
			openRequest.setPermissions(PERMISSION_PUBLISH);
		} else {
			openRequest.setPermissions(PERMISSION_BASIC_INFO);
		}
		mRequestPermission = true;
		openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		session.openForPublish(openRequest);
	}

	@Override
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		throw new IllegalArgumentException("not implement");
	}

	/**
	 * Null when reading the token from infoManager throws CoreException.
	 */
	@Override
	public String getAccessToken() {
		String accessToken = null;
		try {
			accessToken = infoManager.getToken();
		} catch (CoreException e) {
			Logger.logException(e);
		}
		return accessToken;
	}

	@Override
	public String getAccessTokenSecret() {
		return null;
	}

	public e getInfoManager() {
		return infoManager;
	}

	public SessionLoginBehavior getLoginBehavior() {
		return mLoginBehavior;
	}

	@Override
	public int getMaxBodyLength() {
		return MAX_LENGTH;
	}

	public Session.StatusCallback getStatusCallback() {
		return statusCallback;
	}

	/**
	 * -1 on CoreException, which makes isSessionValid false.
	 */
	@Override
	public long getTokenExpire() {
		long expire = -1;
		try {
			expire = infoManager.getTokenExpire();
		} catch (CoreException e) {
			Logger.logException(e);
		}

		return expire;
	}

	/**
	 * If authorize has not run, callback is null and the lookup reports to nobody.
	 */
	@Override
	public void getUserInfo() {
		getUserInfo(Session.getActiveSession(), callback, null);
	}

	/**
	 * A missing local token reports false with no network call. A valid token is reported true
	 * directly when the last server check is under 15 minutes old; otherwise the time is recorded
	 * first and an async user lookup gives the answer. callback must be non-null.
	 */
	public void hasValidToken(HasFacebookValidTokenCallback callback) {
		boolean result = false;
		try {
			if (infoManager.hasValidToken()) {
				result = true;
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}

		if (result && shouldExecFacebookTokenCheck()) {
			setLatestTimeExecFacebookTokenCheck();
			getUserInfo(Session.getActiveSession(), null, callback);
		} else {
			callback.onResult(result);
		}
	}

	/**
	 * to and message are added only when both are non-null; otherwise the dialog opens with empty
	 * params. It is built on the parent of activity.
	 */
	public void invite(String to, String message, final WebDialog.OnCompleteListener listener) {
		Bundle params = new Bundle();
		if (to != null && message != null) {
			params.putString("to", to);
			params.putString("message", message);
			Logger.debug(TAG, "invite to=%s message=%s", to, message);
		}

		DialogUtil.show(new WebDialog.RequestsDialogBuilder(activity.getParent(), Session.getActiveSession(), params).setOnCompleteListener(listener).build());
	}

	/**
	 * Needs a stored token and an expiry later than now in epoch milliseconds.
	 */
	@Override
	public boolean isSessionValid() {
		return (getAccessToken() != null) &&( getTokenExpire() > System.currentTimeMillis());
	}

	/**
	 * Each step is skipped when its object is null, so this runs even with no active session.
	 */
	@Override
	public void logout() {
		Logger.debug(TAG, "logout");
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}

		if(activity != null){
			UserInfoManager.getInstance(activity).setFacebookModifyAccounts(false);
		}

		if (infoManager != null) {
			try {
				infoManager.clear();
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Exceptions are reported only when callback is set: cancellation goes to onCancel,
	 * authorization errors to onAuthError as ClassName:message, other exceptions nowhere. An
	 * opened session continues if basic_info is granted or the behavior is SUPPRESS_SSO; with
	 * publish_actions it fetches the user to finish login, else it requests publish_actions once
	 * per authorize. Closed states do nothing.
	 */
	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Logger.debug(TAG, "onSessionStateChange session=%s", session);
		if (exception != null) {
			if (callback != null) {
				String name = exception.getClass().getSimpleName();
				if (exception instanceof FacebookOperationCanceledException) {
					callback.onCancel();
				} else if (exception instanceof FacebookAuthorizationException) {
					callback.onAuthError(name + ":" + exception.getMessage());
				}else if (exception.getMessage().contains("Log in attempt aborted")) {
					// 連続して行うとなるエラー
				}
			}
		} else if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
			boolean isPersistentDialog = getLoginBehavior().equals(SessionLoginBehavior.SUPPRESS_SSO);
			if (hasPermission(PERMISSION_BASIC_INFO) || isPersistentDialog) {
				if (hasPermission(PERMISSION_PUBLISH)) {
					getUserInfo(session, callback, null);
				} else if (mRequestPermission) {
					requestPermission(PERMISSION_PUBLISH);
					mRequestPermission  = false;
				}
			}
		} else if (state.isClosed()) {

		}
	}

	public void setInsideTabGroup(boolean insideTabGroup) {
		this.insideTabGroup = insideTabGroup;
	}

	public void setLoginBehavior(SessionLoginBehavior mLoginBehavior) {
		this.mLoginBehavior = mLoginBehavior;
	}

	/**
	 * Blocks in executeAndWait, so the request callback has filled result before it returns.
	 * Status 1 means uploaded and 4 a closed session or a first attempt without publish
	 * permission; otherwise status stays 0 with a message from the server, the permission check or
	 * a caught exception.
	 */
	@Override
	public SnsResponseShareDto share(SnsRequestShareDto dto, String filePath) {
		Session session = Session.getActiveSession();
		final SnsResponseShareDto result = new SnsResponseShareDto(0, null);

		try {
			if (isSessionOpened(session)) {
				if (!hasPermission(PERMISSION_PUBLISH)) {
					if (retryShare) {
						retryShare = false;
						result.status = 4;
					} else {
						requestPermission(PERMISSION_PUBLISH);
						result.message = "あなたにかわって投稿のパーミッションなし";
					}
				} else {
					// dto.url and dto.imageUrl are only logged; the upload sends the file and
					// dto.message.
					Request request = Request.newUploadPhotoMessageRequest(session, new File(filePath).getAbsoluteFile(), dto.message, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (response.getError() == null) {
								result.status = 1;
							} else {
								result.message = response.getError().getErrorMessage();
							}
						}
					});
					Logger.debug(TAG, "share message=%s url=%s path=%s filePath=%s", dto.message, dto.url, dto.imageUrl, filePath);
					request.executeAndWait();
				}
			} else {
				Logger.error(TAG, "share:session is closed");
				result.status = 4;
				result.message = "share:session is closed";
			}
		} catch (Exception e) {
			// エラー状態にして返す
			Logger.error(TAG, "share:exception %s", e.getMessage());
			result.message = "share:" + e.getMessage();
		}

		return result;
	}

	/**
	 * Posts to me/feed asynchronously and reports through callback, sharing retryShare with share.
	 * With no active session, callback is never called.
	 */
	public void shareUrl(final String message, final String name, final String description, final String link, final String picture, final ShareUrlCallback callback) {
		Session session = Session.getActiveSession();

		if (session != null) {
			if (!hasPermission(PERMISSION_PUBLISH)) {
				if (retryShare) {
					retryShare = false;
					callback.onShareUrlError("permission error Publish");
				} else {
					requestPermission(PERMISSION_PUBLISH);
					callback.onShareUrlError("permission error Publish");
				}
			} else {

				Bundle params = new Bundle();

				params.putString("name", name);
				params.putString("description", description);
				params.putString("link", link);
				params.putString("picture", picture);
				params.putString("message", message);

				Request.Callback requestCallback = new d(this, callback);

				Request request = new Request(session, "me/feed", params, HttpMethod.POST, requestCallback);


				new RequestAsyncTask(request).execute();
			}
		}
	}
}
