/*
 * Defines what each social-network manager supplies for an Activity: starting authorization and
 * reporting it through AuthCallback, posting a photo with text and returning a share result,
 * reading and clearing session tokens, and giving the message length limit.
 */
package jp.co.solnevan.mtl.cameran.android.manager.sns;

import android.app.Activity;
import android.content.Intent;

import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsUserInfoDto;

public abstract class AbstractSnsManager {

	public interface AuthCallback {
		public void onAuthSuccess(String result);
		public void onAuthError(String error);
		public void onCancel();
	}

	public interface ApiRequestCallback {
		public void onSuccess(SnsUserInfoDto response);
		public void onFailed();
	}

	/**
	 * Set once by the constructor; subclasses use it as the context for SDK calls and preferences.
	 */
	protected Activity activity;

	public AbstractSnsManager(Activity activity) {
		this.activity = activity;
	}

	public abstract void authorize(int activityCode, final AuthCallback callback);
	public abstract void authorizeCallback(int requestCode, int resultCode, Intent data);
	public abstract SnsResponseShareDto share(SnsRequestShareDto dto, String filePath);
	public abstract void logout();

	public abstract boolean isSessionValid();
	public abstract String getAccessToken();
	public abstract String getAccessTokenSecret();
	public abstract long getTokenExpire();

	public abstract void getUserInfo();
	public abstract int getMaxBodyLength();
}
