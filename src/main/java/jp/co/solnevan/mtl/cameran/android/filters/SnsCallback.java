/*
 * Receives the outcome of each step of the social login and share flow, split by Facebook and
 * Twitter: login, OAuth, login API, photo upload and share. Callers are notified through whichever
 * method matches the step and service.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

public interface SnsCallback {

	void onLoginSuccess();
	void onLoginFailure(String msg);
	// Facebook連携
	void onFacebookOAuthSuccess();
	void onFacebookOAuthFailure(String errMsg);
	void onFacebookLoginApiFailure(String msg);
	void onFacebookSharePhotoFailure(String msg);
	void onFacebookShareOAuthError(String msg);
	void onFacebookShareError(String msg);
	// Twitter連携
	void onTwitterOAuthFailure(String msg);
	void onTwitterLoginApiFailure(String msg);
	void onTwitterSharePhotoFailure(String msg);
	void onTwitterShareOAuthError(String msg);
	void onTwitterShareError(String msg);

	void onFacebookOAuthCancel();
	void onFacebookShareSuccess();

	void onTwitterOAuthSuccess();
	void onTwitterOAuthCancel();
	void onTwitterShareSuccess();

}
